/*
 * Embeddable group of audit columns that an entity can hold as a single field. Four columns carry
 * Spring Data creation and modification annotations, and a fifth holds who deleted the row. The
 * column names match those of AbstractAuditPersistentEntity.
 */
package com.midanix.base.jpa.model;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.springframework.data.annotation.CreatedBy;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.LastModifiedBy;
import org.springframework.data.annotation.LastModifiedDate;

/**
 * Clase para añadir a las clases que se usen como campos metadatos a nivel de
 * base de datos.
 */
@Embeddable
@Getter
@NoArgsConstructor
@Setter
@ToString
@Deprecated
public class Audit implements Serializable {

	private static final long serialVersionUID = 836842879047178352L;
	@Column(name = "creado_por", length = 128, nullable = false, updatable = false)
	@CreatedBy
	private String createdBy;
	@Column(name = "creado_fecha", nullable = false, updatable = false)
	@CreatedDate
	private LocalDateTime createdDate;
	@Column(name = "editado_por", length = 128, nullable = false)
	@LastModifiedBy
	private String lastModifiedBy;
	@Column(name = "editado_fecha", nullable = false)
	@LastModifiedDate
	private LocalDateTime lastModifiedDate;
	/**
	 * Nullable and without an auditing annotation, so it stays null unless something calls its
	 * setter.
	 */
	@Column(name = "borrado_por", length = 128)
	private String deletedBy;
}
