/*
 * A field whose value is derived rather than entered: it takes style, row and column from a source
 * field, sets its type to CALCULADO, and keeps a target field and its starting value. Subclasses
 * define calcular to work out new values.
 */
package com.midanix.base.aswirp;

abstract public class AbstractAPCalculatedField implements APField {
	private final APField target;
	private final Object initialValue;
	private String estilo;
	private Object value;
	private TipoDato tipo;
	private Integer fila;
	private Integer columna;

	public AbstractAPCalculatedField(final APField apF, final APField target,
			final Object init) {
		super();
		this.estilo = apF.getEstilo();
		// The type starts as CALCULADO whatever the source field's type is, though setTipoDato can
		// later change it.
		this.tipo = TipoDato.CALCULADO;
		this.fila = apF.getFila();
		this.columna = apF.getColumna();
		this.value = init;
		this.target = target;
		this.initialValue = init;
	}

	/**
	 * Subclasses decide how a new input changes this field; no code in this class calls it.
	 */
	public abstract void calcular(Object newValue);

	@Override
	public Integer getColumna() {
		return columna;
	}

	@Override
	public String getEstilo() {
		return estilo;
	}

	@Override
	public Integer getFila() {
		return fila;
	}

	public Object getInitialValue() {
		return initialValue;
	}

	public APField getTarget() {
		return target;
	}

	@Override
	public TipoDato getTipoDato() {
		// Falls back to TEXTO when setTipoDato(null) has cleared the type.
		return tipo == null ? TipoDato.defaultValue() : tipo;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setColumna(final Integer columna) {
		this.columna = columna;
	}

	@Override
	public void setEstilo(final String estilo) {
		this.estilo = estilo;
	}

	@Override
	public void setFila(final Integer fila) {
		this.fila = fila;
	}

	@Override
	public void setTipoDato(final TipoDato tipo) {
		this.tipo = tipo;
	}

	@Override
	public void setValue(final Object value) {

		this.value = value;
	}

}
