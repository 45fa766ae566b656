/*
 * Runs the shared DAO test harness against the Ubicacion DAO, with an Almacen as the master row
 * that each detail belongs to. The Spring context is built once before the tests and closed after
 * them. The ordered runner places createParent in the parent-creation group and deleteParent at
 * ordinal 1 of the parent-deletion group, so the details that newEntity builds point at a stored
 * parent. The harness gets codes, new rows and changed data through the three overrides.
 */
package com.midanix.base.dao;

import com.midanix.base.fortest.AbstractAplDAOTest;
import com.midanix.base.fortest.Order;
import com.midanix.base.fortest.OrderedRunner;
import com.midanix.example.ExampleConfig;
import com.midanix.example.dao.AlmacenDao;
import com.midanix.example.dao.UbicacionDao;
import com.midanix.example.model.Almacen;
import com.midanix.example.model.Ubicacion;

import java.io.Serializable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** The first commit's DAO harness over a master/detail pair, as a user extends it. */
@RunWith(OrderedRunner.class)
public class UbicacionDaoTest extends AbstractAplDAOTest<Ubicacion> {
	private static AnnotationConfigApplicationContext context;

	@BeforeClass
	public static void start() {
		context = new AnnotationConfigApplicationContext(ExampleConfig.class);
		// The DAO is registered statically, so it is already set before any instance test runs.
		setDAO(context.getBean(UbicacionDao.class));
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	@Order(group = PARENT_CREATION)
	@Test
	public void createParent() {
		// The saved Almacen returned by addRow becomes the parent, so every new Ubicacion is
		// linked to the stored row.
		setParent(context.getBean(AlmacenDao.class).addRow(new Almacen(1, "Central")));
	}

	@Order(group = PARENT_DELETION, ordinal = 1)
	@Test
	public void deleteParent() {
		context.getBean(AlmacenDao.class).deleteRow((Almacen) getParent());
	}

	@Override
	public Serializable getCodigo(final int pos) {
		// Codes are zero-padded to two digits: position 3 gives "U03" and position 12 gives "U12".
		// Positions of 100 or more give three digits.
		return String.format("U%02d", pos);
	}

	@Override
	public Ubicacion newEntity(final int pos) {
		final Ubicacion ubicacion = new Ubicacion();
		ubicacion.setAlmacen((Almacen) getParent());
		ubicacion.setCodigo((String) getCodigo(pos));
		ubicacion.setDescripcion("Ubicación " + pos);
		return ubicacion;
	}

	@Override
	public void setData(final Ubicacion row, final int pos) {
		// Only the description changes, so an updated row keeps its code and its parent.
		row.setDescripcion("Pasillo " + pos);
	}
}
