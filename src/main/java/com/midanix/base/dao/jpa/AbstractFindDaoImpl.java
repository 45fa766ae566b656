/*
 * Generic read-only lookups for one persistent entity type. setClazz must be called first to fix
 * the entity class. After that, findById and findAll run through the EntityManager returned by
 * getEntityManager.
 */
package com.midanix.base.dao.jpa;

import com.midanix.base.dao.AplDaoSupport;
import com.midanix.base.model.AbstractPersistent;

import java.util.List;

import javax.persistence.EntityManager;

public abstract class AbstractFindDaoImpl<T extends AbstractPersistent<T>> extends AplDaoSupport implements AbstractFindDao<T> {

  private static final long serialVersionUID = -2797931765216562472L;
  /**
   * Stays null until setClazz runs, so lookups made before that fail when they reach the class.
   */
  private Class<T> clazz;

  /** La sesión actual como EntityManager, dentro de la transacción de quien llama. */
  EntityManager getEntityManager() {
    return getHibernateSession();
  }

  @Override
  public final void setClazz(final Class<T> clazzToSet) {
    clazz = clazzToSet;
  }

  @Override
  public T findById(final long id) {
    return getEntityManager().find(clazz, id);
  }

  @Override
  public T findById(final T entity) {
    // Only the argument's id is used; its other fields are ignored.
    return findById(entity.getId().longValue());
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<T> findAll() {
    // Uses the fully qualified class name as the entity name (for example FROM com.x.Foo), with no
    // filtering or ordering.
    return getEntityManager().createQuery("FROM " + clazz.getName()).getResultList();
  }
}
