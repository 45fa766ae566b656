/*
 * Tests check the DDL that the project's dialects produce. For each MariaDB and MySQL dialect,
 * Hibernate creates the Medida schema on a live server with create-drop, and SHOW CREATE reads
 * back what the server stored. The Oracle check needs no server: it exports the DDL to a script
 * file and inspects the text. The class sits in Hibernate's dialect package, so it names the
 * dialect classes without imports.
 */
package org.hibernate.dialect;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.EnumSet;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.SessionFactory;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;
import org.hibernate.tool.hbm2ddl.SchemaExport;
import org.hibernate.tool.schema.TargetType;
import org.junit.Test;

/** The dialects as a program uses them: schema created by Hibernate on the MariaDB server here. */
public class AplDialectTest {
	private static final String URL = "jdbc:mysql://127.0.0.1:3306/test?user=root&password=";

	/**
	 * A minimal entity with a sequence-generated id, an integer with precision 5 and a
	 * 20-character string, the three things the DDL checks look at.
	 */
	@Entity
	@Table(name = "medida")
	public static class Medida {
		@Id
		@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "medida_seq")
		@SequenceGenerator(name = "medida_seq", sequenceName = "medida_seq")
		Long id;

		@Column(precision = 5)
		Integer cantidad;

		@Column(length = 20)
		String nombre;
	}

	/**
	 * create-drop builds the schema when the factory opens and drops it when the factory closes,
	 * so each dialect in the loop starts with no table.
	 */
	private static Configuration configuration(final Class<? extends Dialect> dialect) {
		return new Configuration().addAnnotatedClass(Medida.class).setProperty("hibernate.dialect", dialect.getName())
				.setProperty("hibernate.connection.url", URL).setProperty("hibernate.hbm2ddl.auto", "create-drop");
	}

	private static String showCreate(final String what) throws SQLException {
		try (Connection con = DriverManager.getConnection(URL); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("SHOW CREATE " + what)) {
			rs.next();
			// Column 2 of SHOW CREATE holds the statement, and lower-casing it lets the checks
			// ignore keyword case.
			return rs.getString(2).toLowerCase();
		}
	}

	@Test
	public void integerPrecisionAndSequenceCacheOnMariaDb() throws SQLException {
		for (final Class<? extends Dialect> dialect : java.util.Arrays.asList(MariaDb106AplDialect.class,
				MariaDb102AplDialect.class, MySQL57AplDialect.class, MySQL5AplDialect.class)) {
			// Closing the factory at the end of each pass drops the schema before the next dialect
			// creates it.
			try (SessionFactory factory = configuration(dialect).buildSessionFactory()) {
				final String table = showCreate("TABLE medida");
				// Each dialect must render precision 5 as int(5) and length 20 as varchar(20).
				assertTrue(dialect + ": " + table, table.contains("`cantidad` int(5)") && table.contains("`nombre` varchar(20)"));
				// Only the 10.6 dialect is checked for a real sequence with cache 10.
				if (dialect == MariaDb106AplDialect.class) {
					assertTrue(showCreate("SEQUENCE medida_seq"), showCreate("SEQUENCE medida_seq").contains("cache 10"));
				}
			}
		}
	}

	@Test
	public void oracleDdlScript() throws IOException {
		final Path script = Files.createTempFile("oracle", ".sql");
		final StandardServiceRegistry registry = new StandardServiceRegistryBuilder()
				.applySetting("hibernate.dialect", Oracle12cAplDialect.class.getName())
				.applySetting("hibernate.temp.use_jdbc_metadata_defaults", "false").build();
		new SchemaExport().setOutputFile(script.toString())
				.create(EnumSet.of(TargetType.SCRIPT), new MetadataSources(registry).addAnnotatedClass(Medida.class).buildMetadata());
		// The registry is destroyed once the script has been written.
		StandardServiceRegistryBuilder.destroy(registry);
		final String ddl = new String(Files.readAllBytes(script)).toLowerCase();
		assertTrue(ddl, ddl.contains("create sequence medida_seq") && ddl.contains("nombre varchar2(20 char)"));
	}
}
