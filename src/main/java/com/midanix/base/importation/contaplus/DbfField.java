/*
 * Holds one field's layout within a record (name, type, start, length and decimals), and its type
 * can be set from a one-character code.
 */
package com.midanix.base.importation.contaplus;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DbfField {

	@AllArgsConstructor
	public static enum Tipo {
		TEXTO('C'), FECHA('D'), LOGICO('L'),
		MEMO('M'), NUMERICO('N'), FLOTANTE('F'), BINARIO('G');

		private final char valor;

		/**
		 * Searches the seven codes in order. An unknown or lower-case character returns null, and
		 * setTipo(char) stores that null as it is.
		 */
		public static Tipo get(char car) {
			for (Tipo t : values()) {
				if (t.valor == car) return t;
			}
			return null;
		}
	}

	private String nombre;
	private Tipo tipo;
	private int inicio;
	private int longitud;
	private int decimales;

	@Override
	public String toString() {
		return this.nombre + "(" + this.tipo + "): [" + this.inicio + "," + this.longitud + "," + this.decimales + "]";
	}

	public void setTipo(Tipo tipo) {
		this.tipo = tipo;
	}

	public void setTipo(char car) {
		this.tipo = DbfField.Tipo.get(car);
	}
}
