package com.midanix.base.dao.jpa;

import com.midanix.base.model.AbstractPersistent;

public abstract class AbstractCudDaoImpl<T extends AbstractPersistent<T>> extends AbstractFindDaoImpl<T> implements AbstractCudDao<T> {

  private static final long serialVersionUID = 7089750487251358379L;

  @Override
  public void create(final T entity) {
    getEntityManager().persist(entity);
  }

  @Override
  public T update(final T entity) {
    return (T) getEntityManager().merge(entity);
  }

  @Override
  public void delete(final T entity) {
    getEntityManager().remove(entity);
  }

  @Override
  public void deleteById(final long entityId) {
    final T entity = findById(entityId);
    delete(entity);
  }
}
