package com.midanix.base.dao;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.List;

import javax.persistence.EntityManagerFactory;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.springframework.transaction.annotation.Transactional;

/**
 * Soporte común de los DAOs sobre la sesión de Hibernate.
 * 
 */
@Transactional(readOnly = true)
public abstract class AplDaoSupport implements Serializable {

	private static final long serialVersionUID = -548410461976376285L;

	private SessionFactory sessionFactory;
	private boolean cacheQueries = false;
	private String queryCacheRegion;
	/**
	 * A value of 0 leaves the fetch size, or the row limit, unset in findByCriteria.
	 */
	private int fetchSize = 0;
	private int maxResults = 0;
	
	/** Intentos en los reintentos (problemas de concurrencia). */
	private int maxRetries = 1000;

	/**
	 * Constructor.
	 */
	public AplDaoSupport() {
		super();
	}
	
	/**
	 * @param sessionFactory the sessionFactory to set
	 */
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	/**
	 * @return the sessionFactory
	 */
	public SessionFactory getSessionFactory() {
		return this.sessionFactory;
	}

	/**
	 * Obtener la sesión actual con la base de datos.
	 * 
	 * @return La sesión actual
	 */
	protected Session getHibernateSession() {
		// Needs a session bound to the current context, normally by the surrounding transaction.
		// setSessionFactory must have been called first.
		return this.sessionFactory.getCurrentSession();
	}

	/**
	 * Obtener la fábrica de entity managers de la sesión actual.
	 * 
	 * @return La fábrica de entity managers
	 */
	protected EntityManagerFactory getEntityManagerFactory() {

		return getHibernateSession().getEntityManagerFactory();
	}

	/**
	 * Ejecutar una consulta por criterios en la sesión actual.
	 * 
	 * @param criteria
	 *            Consulta desvinculada
	 * @return Resultado de la consulta
	 */
	@SuppressWarnings("rawtypes")
	public List findByCriteria(DetachedCriteria criteria) {
		// Passing -1 for both sets neither a first row nor a row limit from the call.
		return findByCriteria(criteria, -1, -1);
	}

	/**
	 * Ejecutar una consulta por criterios en la sesión actual, desde una fila y con un máximo de filas.
	 * 
	 * @param criteria
	 *            Consulta desvinculada
	 * @param firstResult
	 *            Primera fila (desde 0); negativa para no aplicarla
	 * @param maxResults
	 *            Máximo de filas; 0 o negativo para no aplicarlo
	 * @return Resultado de la consulta
	 */
	@SuppressWarnings("rawtypes")
	public List findByCriteria(DetachedCriteria criteria, int firstResult, int maxResults) {
		// Instance-level settings are applied first. A positive maxResults argument is applied
		// after them, so it replaces the instance-level limit.
		Criteria executable = criteria.getExecutableCriteria(getHibernateSession());
		if (this.fetchSize > 0) {
			executable.setFetchSize(this.fetchSize);
		}
		if (this.maxResults > 0) {
			executable.setMaxResults(this.maxResults);
		}
		if (this.cacheQueries) {
			executable.setCacheable(true);
			if (this.queryCacheRegion != null) {
				executable.setCacheRegion(this.queryCacheRegion);
			}
		}
		if (firstResult >= 0) {
			executable.setFirstResult(firstResult);
		}
		if (maxResults > 0) {
			executable.setMaxResults(maxResults);
		}
		return executable.list();
	}

	/**
	 * Validar si un valor String es numérico o no.
	 * 
	 * @param value
	 *            Valor String a ser validado
	 * @return true si es numérico o false si no lo es
	 */
	public static boolean isNumeric(String value) {
		// Parsing uses the default locale's number format and stops at the first character it
		// cannot read. The value counts as numeric only if the whole string was consumed: "12a"
		// stops at 2 of 3, giving false. An empty value gives false, and null is not accepted.
		NumberFormat formatter = NumberFormat.getInstance();
		ParsePosition pos = new ParsePosition(0);
		formatter.parse(value, pos);
		if (!value.isEmpty() && value.length() == pos.getIndex()) {
			return true;
		} else {
			return false;
		}
	}

    /**
	 * @param cacheQueries
	 *            the cacheQueries to set
	 */
	public void setCacheQueries(boolean cacheQueries) {
		this.cacheQueries = cacheQueries;
	}

	/**
	 * @return the cacheQueries
	 */
	public boolean isCacheQueries() {
		return this.cacheQueries;
	}

	/**
	 * @param queryCacheRegion
	 *            the queryCacheRegion to set
	 */
	public void setQueryCacheRegion(String queryCacheRegion) {
		this.queryCacheRegion = queryCacheRegion;
	}

	/**
	 * @return the queryCacheRegion
	 */
	public String getQueryCacheRegion() {
		return this.queryCacheRegion;
	}

	/**
	 * @param fetchSize
	 *            the fetchSize to set
	 */
	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}

	/**
	 * @return the fetchSize
	 */
	public int getFetchSize() {
		return this.fetchSize;
	}

	/**
	 * @param maxResults
	 *            the maxResults to set
	 */
	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}

	/**
	 * @return the maxResults
	 */
	public int getMaxResults() {
		return this.maxResults;
	}
	
	/**
	 * Intentos en los reintentos (problemas de concurrencia).
	 * @return el maxRetries
	 */
	public int getMaxRetries() {
		return this.maxRetries;
	}

	/**
	 * Intentos en los reintentos (problemas de concurrencia).
	 * @param maxRetries el maxRetries
	 */
	public void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}
	
}
