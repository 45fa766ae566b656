/*
 * Base mapped superclass that gives each entity extending it four audit columns: who created it
 * and when, and who last edited it and when. Spring Data's auditing listener fills these columns.
 * Envers records changes to them, with a modified flag column for each one. Lombok supplies
 * setters and a builder, so subclasses and tests can also set the values directly.
 */
package com.midanix.base.jpa.model;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.Optional;

import javax.persistence.Column;
import javax.persistence.EntityListeners;
import javax.persistence.MappedSuperclass;

import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.hibernate.envers.Audited;
import org.springframework.data.annotation.CreatedBy;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.LastModifiedBy;
import org.springframework.data.annotation.LastModifiedDate;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

@SuperBuilder
@NoArgsConstructor
@Setter
@ToString
@Audited
@EntityListeners(AuditingEntityListener.class)
@MappedSuperclass
public abstract class AbstractAuditPersistentEntity implements Serializable {

	private static final long serialVersionUID = 836842879047178352L;
	/**
	 * updatable = false leaves the creator and creation date out of UPDATE statements, so only the
	 * insert writes them.
	 */
	@Column(name = "creado_por", length = 128, nullable = false, updatable = false)
	@CreatedBy
	@Audited(withModifiedFlag = true, modifiedColumnName = "creado_por_mod")
	private String createdBy;
	@Column(name = "creado_fecha", nullable = false, updatable = false)
	@CreatedDate
	@Audited(withModifiedFlag = true, modifiedColumnName = "creado_fecha_mod")
	private LocalDateTime createdDate;
	@Column(name = "editado_por", length = 128, nullable = false)
	@LastModifiedBy
	@Audited(withModifiedFlag = true, modifiedColumnName = "editado_por_mod")
	private String lastModifiedBy;
	@Column(name = "editado_fecha", nullable = false)
	@LastModifiedDate
	@Audited(withModifiedFlag = true, modifiedColumnName = "editado_fecha_mod")
	private LocalDateTime lastModifiedDate;

	/**
	 * Optional because a new entity's fields stay null until the listener or a setter fills them.
	 */
	public Optional<String> getCreatedBy() {
		return Optional.ofNullable(this.createdBy);
	}

	public Optional<LocalDateTime> getCreatedDate() {
		return Optional.ofNullable(this.createdDate);
	}

	public Optional<String> getLastModifiedBy() {
		return Optional.ofNullable(this.lastModifiedBy);
	}

	public Optional<LocalDateTime> getLastModifiedDate() {
		return Optional.ofNullable(this.lastModifiedDate);
	}
}
