/*
 * Maps an LDAP attribute set onto an entry whose fields carry @Attribute names, and builds
 * attribute sets back from it. Persona is a minimal subclass that supplies object classes, an
 * organisational unit and the field used for equality. The test maps attributes in, builds the
 * sets for creation and for change, and shows that once a dn is set, mapping leaves nombre null
 * even though cn is present.
 */
package com.midanix.base.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.ldap.LdapName;

import lombok.Getter;
import lombok.Setter;

import org.junit.Test;
import org.springframework.ldap.odm.annotations.Attribute;

/** LDAP entry mapping between @Attribute fields and javax.naming attributes. */
public class AbstractLdapEntryTest {

	@Getter
	@Setter
	public static class Persona extends AbstractLdapEntry<Persona> {
		private static final long serialVersionUID = 1L;
		@Attribute(name = "cn")
		private String nombre;
		@Attribute(name = "mail")
		private String correo;
		@Attribute(name = "uidNumber")
		private Long numero;

		public Persona() {
			// These object classes appear, in this order, under objectClass in the creation
			// attributes.
			super(new String[] { "top", "inetOrgPerson" });
		}

		@Override
		public String getOu() {
			return "personas";
		}

		@Override
		protected boolean canEqual(final Object obj) {
			return obj instanceof Persona;
		}

		@Override
		protected String[] equalizer() {
			return new String[] { "nombre" };
		}
	}

	@Test
	public void mapAndToAttributes() throws Exception {
		// The true flag makes attribute names match regardless of case.
		final Attributes attributes = new BasicAttributes(true);
		attributes.put("cn", "Ana");
		// sn has no mapped field and is ignored, while the text "7" is converted into the Long
		// field.
		attributes.put("sn", "García");
		attributes.put("uidNumber", "7");
		final Persona persona = new Persona();
		persona.map(attributes);
		assertEquals("Ana", persona.getNombre());
		assertEquals(Long.valueOf(7), persona.getNumero());
		assertNull(persona.getCorreo());

		final Attributes creacion = persona.toAttributes(true);
		// The creation set holds objectClass, cn and uidNumber, because the null mail is left out.
		assertEquals(3, creacion.size());
		assertEquals("inetOrgPerson", creacion.get("objectClass").get(1));
		assertEquals("Ana", creacion.get("cn").get());
		final Attributes cambio = persona.toAttributes(false);
		assertEquals(3, cambio.size());
		// For a change, the null mail is present in the set with no values.
		assertEquals(0, cambio.get("mail").size());

		final Persona leida = new Persona();
		leida.setDn(new LdapName("cn=Eva,ou=personas"));
		leida.map(attributes);
		assertNull(leida.getNombre());
	}
}
