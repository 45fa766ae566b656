package com.midanix.base.tool;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;

/**
 * Utilidades comunes: textos de la librería, fechas, números y reflexión.
 */
public final class MiscBase {

	private static final Locale LOCALE = Locale.of("es", "ES");
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("bundle/Base", LOCALE);
	private static final int PAGING = 20;
	private static final String DATE_FORMAT = "dd/MM/yyyy";

	private MiscBase() {
	}

	/**
	 * Obtener el texto de una clave en el bundle de la librería, con {0}, {1}... sustituidos.
	 * @param key		Clave
	 * @param params	Valores de los parámetros
	 * @return			El texto, o la propia clave si no existe
	 */
	public static String getBundle(final String key, final String... params) {
		if (key == null || !BUNDLE.containsKey(key)) {
			return key;
		}
		String texto = BUNDLE.getString(key);
		for (int i = 0; i < params.length; i++) {
			texto = texto.replace("{" + i + "}", String.valueOf(params[i]));
		}
		return texto;
	}

	public static Locale getLocale() {
		return LOCALE;
	}

	/**
	 * @return Registros por página cuando se pide una página
	 */
	public static int getPaging() {
		return PAGING;
	}

	/**
	 * @param registros		Número de registros
	 * @param regXpag		Registros por página
	 * @return				Páginas necesarias
	 */
	public static int calculaPaginas(final int registros, final int regXpag) {
		if (regXpag <= 0) {
			return registros > 0 ? 1 : 0;
		}
		return (registros + regXpag - 1) / regXpag;
	}

	/**
	 * Obtener la clase del argumento de tipo en la posición indicada que una clase da a su
	 * superclase genérica, subiendo por la jerarquía.
	 * @param base		Superclase genérica buscada ({@code null} para la primera que tenga argumentos)
	 * @param clazz		Clase que concreta los argumentos
	 * @param index		Posición del argumento
	 * @return			Clase del argumento, o {@code null} si no se encuentra
	 */
	public static Class<?> getParameterClass(final Class<?> base, final Class<?> clazz, final int index) {
		for (Class<?> actual = clazz; actual != null && actual != Object.class; actual = actual.getSuperclass()) {
			final Type tipo = actual.getGenericSuperclass();
			if (tipo instanceof ParameterizedType && (base == null || base.equals(((ParameterizedType) tipo).getRawType()))) {
				Type argumento = ((ParameterizedType) tipo).getActualTypeArguments()[index];
				if (argumento instanceof ParameterizedType) {
					argumento = ((ParameterizedType) argumento).getRawType();
				}
				if (argumento instanceof Class) {
					return (Class<?>) argumento;
				}
			}
		}
		return null;
	}

	/**
	 * @param texto		Texto con un número entero
	 * @return			El entero, o {@code null} si está en blanco o no es un número
	 */
	public static Integer parseInteger(final String texto) {
		if (StringUtils.isBlank(texto)) {
			return null;
		}
		try {
			return Integer.valueOf(texto.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static String firstToUpper(final String texto) {
		if (StringUtils.isEmpty(texto)) {
			return texto;
		}
		return texto.substring(0, 1).toUpperCase(LOCALE) + texto.substring(1);
	}

	/**
	 * Comparar dos textos; {@code null} va antes que cualquier texto.
	 */
	public static int compare(final String a, final String b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		return a.compareTo(b);
	}

	public static boolean equals(final Object a, final Object b) {
		return Objects.equals(a, b);
	}

	/**
	 * @param valor		Valor a mostrar
	 * @return			Texto del valor: vacío si es nulo, las fechas en {@link #getDateFormat()}
	 */
	public static String format(final Object valor) {
		if (valor == null) {
			return "";
		}
		if (valor instanceof Date) {
			return formatDate((Date) valor, getDateFormat());
		}
		return valor.toString();
	}

	public static String formatDate(final Date fecha, final String patron) {
		return fecha == null ? null : new SimpleDateFormat(patron, LOCALE).format(fecha);
	}

	public static String getDateFormat() {
		return DATE_FORMAT;
	}

	/**
	 * @return	La fecha, o {@code null} si el texto no la tiene en el patrón
	 */
	public static Date parseDate(final String texto, final String patron) {
		if (texto == null) {
			return null;
		}
		final SimpleDateFormat formato = new SimpleDateFormat(patron, LOCALE);
		formato.setLenient(false);
		try {
			return formato.parse(texto);
		} catch (ParseException e) {
			return null;
		}
	}
}
