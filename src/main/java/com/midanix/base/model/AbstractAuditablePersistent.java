package com.midanix.base.model;

import javax.persistence.Embedded;
import javax.persistence.MappedSuperclass;

import lombok.Getter;
import lombok.Setter;

/**
 * Abstract class to be used as superclass for entities that contain, besides their identifier,
 * auditing information defined in an independent object, which is attached as {@code Embedded}.
 *
 * <pre>
 *   &#64;Entity
 *   public class Coche extends AbstractAuditablePersistent&lt;ItemAuditable, Coche&gt; {
 *   }
 * </pre>
 *
 * @param <A> Auditable class.
 * @param <T> Inherited class.
 */
@Getter
@Setter
@MappedSuperclass
public abstract class AbstractAuditablePersistent<A extends Auditable, T extends AbstractPersistent<T>> extends AbstractPersistent<T> {

  private static final long serialVersionUID = 5047241408817883546L;

  @Embedded
  private A auditor;

  public AbstractAuditablePersistent() {
    super();
  }

  public AbstractAuditablePersistent(final T persistent) {
    super(persistent);
  }

  public AbstractAuditablePersistent(final long id) {
    super(Long.valueOf(id));
  }

  public AbstractAuditablePersistent(final FindValue gfv) {
    super(gfv);
  }
}
