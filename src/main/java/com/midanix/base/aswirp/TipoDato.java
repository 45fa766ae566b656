/*
 * Data types a field can hold, each tied to a one-character code; fromValue('N') returns NUMERICO
 * and an unknown code returns null.
 */
package com.midanix.base.aswirp;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public enum TipoDato {
	TEXTO('X'), NUMERICO('N'), CALCULADO('C');
	private Character tipo;

	public static TipoDato defaultValue() {
		return TEXTO;
	}

	public static TipoDato fromValue(final Character tipo) {
		for (final TipoDato campo : TipoDato.values())
			if (campo.toValue().equals(tipo.charValue()))
				return campo;
		return null;
	}

	public Character toValue() {
		return tipo;
	}
}
