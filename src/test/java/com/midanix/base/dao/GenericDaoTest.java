/*
 * Runs the generic DAO operations against the example Spring configuration. Data is loaded once
 * for the class: warehouses with codes 1 to 25, products with codes 1 to 4 (product 2 has no
 * stock), and location A1 in warehouse 1. The tests share this data, so the one that adds a
 * warehouse deletes it again.
 */
package com.midanix.base.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.midanix.base.exception.InfrastructureException;
import com.midanix.example.ExampleConfig;
import com.midanix.example.dao.AlmacenDao;
import com.midanix.example.dao.ProductoDao;
import com.midanix.example.dao.UbicacionDao;
import com.midanix.example.model.Almacen;
import com.midanix.example.model.Producto;
import com.midanix.example.model.Ubicacion;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class GenericDaoTest {
	private static AnnotationConfigApplicationContext context;
	private static AlmacenDao almacenes;
	private static ProductoDao productos;

	@BeforeClass
	public static void start() {
		context = new AnnotationConfigApplicationContext(ExampleConfig.class);
		almacenes = context.getBean(AlmacenDao.class);
		productos = context.getBean(ProductoDao.class);
		for (int i = 1; i <= 25; i++) {
			almacenes.addRow(new Almacen(i, "Almacén " + i));
		}
		for (long codigo = 1; codigo <= 4; codigo++) {
			final Producto producto = new Producto();
			producto.setCodigo(codigo);
			// Product 2 gets zero stock, and the navigation test expects the named query to leave
			// it out.
			producto.setStock(codigo == 2 ? 0L : 5L);
			productos.addRow(producto);
		}
		final Ubicacion ubicacion = new Ubicacion();
		// The warehouse is looked up by code with no id, so the location points at the persisted
		// entity.
		ubicacion.setAlmacen(almacenes.findById(new Almacen(1, null)));
		ubicacion.setCodigo("A1");
		context.getBean(UbicacionDao.class).addRow(ubicacion);
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	private static Long codigo(final Producto producto) {
		return producto == null ? null : producto.getCodigo();
	}

	@Test
	public void addRowFillsDefaultsAndFindsByIdEagerAndRefreshes() {
		final Almacen nuevo = almacenes.addRow(new Almacen(99, null));
		assertNotNull(nuevo.getId());
		// No description was given, yet it comes back as an empty string, the default that addRow
		// fills in.
		assertEquals("", nuevo.getDescripcion());
		final Almacen leido = almacenes.findById(nuevo, true);
		assertEquals(Integer.valueOf(99), leido.getCodigo());
		leido.setDescripcion("cambiada");
		// refreshRow discards the unsaved change and reloads the stored empty description.
		assertEquals("", almacenes.refreshRow(leido).getDescripcion());
		almacenes.deleteRow(leido);
		assertNull(almacenes.findById(new Almacen(99, null)));
	}

	@Test
	public void navigationByNamedQuerySkipsWhatTheQueryLeavesOut() {
		final Producto first = productos.findFirstRow(null, 0L);
		assertEquals(Long.valueOf(1), codigo(first));
		// The row after 1 is 3, and the row before 4 is 3: product 2 is skipped in both
		// directions.
		assertEquals(Long.valueOf(3), codigo(productos.findNextRow(first)));
		final Producto last = productos.findLastRow(null, 99L);
		assertEquals(Long.valueOf(4), codigo(last));
		assertEquals(Long.valueOf(3), codigo(productos.findPreviousRow(last)));
		assertNull(productos.findPreviousRow(first));
		// For warehouses, first and last do not depend on the given row's code 7; they return
		// codes 1 and 25.
		assertEquals(Integer.valueOf(1), almacenes.findFirstRow(new Almacen(7, null)).getCodigo());
		assertEquals(Integer.valueOf(25), almacenes.findLastRow(new Almacen(7, null)).getCodigo());
		@SuppressWarnings({ "rawtypes", "unchecked" })
		final GenericNavigation<Producto, String> porTexto = (GenericNavigation) productos;
		// The raw cast passes a String key where product codes are Long, and the DAO is expected
		// to raise InfrastructureException.
		assertThrows(InfrastructureException.class, () -> porTexto.findFirstRow(null, "uno"));
	}

	@Test
	public void toIdConvertsTheCodeType() {
		// Warehouse codes are Integer, so text that does not parse gives null. Location codes are
		// text, and blank text gives null. Long product codes make toID fail.
		assertEquals(Integer.valueOf(12), almacenes.toID("12"));
		assertNull(almacenes.toID("doce"));
		assertEquals("A1", context.getBean(UbicacionDao.class).toID("A1"));
		assertNull(context.getBean(UbicacionDao.class).toID(" "));
		assertEquals("Tipo de código no válido: java.lang.Long",
				assertThrows(InfrastructureException.class, () -> productos.toID("1")).getMessage());
	}

	@Test
	public void findSimplePagesAndPage() {
		// A page holds 20 rows: 25 warehouses make 2 pages, and page 2 holds codes 21 to 25.
		assertEquals(2, almacenes.findSimplePages(null, null, null, null));
		assertEquals(5, almacenes.findSimple(null, null, null, null, true, 2).size());
		assertEquals(Integer.valueOf(21), almacenes.findSimple(null, null, null, null, true, 2).get(0).getCodigo());
		assertEquals(1, almacenes.findSimplePages(null, 3, 7, "almacén"));
		// Index 17 holds code 25 because this listing follows the text order of the descriptions:
		// Almacén 1, then 10 to 19, then 2, then 20 to 25.
		assertEquals(Integer.valueOf(25), almacenes.findAll(null, false).get(17).getCodigo());
		assertEquals(1, context.getBean(UbicacionDao.class).findAll().size());
	}

	@Test
	public void findByIdWithoutIdNorCode() {
		assertEquals("La entidad no tiene identificador ni código",
				assertThrows(InfrastructureException.class, () -> productos.findById(new Producto())).getMessage());
	}
}
