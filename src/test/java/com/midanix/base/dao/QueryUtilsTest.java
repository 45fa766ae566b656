/*
 * Loads warehouses 1 to 5 and opens one Hibernate session for the whole class. Each test passes a
 * query to QueryUtils and checks the codes or counts that the rewritten query returns. The session
 * is closed before the context.
 */
package com.midanix.base.dao;

import static org.junit.Assert.assertEquals;

import com.midanix.example.ExampleConfig;
import com.midanix.example.dao.AlmacenDao;
import com.midanix.example.model.Almacen;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** HQL rewriting, each rewritten query run on a Hibernate session over Derby. */
public class QueryUtilsTest {
	private static AnnotationConfigApplicationContext context;
	private static Session session;

	@BeforeClass
	public static void start() {
		context = new AnnotationConfigApplicationContext(ExampleConfig.class);
		for (int i = 1; i <= 5; i++) {
			// Gives Par to 2 and 4 and Impar to 1, 3 and 5; the expected code lists rely on this.
			context.getBean(AlmacenDao.class).addRow(new Almacen(i, i % 2 == 0 ? "Par" : "Impar"));
		}
		session = context.getBean(SessionFactory.class).openSession();
	}

	@AfterClass
	public static void stop() {
		session.close();
		context.close();
	}

	/**
	 * Maps each result, which must be an Almacen, to its code and keeps the query's order.
	 */
	private static List<Integer> codigos(final Query<?> query) {
		return query.list().stream().map(a -> ((Almacen) a).getCodigo()).collect(Collectors.toList());
	}

	private static Query<?> hql(final String hql) {
		return session.createQuery(hql);
	}

	@Test
	public void addFiltro() {
		// The filter becomes the WHERE clause when there is none, and is appended after an
		// existing WHERE when it starts with AND. Any ORDER BY stays after it.
		assertEquals(Arrays.asList(1, 3, 5), codigos(QueryUtils.addFiltro(session, hql("FROM Almacen a"), "a.descripcion = 'Impar'")));
		assertEquals(Arrays.asList(3, 4), codigos(QueryUtils.addFiltro(session,
				hql("FROM Almacen a WHERE a.codigo < 5 ORDER BY a.codigo"), "AND a.codigo > 2")));
		assertEquals(Arrays.asList(5, 3), codigos(QueryUtils.addFiltro(session,
				hql("FROM Almacen a ORDER BY a.codigo DESC"), "a.codigo > 2 AND a.descripcion = 'Impar'")));
		// The filter must apply before grouping. Codes 3 to 5 hold Impar twice (3 and 5) and Par
		// once (4), so only Impar passes COUNT(*) > 1.
		final List<?> grupos = QueryUtils.addFiltro(session,
				hql("SELECT a.descripcion, COUNT(*) FROM Almacen a GROUP BY a.descripcion HAVING COUNT(*) > 1"), "a.codigo > 2").list();
		assertEquals(1, grupos.size());
		assertEquals(Arrays.asList("Impar", 2L), Arrays.asList((Object[]) grupos.get(0)));
	}

	@Test
	public void addGruposWithOr() {
		// Each prefix is matched against the start of a.descripcion: Pa or Im covers all five
		// rows, and Pa alone gives 2 and 4, even with the operator in lower case.
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), codigos(QueryUtils.addGrupos(session,
				hql("FROM Almacen a ORDER BY a.codigo"), "OR", "a.descripcion", new String[] { "Pa", null, "Im" })));
		assertEquals(Arrays.asList(2, 4), codigos(QueryUtils.addGrupos(session,
				hql("FROM Almacen a ORDER BY a.codigo"), "or", "a.descripcion", new String[] { "Pa" })));
	}

	@Test
	public void setCountQuery() {
		// The count ignores ORDER BY. DISTINCT a counts 5 entities, and DISTINCT a.descripcion
		// counts 2 values.
		assertEquals(2L, QueryUtils.setCountQuery(session, hql("SELECT a FROM Almacen a WHERE a.descripcion = 'Par' ORDER BY a.codigo")).uniqueResult());
		assertEquals(5L, QueryUtils.setCountQuery(session, hql("SELECT DISTINCT a FROM Almacen a")).uniqueResult());
		assertEquals(2L, QueryUtils.setCountQuery(session, hql("SELECT DISTINCT a.descripcion FROM Almacen a")).uniqueResult());
	}

	@Test
	public void setNoSensitiveQuery() {
		// LIKE becomes case-insensitive: par% matches Par and IMP% matches Impar, and the existing
		// ORDER BY DESC is kept.
		assertEquals(Arrays.asList(2, 4), codigos(QueryUtils.setNoSensitiveQuery(session,
				hql("FROM Almacen a WHERE a.descripcion LIKE 'par%'"))));
		assertEquals(Arrays.asList(5, 3, 1), codigos(QueryUtils.setNoSensitiveQuery(session,
				hql("FROM Almacen a WHERE a.descripcion LIKE 'IMP%' ORDER BY a.codigo DESC"))));
	}

	@Test
	public void setOrderAndPagina() {
		// The query's ORDER BY is replaced by descripcion, then codigo descending, giving Impar 5,
		// 3, 1 and then Par 4, 2. Pages of 2 split this into [5, 3], [1, 4] and [2], so page 2 is
		// [1, 4].
		final Query<?> query = QueryUtils.setOrder(session, hql("FROM Almacen a ORDER BY a.codigo"), new String[] { "a.descripcion", "a.codigo DESC" });
		QueryUtils.setPagina(query, 2, 2);
		assertEquals(Arrays.asList(1, 4), codigos(query));
		// The largest three-digit integer.
		assertEquals(Integer.valueOf(999), QueryUtils.maxInt(3));
		// A lower-case order by is replaced as well.
		assertEquals(Arrays.asList(5, 4, 3, 2, 1), codigos(QueryUtils.setOrder(session, hql("FROM Almacen a order by a.codigo"),
				new String[] { "a.codigo DESC" })));
	}
}
