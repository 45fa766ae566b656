/*
 * Tests check the typed getters of ObjHashTable. A getter reads a value by String key, or by an
 * enum constant whose name matches the key. When the stored value has another type, it fails with
 * an InfrastructureException that names the key and the expected type. putAll is checked twice:
 * once refusing duplicate keys and once allowing them.
 */
package com.midanix.base.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.midanix.base.exception.InfrastructureException;
import com.midanix.example.model.Almacen;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.Test;
import org.springframework.dao.DuplicateKeyException;

public class ObjHashTableTest {
	/**
	 * The constant ENTERO has the same name as a String key used below, so the enum getter finds
	 * that entry.
	 */
	private enum Clave {
		ENTERO
	}

	@Test
	public void typedGetters() {
		final ObjHashTable tabla = new ObjHashTable();
		final Date hoy = new Date();
		tabla.put("ENTERO", 7);
		tabla.put("largo", 8L);
		tabla.put("real", 1.5d);
		tabla.put("decimal", BigDecimal.TEN);
		tabla.put("texto", "hola");
		tabla.put("fecha", hoy);
		tabla.put("si", Boolean.TRUE);
		// getPersistentCodigo returns the entity's codigo as text, "12" here.
		tabla.put("almacen", new Almacen(12, "Central"));
		assertEquals(Integer.valueOf(7), tabla.getInteger(Clave.ENTERO));
		assertEquals("7", tabla.getInteger2String("ENTERO"));
		assertEquals(Long.valueOf(8), tabla.getLong("largo"));
		assertEquals("1.5", tabla.getDouble2String("real"));
		assertEquals(BigDecimal.TEN, tabla.getBigDecimal("decimal"));
		assertEquals("hola", tabla.getString("texto"));
		assertEquals(hoy, tabla.getDate("fecha"));
		assertEquals(Boolean.TRUE, tabla.getBoolean("si"));
		assertEquals("12", tabla.getPersistentCodigo("almacen"));
		assertNull(tabla.getString("nada"));
		// Putting null removes the key instead of storing a null value.
		tabla.put("texto", null);
		assertFalse(tabla.containsKey("texto"));
		assertEquals("El valor de largo no es de tipo Integer",
				assertThrows(InfrastructureException.class, () -> tabla.getInteger("largo")).getMessage());
		// A missing key makes getBoolean fail with the type shown as Null, while getString on a
		// missing key returns null.
		assertEquals("El valor de nada no es de tipo Null",
				assertThrows(InfrastructureException.class, () -> tabla.getBoolean("nada")).getMessage());
	}

	@Test
	public void putAllWithAndWithoutDuplicates() {
		final ObjHashTable tabla = new ObjHashTable();
		tabla.put("a", 1);
		final ObjHashTable otra = new ObjHashTable();
		otra.put("a", 2);
		otra.put("b", 3);
		// With duplicates refused, the clash on "a" throws, and "b" is not copied either.
		assertThrows(DuplicateKeyException.class, () -> tabla.putAll(otra, false));
		assertNull(tabla.get("b"));
		// With duplicates allowed, the value 2 from otra replaces 1.
		tabla.putAll(otra, true);
		assertEquals(Integer.valueOf(2), tabla.getInteger("a"));
	}
}
