/*
 * Image entity whose image fields come from AbstractImagen. Instead of inheriting audit fields, it
 * embeds an Audit value and implements Auditable. It registers Spring Data's
 * AuditingEntityListener, which sets auditing fields when the entity is persisted or updated.
 */
package com.midanix.example.jpa;

import com.midanix.base.jpa.model.AbstractImagen;
import com.midanix.base.jpa.model.Audit;
import com.midanix.base.jpa.model.Auditable;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.jpa.domain.support.AuditingEntityListener;

/** Example image entity, audited through the Audit embeddable. */
@Entity
@EntityListeners(AuditingEntityListener.class)
@Getter
@Setter
public class Foto extends AbstractImagen implements Auditable {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Initialised, so a new Foto already holds an Audit object.
	 */
	@Embedded
	private Audit audit = new Audit();
}
