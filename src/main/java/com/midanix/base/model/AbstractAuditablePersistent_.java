/*
 * JPA static metamodel adding the auditor attribute, and its name as a string, to the parent
 * persistent metamodel.
 */
package com.midanix.base.model;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AbstractAuditablePersistent.class)
public abstract class AbstractAuditablePersistent_ extends AbstractPersistent_ {

  public static volatile SingularAttribute<AbstractAuditablePersistent, Auditable> auditor;

  public static final String AUDITOR = "auditor";
}
