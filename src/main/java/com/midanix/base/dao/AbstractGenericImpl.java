package com.midanix.base.dao;

import com.midanix.base.exception.InfrastructureException;
import com.midanix.base.model.AbstractPersistent;
import com.midanix.base.tool.MiscBase;

import java.lang.reflect.ParameterizedType;

import org.hibernate.criterion.DetachedCriteria;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

@Transactional(readOnly = true)
public abstract class AbstractGenericImpl<P extends AbstractPersistent<P>> extends AbstractBase
	implements Generic<P> {

	/**
	 * Tipos de búsqueda.
	 */
	public enum Find {
		/** Primera fila. */
		FIRST("FIND_FIRST_ROW"), 
		/** Fila anterior. */
		PREVIOUS("FIND_PREVIOUS_ROW"),
		/** Fila siguiente. */
		NEXT("FIND_NEXT_ROW"),
		/** Última fila. */
		LAST("FIND_LAST_ROW");

		private String valor;

		Find(String valor) {
			this.valor = valor;
		}

		/**
		 * Obtener el valor asociado al tipo de búsqueda.
		 * @return		Valor del tipo de búsqueda
		 */
		public String toValue() {
			return valor;
		}
	}

	/** ID de versión de serie <code>serialVersionUID</code>. */
	private static final long serialVersionUID = 2034213750789073023L;
	
	/** Clase persistente. */
	protected final Class<P> persistentClass;

    /**
     * The entity class comes from the first type argument of the runtime class's direct
     * superclass. If that superclass is not parameterized, the field stays null and a subclass
     * must override getPersistentClass.
     */
    @SuppressWarnings("unchecked")
	public AbstractGenericImpl() {
	    if (getClass().getGenericSuperclass() instanceof ParameterizedType) {
	        this.persistentClass = (Class<P>)
	        	((ParameterizedType) getClass ().getGenericSuperclass()).getActualTypeArguments ()[0];
	    } else {
	    	this.persistentClass = null;
	    }
	}
	
	/**
	 * Code in this class reads the class through this getter, not the field, so a subclass
	 * override decides the class used by getById and uniqueResult.
	 */
	public Class<P> getPersistentClass() {
		return this.persistentClass;
	}

	/**
	 * Buscar por el identificador (clave primaria).
	 * @param id		Identificador (clave primaria)
	 * @return			Elemento persistente
	 */
	protected P findById(Long id) {
		return getById(id); 
	}
	
	/**
	 * Buscar un registro mediante su código (código único).
	 * 
	 * @param entity	Entidad persistente
	 * @return			El registro que se corresponde con esos datos
	 */
	protected abstract P findByCode(P entity);

	/**
	 * Indica si los campos clave en el modelo están inicializados.
	 * @param entity	Entidad persistente
	 * @return			<code>true</code> si los campos clave están inicializados
	 */
	protected abstract boolean isCodeFields(P entity);

	/*
	 * Métodos.
	 */
	
	/**
	 * Guardar la entidad en la base de datos y asignarle su identificador.
	 */
	@Override
	@Transactional
	public P addRow(P entity) {
		save(entity);
		return entity;
	}	
	
	/**
	 * MANDATORY means the caller must already be in a transaction; addRow provides one. Common
	 * fields are filled before the insert so the row is written with them. The generated
	 * identifier is cast to Long, so entities must use Long keys.
	 */
	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public void save(P entity) {
		// Fill common fields
		entity.initRowForAdd();
		// Set id
		entity.setId((Long) getHibernateSession().save(entity));
	}	
	
	@Transactional
	public void delete(P entity) {
		Assert.notNull(entity, MiscBase.getBundle("Generic.nullEntity"));
		getHibernateSession().delete(entity);
	}
	
	@Override
	@Transactional
	public void deleteRow(P entity) {
		delete(entity);
	}	
	
	@Override
	public P findById(P entity) {
		Assert.notNull(entity, MiscBase.getBundle("Generic.nullEntity"));
		return findById(entity, false);
	}
	
	@Override
	public P findById(P entity, boolean isEager) {
		return read(entity, isEager);
	}

	/**
	 * Reloads the state from the database and overwrites any unsaved change on the given instance.
	 */
	@Override
	public P refreshRow(P entity) {
		getHibernateSession().refresh(entity);
		return entity;
	}

	@Override
	@Transactional
	public P updateRow(P entity) {
		update(entity);
		return entity;
	}	
	
	@Override
	@Transactional
	public void update(P entity) {
		getHibernateSession().saveOrUpdate(entity);
	}	

	/**
	 * Obtener una entidad por su identificador persistente (clave primaria) o, si no lo tiene,
	 * por sus campos clave.
	 * @param entity		Entidad persistente.
	 * @param isEager		<code>true</code> para inicializar las colecciones.
	 * @return				Entidad persistente.
	 * @throws InfrastructureException	Si la entidad no tiene identificador ni campos clave
	 */
	private P read(P entity, boolean isEager) {
		// A null entity fails this assertion. A present id wins over the code fields, and with
		// neither an InfrastructureException is thrown. Dependent data is loaded only when a row
		// with an id was found and isEager is true.
		Assert.notNull(entity, MiscBase.getBundle("Generic.nullEntity"));
		P miEntity;
		// Buscar por el ID
		if (entity.getId() != null) {
			miEntity = this.findById(entity.getId());
		} else if (isCodeFields(entity)) {
			// Buscar por su código
			miEntity = findByCode(entity);
		} else {
			// Si no se lee por código ni por el ID
			throw new InfrastructureException(MiscBase.getBundle("Generic.noKey"));
		}
		// Obtener datos dependientes
		if (miEntity != null && miEntity.getId() != null) {
			if (isEager) {
				getEagerData(miEntity);
			}
		}
		return miEntity;
	}

	private P getById(Long id) {
		return getHibernateSession().get(getPersistentClass(), id);
	}

	/**
	 * Obtener datos dependientes de la entidad.
	 * 
	 * @param entity	Entidad persistente
	 */
	private void getEagerData(AbstractPersistent<?> entity) {
		if (entity != null) {
			// Recupera los datos dependientes de la entidad (colecciones, etc.)
			entity.initialize();
		}
	}

	/**
	 * Obtiene la entidad original sin datos "eager", desvinculada de la sesión de Hibernate.
	 * 
	 * @param entity	Entidad con los datos que la identifican
	 * @return La entidad original
	 */
	@Transactional(propagation = Propagation.MANDATORY)
	protected P cleanRead(P entity) {
		// The row is evicted from the session, so later changes to it are not flushed and another
		// read of the same row returns a separate instance. A null result is returned as it is.
		P result = read(entity, false);
		if (result != null) {
			getHibernateSession().evict(result);
		}
		return result;
	}
	
	/**
	 * Devolver el resultado de una consulta, esperando solo un elemento.
	 * 
	 * @param query
	 *            La consulta a realizar
	 * @return El objeto único encontrado en la consulta
	 * @throws ClassCastException
	 *             If the result is not assignable to the result class
	 */
	protected P uniqueResult(DetachedCriteria query) throws ClassCastException {		
		return uniqueResult(query, getPersistentClass());
	}
	
}
