/*
 * JPA static metamodel for the audit superclass; it declares no attributes.
 */
package com.midanix.base.jpa.model;

import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AbstractAuditPersistentEntity.class)
public abstract class AbstractAuditPersistentEntity_ {
}
