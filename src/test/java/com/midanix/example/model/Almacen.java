/*
 * Entity with a generated id and a unique Integer codigo. The overrides give AbstractPersistent
 * the fields and type to compare on, codigo alone and Almacen instances only. getParent() returns
 * null, because Almacen has no parent entity.
 */
package com.midanix.example.model;

import com.midanix.base.model.AbstractPersistent;
import com.midanix.base.model.Codeable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** Example master entity, navigated by criteria. */
@Entity
@Getter
@Setter
@NoArgsConstructor
public class Almacen extends AbstractPersistent<Almacen> implements Codeable<Integer> {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long id;

	@Column(nullable = false, unique = true)
	private Integer codigo;

	@Column(name = "descripcion", nullable = false, length = 60)
	private String descripcion;

	/**
	 * Builds a row from its code and description; the id stays null until the database assigns it.
	 */
	public Almacen(final Integer codigo, final String descripcion) {
		this.codigo = codigo;
		this.descripcion = descripcion;
	}

	@Override
	public String getParent() {
		return null;
	}

	@Override
	protected boolean canEqual(final Object obj) {
		return obj instanceof Almacen;
	}

	@Override
	protected String[] equalizer() {
		return new String[] { "codigo" };
	}
}
