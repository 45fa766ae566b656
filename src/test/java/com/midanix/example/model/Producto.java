/*
 * Maps a product row: a generated id and a unique Long codigo. Validation rules apply to the
 * description, the EAN and the price. Database defaults cover the flag, permission, type and units
 * columns, and a many-to-one link points to Almacen. The four named queries share one shape: keep
 * only rows with stock above zero and compare codigo with :codigo, in ascending order for first
 * and next and in descending order for previous and last. Two products are compared on codigo
 * together with almacen.
 */
package com.midanix.example.model;

import com.midanix.base.annotation.ByDefault;
import com.midanix.base.annotation.Description;
import com.midanix.base.annotation.Ean;
import com.midanix.base.aswirp.TipoDato;
import com.midanix.base.model.AbstractPersistent;
import com.midanix.base.model.Codeable;
import com.midanix.base.type.Permiso;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.Digits;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.ColumnDefault;
import org.hibernate.annotations.Type;

/**
 * Example entity with defaults, checks and a code of a type the DAOs do not convert (Long). It is
 * navigated by its FIND_*_ROW named queries, which skip the products without stock.
 */
@Entity
@NamedQueries({
	// first uses >= and last uses <=, so a row with exactly :codigo is included, while next and
	// previous use strict comparisons and so skip the current row. Example, taking the first
	// result of each query: stocked codes 5, 8 and 12 with :codigo 8 give first 8, next 12,
	// previous 5 and last 8.
	@NamedQuery(name = Producto.FIND_FIRST_ROW, query = "FROM Producto p WHERE p.stock > 0 AND p.codigo >= :codigo ORDER BY p.codigo"),
	@NamedQuery(name = Producto.FIND_PREVIOUS_ROW, query = "FROM Producto p WHERE p.stock > 0 AND p.codigo < :codigo ORDER BY p.codigo DESC"),
	@NamedQuery(name = Producto.FIND_NEXT_ROW, query = "FROM Producto p WHERE p.stock > 0 AND p.codigo > :codigo ORDER BY p.codigo"),
	@NamedQuery(name = Producto.FIND_LAST_ROW, query = "FROM Producto p WHERE p.stock > 0 AND p.codigo <= :codigo ORDER BY p.codigo DESC") })
@Getter
@Setter
@NoArgsConstructor
public class Producto extends AbstractPersistent<Producto> implements Codeable<Long> {
	private static final long serialVersionUID = 1L;
	// These names are used by the @NamedQuery annotations above, so they must stay compile-time
	// constants.
	public static final String FIND_FIRST_ROW = "Producto.first";
	public static final String FIND_PREVIOUS_ROW = "Producto.previous";
	public static final String FIND_NEXT_ROW = "Producto.next";
	public static final String FIND_LAST_ROW = "Producto.last";

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long id;

	@Column(name = "codigo", nullable = false, unique = true)
	private Long codigo;

	@Description("Nombre del producto")
	@NotNull(groups = ByDefault.class)
	@Column(name = "descripcion", length = 60)
	private String descripcion;

	@Ean
	@Column(name = "ean", length = 13)
	private String ean;

	// Validation allows at most 4 integer digits and 1 fraction digit, while the column keeps 2
	// decimals: 1234.5 passes and 12.34 fails.
	@Digits(integer = 4, fraction = 1)
	@Column(name = "precio", precision = 10, scale = 2)
	private BigDecimal precio;

	@Column(name = "coste", precision = 8, scale = 3)
	private BigDecimal coste;

	// BOOLEAN_TYPE and BT_TRUE are used unqualified, so they come from a supertype; the flag is
	// stored in a single character.
	@Type(type = BOOLEAN_TYPE)
	@Column(name = "activo", nullable = false, length = 1)
	@ColumnDefault(BT_TRUE)
	private Boolean activo;

	@Enumerated(EnumType.STRING)
	@Column(name = "permiso")
	@ColumnDefault(Permiso.DB_DEFAULT)
	private Permiso permiso;

	@Column(name = "tipo", length = 1)
	@ColumnDefault("'A'")
	private String tipo;

	@Column(name = "unidades")
	@ColumnDefault("1")
	private Integer unidades;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "alta", nullable = false)
	private Date alta;

	@Enumerated(EnumType.STRING)
	@Column(name = "estado", nullable = false)
	private TipoDato estado;

	// Unlike the description check, this @NotNull is in the default group; stock is also the field
	// the named queries filter on.
	@NotNull
	@Column(name = "stock")
	private Long stock;

	@ManyToOne
	@JoinColumn(name = "almacen_id")
	private Almacen almacen;

	// Copy constructor that passes the source to the copy constructor of AbstractPersistent.
	public Producto(final Producto producto) {
		super(producto);
	}

	@Override
	public String getParent() {
		return null;
	}

	@Override
	protected boolean canEqual(final Object obj) {
		return obj instanceof Producto;
	}

	@Override
	protected String[] equalizer() {
		return new String[] { "codigo", "almacen" };
	}
}
