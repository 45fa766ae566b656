/*
 * Generic find operations for coded entities. They build criteria on the persistent class aliased
 * as PREFIX, optionally restricted to a parent id, filtered by an inclusive code range and a
 * description substring, and ordered by code or by description then code. The subclass sets the
 * projection, and findValue turns each result row into a find value, either by page or for all
 * rows. findSimplePages counts with the same filters to give the number of pages.
 */
package com.midanix.base.dao;

import com.midanix.base.model.AbstractPersistent;
import com.midanix.base.model.Codeable;
import com.midanix.base.model.FindValue;
import com.midanix.base.tool.MiscBase;
import com.midanix.base.tool.New;

import java.io.Serializable;
import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = true)
public abstract class AbstractGenericFindImpl<P extends AbstractPersistent<P> & Codeable<ID>, ID extends Serializable, FV extends FindValue>
		extends AbstractGenericNavigationImpl<P, ID> implements GenericFind<P, ID, FV> {
	private static final long serialVersionUID = 5948505855369015357L;
	protected static String PREFIX = "this";
	/**
	 * Evaluated once while the instance is built, so an override of getDescription must not depend
	 * on subclass fields.
	 */
	protected final String STR_DESCRIPCION = getDescription();

	protected DetachedCriteria createQuery(final Long parentId) {
		final DetachedCriteria query = DetachedCriteria.forClass(getPersistentClass(), PREFIX);
		// The parent filter applies only when a parent id is given and the inherited PARENT
		// property name is set.
		if (parentId != null && PARENT != null)
			query.add(Restrictions.eq(PARENT + ".id", parentId));
		return query;
	}

	protected void filterByCode(final DetachedCriteria query, final ID codigoDesde, final ID codigoHasta) {
		// Both bounds are inclusive and optional, so a null bound leaves that side open.
		if (codigoDesde != null)
			query.add(Restrictions.ge("codigo", codigoDesde));
		if (codigoHasta != null)
			query.add(Restrictions.le("codigo", codigoHasta));
	}

	private void filterByDescription(final DetachedCriteria query, final String texto) {
		if (texto != null) {
			query.add(Restrictions.ilike(STR_DESCRIPCION, GenericNavigation.TipoBusqueda.CONTIENE.convertir(texto)));
		}
	}

	protected void setOrder(final DetachedCriteria query, final Object order) {
		// Only a Boolean false sorts by description first; true or any other object sorts by code
		// alone, and code is always the last sort key.
		if (order instanceof Boolean) {
			if (!(Boolean) order)
				query.addOrder(Order.asc(STR_DESCRIPCION));
		}
		query.addOrder(Order.asc("codigo"));
	}

	@Override
	public List<FV> findSimple(final Long parentId, final ID codigoDesde, final ID codigoHasta, final String nombre,
			final boolean orderByCode, final int paginaActual) {
		final DetachedCriteria query = createQuery(parentId);
		setProjection(query);
		filterByCode(query, codigoDesde, codigoHasta);
		filterByDescription(query, nombre);
		setOrder(query, orderByCode);
		// The page size comes from MiscBase.getPaging(), and each row is mapped in order by
		// findValue.
		final List<Object[]> queryList = queryList(query, paginaActual);
		final List<FV> lista = New.list(queryList.size());
		for (final Object[] reg : queryList) {
			lista.add(findValue(reg));
		}
		return lista;
	}

	@Override
	public int findSimplePages(final Long parentId, final ID codigoDesde, final ID codigoHasta, final String nombre) {
		final DetachedCriteria query = createQuery(parentId);
		// Uses the same filters as findSimple so that the page count matches its pages; ordering
		// is left out because only the count is read.
		query.setProjection(Projections.rowCount());
		filterByCode(query, codigoDesde, codigoHasta);
		filterByDescription(query, nombre);
		return calculaPaginas(uniqueResult(query, Number.class), MiscBase.getPaging());
	}

	@Override
	public List<FV> findAll() {
		return findAll(null, true);
	}

	@Override
	public List<FV> findAll(final Long parentId) {
		return findAll(parentId, true);
	}

	@Override
	public List<FV> findAll(final Long parentId, final boolean orderByCode) {
		// Repeats createQuery's parent filter and setOrder's ordering inline; page 0 makes
		// queryList return every row.
		final DetachedCriteria query = DetachedCriteria.forClass(getPersistentClass(), PREFIX);
		setProjection(query);
		if (parentId != null && PARENT != null) {
			query.add(Restrictions.eq(PARENT + ".id", parentId));
		}
		if (!orderByCode)
			query.addOrder(Order.asc(STR_DESCRIPCION));
		query.addOrder(Order.asc("codigo"));
		final List<Object[]> queryList = queryList(query, 0);
		final List<FV> lista = New.list(queryList.size());
		for (final Object[] reg : queryList) {
			lista.add(findValue(reg));
		}
		return lista;
	}

	@Override
	public String getDescription() {
		return "descripcion";
	}

	/**
	 * Receives one projected row whose column order is the one set by setProjection.
	 */
	protected abstract FV findValue(final Object[] reg);

}
