/*
 * Tests check the Spanish spelling produced by NumberToText. A shared instance for Spain, with
 * currency off, spells plain numbers; a second instance, with currency on, spells euros and
 * céntimos. Inputs come as int, long, double, String and BigDecimal.
 */
package com.midanix.base.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.math.BigDecimal;
import java.util.Locale;

import org.junit.Test;

/** Numbers in Spanish words, plain and as euros. */
public class NumberToTextTest {
	private final NumberToText texto = new NumberToText(Locale.of("es", "ES"), false);

	@Test
	public void spanishWords() {
		assertEquals("Cero", texto.convert(0));
		assertEquals("Siete", texto.convert(7));
		assertEquals("Dieciseis", texto.convert(16));
		assertEquals("Veintitres", texto.convert(23));
		assertEquals("Cuarenta y cinco", texto.convert(45));
		assertEquals("Cien", texto.convert(100));
		// 101 gives the short form "un", and the words carry no written accents, as in "Dieciseis"
		// and "Veintitres".
		assertEquals("Ciento un", texto.convert(101));
		assertEquals("Quinientos doce", texto.convert(512));
		assertEquals("Setecientos", texto.convert(700));
		assertEquals("Trescientos treinta", texto.convert(330));
		assertEquals("Mil", texto.convert(1000));
		assertEquals("Dos mil novecientos noventa y nueve", texto.convert(2999));
		assertEquals("Un millón", texto.convert(1000000));
		assertEquals("Tres millones doscientos mil cuatro", texto.convert(3200004));
		assertEquals("Un billón", texto.convert(1000000000000L));
		assertEquals("Dos billones un millón", texto.convert(2000001000000L));
		assertEquals("Setecientos mil", texto.convert(700000));
		// After "coma", the leading zero of .05 is spoken, while 3.00 loses its all-zero decimals
		// completely.
		assertEquals("Tres coma cero cinco", texto.convert("3.05"));
		assertEquals("Tres", texto.convert(new BigDecimal("3.00")));
		assertEquals("Diez millones", texto.convert(1.0E7));
		assertEquals("Menos doce coma cinco", texto.convert(-12.5));
		// A 19-digit string is rejected with NumberFormatException.
		assertThrows(NumberFormatException.class, () -> texto.convert("1234567890123456789"));
	}

	@Test
	public void euros() {
		final NumberToText euros = new NumberToText(Locale.of("es"), true);
		assertEquals("Doce euros con cincuenta céntimos", euros.convert("12.50"));
		assertEquals("Mil euros", euros.convert(1000));
		assertEquals("Dos euros con cinco céntimos", euros.convert("2.05"));
		assertEquals("Doce euros con cincuenta céntimos", euros.convert(12.5));
		// eliminarCeros trims the trailing zeros of the decimal part, so 10.500 becomes 10.5.
		assertEquals("10.5", euros.eliminarCeros("10.500"));
	}
}
