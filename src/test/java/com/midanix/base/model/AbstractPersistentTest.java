/*
 * Checks the shared entity behaviour of AbstractPersistent through Producto. It covers default
 * filling for new rows, cloning and copy construction, equality by the equalizer fields and id,
 * list merging, the one-to-one set helpers, the find-value holders and ordered bean validation.
 * The producto helper builds a small row with a code, a description and a stock of one, which each
 * test then changes.
 */
package com.midanix.base.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.midanix.base.aswirp.TipoDato;
import com.midanix.base.exception.InfrastructureException;
import com.midanix.base.tool.PersistentStyle;
import com.midanix.base.type.Permiso;
import com.midanix.example.model.Almacen;
import com.midanix.example.model.Producto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.junit.Test;

/** Entity behaviour and bean validation of AbstractPersistent, and the find values. */
public class AbstractPersistentTest {

	/**
	 * Stock is set so that validation reports only what each test changes.
	 */
	private static Producto producto(final long codigo, final String descripcion) {
		final Producto producto = new Producto();
		producto.setCodigo(codigo);
		producto.setDescripcion(descripcion);
		producto.setStock(1L);
		return producto;
	}

	@Test
	public void initRowForAddFillsDefaultsAndNotNullables() {
		final Producto producto = new Producto();
		producto.setTipo("Z");
		// A row without an id gets its defaults, and its not-nullable fields get empty values (an
		// empty text, zero). A value already present, such as tipo, is kept, and the nullable ean
		// stays null.
		producto.initRowForAdd();
		assertEquals(Boolean.TRUE, producto.getActivo());
		assertEquals(Permiso.NO_ACCESO, producto.getPermiso());
		assertEquals(Integer.valueOf(1), producto.getUnidades());
		assertEquals("Z", producto.getTipo());
		assertEquals("", producto.getDescripcion());
		assertEquals(Long.valueOf(0), producto.getStock());
		assertEquals(TipoDato.TEXTO, producto.getEstado());
		assertNotNull(producto.getAlta());
		assertNull(producto.getEan());
		final Producto existente = new Producto();
		existente.setId(7L);
		// With an id the row counts as existing, and initRowForAdd leaves it untouched.
		existente.initRowForAdd();
		assertNull(existente.getActivo());
	}

	@Test
	public void cloneAndCopyConstructorCopyTheMappedFields() throws CloneNotSupportedException {
		final Producto producto = producto(3, "Tornillo");
		producto.setId(30L);
		producto.setPrecio(new BigDecimal("1.5"));
		producto.setAlmacen(new Almacen(1, "Central"));
		// comparable is not copied, so both the clone and the copy constructor leave it null.
		producto.setComparable("no se copia");
		for (final Producto copia : Arrays.asList(producto.clone(), new Producto(producto))) {
			assertEquals(Long.valueOf(30), copia.getId());
			assertEquals("Tornillo", copia.getDescripcion());
			assertEquals(new BigDecimal("1.5"), copia.getPrecio());
			assertEquals(producto.getAlmacen(), copia.getAlmacen());
			assertNull(copia.getComparable());
		}
		producto.getAlmacen().setId(4L);
		producto.setAlta(new GregorianCalendar(2024, 0, 31).getTime());
		// Both toString and the PersistentStyle builder print dates as dd/MM/yyyy and a related
		// entity by its id, which here is almacen=4.
		for (final String texto : Arrays.asList(producto.toString(), ReflectionToStringBuilder.toString(producto, new PersistentStyle()))) {
			assertTrue(texto, texto.contains(",alta=31/01/2024,") && texto.contains(",almacen=4,"));
		}
	}

	@Test
	public void equalsAndHashCodeFollowEqualizerAndId() {
		final Producto a = producto(1, "A");
		final Producto b = producto(1, "B");
		// With no id, the equalizer fields decide equality: the same codigo makes the rows equal
		// despite different descriptions.
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		b.setAlmacen(new Almacen(2, null));
		// The Almacen is compared too, so a different one makes the rows differ.
		assertNotEquals(a, b);
		b.setCodigo(9L);
		a.setId(5L);
		b.setId(5L);
		// Equal ids do not make the rows equal while codigo and almacen differ.
		assertNotEquals(a, b);
		b.setCodigo(1L);
		b.setAlmacen(null);
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		// An object of another class is never equal.
		assertNotEquals(a, new Almacen(1, "A"));
		a.setComparable("a");
		b.setComparable("b");
		// compareTo orders by the comparable value, so "a" comes before "b".
		assertTrue(a.compareTo(b) < 0);
	}

	@Test
	public void copyObjectsAddsUpdatesAndRemoves() {
		final List<Producto> nuestros = new ArrayList<>(Arrays.asList(producto(1, "viejo"), producto(2, "borrado")));
		// Rows are matched by equality on codigo. Row 1 gets the new descripcion, row 2 is removed
		// because it is absent, and row 3 is added at the end.
		AbstractPersistent.copyObjects(nuestros, Arrays.asList(producto(1, "nuevo"), producto(3, "añadido")), "descripcion");
		assertEquals(Arrays.asList("nuevo", "añadido"), nuestros.stream().map(Producto::getDescripcion).collect(Collectors.toList()));
	}

	@Test
	public void setOneAndSecureSets() {
		final Producto producto = producto(1, "A");
		// setOne with a null set and an element throws an InfrastructureException.
		assertEquals("El elemento no es una relación uno a uno",
				assertThrows(InfrastructureException.class, () -> producto.setOne(null, producto(2, "B"))).getMessage());
		// With no element, setOne returns an empty set, and getOne of null returns null.
		assertTrue(producto.setOne(null, null).isEmpty());
		assertNull(producto.getOne(null));
		// The in/out round trip with true returns a set that cannot be added to, as the failing
		// add shows.
		final Set<Producto> set = producto.getSecureOutSet(producto.getSecureInSet(null, Set.of(producto)), true);
		assertEquals(producto, producto.getOne(set));
		assertThrows(UnsupportedOperationException.class, () -> set.add(producto(2, "B")));
	}

	@Test
	public void genericFindValueFromRows() {
		assertNull(new GenericFindValue<Integer>(new Object[] { 1L }).getCodigo());
		// With two values the second is the code, while with one value there is no code.
		assertEquals(Integer.valueOf(7), new GenericFindValue<Integer>(new Object[] { 1L, 7 }).getCodigo());
		final GenericFindValue<Integer> fv = new GenericFindValue<>(new Object[] { 1L, "Siete", 7 });
		// Three values are read as the id, the description and the code.
		assertEquals(Arrays.asList(1L, "Siete", 7), Arrays.asList(fv.getId(), fv.getDescripcion(), fv.getCodigo()));
		assertEquals(fv, fv.clone());
		assertEquals(new FindValue(4L), new FindValue(4L).clone());
		assertNotEquals(fv, new GenericFindValue<>(7, "Siete"));
	}

	@Test
	public void validateInOrderedChecks() {
		final Producto producto = producto(1, null);
		producto.setStock(null);
		producto.setEan("4006381333932");
		// Checks run in order: while descripcion is invalid, only its violation is reported, even
		// though ean and stock also fail.
		assertEquals(Arrays.asList("descripcion"), paths(producto.validate()));
		producto.setDescripcion("Tornillo");
		// 4006381333932 fails the EAN-13 check digit. Its first twelve digits weigh 1,3,… to a sum
		// of 89, which gives check digit 1, so 4006381333931 is valid.
		assertEquals(Arrays.asList("ean", "stock"), paths(producto.validate()));
		// Naming properties limits validation to those properties.
		assertEquals(Arrays.asList("ean"), paths(producto.validate("ean")));
		producto.setEan("400638133393");
		// A 12-digit code is also rejected.
		assertEquals(Arrays.asList("ean"), paths(producto.validate("ean")));
		producto.setEan("4006381333931");
		producto.setStock(0L);
		assertEquals(Arrays.asList(), paths(producto.validate()));
		assertFalse(producto.validate("ean").iterator().hasNext());
	}

	/**
	 * The paths are sorted so the comparison does not depend on the set's iteration order.
	 */
	private static List<String> paths(final Set<? extends javax.validation.ConstraintViolation<?>> violations) {
		return violations.stream().map(v -> v.getPropertyPath().toString()).sorted().collect(Collectors.toList());
	}
}
