/*
 * Image entity built on AbstractImagenAudit; @Audited makes Envers record its revisions, and only
 * getters are generated because the id is assigned by the database.
 */
package com.midanix.example.jpa;

import com.midanix.base.jpa.model.AbstractImagenAudit;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Getter;

import org.hibernate.envers.Audited;

/** Example image entity with Envers history. */
@Entity
@Audited
@Getter
public class FotoAudit extends AbstractImagenAudit {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
}
