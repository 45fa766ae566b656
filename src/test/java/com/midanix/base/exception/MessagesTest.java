/*
 * Checks the Spanish texts the library takes from its resource bundles and how its exceptions
 * build their messages. Bundle lookups fill placeholders with the given arguments in order, and an
 * unknown key comes back as the key itself. LdapException maps some naming exception types to
 * fixed texts and otherwise keeps the cause's message. Permiso exposes its codes, texts, group
 * order and containment.
 */
package com.midanix.base.exception;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.api.client.extensions.jetty.auth.oauth2.OAuth2BundleManager;
import com.midanix.base.ldap.LdapException;
import com.midanix.base.tool.MiscBase;
import com.midanix.base.type.Permiso;

import javax.naming.AuthenticationException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;

import org.junit.Test;

/** Texts from the message bundles: MiscBase, exceptions, Permiso and OAuth2BundleManager. */
public class MessagesTest {

	@Test
	public void bundleTexts() {
		// The two arguments replace the placeholders in order, giving a and b in the sentence.
		assertEquals("El valor de a no es de tipo b", MiscBase.getBundle("ObjHashtable.error", "a", "b"));
		// An unknown key yields the key unchanged instead of failing, in both bundle managers.
		assertEquals("no.existe", MiscBase.getBundle("no.existe"));
		assertEquals("Se ha recibido el código de verificación. Ya puede cerrar esta ventana.", OAuth2BundleManager.getBundle("oauth2.received"));
		assertEquals("no.existe", OAuth2BundleManager.getBundle("no.existe"));
	}

	@Test
	public void notImplementedCompoundMessage() {
		assertEquals("No implementado", new NotImplementedException().getMessage());
		assertEquals("No implementado para Posición=FIRST", new NotImplementedException("Posición", "FIRST").getLocalizedMessage());
		// With a names array, each name is paired with the value at the same place, and the pairs
		// are joined with a comma and a space.
		assertEquals("No implementado para a=1, b=2", new NotImplementedException(new String[] { "a", "b" }, 1, 2).getCompoundMessage());
		// One name for two values is rejected with an InfrastructureException, not with the
		// not-implemented exception itself.
		assertEquals("El número de opciones y de valores no coincide",
				assertThrows(InfrastructureException.class, () -> new NotImplementedException(new String[] { "a" }, 1, 2)).getMessage());
		final IllegalStateException causa = new IllegalStateException("sin causa");
		assertSame(causa, new InfrastructureException(causa).getCause());
	}

	@Test
	public void ldapExceptionTexts() {
		assertEquals("No se ha podido validar el usuario", new LdapException(new AuthenticationException("x")).getLocalizedMessage());
		assertEquals("No tiene permisos de escritura", new LdapException(new NoPermissionException("x")).getLocalizedMessage());
		assertEquals("No se ha encontrado la ruta del objeto", new LdapException(new NameNotFoundException("x")).getLocalizedMessage());
		// A plain NamingException has no fixed text, so the cause's own message is used.
		assertEquals("otra", new LdapException(new NamingException("otra")).getLocalizedMessage());
		// A message given explicitly takes precedence over the cause's message.
		assertEquals("propio", new LdapException("propio", new NamingException("otra")).getMessage());
		assertEquals("otra", new LdapException(new NamingException("otra")).getMessage());
	}

	@Test
	public void permisos() {
		assertEquals(Permiso.MODIFICACION, Permiso.fromValue("M"));
		assertEquals("B", Permiso.CONTROL_TOTAL.toValue());
		assertEquals("Alta", Permiso.ALTA.getText());
		// CONTROL_TOTAL shows the same text as BAJA, and its code is "B".
		assertEquals("Baja", Permiso.CONTROL_TOTAL.getText());
		assertArrayEquals(new Permiso[] { Permiso.CONSULTA, Permiso.MODIFICACION, Permiso.ALTA, Permiso.BAJA, Permiso.CONTROL_TOTAL },
				Permiso.getPermisosGrupo());
		assertFalse(Permiso.CONSULTA.contain(Permiso.BAJA));
		// Containment is one-way here: ALTA contains CONSULTA but CONSULTA does not contain BAJA,
		// and BAJA is taken to contain CONTROL_TOTAL.
		assertTrue(Permiso.ALTA.contain(Permiso.CONSULTA) && Permiso.BAJA.contain(Permiso.CONTROL_TOTAL));
	}
}
