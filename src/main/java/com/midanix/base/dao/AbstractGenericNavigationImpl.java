package com.midanix.base.dao;

import com.midanix.base.aspect.AplLogger;
import com.midanix.base.exception.InfrastructureException;
import com.midanix.base.exception.NotImplementedException;
import com.midanix.base.model.AbstractPersistent;
import com.midanix.base.model.Codeable;
import com.midanix.base.tool.MiscBase;

import java.io.Serializable;
import java.lang.reflect.Method;

import org.apache.commons.lang.StringUtils;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Property;
import org.hibernate.criterion.Restrictions;
import org.hibernate.query.Query;
import org.springframework.transaction.annotation.Transactional;

/**
 * DAO for entities identified by a code of type ID and optionally grouped under a parent. It moves
 * to the first, previous, next or last row in code order within that parent.
 */
@Transactional(readOnly = true)
public abstract class AbstractGenericNavigationImpl <P extends AbstractPersistent<P> & Codeable<ID>, ID extends Serializable> 
	extends AbstractGenericImpl<P>
	implements GenericNavigation<P, ID> {

	/**
	 * Serial UID version
	 */
	private static final long serialVersionUID = -5755212921712521900L;
	
	/** Parámetro del ID del padre. */
	protected static final String PAR_PADRE_ID = "padreId";
	/** Atributo "código". */
	protected static final String STR_CODIGO = "codigo";
	/** Atributo "Id". */
	protected static final String STR_ID = "id";
	
	/** El atributo "parent" de la entidad. */
	protected final String PARENT;

	/** Clase persistente. */
	private final Class<P> persistentClass;
	
	/** Tipo del código. */
	private final Class<ID> codeClass;
	
	/**
	 * Type arguments 0 and 1 of the runtime class give the entity and code classes. The entity is
	 * created through its no-argument constructor only to read getParent(), the name of the parent
	 * attribute; null means there is no parent level. Any failure aborts construction with
	 * InfrastructureException.
	 */
	@SuppressWarnings("unchecked")
	public AbstractGenericNavigationImpl() {
		try {
			persistentClass = (Class<P>) MiscBase.getParameterClass(null, getClass(), 0);
			codeClass = (Class<ID>) MiscBase.getParameterClass(null, getClass(), 1);
			PARENT = persistentClass.getDeclaredConstructor().newInstance().getParent();
		} catch (Exception e) {
			throw new InfrastructureException(e);
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public P findFirstRow(Long parentId, ID codigo) {
		return findByLocation(parentId, codigo, Find.FIRST);
	}	
	
	/** {@inheritDoc} */
	@Override
	public P findLastRow(Long parentId, ID codigo) {
		return findByLocation(parentId, codigo, Find.LAST);
	}

	/** {@inheritDoc} */
	@Override
	public P findFirstRow(P entity) {
		return findByLocation(getParentId(entity), null, Find.FIRST);
	}	

	/** {@inheritDoc} */
	@Override
	public P findLastRow(P entity) {
		return findByLocation(getParentId(entity), null, Find.LAST);
	}	

	/** {@inheritDoc} */
	@Override
	public P findNextRow(P entity) {
		return findByLocation(getParentId(entity), getCode(entity), Find.NEXT);
	}

	/** {@inheritDoc} */
	@Override
	public P findPreviousRow(P entity) {
		return findByLocation(getParentId(entity), getCode(entity), Find.PREVIOUS);
	}

	/** {@inheritDoc} */
	@Override
	public Class<P> getPersistentClass() {
		return persistentClass;
	}
	
	/** {@inheritDoc} */
	@Override
	public Class<ID> getCodeClass() {
		return codeClass;
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	@Override
	public ID toID(String code) { 
		// A null code gives null, and so does a blank String code, so blank counts as missing.
		// Only Integer and String code classes are accepted; any other throws.
		if (code == null) {
			return null;
		}
		if (codeClass.equals(Integer.class)) {
			return (ID) MiscBase.parseInteger(code);
		} else if (codeClass.equals(String.class)) {
			return StringUtils.isNotBlank(code) ? (ID) code : null;
		} else {
			throw new	InfrastructureException(MiscBase.getBundle("dao.GenericFind.invalidCode",
															codeClass.getCanonicalName()));
		}
	}	
	
	/*
	 * Métodos
	 */
	
	/**
	 * Obtener una entidad por código.
	 * @param entity			Entidad persistente.
	 * @return					Entidad persistente.
	 */
	@Override
	protected P findByCode(P entity) {
		// When the entity declares a parent, the match is limited to that parent, so a code only
		// needs to be unique within its parent. getParentId fails here if the parent or its id is
		// missing.
		Long padreId = null;
		DetachedCriteria query = DetachedCriteria.forClass(getPersistentClass(), "this");
		// Validar si la tabla de maestros tiene clave padre
		if (entity.getParent() != null) {
			// Establecer la clave única
			padreId = getParentId(entity);
			query.add(Restrictions.eq(PARENT + ".id", padreId));
		}
		// Establecer el código de registro
		query.add(Restrictions.eq(STR_CODIGO, getCode(entity)));
		query.addOrder(Property.forName(STR_CODIGO).asc());
		return uniqueResult(query);
	}
	
	/**
	 * Localizar el código mínimo, inmediatamente anterior o posterior a un código o el máximo
	 * según el <code>código</code> y el método utilizado ({@link Find#FIRST}, {@link Find#PREVIOUS},
	 * {@link Find#NEXT} o {@link Find#LAST}).
	 * @param parentId			Identificador persistente del nivel padre de la entidad.
	 * @param codigo			Código de la entidad.
	 * @param find				Método ({@link Find}).
	 * @return					Entidad persistente con el código que se ha buscado.
	 */
	protected P findByLocation(Long parentId, ID codigo, Find find) {
		// The parent parameter is named PARENT plus "Id", so a parent attribute "padre" gives
		// "padreId". It is bound only when both the parent id and PARENT are present. Only the
		// first row is returned, and no rows gives null.
		try {
			// Inicializar la consulta
			Query<P> query = getQuery(find, persistentClass);
			// Parámetro del padre
			if (parentId != null) {
				if (PARENT != null) {
					query.setParameter(PARENT + "Id", parentId);
				}
			} 
			// Parámetro del código
			query.setParameter(STR_CODIGO, codigo);
			// Obtenemos el primer resultado de la consulta
			return query.getResultList().stream().findFirst().orElse(null);
		} catch (Exception e) {
			// Si falta un atributo se recurre a la consulta por criterios
			if (e.getCause() instanceof NoSuchFieldException) {
				// The criteria query is used only when the cause is NoSuchFieldException; any
				// other failure is wrapped and thrown.
				return findByLocation(parentId, codigo, find, true);
			}
			throw new InfrastructureException(e);
		}
	}
	/**
	 * With codes 10, 20 and 30 under one parent: FIRST from 15 gives 20, LAST from 15 gives 10,
	 * NEXT from 20 gives 30, and PREVIOUS from 10 gives null. In FIRST and LAST a null code
	 * applies no bound, giving the lowest or highest code.
	 */
	protected P findByLocation(Long parentId, ID codigo, Find find, boolean old) {
		DetachedCriteria query = DetachedCriteria.forClass(getPersistentClass(), "this");
		// Obtener el parámetro de la tabla padre 
		if (parentId != null) {
			if (PARENT != null) {
		// Filtrar por la clave del padre
				query.add(Restrictions.eq(PARENT + "." + STR_ID, parentId));
			}
		} 
		// Filtrar el siguiente flujo
		switch (find) {
		case FIRST:
			// Aplicar el primer valor (si aún no está, el siguiente)
			if (codigo != null) {
				query.add(Restrictions.ge(STR_CODIGO, codigo));
			}
			query.addOrder(Order.asc(STR_CODIGO));
			break;
		case LAST:
			// Aplicar el último valor (si aún no está, el anterior)
			if (codigo != null) {
				query.add(Restrictions.le(STR_CODIGO, codigo));
			}	
			query.addOrder(Property.forName(STR_CODIGO).desc());
			break;
		case NEXT:
			// Obtener el código posterior del preseleccionado (si no hay más, null).
			query.add(Restrictions.gt(STR_CODIGO, codigo));
			query.addOrder(Property.forName(STR_CODIGO).asc());
			break;
		case PREVIOUS:
			// Obtener el código anterior al preseleccionado (si no hay más, null).
			query.add(Restrictions.lt(STR_CODIGO, codigo));
			query.addOrder(Property.forName(STR_CODIGO).desc());
			break;
		default:
			throw new NotImplementedException(MiscBase.getBundle("Generic.position"), find);
		}
		
		return getEntity(query, persistentClass);
	}

	/**
	 * Obtener el código de la entidad "Código".
	 * @param entity	Entidad persistente
	 * @return			Código de la entidad
	 */
	@SuppressWarnings("unchecked")
	protected ID getCode(P entity) {
		if (entity == null) {
			return null;
		} else {
			try {
				// The code is read through a public getCodigo method, so every entity must expose
				// one that returns the code type. Lookup or call failures become
				// InfrastructureException.
				return (ID) persistentClass.getMethod("getCodigo").invoke(entity);
			} catch (Exception e) {
				throw new InfrastructureException(MiscBase.getBundle("Generic.methodNotFound"), e);
			}
		}
	}

	protected Long getParentId(P entity) {
		if (PARENT == null) {
			return null;
		}
		// Any failure in this block, including a missing parent or parent id, leaves as
		// InfrastructureException. Without a parent attribute the result is null.
		try {
			AbstractPersistent<?> parent = (AbstractPersistent<?>) getParentMethod().invoke(entity);
			if (parent == null || parent.getId() == null) {
				throw new InfrastructureException("Parent should not be null");
			}
			return parent.getId();
		} catch (Exception e) {
			throw new InfrastructureException("No se ha encontrado el m\u00e9todo", e);
		}
	}

	protected Method getParentMethod() throws NoSuchMethodException {
		// Builds the getter name from PARENT, for example "padre" gives "getPadre". This needs a
		// non-empty PARENT.
		return persistentClass.getMethod("get" + PARENT.substring(0,1).toUpperCase() + PARENT.substring(1));
	}

	@Override
	protected boolean isCodeFields(P entity) {
		// The key fields count as set when the code is present and, if the entity declares a
		// parent, the parent reference is set too. The parent's id is not checked here.
		boolean clave = getCode(entity) != null;
		// Validar si la tabla de maestros tiene clave padre
		if (clave) {
			if (entity.getParent() != null) {
				// Obtener el atributo clave del padre
				try {
					clave = getParentMethod().invoke(entity) != null;
				} catch (Exception e) {
					AplLogger.LOG.info(e.getLocalizedMessage());
					throw new InfrastructureException("There is an error in the definition of the parent model");
				}
			}
		}
		return clave;
	}	
	
	/**
	 * Establecer en la consulta SQL las proyecciones.
	 * @param query						Consulta de Hibernate.
	 */
	protected abstract void setProjection(DetachedCriteria query);
	
}
