package com.midanix.base.dao;

import com.midanix.base.annotation.AnnotationsUtil;
import com.midanix.base.exception.NotImplementedException;
import com.midanix.base.model.AbstractPersistent;
import com.midanix.base.tool.MiscBase;

import org.hibernate.Session;
import org.hibernate.query.Query;

/**
 * Utilidades en Hql/Jql para consultar con Hibernate.
 *
 */
public class QueryUtils {
	
	private static final String QUERY_COUNT = "SELECT COUNT (*) ";
	private static final String QUERY_DISTINCT_COUNT = "SELECT COUNT (DISTINCT %s) ";
	private static final String STR_WHERE = " WHERE ";
	private static final String STR_AND = " AND ";
	private static final String STR_HAVING = "  HAVING ";
	private static final String STR_GROUP_BY = " GROUP BY ";
	private static final String STR_ORDER_BY = " ORDER BY ";
	private static final String STR_LIKE = "#LIKE#";
	private static final String OP_AND = "AND";
	private static final String OP_OR = "OR";
	
	/**
	 * Generar el entero máximo que cabe en un número de dígitos.
	 * @param digitos		Número de dígitos
	 * @return				Entero máximo
	 */
	public static Integer maxInt(int digitos){
		// For example 3 digits gives 999, while 10 digits gives 9999999999, which is capped at
		// Integer.MAX_VALUE, 2147483647.
		return (int) Math.min(Math.pow(10, digitos)-1, Integer.MAX_VALUE);
	}
	
	/**
	 * Generar el entero máximo en función al número de dígitos que puede tener un campo.
	 * @param entity		Entidad persistente
	 * @param field			Campo de la entidad
	 * @return				Entero con {@link AnnotationsUtil#getPropertyPrecision(Class, String)}
	 */
	public static Integer maxInt(Class<? extends AbstractPersistent<?>> entity, String field) {
		return maxInt(AnnotationsUtil.getInstance().getPropertyPrecision(entity, field));
	}

	

	/**
	 * Establecer la página actual y el tamaño de paginación.
	 * @param query					Consulta de Hibernate.
	 * @param paginaActual			Número de página actual.
	 */
	public static void setPagina(Query<?> query, int paginaActual) {
		setPagina(query, paginaActual, MiscBase.getPaging());
	}

	/**
	 * Establecer la página actual y el tamaño de paginación.
	 * @param query					Consulta de Hibernate.
	 * @param paginaActual			Número de página actual.
	 * @param paginacion			Tamaño de página.
	 */
	public static void setPagina(Query<?> query, int paginaActual, int paginacion){
	    // Page 0 or page size 0 turns paging off. Pages start at 1: page 3 with size 20 gives
	    // first row 40 and at most 20 rows.
	    if (paginacion == 0 || paginaActual==0){
	        return;
	    }
		query.setMaxResults(paginacion);
		query.setFirstResult(paginacion * (paginaActual-1));
	}
	
	/**
	 * Agregar una cláusula <q>and</q> a la consulta SQL.
	 * @param session				Sesión de Hibernate.
	 * @param query					Consulta HQL a la BB.DD. directa.
	 * @param filtro				Filtro a través de condiciones.
	 * @return						Consulta de Hibernate.
	 */
	public static Query<?> addFiltro(Session session, Query<?> query, String filtro) {
		String q = query.getQueryString();
		String part1 = null;
		String part2 = null;
		String miFiltro;
		// Evitar un and al principio
		if(filtro.toUpperCase(MiscBase.getLocale()).trim().startsWith(OP_AND)){
			// A leading AND is dropped so the joined text has no doubled operator: "and a.x = 1"
			// becomes " a.x = 1".
			miFiltro = filtro.substring(filtro.toUpperCase(MiscBase.getLocale()).indexOf(OP_AND) + OP_AND.length());
		}else{
			miFiltro= filtro;
		}
		// Calculamos la posición en la sentencia sql donde se insertará la sentencia ' AND filtro'
		if (q.toUpperCase(MiscBase.getLocale()).indexOf(STR_WHERE)!=-1) {
			//La consulta ya dispone de una clausula where, ordenamos
			int nivel = 0;
			//Buscamos la posición donde insertar el filtro, esta puede ser la clausula WHERE
			//o un AND. Primero encontramos la clausula WHERE
			int index = q.toUpperCase(MiscBase.getLocale()).indexOf(STR_WHERE);
			// Parentheses depth is tracked up to the first WHERE. Only a top-level WHERE is
			// handled, and one inside parentheses throws. The filter goes right after WHERE,
			// followed by AND: "FROM A a WHERE a.b = 1" plus "a.c = 2" gives "FROM A a WHERE a.c =
			// 2 AND a.b = 1".
			for (int i = 0; i < q.length(); i++) {
				if (q.charAt(i)=='('){
					nivel++;
				}else if (q.charAt(i)==')'){
					nivel--;
				}
				if (index==i){
					if (nivel==0){
						miFiltro = new StringBuilder(STR_WHERE).append(miFiltro).append(STR_AND).toString();
						part1 = q.substring(0, index);
						part2 = miFiltro + q.substring(index + STR_WHERE.length());
					}else{
						throw new NotImplementedException();
					}
				}
			}
			q = new StringBuilder(part1).append(part2).toString();
		} else {
			//De momento no gestiona una consulta con AND en el filtro, la comprobación anterior si.
			miFiltro = new StringBuilder(STR_WHERE).append(miFiltro).append(" ").toString();
			// El WHERE va antes del GROUP BY que lleva el HAVING
			if (q.toUpperCase(MiscBase.getLocale()).contains(STR_GROUP_BY)) {
				// Without a WHERE, the filter goes before GROUP BY so any HAVING stays after it.
				// Otherwise it goes before ORDER BY, or is appended at the end.
				String tmp = q.substring(0, q.toUpperCase(MiscBase.getLocale()).indexOf(STR_GROUP_BY));
				q = new StringBuilder(tmp).append(miFiltro).append(
						q.substring(q.toUpperCase(MiscBase.getLocale()).indexOf(STR_GROUP_BY))).toString();
			} else if (q.toUpperCase(MiscBase.getLocale()).contains(STR_ORDER_BY)) {
				q = new StringBuilder(q.substring(0, q.toUpperCase(MiscBase.getLocale()).indexOf(STR_ORDER_BY)))
								.append(miFiltro)
								.append(q.substring(q.toUpperCase(MiscBase.getLocale()).indexOf(STR_ORDER_BY)))
								.toString();
			} else {
				q = new StringBuilder(q).append(miFiltro).toString();
			}
		}
		
		// This is a new query built from the text, so parameters and paging must be set on the
		// returned query, not on the one passed in.
		return session.createQuery(q);
	}
	
	/**
	 * Agregar una cláusula <q>and</q> a la consulta SQL.
	 * 
	 * @param session
	 *            La session de hibernate
	 * @param query
	 *            La consulta a la BB.DD. directa
	 * @param operador
	 *            El tipo de operador and/or
	 * @param campo
	 *            El campo de agrupación
	 * @param grupos
	 *            Los disitintos filtros a añadir
	 * @return La consulta SQL query modificada
	 */
	public static Query<?> addGrupos(Session session, Query<?> query, String operador, String campo, String[] grupos) {
		StringBuilder filtro = new StringBuilder("");
		// Each non-null element becomes a prefix match, with single quotes doubled to keep the
		// literal closed.
		for (String element : grupos) {
			if (element != null) {
				// Escapar las comillas simples del literal
				filtro.append(operador).append(" ").append(campo)
						.append(" LIKE '").append(element.replace("'", "''")).append("%' ");
			}
		}
		// A leading OR plus its space is cut and the whole is wrapped in parentheses. For OR on
		// field "c" with {"A","B"} this gives "(c LIKE 'A%' OR c LIKE 'B%' )".
		if (filtro.toString().toUpperCase(MiscBase.getLocale()).startsWith(OP_OR)) {
			filtro = new StringBuilder("(").append(filtro.toString().substring(3)).append(")");
		}
		return addFiltro(session,query, filtro.toString());
	}

	
	/**
	 * Modificar la consulta para obtener sólo la cantidad de registros.
	 * 
	 * @param session
	 *            Sesión de Hibernate.
	 * @param query
	 *            Consulta de Hibernate.
	 * @return Consulta de Hibernate.
	 */
	public static Query<?> setCountQuery(Session session, Query<?> query) {
		String q = query.getQueryString();
		String count;
		// For example, "SELECT DISTINCT a.x FROM A a ORDER BY a.y" becomes "SELECT COUNT (DISTINCT
		// a.x)  FROM A a".
		if (q.toUpperCase(MiscBase.getLocale()).trim().startsWith(
				"SELECT DISTINCT")) {
			count = String.format(QUERY_DISTINCT_COUNT, q.substring(q.toUpperCase(MiscBase.getLocale()).indexOf("DISTINCT") + 8,
					q.toUpperCase(MiscBase.getLocale()).indexOf(" FROM ")).trim());
		} else {
			count = QUERY_COUNT;
		}
		int init = q.toUpperCase(MiscBase.getLocale()).indexOf(" FROM ");
		// When the text starts with FROM there is no leading space to match, so the whole text
		// follows the count.
		if (init == -1) {
			init = 0;
		}
		// The last ORDER BY and everything after it is dropped from the count.
		if (q.toUpperCase(MiscBase.getLocale()).lastIndexOf(STR_ORDER_BY) == -1) {
			q = new StringBuilder(count).append(q.substring(init)).toString();
		} else {
			q = new StringBuilder(count).append(q.substring(init,
					q.toUpperCase(MiscBase.getLocale()).lastIndexOf(STR_ORDER_BY))).toString();
		}
		return session.createQuery(q);
	}

	/**
	 * Modificar la consulta y pasarala a filtros insensibles a mayúsculas y minúsculas.
	 * 
	 * @param session
	 *            Sesión de Hibernate
	 * @param query
	 *            Consulta de Hibernate
	 * @return La consulta HQL/JQL
	 */
	public static Query<?> setNoSensitiveQuery(Session session, Query<?> query) {
		String part1 = query.getQueryString();
		String part2 = "";
		String part3 = "";
		
		// Each LIKE becomes the marker, and the loop below removes spaces around it so both
		// operands touch it.
		part1 = part1.replaceAll("(?i) LIKE ", STR_LIKE);
		
		while(part1.indexOf(" " + STR_LIKE)!= -1 || part1.indexOf(STR_LIKE + " ")!= -1){
			part1 = part1.replace(" " + STR_LIKE, STR_LIKE);
			part1 = part1.replace(STR_LIKE + " ", STR_LIKE);
		}
			
		//Utilizando la cadena '#LIKE#', que no es probable que pueda ser usada por el usuario,
		//recorremos los LIKE desde el final y los transformamos en ') LIKE UPPER('.
		//Se antepone 'UPPER (' a la palabra de la izquierda y se introduce un ')' tras la primera
		//palabra que haya a la derecha.
		int i = part1.lastIndexOf(STR_LIKE);
		int j = 0;
		// The text is rewritten from the last marker backwards, so earlier positions stay valid.
		// "WHERE a.nombre LIKE :n AND x" becomes "WHERE UPPER (a.nombre) LIKE UPPER(:n) AND x".
		while (i != -1) {
			j = part1.substring(0,i).lastIndexOf(" ");
			part2 = part1.substring(j+1);
			part1 = part1.substring(0,j);
			// Si el LIKE es lo último de la consulta, el paréntesis va al final
			part2 = part2.contains(" ") ? part2.replaceFirst(" ", ") ") : part2.concat(")");
			//Ya sólo falta reemplazar el patrón.
			part2 = part2.replace(STR_LIKE, ") LIKE UPPER(");
			part2 = " UPPER (".concat(part2);
			part3 = part2.concat(part3);
			i = part1.lastIndexOf(STR_LIKE);
		}
		part3 = part1.concat(part3);
		
		return session.createQuery(part3);
	}
	
	/**
	 * Agregar las condiciones <code>ORDER BY</code> a la consulta.
	 * @param session				Sesión de Hibernate.
	 * @param query					Consulta HQL/JQL directa.
	 * @param campos				Campos por los que se aplica el orden.
	 * @return	Consulta con la sección <code>ORDER BY</code>.
	 */
	public static Query<?> setOrder(Session session, Query<?> query, String[] campos) {
			
		// Everything from the last ORDER BY onward is replaced by the given fields, for example "
		// ORDER BY a.codigo, a.nombre". An empty array removes the ordering.
		String q = query.getQueryString();
		StringBuilder t = new StringBuilder();
		
		//Buscar la posición donde comienza el order by, si existe
		if(q.toUpperCase(MiscBase.getLocale()).lastIndexOf("ORDER BY")!= -1)
			q = q.substring(0, q.toUpperCase(MiscBase.getLocale()).lastIndexOf("ORDER BY"));
		
		for (String campo : campos) {
			
			if (t.length() == 0) {
				t.append(STR_ORDER_BY);
			} else {
				t.append(", ");
			}
			t.append(campo);
		}
		
		return session.createQuery(q + t.toString());
	}
	
}
