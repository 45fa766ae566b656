/*
 * Spring builds the beans in dependency order. The data source feeds the Hibernate session
 * factory, and that factory is passed to the transaction manager and, through the dao() helper, to
 * each DAO. The schema is generated from the model package at startup. proxyTargetClass makes the
 * transactional proxies subclass the DAO classes, so the beans can be fetched by concrete class,
 * as Example does.
 */
package com.midanix.example;

import com.midanix.base.dao.AplDaoSupport;
import com.midanix.example.dao.AlmacenDao;
import com.midanix.example.dao.AlmacenJpaDao;
import com.midanix.example.dao.ProductoDao;
import com.midanix.example.dao.UbicacionDao;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * How a program wires the library: Hibernate on embedded Derby, Spring transactions, and each DAO
 * handed the SessionFactory as a transactional bean. Each context gets its own in-memory database.
 */
@Configuration
@EnableTransactionManagement(proxyTargetClass = true)
public class ExampleConfig {
	/**
	 * A counter shared by all contexts in the JVM: each dataSource() call takes the next number,
	 * so two contexts get different Derby memory database names.
	 */
	private static final AtomicInteger DATABASES = new AtomicInteger();

	@Bean
	public DataSource dataSource() {
		// The true flag makes the single connection ignore close calls, so it is reused
		// throughout; create=true builds the database on the first connect.
		return new SingleConnectionDataSource("jdbc:derby:memory:example" + DATABASES.incrementAndGet() + ";create=true", true);
	}

	@Bean
	public LocalSessionFactoryBean sessionFactory(final DataSource dataSource) {
		final LocalSessionFactoryBean factory = new LocalSessionFactoryBean();
		factory.setDataSource(dataSource);
		factory.setPackagesToScan("com.midanix.example.model");
		final Properties properties = new Properties();
		properties.setProperty("hibernate.dialect", "com.midanix.base.dialect.DerbyTenEightDialect");
		// create-only creates the tables at startup and drops nothing at shutdown.
		properties.setProperty("hibernate.hbm2ddl.auto", "create-only");
		factory.setHibernateProperties(properties);
		return factory;
	}

	@Bean
	public HibernateTransactionManager transactionManager(final SessionFactory sessionFactory) {
		return new HibernateTransactionManager(sessionFactory);
	}

	@Bean
	public AlmacenDao almacenDao(final SessionFactory sessionFactory) {
		return dao(new AlmacenDao(), sessionFactory);
	}

	@Bean
	public UbicacionDao ubicacionDao(final SessionFactory sessionFactory) {
		return dao(new UbicacionDao(), sessionFactory);
	}

	@Bean
	public ProductoDao productoDao(final SessionFactory sessionFactory) {
		return dao(new ProductoDao(), sessionFactory);
	}

	@Bean
	public AlmacenJpaDao almacenJpaDao(final SessionFactory sessionFactory) {
		return dao(new AlmacenJpaDao(), sessionFactory);
	}

	/**
	 * Generic, so each bean method keeps its concrete return type while the factory is set through
	 * the common AplDaoSupport.
	 */
	private static <D extends AplDaoSupport> D dao(final D dao, final SessionFactory sessionFactory) {
		dao.setSessionFactory(sessionFactory);
		return dao;
	}
}
