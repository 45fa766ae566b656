package com.midanix.base.dao;

import com.midanix.base.model.AbstractPersistent;
import com.midanix.base.model.FindValue;

import java.io.Serializable;
import java.util.List;

/**
 * Todos los DAOs deben implementar sus métodos.
 *
 * @param <P> Entidad persistente
 * @param <ID> Identificador
 * @param <FV> Objeto para la vista
 */
public interface GenericFind<P extends AbstractPersistent<P>, ID extends Serializable, FV extends FindValue>
		extends GenericNavigation<P, ID> {
	
	/**
	 * Consultar todos los registros.
	 * @return		Lista de objetos
	 */
	List<FV> findAll();
	
	/**
	 * Consultar todos los registros.
	 * @param padreId		Identificador del registro padre
	 * @return		Lista de objetos
	 */
	List<FV> findAll(Long padreId);
	
	/**
	 * Consultar todos los registros.
	 * @param padreId		Identificador del registro padre
	 * @param mostrarTodos		Ignorar la paginación
	 * @return					Lista de objetos
	 */
	List<FV> findAll(Long padreId, boolean mostrarTodos);
	
	/**
	 * Obtener el "extracto" en el que se describe el resultado de la última búsqueda.
	 * @return		Descripción.
	 */
	String getDescription();

	/**
	 * Consultar los registros según los filtros.
	 * @param padreId		Identificador del registro padre
	 * @param codigoInicial	Código inferior (inclusive)
	 * @param codigoFinal	Código superior (inclusive)
	 * @param descripcion	Descripción (total o parcial según la naturaleza del catálogo)
	 * @param mostrarTodos	Ignorar la paginación
	 * @param pagina		Número de página
	 * @return				Lista de objetos
	 */
	List<FV> findSimple(Long padreId, ID codigoInicial, ID codigoFinal, String descripcion, boolean mostrarTodos, int pagina);

	/**
	 * Obtener el número de páginas para esta búsqueda.
	 * @param padreId		Identificador del registro padre
	 * @param codigoInicial	Código inferior (inclusive)
	 * @param codigoFinal	Código superior (inclusive)
	 * @param descripcion	Descripción (total o parcial según la naturaleza del catálogo)
	 * @return				Número de páginas
	 */
	int findSimplePages(Long padreId, ID codigoInicial, ID codigoFinal, String descripcion);

}
