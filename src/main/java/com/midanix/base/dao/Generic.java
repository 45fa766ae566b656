package com.midanix.base.dao;

import com.midanix.base.exception.InfrastructureException;
import com.midanix.base.model.AbstractPersistent;

/**
 * Todos los DAOs deben implementar sus métodos.
 *
 * @param <P>	Entidad persistente
 */
public interface Generic<P extends AbstractPersistent<P>> {

	/**
	 * Insertar un registro.
	 * @param entity						Entidad persistente
	 * @return								La misma entidad persistente (devuelta por el método del DAO)
	 */
	P addRow(P entity);

	/**
	 * Insertar un registro.
	 * @param entity						Entidad persistente
	 */
	void save(P entity);

	/**
	 * Eliminar un registro.
	 * @param entity						Entidad persistente.
	 */
	void deleteRow(P entity);

	/**
	 * Buscar una entidad por su identificador o sus campos clave.
	 * 
	 * @param entity entidad con los datos que la identifican
	 * @return la entidad encontrada
	 * @throws InfrastructureException
	 */
	P findById(P entity) throws InfrastructureException;
	
	/**
	 * Buscar una entidad por su identificador o sus campos clave.
	 * 
	 * @param entity entidad con los datos que la identifican
	 * @param isEager flag inicializacion diferida
	 * @return la entidad encontrada
	 * @throws InfrastructureException
	 */
	P findById(P entity, boolean isEager) throws InfrastructureException;	
	
	/**
	 * Refrecar un registro.
	 * @param entity						Entidad persistente.
	 * @return								La misma entidad persistente (devuelta por el método del DAO)
	 */
	P refreshRow(P entity);

	/**
	 * Modificar un registro.
	 * @param entity						Entidad persistente.
	 * @return								La misma entidad persistente (devuelta por el método del DAO)
	 */
	P updateRow(P entity);
	
	/**
	 * Actualizar una entidad.
	 * @param entity		Entidad persistente.
	 */
	void update(P entity);
	
}
