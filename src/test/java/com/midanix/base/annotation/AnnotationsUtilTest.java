/*
 * Checks what AnnotationsUtil reads from the example entities' annotations: not-null, unique and
 * defaulted fields, field types, eager paths at each depth, descriptions, lengths, precision and
 * scale, and the entity scan. Lists whose order the utility does not fix go through sorted before
 * being compared.
 */
package com.midanix.base.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.midanix.base.dao.QueryUtils;
import com.midanix.base.type.Permiso;
import com.midanix.example.model.Almacen;
import com.midanix.example.model.Producto;
import com.midanix.example.model.Ubicacion;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class AnnotationsUtilTest {
	private final AnnotationsUtil util = AnnotationsUtil.getInstance();

	/**
	 * Sorts in place by natural order (a null comparator) and returns the same list, so the
	 * assertions do not depend on the utility's order; the list passed in must be modifiable.
	 */
	private static List<String> sorted(final List<String> list) {
		list.sort(null);
		return list;
	}

	@Test
	public void fieldsNotNullablesUniquesAndDefaults() {
		assertEquals(Arrays.asList("activo", "alta", "descripcion", "estado", "stock"), sorted(util.getNotNullables(Producto.class)));
		assertEquals(Arrays.asList("codigo"), util.getUniqueConstraints(Producto.class));
		assertEquals(Arrays.asList("almacen", "codigo"), sorted(util.getUniqueConstraints(Ubicacion.class)));
		assertEquals(Arrays.asList("descripcion"), util.getNotNullables(Ubicacion.class));
		assertEquals(Arrays.asList("descripcion"), util.getNotNullables(Almacen.class));
		final Map<String, Object> defaults = new TreeMap<>(util.getDefaultsValues(Producto.class));
		// Copying into a TreeMap orders the keys, so the expected text lists them alphabetically.
		assertEquals("{activo=true, permiso=" + Permiso.NO_ACCESO + ", tipo=A, unidades=1}", defaults.toString());
		assertEquals(Arrays.asList("activo", "permiso", "tipo", "unidades"), sorted(util.getDefaultDefinedFields(Producto.class)));
		assertEquals("[activo, almacen, alta, codigo, coste, descripcion, ean, estado, id, permiso, precio, stock, tipo, unidades]",
				new TreeMap<>(util.getFields(Producto.class)).keySet().toString());
		// The almacen entry of getFields is expected to be a class whose superclass is Ubicacion's
		// superclass.
		assertEquals(Ubicacion.class.getSuperclass(), util.getFields(Ubicacion.class).get("almacen").getSuperclass());
	}

	@Test
	public void eagerFieldsByDepth() {
		// Depth 0 keeps only Ubicacion's own columns; the overload without a depth also reaches
		// one level into almacen, giving dotted paths such as almacen.codigo.
		assertEquals(Arrays.asList("codigo", "descripcion", "id"), sorted(util.getEagerFields(Ubicacion.class, 0)));
		assertEquals(Arrays.asList("almacen.codigo", "almacen.descripcion", "almacen.id", "codigo", "descripcion", "id"),
				sorted(util.getEagerFields(Ubicacion.class)));
	}

	@Test
	public void descriptionsAndSizes() {
		assertEquals("Nombre del producto", util.getPropertyDescription(Producto.class, "descripcion"));
		assertNull(util.getPropertyDescription(Producto.class, "ean"));
		assertEquals(60, util.getPropertyLength(Producto.class, "descripcion"));
		assertEquals(5, util.getPropertyPrecision(Producto.class, "coste"));
		assertEquals(3, util.getPropertyScale(Producto.class, "coste"));
		// The expected maxima count precision as integer digits: precision 5 and scale 3 on coste
		// give 99999.999, and maxInt gives 99999. compareTo is used so that a different BigDecimal
		// scale does not fail the check.
		assertEquals(0, new BigDecimal("99999.999").compareTo(util.maxDecimal(Producto.class, "coste")));
		assertEquals(0, new BigDecimal("9999.9").compareTo(util.maxDecimal(Producto.class, "precio")));
		assertEquals(Integer.valueOf(99999), QueryUtils.maxInt(Producto.class, "coste"));
	}

	@Test
	public void scanEntityFindsTheModelEntities() {
		// Names come back fully qualified; containsAll lets other entities appear as well.
		final List<String> entities = AnnotationsUtil.scanEntity();
		assertTrue(entities.containsAll(Arrays.asList("com.midanix.example.model.Almacen", "com.midanix.example.model.Producto")));
	}
}
