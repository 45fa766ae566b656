/*
 * Entity for a location inside an Almacen. Its String codigo only has to be unique within its
 * almacen, which the table's unique constraint on almacen_id and codigo enforces. getParent()
 * returns the field name "almacen", marking it as a detail row. Its identity is almacen together
 * with codigo. Unlike Almacen and Producto, it has only the implicit no-argument constructor.
 */
package com.midanix.example.model;

import com.midanix.base.model.AbstractPersistent;
import com.midanix.base.model.Codeable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.Getter;
import lombok.Setter;

/** Example detail entity of {@link Almacen}: navigation by criteria inside its parent. */
@Entity
@Table(uniqueConstraints = @UniqueConstraint(columnNames = { "almacen_id", "codigo" }))
@Getter
@Setter
public class Ubicacion extends AbstractPersistent<Ubicacion> implements Codeable<String> {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long id;

	@ManyToOne(optional = false)
	@JoinColumn(name = "almacen_id", nullable = false)
	private Almacen almacen;

	@Column(name = "codigo", nullable = false, length = 10)
	private String codigo;

	@Column(name = "descripcion", nullable = false, length = 60)
	private String descripcion;

	@Override
	public String getParent() {
		return "almacen";
	}

	@Override
	protected boolean canEqual(final Object obj) {
		return obj instanceof Ubicacion;
	}

	@Override
	protected String[] equalizer() {
		return new String[] { "almacen", "codigo" };
	}
}
