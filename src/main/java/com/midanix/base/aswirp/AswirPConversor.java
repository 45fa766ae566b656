/*
 * Writes rows of data as a page-structured text file in which each output line holds a value with
 * its column, row and optional style, joined by "#". Callers first register fixed header fields,
 * fixed texts, per-column detail fields and calculated fields. generarFichero then emits the
 * configuration lines and repeats the fixed fields at the top of every page of 25 rows. It prints
 * detail values offset by their row within the page, feeds them to the matching calculated fields,
 * and closes each page with the calculated fields and a page marker.
 */
package com.midanix.base.aswirp;

import com.midanix.base.aspect.AplLogger;
import com.midanix.base.exception.InfrastructureException;
import com.midanix.base.tool.MiscBase;
import com.midanix.base.tool.New;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class AswirPConversor {
	private static final InfrastructureException DUPLICADOS = new InfrastructureException("Duplicados");
	private static final InfrastructureException DISTINTO_TAMANO = new InfrastructureException("Distinto tamaño");
	private static final InfrastructureException ERROR_FICHERO = new InfrastructureException("Error en el fichero");
	private final static String SEPARATOR = "#";
	private final static Integer LINES = 25;
	private final static String MAIL = "&mail:";
	private final static String FRA = "&fra";
	private final static String COPY = "&copy:";
	private final static String PAGINA = "&pagina";
	private final static String FOOT = "&foot";
	private final static String ESTILO = "&class:";
	private final List<APField> fijos = New.list();
	private final List<AbstractAPCalculatedField> calculados = New.list();
	/**
	 * Indexed by column position in each data row, so setDetalles must be called before
	 * generating, with at least as many entries as the widest row.
	 */
	private APField[] detalle;

	public void generar(final String fileName, final List<Object[]> data, final String mail, final String fra,
			final int copy) throws IOException {
		try (final BufferedWriter fichero = Files.newBufferedWriter(Paths.get(fileName));
				final PrintWriter pw = new PrintWriter(fichero)) {
			generarFichero(pw, data, mail, fra, copy);
		} catch (final Exception e) {
			AplLogger.LOG.info(e.getLocalizedMessage());
			throw ERROR_FICHERO;
		}
	}

	public void generarFichero(final PrintWriter pw, final List<Object[]> data, final String mail, final String fra,
			final int copy) {
		int i = 0;

		generarConfiguracion(pw, mail, fra, copy);
		for (final Object[] line : data) {
			// i is tested before it is incremented, so rows 0, 25, 50 and so on start a page. For
			// the first row i becomes 1 and no page is closed; at row 25 i becomes 26, so page one
			// is closed first.
			if (i++ % LINES == 0) {
				if (i > 1)
					cerrarPagina(pw, false);
				generarCabecera(pw);
			}
			for (int j = 0; j < line.length; j++) {
				// Null cells are skipped entirely: no line is printed and no calculated field sees
				// them.
				if (line[j] != null) {
					detalle[j].setValue(line[j]);
					// The value is set on the detail field before calculation, so calculated
					// fields targeting it see this row's value. For example, row 27 gives i=28,
					// and the printed row is fila plus 27 % 25 = 2.
					calcular(detalle[j]);
					// Cada fila de la página baja una línea desde la fila del detalle
					pw.println(formatLine(detalle[j].getColumna(), detalle[j].getFila() + (i - 1) % LINES,
							MiscBase.format(detalle[j].getValue()), detalle[j].getEstilo(), false));
				}
			}
		}
		// Always runs, so empty data still yields the calculated fields, the footer and a page
		// marker, but no header.
		cerrarPagina(pw, true);
	}

	public void setCabeceras(final List<APField> config, final Object... data) {
		// Values are matched to config fields by position, and the same field objects are kept in
		// fijos.
		if (config.size() != data.length)
			throw DISTINTO_TAMANO;
		for (int i = 0; i < config.size(); i++) {
			config.get(i).setValue(data[i]);
			fijos.add(config.get(i));
		}
	}

	public void setCalculados(final List<AbstractAPCalculatedField> calc) {
		calculados.addAll(calc);
	}

	public void setDetalles(final List<APField> config) {
		detalle = new APField[config.size()];
		for (int i = 0; i < config.size(); i++) {
			detalle[i] = config.get(i);
		}
	}

	public void setTextos(final List<APField> textos) {
		// Duplicates are checked with contains, that is with equals, and only against fields
		// already in fijos, so headers added later by setCabeceras are not checked against these
		// texts.
		if (textos.stream().anyMatch(fijos::contains))
			throw DUPLICADOS;
		fijos.addAll(textos);
	}

	private void calcular(final APField campo) {
		for (final AbstractAPCalculatedField f : calculados)
			if (f.getTarget().equals(campo))
				f.calcular(campo.getValue());
	}

	/**
	 * Calculated fields print at their own fila, with no page offset; last adds the footer marker
	 * before the page marker.
	 */
	private void cerrarPagina(final PrintWriter pw, final boolean last) {
		for (final AbstractAPCalculatedField field : calculados) {
			pw.println(formatLine(field));
		}
		if (last)
			pw.println(FOOT);
		pw.println(PAGINA);
	}

	private String formatLine(final APField line) {
		return formatLine(line.getColumna(), line.getFila(), MiscBase.format(line.getValue()), line.getEstilo(), false);

	}

	/**
	 * Example: texto "ABC", col 3, fil 7 and no style give ABC#3#7#0. Style s gives
	 * &class:s#ABC#3#7#0, and negrita appends ##.
	 */
	private String formatLine(final int col, final int fil, final String texto, final String estilo,
			final boolean negrita) {
		final StringBuilder sb = new StringBuilder();

		if (estilo != null) {
			sb.append(ESTILO);
			sb.append(estilo);
			sb.append(SEPARATOR);
		}
		sb.append(texto);
		sb.append(SEPARATOR);
		sb.append(col);
		sb.append(SEPARATOR);
		sb.append(fil);
		sb.append(SEPARATOR);
		sb.append(0);
		if (negrita) {
			sb.append(SEPARATOR);
			sb.append(SEPARATOR);
		}
		return sb.toString();
	}

	private void generarCabecera(final PrintWriter pw) {
		for (final APField field : fijos) {
			pw.println(formatLine(field));
		}
	}

	/**
	 * Each option is written only when set: mail and fra when non-null, copy when positive. The
	 * fra marker has no colon after it.
	 */
	private void generarConfiguracion(final PrintWriter pw, final String mail, final String fra, final int copy) {
		if (mail != null) {
			pw.print(MAIL);
			pw.println(mail);
		}
		if (fra != null) {
			pw.print(FRA);
			pw.println(fra);
		}
		if (copy > 0) {
			pw.print(COPY);
			pw.println(copy);
		}
	}

}
