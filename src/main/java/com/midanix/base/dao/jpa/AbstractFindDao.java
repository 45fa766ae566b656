package com.midanix.base.dao.jpa;

import com.midanix.base.model.AbstractPersistent;

import java.util.List;

/**
 * Interfaz generica JPA para la persistencia de entidades.
 *
 * @param <T> Tipo de dato de la entidad generica.
 */
public interface AbstractFindDao<T extends AbstractPersistent<T>> {

  /**
   * Este metodo dehe ser llamado para setear la clase
   * sobre el cual la interface esta basada.
   *
   * @param clazzToSet clase sobre el cual la interface esta basada.
   */
  void setClazz(final Class<T> clazzToSet);

  /**
   * Busca una entidad por su clave primaria
   *
   * @param id Clave primaria de la entidad a buscar
   * @return Se devuelve la entidad identificada por la clave primaria
   */
  T findById(long id);

  /**
   * Busca una entidad por su clave primaria
   *
   * @param entity Entidad basada en el tipo con el que fue invocado.
   * @return Se devuelve la entidad identificada por la clave primaria
   */
  T findById(T entity);

  /**
   * Llena todas las entidades
   *
   * @return Todas las entidades de la base de datos
   */
  List<T> findAll();

}
