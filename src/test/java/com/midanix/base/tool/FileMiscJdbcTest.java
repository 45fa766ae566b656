/*
 * Exercises FileMisc's JDBC helpers. It splits an SQL script into statements, runs them on an
 * in-memory Derby database, reopens that database to query it, and compacts its tables while
 * collecting progress reports. It also opens and closes a MySQL statement on a local MariaDB
 * server. FileMisc is used through its shared instance, and getActualRow reports the number of
 * statements the last run processed.
 */
package com.midanix.base.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** FileMisc's JDBC tools on embedded Derby and on the MariaDB server here. */
public class FileMiscJdbcTest {
	private static final String DERBY = "org.apache.derby.jdbc.EmbeddedDriver";
	private final FileMisc misc = FileMisc.getInstance();

	@Test
	public void scriptRunsOnDerbyAndCompacts() throws Exception {
		final String script = "-- tablas\nCREATE TABLE uno (a INT);\nCREATE TABLE dos (b VARCHAR(10)); -- fin\n"
				+ "INSERT INTO uno VALUES (5 - 2);\nINSERT INTO dos VALUES ('Peña');\nINSERT INTO uno VALUES (7)";
		// Comment lines and trailing comments are dropped, statements are split on semicolons, and
		// the last statement needs no semicolon.
		final List<String> statements = misc.getStatements(new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)));
		assertEquals(Arrays.asList("CREATE TABLE uno (a INT)", "CREATE TABLE dos (b VARCHAR(10))", "INSERT INTO uno VALUES (5 - 2)",
				"INSERT INTO dos VALUES ('Peña')", "INSERT INTO uno VALUES (7)"), statements);

		// getDerbyURL adds encryption options only when an algorithm and a key are given.
		// ";create=true" makes Derby create the memory database.
		final String url = misc.getDerbyURL("memory:tools", null, null) + ";create=true";
		assertEquals("jdbc:derby:db;dataEncryption=true;encryptionAlgorithm=AES/CBC/NoPadding;encryptionKey=clave",
				misc.getDerbyURL("db", "AES/CBC/NoPadding", "clave"));
		final Connection con = misc.createConnection(DERBY, url);
		// With autocommit off, the sum of 10 read later over a new connection (5 - 2 = 3, plus 7)
		// shows the inserts were stored once closeConnection ran.
		con.setAutoCommit(false);
		final Statement st = con.createStatement();
		misc.processQueries(statements, st);
		assertEquals(5, misc.getActualRow());
		assertTrue(misc.closeConnection(st));

		// The same memory URL reaches the same database, so the tables created above are visible.
		final Statement otra = misc.newStatement(DERBY, url, "", "");
		try (ResultSet rs = otra.executeQuery("SELECT SUM(a) FROM uno")) {
			rs.next();
			assertEquals(10, rs.getInt(1));
		}
		final List<Integer> avisos = new ArrayList<>();
		FileMisc.compactar(new ProcessAdapter<Integer>() {
			@Override
			public void notifyChunck(final Integer chunk) {
				avisos.add(chunk);
			}
		}, otra.getConnection(), "APP");
		assertEquals(Arrays.asList(2, 1, 2), avisos);
		otra.getConnection().close();
	}

	@Test
	public void mySqlStatementOnMariaDb() throws Exception {
		final Statement st = misc.newMySQLStatement("127.0.0.1", "3306", "test", "root", "");
		try (ResultSet rs = st.executeQuery("SELECT DATABASE()")) {
			rs.next();
			assertEquals("test", rs.getString(1));
		}
		final Connection connection = st.getConnection();
		assertTrue(misc.closeConnection(st));
		// closeConnection also closes the connection behind the statement.
		assertTrue(connection.isClosed());
	}
}
