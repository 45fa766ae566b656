package com.midanix.base.dao.jpa;

import com.midanix.base.model.AbstractPersistent;

/**
 * Interfaz generica JPA para la persistencia de entidades con operaciones de
 * mantenimiento CUD.
 *
 * @param <T> Tipo de dato de la entidad generica.
 */
public interface AbstractCudDao<T extends AbstractPersistent<T>> extends AbstractFindDao<T> {

  /**
   * Crea una nueva entidad
   *
   * @param entity La entidad a almacenar en la base de datos
   */
  void create(T entity);

  /**
   * Actualiza una entidad
   *
   * @param entity La entidad a actualizar en la base de datos
   */
  T update(T entity);

  /**
   * Elimina una entidad de la base de datos
   *
   * @param entity La entidad a eliminar en la base de datos
   */
  void delete(T entity);

  /**
   * Elimina una entidad identificada por su clave primaria
   *
   * @param entityId la PK de la entidad a eliminar en la base de datos
   */
  void deleteById(long entityId);

}
