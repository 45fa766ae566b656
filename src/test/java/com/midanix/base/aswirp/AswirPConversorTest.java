/*
 * Builds an AswirP converter with header fields, a fixed text, detail fields and a running-total
 * calculated field. It generates a file from 30 rows and checks its lines. The line format is an
 * optional style class, the value, the column and the row, each separated by #. A second test
 * checks header value counts and duplicate fields.
 */
package com.midanix.base.aswirp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.midanix.base.exception.InfrastructureException;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The AswirP print file: configuration, page heads, details, calculated fields and pages of 25 lines. */
public class AswirPConversorTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Getter
	@Setter
	@AllArgsConstructor
	static class Campo implements APField {
		private Integer columna;
		private String estilo;
		private Integer fila;
		private TipoDato tipoDato;
		private Object value;
	}

	/**
	 * A running total that starts at zero and adds each new value of its target field, here
	 * importe; the expected totals show that it is not reset between pages.
	 */
	static class Suma extends AbstractAPCalculatedField {
		Suma(final APField posicion, final APField target) {
			super(posicion, target, BigDecimal.ZERO);
		}

		@Override
		public void calcular(final Object newValue) {
			setValue(((BigDecimal) getValue()).add((BigDecimal) newValue));
		}
	}

	/**
	 * A text-typed field with no value. Its column, row and optional style place it in the output
	 * lines.
	 */
	private static Campo campo(final int columna, final int fila, final String estilo) {
		return new Campo(columna, estilo, fila, TipoDato.TEXTO, null);
	}

	@Test
	public void generarWritesPagesOf25Lines() throws Exception {
		final AswirPConversor conversor = new AswirPConversor();
		conversor.setCabeceras(Arrays.asList(campo(1, 1, "titulo"), campo(1, 2, null)), "Factura",
				new GregorianCalendar(2024, 0, 31).getTime());
		final Campo texto = campo(40, 1, null);
		texto.setValue("Gracias");
		conversor.setTextos(Arrays.asList(texto));
		final Campo importe = campo(60, 10, "num");
		conversor.setDetalles(Arrays.asList(campo(1, 10, null), importe));
		conversor.setCalculados(Arrays.asList(new Suma(campo(60, 40, "total"), importe)));
		final List<Object[]> data = new ArrayList<>();
		// Row 3 gets a null text. The expected line count shows that a null detail writes no line,
		// giving 49 detail lines rather than 50 on the first page.
		for (int i = 1; i <= 30; i++) {
			data.add(new Object[] { i == 3 ? null : "Línea " + i, BigDecimal.valueOf(i) });
		}
		final File file = temp.newFile("factura.txt");
		// The trailing 2 is expected to appear as the &copy:2 control line, after the mail and
		// invoice lines.
		conversor.generar(file.getPath(), data, "cliente@correo.es", "F-1", 2);

		final List<String> lines = Files.readAllLines(file.toPath());
		assertEquals(Arrays.asList("&mail:cliente@correo.es", "&fraF-1", "&copy:2", "&class:titulo#Factura#1#1#0", "31/01/2024#1#2#0",
				"Gracias#40#1#0", "Línea 1#1#10#0", "&class:num#1#60#10#0", "Línea 2#1#11#0"), lines.subList(0, 9));
		// The count is 3 control lines, 3 head lines, 49 details for rows 1 to 25, total and page
		// break, the heads and text again, 10 details for rows 26 to 30, then total, foot and page
		// break.
		assertEquals(3 + 3 + 49 + 2 + 3 + 10 + 3, lines.size());
		// Index 55 is the first line after 6 + 49 lines; 1 + 2 + ... + 25 = 325.
		assertEquals(Arrays.asList("&class:total#325#60#40#0", "&pagina", "&class:titulo#Factura#1#1#0"), lines.subList(55, 58));
		// The second page restarts detail rows at 10, so data row 30 lands on row 14. The total
		// keeps running: 325 + 26 + ... + 30 = 465.
		assertEquals(Arrays.asList("&class:num#30#60#14#0", "&class:total#465#60#40#0", "&foot", "&pagina"),
				lines.subList(lines.size() - 4, lines.size()));
	}

	@Test
	public void cabecerasAndTextosChecks() {
		final AswirPConversor conversor = new AswirPConversor();
		final Campo titulo = campo(1, 1, null);
		// Two values for a single header field are rejected, while one value is accepted.
		assertThrows(InfrastructureException.class, () -> conversor.setCabeceras(Arrays.asList(titulo), "a", "b"));
		conversor.setCabeceras(Arrays.asList(titulo), "a");
		// titulo, already set as a header, is rejected when given again as a text.
		assertEquals("Duplicados", assertThrows(InfrastructureException.class, () -> conversor.setTextos(Arrays.asList(titulo))).getMessage());
	}
}
