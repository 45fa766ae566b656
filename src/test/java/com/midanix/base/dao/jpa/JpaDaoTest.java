/*
 * Exercises each call of the Almacen JPA DAO, wrapping each step in its own transaction from a
 * TransactionTemplate built on the context's transaction manager. Between steps it checks the
 * stored rows. The try-with-resources closes the context at the end.
 */
package com.midanix.base.dao.jpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.midanix.example.ExampleConfig;
import com.midanix.example.dao.AlmacenJpaDao;
import com.midanix.example.model.Almacen;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/** The JPA DAO, called by a program inside its own transactions. */
public class JpaDaoTest {

	@Test
	public void createUpdateFindAndDelete() {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ExampleConfig.class)) {
			final AlmacenJpaDao dao = context.getBean(AlmacenJpaDao.class);
			final TransactionTemplate tx = new TransactionTemplate(context.getBean(PlatformTransactionManager.class));
			final Almacen uno = new Almacen(1, "Uno");
			final Almacen dos = new Almacen(2, "Dos");
			tx.executeWithoutResult(s -> {
				dao.create(uno);
				dao.create(dos);
			});
			// The change is made on the object outside any transaction, and it reaches the
			// database only through update.
			uno.setDescripcion("Primero");
			tx.executeWithoutResult(s -> dao.update(uno));
			assertEquals("Primero", tx.execute(s -> dao.findById(uno.getId()).getDescripcion()));
			assertEquals(2, (int) tx.execute(s -> dao.findAll().size()));
			// delete receives the row looked up from the entity itself, while deleteById removes a
			// row by its key alone.
			tx.executeWithoutResult(s -> dao.delete(dao.findById(uno)));
			tx.executeWithoutResult(s -> dao.deleteById(dos.getId()));
			assertEquals(0, (int) tx.execute(s -> dao.findAll().size()));
			// A missing key makes findById return null rather than throw.
			assertNull(tx.execute(s -> dao.findById(dos.getId())));
			// This create runs with no surrounding transaction, and the count of one that follows
			// shows the row was still stored.
			dao.create(new Almacen(3, "Tres"));
			assertEquals(1, (int) tx.execute(s -> dao.findAll().size()));
		}
	}
}
