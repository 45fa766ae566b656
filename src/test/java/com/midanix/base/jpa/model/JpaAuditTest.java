/*
 * Checks Spring Data JPA auditing and Envers history on the example entities.
 * AuditorAwareImpl.USER is a static value, and the asserts show it becoming the creator or
 * modifier of the next save, so each step sets it before saving. Creation fields are filled on the
 * first save and kept afterwards, while modification fields follow the latest save. The history
 * table is read with plain JDBC to see revision rows and modified flags. A second test stores PNG
 * bytes to check the icon getters and an embedded audit.
 */
package com.midanix.base.jpa.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.midanix.base.dao.jpa.AuditorAwareImpl;
import com.midanix.example.jpa.Cliente;
import com.midanix.example.jpa.ClienteRepository;
import com.midanix.example.jpa.Foto;
import com.midanix.example.jpa.FotoAudit;
import com.midanix.example.jpa.FotoAuditRepository;
import com.midanix.example.jpa.FotoRepository;
import com.midanix.example.jpa.JpaExampleConfig;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/** Spring Data JPA auditing through AuditorAwareImpl, Envers history, and the image superclasses. */
public class JpaAuditTest {
	private static AnnotationConfigApplicationContext context;

	@BeforeClass
	public static void start() {
		context = new AnnotationConfigApplicationContext(JpaExampleConfig.class);
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	@Test
	public void auditingAndEnversHistory() {
		final ClienteRepository clientes = context.getBean(ClienteRepository.class);
		// The auditor is set before save because it is taken when the entity is persisted.
		AuditorAwareImpl.USER = "ana";
		final Cliente cliente = new Cliente();
		cliente.setNombre("Uno");
		final Cliente creado = clientes.save(cliente);
		assertEquals("ana", creado.getCreatedBy().get());
		assertEquals("ana", creado.getLastModifiedBy().get());
		// Kept so the test can show later that an update does not change the creation date.
		final LocalDateTime alta = creado.getCreatedDate().get();
		assertNotNull(creado.getLastModifiedDate().get());

		AuditorAwareImpl.USER = "luis";
		creado.setNombre("Dos");
		clientes.save(creado);
		final Cliente leido = clientes.findById(creado.getId()).get();
		assertEquals("ana", leido.getCreatedBy().get());
		assertEquals(alta, leido.getCreatedDate().get());
		assertEquals("luis", leido.getLastModifiedBy().get());
		// The check is "not before" rather than "after" because both saves may fall on the same
		// clock tick.
		assertFalse(leido.getLastModifiedDate().get().isBefore(alta));

		// Rows are ordered by revision so the insert comes first. The _mod columns are the Envers
		// modified flags for each audited property.
		final List<Map<String, Object>> historia = new JdbcTemplate(context.getBean(DataSource.class)).queryForList(
				"SELECT revtype, nombre, creado_por_mod, editado_por, editado_por_mod FROM cliente_aud ORDER BY rev");
		assertEquals(2, historia.size());
		// REVTYPE 0 is an insert and 1 an update. On the update only the modifier changed, so
		// CREADO_POR_MOD is false.
		assertEquals("{REVTYPE=0, NOMBRE=Uno, CREADO_POR_MOD=true, EDITADO_POR=ana, EDITADO_POR_MOD=true}", historia.get(0).toString());
		assertEquals("{REVTYPE=1, NOMBRE=Dos, CREADO_POR_MOD=false, EDITADO_POR=luis, EDITADO_POR_MOD=true}", historia.get(1).toString());

		// With no current auditor, the creator and modifier set by hand on the entity are kept.
		AuditorAwareImpl.USER = null;
		final Cliente proceso = new Cliente();
		proceso.setNombre("Tres");
		proceso.setCreatedBy("proceso");
		proceso.setLastModifiedBy("proceso");
		assertEquals("proceso", clientes.save(proceso).getCreatedBy().get());
	}

	@Test
	public void imagesAndAuditEmbeddable() throws IOException {
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 4 by 3 RGB image is encoded as PNG so the icon's width and height can be
		// checked.
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
		AuditorAwareImpl.USER = "eva";
		final Foto foto = new Foto();
		foto.setOriginal(png.toByteArray());
		// The row is read back by id, so the icons are built from the stored bytes rather than
		// from the original object.
		final Foto guardada = context.getBean(FotoRepository.class).findById(context.getBean(FotoRepository.class).save(foto).getId()).get();
		assertEquals(4, guardada.getOriginalIcon().getIconWidth());
		// Only the original was set, so the other image has no icon.
		assertEquals(null, guardada.getImagenIcon());
		assertEquals("eva", guardada.getAudit().getCreatedBy());
		assertNotNull(guardada.getAudit().getLastModifiedDate());

		final FotoAudit auditada = new FotoAudit();
		auditada.setImagen(png.toByteArray());
		final FotoAuditRepository fotos = context.getBean(FotoAuditRepository.class);
		assertEquals(3, fotos.findById(fotos.save(auditada).getId()).get().getImagenIcon().getIconHeight());
		// Exactly one history row of the audited image entity holds image data, so the byte-array
		// column is recorded in its history.
		assertTrue(new JdbcTemplate(context.getBean(DataSource.class)).queryForObject(
				"SELECT COUNT(*) FROM fotoaudit_aud WHERE imagen IS NOT NULL", Integer.class) == 1);
	}
}
