/*
 * Contract for a field placed on a grid: a value with a data type, a style, a row and a column.
 */
package com.midanix.base.aswirp;

public interface APField {

	Integer getColumna();

	String getEstilo();

	Integer getFila();

	TipoDato getTipoDato();

	Object getValue();

	void setColumna(Integer columna);

	void setEstilo(String estilo);

	void setFila(Integer fila);

	void setTipoDato(TipoDato tipoDato);

	void setValue(Object value);

}
