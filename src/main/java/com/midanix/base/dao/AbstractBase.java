/*
 * Read-only data access base over a Hibernate session, with helpers for named queries and detached
 * criteria. The helpers run a query as a list or a single result, de-duplicate root entities,
 * apply page-based limits, check existence, load an entity by a projected id, and build property
 * projections and case-insensitive like criteria. Methods that set a projection, row limit or
 * result transformer change the query object passed in, so that query keeps the new shape
 * afterwards.
 */
package com.midanix.base.dao;

import com.midanix.base.exception.InfrastructureException;
import com.midanix.base.model.AbstractPersistent;
import com.midanix.base.tool.MiscBase;
import com.midanix.base.tool.New;

import java.util.List;

import javax.persistence.Entity;

import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.LikeExpression;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Property;
import org.hibernate.query.Query;
import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = true)
public abstract class AbstractBase extends AplDaoSupport {
	private static final long serialVersionUID = -8464328005623453248L;

	protected AbstractBase() {
		super();
	}

	protected Query<?> getQuery(final String queryName) {
		return getHibernateSession().getNamedQuery(queryName);
	}

	protected <T> Query<T> getQuery(final String queryName, final Class<T> resultType) {
		return getHibernateSession().createNamedQuery(queryName, resultType);
	}

	// The query name is read from a static field of the result class named after the Find value
	protected <T> Query<T> getQuery(final AbstractGenericImpl.Find find, final Class<T> resultType) {
		try {
			// getDeclaredField looks only on resultType itself. The instance argument to get is
			// ignored for a static field, and the field value's toString becomes the query name.
			return getHibernateSession().createNamedQuery(resultType.getDeclaredField(find.toValue()).get(resultType).toString(),
					resultType);
		} catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | SecurityException e) {
			// Any reflection failure becomes an InfrastructureException whose bundle message names
			// the class and the failure detail.
			throw new InfrastructureException(MiscBase.getBundle("Generic.fieldNotFound", resultType + "." + e.getLocalizedMessage()), e);
		}
	}

	@SuppressWarnings("unchecked")
	protected <E extends AbstractPersistent<?>> List<E> persistentList(final Query<?> query, final Class<E> entity) {
		// Distinct root entity collapses rows repeated by joined collections into one entity each;
		// the entity argument only fixes the result type.
		query.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
		return (List<E>) query.list();
	}

	protected <E extends AbstractPersistent<?>> List<E> persistentList(final DetachedCriteria query, final Class<E> entity) {
		query.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
		return findByCriteria(query);
	}

	protected <TYPE> List<TYPE> queryList(final DetachedCriteria query, final Class<TYPE> data) {
		// Only @Entity result types are de-duplicated, so projections and value classes keep every
		// row.
		if (data.isAnnotationPresent(Entity.class))
			query.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
		return findByCriteria(query);
	}

	@SuppressWarnings("unchecked")
	protected List<Object[]> queryList(final Query<?> query) {
		return (List<Object[]>) query.list();
	}

	@SuppressWarnings("unchecked")
	protected <TYPE> List<TYPE> queryList(final Query<?> query, final Class<TYPE> data) {
		return (List<TYPE>) query.list();
	}

	protected List<Object[]> queryList(final DetachedCriteria query) {
		return queryList(query, 0, 0);
	}

	protected List<Object[]> queryList(final DetachedCriteria query, final int paginaActual) {
		return queryList(query, paginaActual, MiscBase.getPaging());
	}

	protected List<Object[]> queryList(final DetachedCriteria query, final int paginaActual, final int regXpagina) {
		// Pages are numbered from 1: page 3 at 20 rows gives offset 40 and at most 20 rows. A page
		// or size of 0 or less returns every row.
		if (regXpagina > 0 && paginaActual > 0)
			return findByCriteria(query, regXpagina * (paginaActual - 1), regXpagina);
		return findByCriteria(query);
	}

	@SuppressWarnings("unchecked")
	protected <P extends AbstractPersistent<?>> List<P> joinedList(final DetachedCriteria query, final Class<P> data) {
		final List<P> cleanList = New.list();
		// Duplicates are removed by equals, keeping the order of first occurrence. Each contains
		// call scans the list, so the cost grows with the square of the row count.
		for (final P entity : (List<P>) findByCriteria(query)) {
			if (!cleanList.contains(entity))
				cleanList.add(entity);
		}
		return cleanList;
	}

	@SuppressWarnings("unchecked")
	protected <TYPE> TYPE uniqueResult(final DetachedCriteria query, final Class<TYPE> data) {
		// Fetches only the first row, so more matches raise no error and no match gives null.
		final List<TYPE> lista = findByCriteria(query, 0, 1);
		if (lista != null && !lista.isEmpty()) {
			return lista.get(0);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	protected <TYPE> TYPE uniqueResult(final Query<?> query, final Class<TYPE> data) {
		// Limits the passed query to one row, so uniqueResult returns the first match rather than
		// failing on several.
		query.setMaxResults(1);
		return (TYPE) query.uniqueResult();
	}

	protected boolean exists(final DetachedCriteria query) {
		// Replaces any projection already set on the query with the id.
		query.setProjection(Projections.id());
		if (uniqueResult(query, Object.class) != null)
			return true;
		return false;
	}

	public int calculaPaginas(final Number registros, final Integer regXpag) {
		// registros must be non-null and is truncated to int.
		return MiscBase.calculaPaginas(registros.intValue(), regXpag);
	}

	protected <TYPE extends AbstractPersistent<?>> TYPE getEntity(final DetachedCriteria query,
			final Class<TYPE> entityClass) {
		query.setProjection(Projections.id());
		// Expects identifiers to be Long; the projected id is then loaded through the session, and
		// null is returned when nothing matches.
		final Long id = uniqueResult(query, Long.class);
		if (id == null)
			return null;
		return getHibernateSession().get(entityClass, id);
	}

	protected Projection projectionList(final ProjectionList list, final String... fields) {
		for (final String field : fields) {
			// Projections are added in argument order, which fixes the column order of each result
			// row.
			list.add(Property.forName(field));
		}
		return list;
	}

	protected Projection projectionList(final String... fields) {
		return projectionList(Projections.projectionList(), fields);
	}

	protected Criterion ilike(final String field, final String value) {
		return new LikeIt(field, value);
	}

	static class LikeIt extends LikeExpression {
		private static final long serialVersionUID = 1L;

		protected LikeIt(final String propertyName, final String value) {
			// A null escape character and ignoreCase true give a case-insensitive like; the value
			// is used as given, so the caller supplies any % wildcards.
			super(propertyName, value, null, true);
		}
	}
}
