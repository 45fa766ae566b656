/*
 * Spells a number in Spanish words, for a plain figure or for euros and cents. A number is first
 * turned into a plain decimal string, and a Spanish locale is needed to produce text. The inner
 * class reads an optional minus sign and splits the string at the point. It breaks the whole part
 * into groups of twelve, six and three digits. Each group is read from a small word table, and the
 * fraction is read after "coma" or "con".
 */
package com.midanix.base.tool;

import com.midanix.base.aspect.AplLogger;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Properties;

public class NumberToText {

	private final Locale locale;
	/** moneda es true: cifra con céntimos en moneda de euros */
	private final boolean isCurrency;

	public NumberToText() {
		this(Locale.getDefault(), false);
	}

	/** @param isCurrency is true: la cifra es considerada con céntimos en moneda de euros */
	public NumberToText(final boolean isCurrency) {
		this(Locale.getDefault(), isCurrency);
	}
	/** @param isCurrency is true: la cifra es considerada con céntimos en moneda de euros */
	public NumberToText(final Locale loc, final boolean isCurrency) {
		// A locale whose language is not Spanish is replaced by the default locale. If that is not
		// Spanish either, convert hands null to MiscBase.firstToUpper.
		this.locale = loc.getLanguage().startsWith("es") ? loc : Locale.getDefault();
		this.isCurrency = isCurrency;
	}

	public String convert(final Number number) {
		// toPlainString keeps the digits out of exponent form, so Double 1.0E10 arrives as
		// "10000000000", which the digit-splitting code needs.
		return convert(new BigDecimal(number.toString()).toPlainString());
	}

	public String convert(final String number) {
		final String miNumber;
		if (locale.getLanguage().startsWith("es")){
			// A new converter, with its word table rebuilt, is made on each call.
			miNumber = new NumberToTextSpanish().getText(number);
		} else {
			miNumber = null;
		}
		return MiscBase.firstToUpper(miNumber);
	}

	public static void main(final String[] args) {
		NumberToText ntt = new NumberToText();
		// Traced: "3" gives "tres", then "coma", then "141692" gives "ciento cuarenta y un mil
		// seiscientos noventa y dos".
		AplLogger.LOG.info(ntt.convert("3.141692"));
	}

	private class NumberToTextSpanish {
		public static final int NEUTRO = 0;
		public static final int MASCULINO = 1;
		public static final int FEMENINO = 2;

		private Properties numbers;
		/**
		 * Only generate1FigureNumber reads this field. The three- and six-digit methods take their
		 * own forma argument.
		 */
		private final int forma= NEUTRO;
		
		public NumberToTextSpanish() {
			load();
		}

		/**
		 * Each leading "-" adds "menos" and recurses on the rest. The final replaceAll and trim
		 * remove the spaces that zero groups leave behind.
		 */
		public String getText(final String number) throws NumberFormatException {
			StringBuilder tb = new StringBuilder();

			if (number.startsWith("-")) {
				return "menos " + getText(number.substring(1));
			}
			if (number.contains(".")) {
				tb.append(generate(number.substring(0, number.indexOf('.'))));
				if (isCurrency){
					tb.append(" euros");
				}
				String miNumber= number.substring(number.indexOf('.')+1).trim();
				// The fraction is right-padded and cut to two digits: "5" gives "50" and "567"
				// gives "56", with no rounding.
				if (isCurrency){
					// Los céntimos son las dos cifras tras el punto
					miNumber= (miNumber + "0").substring(0, 2);
				}
				// A fraction of zeros adds nothing, so "7.00" reads like "7". An empty fraction
				// such as "7." makes parseLong throw NumberFormatException.
				if (Long.parseLong(miNumber)>0){
					insertSpace(tb);
					tb.append(numbers.get(","));
					// generate would drop leading zeros, so each is spoken as "cero": "0.05" gives
					// "cero coma cero cinco". In currency mode this is skipped and gives "cero
					// euros con cinco céntimos". The loop stops before the string empties because
					// the value is above zero.
					while (!isCurrency && miNumber.charAt(0)=='0'){
						insertSpace(tb);
						tb.append(numbers.get("0"));
						miNumber= miNumber.substring(1);
					}
					insertSpace(tb);
					tb.append(generate(miNumber));
					if (isCurrency){
						tb.append(" céntimos");
					}
				}
			} else {
				tb.append(generate(number));
				if (isCurrency){
					tb.append(" euros");
				}
			}
			// Sin los espacios que dejan las partes a cero ("setecientos mil", "mil euros")
			return tb.toString().replaceAll(" +", " ").trim();
		}

		/**
		 * Digits above the last twelve count billones, the next six count millones, and the last
		 * six go through generate6FigureNumber. "cero" is allowed only when nothing was written
		 * before. So "2000001" gives "dos millones un", with no "cero".
		 */
		private String generate(final String number) throws NumberFormatException{
			StringBuilder tb = new StringBuilder();
			
			if (number.length() > 18) {
				throw new NumberFormatException("Número mayor de 18 dígitos");
			}
			String miNumber = number;

			if (miNumber.length() > 12) {
				String aux = miNumber.substring(0, miNumber.length() - 12);
				if (Integer.parseInt(aux) == 1) {
					tb.append("un billón ");
				} else if (Integer.parseInt(aux) != 0) {
					tb.append(generate6FigureNumber(aux));
					tb.append(" billones ");
				}
				miNumber = miNumber.substring(miNumber.length() - 12);
			}

			insertSpace(tb);
			if (miNumber.length() > 6) {
				String aux = miNumber.substring(0, miNumber.length() - 6);
				if (Integer.parseInt(aux) == 1) {
					tb.append("un millón ");
				} else if (Integer.parseInt(aux) != 0) {
					tb.append(generate6FigureNumber(aux));
					tb.append(" millones ");
				}
				miNumber = miNumber.substring(miNumber.length() - 6);
			}

			insertSpace(tb);
			tb.append(generate6FigureNumber(miNumber,(tb.length() == 0),NEUTRO));
			return tb.toString();
		}

		/**
		 * Zero gives "cero" only when canBeZero, otherwise an empty string. "1" with canBeZero
		 * takes an ending from forma.
		 */
		private String generate1FigureNumber(final String number, final boolean canBeZero) {
			if (number.compareTo("0") == 0) {
				if (canBeZero) {
					return numbers.get(number).toString();
				} else {
					return "";
				}
			}
			if (number.compareTo("1") == 0 && canBeZero) {
				switch (forma){
				case MASCULINO:
					return numbers.get(number) + "o";
				case FEMENINO:
					return numbers.get(number) + "a";
				default:
					return numbers.get(number).toString();
				}				
			}
			return numbers.get(number).toString();
		}

		/**
		 * "100" alone is "cien". Other hundreds use a "N**" entry such as "quinientos", or the
		 * digit word plus "cientos", as in "doscientos". Feminine swaps the last two letters for
		 * "as", except for "ciento". Tens use a direct entry (10–19, 20, 30…), "veinti" plus the
		 * unit ("23" gives "veintitres"), or tens "y" unit ("47" gives "cuarenta y siete").
		 */
		private String generate3FigureNumber(final String number, final boolean canBeZero, int forma) throws NumberFormatException{
			StringBuilder tb = new StringBuilder();
			if (number.length() > 3) {
				throw new NumberFormatException("Número mayor de 3 dígitos");
			}
			String miNumber = number;

			if (number.length() == 3) {
				if (number.compareTo("100") == 0) {
					return numbers.getProperty(number);
				}
				String cifra = number.substring(0, 1);
				if (cifra.compareTo("0") != 0){
					StringBuilder aux= new StringBuilder(cifra).append("**");
					if (numbers.get(aux.toString()) == null) {
						tb.append(numbers.get(cifra)).append((forma== FEMENINO)? "cientas":"cientos");
					}else{
						aux = new StringBuilder(numbers.get(aux.toString()).toString());
						if (cifra.compareTo("1") != 0 && forma== FEMENINO){
							aux.setLength(aux.length()-2);
							aux.append("as");
						}
						tb.append(aux);
					}
				}
				miNumber = number.substring(1);
			}

			insertSpace(tb);
			if (miNumber.length() == 1) {
				tb.append(generate1FigureNumber(miNumber, canBeZero && (tb.length() == 0)));
			} else if (miNumber.charAt(0) == '0') {
				tb.append(generate1FigureNumber(miNumber.substring(1), canBeZero && (tb.length() == 0)));
			} else if (numbers.get(miNumber) != null) {
				tb.append(numbers.get(miNumber));
			} else if (miNumber.charAt(0) == '2') {
				tb.append("veinti").append(numbers.get(miNumber.substring(1)));
			} else {
				StringBuilder aux= new StringBuilder().append(miNumber.substring(0, 1)).append("0");
				tb.append(numbers.get(aux.toString())).append(" y ").append(numbers.get(miNumber.substring(1)));
			}

			return tb.toString();
		}

		private String generate6FigureNumber(final String number) {
			return generate6FigureNumber(number, false, NumberToTextSpanish.NEUTRO);
		}

		/**
		 * A thousands part of exactly one gives "mil", not "un mil". Leading zeros are harmless:
		 * "012000" reads "012" as "doce" and gives "doce mil". Input is at most six digits, as
		 * split by generate.
		 */
		private String generate6FigureNumber(final String number, final boolean canBeZero, int forma) {
			StringBuilder tb = new StringBuilder();

			int aux = Integer.parseInt(number);
			if (aux >= 1000) {
				if ((aux / 1000) == 1) {
					tb.append("mil");
				} else {
					tb.append(generate3FigureNumber(number.substring(0, number.length() - 3), false, forma));
					tb.append(" mil");
				}
			}
			String miNumber = number;
			if (number.length() > 3) {
				miNumber = number.substring(number.length() - 3);
			}

			insertSpace(tb);
			tb.append(generate3FigureNumber(miNumber, canBeZero && (tb.length() == 0), forma));

			return tb.toString();
		}
		
		/**
		 * Adds a single separator only after existing text, so words never start with or double a
		 * space.
		 */
		private void insertSpace(final StringBuilder tb){
			if ((tb.length() > 0) && (tb.charAt(tb.length()-1)!= ' '))
				tb.append(" ");
		}
		
		
		/**
		 * Keys "N**" hold the irregular hundreds. The "," entry reads the outer isCurrency flag,
		 * so it is "con" for money and "coma" otherwise.
		 */
		private void load() {
			numbers= new Properties();
			numbers.put("0", "cero");
			numbers.put("1", "un");
			numbers.put("2", "dos");
			numbers.put("3", "tres");
			numbers.put("4", "cuatro");
			numbers.put("5", "cinco");
			numbers.put("6", "seis");
			numbers.put("7", "siete");
			numbers.put("8", "ocho");
			numbers.put("9", "nueve");
	
			numbers.put("10", "diez");
			numbers.put("11", "once");
			numbers.put("12", "doce");
			numbers.put("13", "trece");
			numbers.put("14", "catorce");
			numbers.put("15", "quince");
			numbers.put("16", "dieciseis");
			numbers.put("17", "diecisiete");
			numbers.put("18", "dieciocho");
			numbers.put("19", "diecinueve");
	
			numbers.put("20", "veinte");
			numbers.put("30", "treinta");
			numbers.put("40", "cuarenta");
			numbers.put("50", "cincuenta");
			numbers.put("60", "sesenta");
			numbers.put("70", "setenta");
			numbers.put("80", "ochenta");
			numbers.put("90", "noventa");
	
			numbers.put("100", "cien");
			numbers.put("1**", "ciento");
			numbers.put("5**", "quinientos");
			numbers.put("7**", "setecientos");
			numbers.put("9**", "novecientos");
			numbers.put(",", (isCurrency)? "con":"coma");
		}
	}

	/**
	 * Strips trailing fraction zeros, and toPlainString avoids exponent form: "2.500" gives "2.5"
	 * and "100" stays "100".
	 */
	public String eliminarCeros (final String numero){
		return new BigDecimal(numero).stripTrailingZeros().toPlainString();
	}	
}
