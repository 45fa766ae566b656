package com.midanix.base.dao;

import com.midanix.base.model.AbstractPersistent;

import java.io.Serializable;

/**
 * Todos los DAOs deben implementar sus métodos.
 *
 * @param <P>	Entidad persistente
 * @param <ID> Identificador
 */
public interface GenericNavigation<P extends AbstractPersistent<P>, ID extends Serializable>
	extends Generic<P> {

	/**
	 * Consultar el primer registro.
	 * @param padreId			Identificador del registro padre (<code>null</code> si no hubiera).
	 * @param codigo			Código mínimo.
	 * @return					Entidad persistente del primer registro
	 */
	P findFirstRow(Long padreId, ID codigo);
	
	/**
	 * Consultar el último registro.
	 * @param padreId			Identificador del registro padre (<code>null</code> si no hubiera).
	 * @param codigo			Código máximo.
	 * @return					Entidad persistente del último registro
	 */
	P findLastRow(Long padreId, ID codigo);	
	
	/**
	 * Localizar el primer registro.
	 * @param entity			Entidad persistente.
	 * @return					Entidad persistente con código mínimo en su padre (si lo hubiera) 	
	 */
	P findFirstRow(P entity);
	
	/**
	 * Localizar el anterior registro.
	 * @param entity			Entidad persistente.
	 * @return					Entidad persistente con código anterior
	 */
	P findPreviousRow(P entity);
	
	/**
	 * Localizar el siguiente registro.
	 * @param entity			Entidad persistente.
	 * @return					Entidad persistente con código posterior
	 */
	P findNextRow(P entity);
	
	/**
	 * Localizar el último registro.
	 * @param entity			Entidad persistente.
	 * @return					Entidad persistente con código máximo en su padre (si lo hubiera)
	 */
	P findLastRow(P entity);		
	
	/**
	 * Obtener la clase persistente (entidad).
	 * @return					Clase persistente (entidad)
	 */
	Class<P> getPersistentClass();
	
	/**
	 * Obtener la clase del código (campo clave en el extracto)
	 * @return	Clase del código.
	 */
	Class<ID> getCodeClass();
	
	/**
	 * Convertir una cadena a su tipo (el del código del catálogo).
	 * @param code		Cadena de carácteres.
	 * @return			Código del tipo {@code ID}.
	 */
	ID toID(String code);
	
	/**
	 * Tipos de búsqueda de texto mediante patrones LIKE.
	 * 
	 */
	enum TipoBusqueda {
		/** Empieza con... */
		EMPIEZA("{t}%"),
		/** Termina con... */
		TERMINA("%{t}"),
		/** Contiene... */
		CONTIENE("%{t}%"),
		/** Concatenar el campo con un "%" si se desea. */
		PERSONALIZADA("{t}");
		
		/** El "Wild Card". */
		private final String patron;

		TipoBusqueda(String patron) {
			this.patron = patron;
		}

		/**
		 * Convertir el texto en un filtro como LIKE en base de datos.
		 * @param texto				Texto a buscar.
		 * @return					Filtro con LIKE.
		 */
		public String convertir(String texto) {
			return this.patron.replace("{t}", texto);
		}
	}

}
