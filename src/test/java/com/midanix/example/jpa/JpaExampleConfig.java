/*
 * Configures Spring Data JPA. The single-connection Derby data source feeds a Hibernate-backed
 * entity manager factory, which scans this package for entities, and the JPA transaction manager
 * wraps that factory. @EnableJpaRepositories finds the repositories of this package. Auditing
 * takes the current auditor from the bean named auditorAwareImpl, which is found by scanning the
 * package of AuditorAwareImpl.
 */
package com.midanix.example.jpa;

import com.midanix.base.dao.jpa.AuditorAwareImpl;

import java.util.Properties;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaAuditing;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;

/** Spring Data JPA with auditing by AuditorAwareImpl and Envers, on embedded Derby. */
@Configuration
@EnableJpaRepositories
@EnableJpaAuditing(auditorAwareRef = "auditorAwareImpl")
@ComponentScan(basePackageClasses = AuditorAwareImpl.class)
public class JpaExampleConfig {

	@Bean
	public DataSource dataSource() {
		// Unlike ExampleConfig, the database name is fixed, so contexts built from this class in
		// one JVM share the same in-memory database.
		return new SingleConnectionDataSource("jdbc:derby:memory:jpa;create=true", true);
	}

	@Bean
	public LocalContainerEntityManagerFactoryBean entityManagerFactory(final DataSource dataSource) {
		final LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
		factory.setDataSource(dataSource);
		factory.setPackagesToScan(JpaExampleConfig.class.getPackage().getName());
		factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
		final Properties properties = new Properties();
		properties.setProperty("hibernate.dialect", "com.midanix.base.dialect.DerbyTenEightDialect");
		// Tables are created at startup and are not dropped at shutdown.
		properties.setProperty("hibernate.hbm2ddl.auto", "create-only");
		factory.setJpaProperties(properties);
		return factory;
	}

	@Bean
	public JpaTransactionManager transactionManager(final EntityManagerFactory entityManagerFactory) {
		return new JpaTransactionManager(entityManagerFactory);
	}
}
