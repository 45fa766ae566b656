/*
 * Adds create, update and delete to the find operations inherited from the parent DAO. Each one
 * runs in a Spring transaction and works through the entity manager that the parent supplies.
 */
package com.midanix.base.dao.jpa;

import com.midanix.base.model.AbstractPersistent;

import org.springframework.transaction.annotation.Transactional;

public abstract class AbstractCudDaoImpl<T extends AbstractPersistent<T>> extends AbstractFindDaoImpl<T> implements AbstractCudDao<T> {

  private static final long serialVersionUID = 7089750487251358379L;

  @Override
  @Transactional
  public void create(final T entity) {
    getEntityManager().persist(entity);
  }

  @Override
  @Transactional
  public T update(final T entity) {
    return getEntityManager().merge(entity);
  }

  @Override
  @Transactional
  public void delete(final T entity) {
    getEntityManager().remove(entity);
  }

  @Override
  @Transactional
  public void deleteById(final long entityId) {
    // The entity is loaded by id first and then passed to delete, so the lookup and the removal
    // run inside this method's transaction.
    final T entity = findById(entityId);
    delete(entity);
  }
}
