/*
 * Entity with a database-generated id and a name. Its audit fields come from
 * AbstractAuditPersistentEntity, and @Audited makes Envers keep revision history for it. Lombok
 * generates the getters and setters.
 */
package com.midanix.example.jpa;

import com.midanix.base.jpa.model.AbstractAuditPersistentEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.envers.Audited;

/** Example entity with Spring Data auditing and Envers history. */
@Entity
@Audited
@Getter
@Setter
public class Cliente extends AbstractAuditPersistentEntity {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String nombre;
}
