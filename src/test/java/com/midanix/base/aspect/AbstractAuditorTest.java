/*
 * Starts a Spring context with AspectJ auto-proxying, an Auditor aspect that records each callback
 * it receives, and a service of empty @Transactional methods. It then calls each method once with
 * an Almacen whose id is 7. The expected list shows the dispatch: save and addRow become create,
 * update and updateRow become update, deleteRow becomes delete, and traspasar goes to
 * complexTransaction under its own name. Neither the read-only consultar nor borrar records
 * anything.
 */
package com.midanix.base.aspect;

import static org.junit.Assert.assertEquals;

import com.midanix.base.model.AbstractPersistent;
import com.midanix.example.model.Almacen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.transaction.annotation.Transactional;

/** The audit aspect dispatching @Transactional service calls by method name. */
public class AbstractAuditorTest {

	@Aspect
	public static class Auditor extends AbstractAuditor {
		private static final long serialVersionUID = 1L;
		/**
		 * Filled in call order, so the test compares the whole sequence and not just its contents.
		 */
		final List<String> calls = new ArrayList<>();

		@Override
		public void create(final AbstractPersistent<?> data) {
			calls.add("create " + data.getId());
		}

		@Override
		public void delete(final AbstractPersistent<?> data) {
			calls.add("delete " + data.getId());
		}

		@Override
		public void update(final AbstractPersistent<?> data) {
			calls.add("update " + data.getId());
		}

		/**
		 * Records the intercepted method's name, so traspasar can be told apart from other calls
		 * routed here.
		 */
		@Override
		public void complexTransaction(final JoinPoint jp, final AbstractPersistent<?> data) {
			calls.add(jp.getSignature().getName() + " " + data.getId());
		}
	}

	public static class Servicio {
		@Transactional
		public void save(final String usuario, final int motivo, final Almacen almacen) {
		}

		@Transactional
		public void addRow(final String usuario, final int motivo, final Almacen almacen) {
		}

		@Transactional
		public void update(final String usuario, final int motivo, final Almacen almacen) {
		}

		/**
		 * Has an extra trailing parameter, yet it is still expected to reach update.
		 */
		@Transactional
		public void updateRow(final String usuario, final int motivo, final Almacen almacen, final String nota) {
		}

		@Transactional
		public void deleteRow(final String usuario, final int motivo, final Almacen almacen) {
		}

		@Transactional
		public void traspasar(final String usuario, final int motivo, final Almacen almacen) {
		}

		@Transactional(readOnly = true)
		public void consultar(final String usuario, final int motivo, final Almacen almacen) {
		}

		@Transactional
		public void borrar(final Almacen almacen) {
		}
	}

	@Configuration
	@EnableAspectJAutoProxy
	static class Config {
		@Bean
		Auditor auditor() {
			return new Auditor();
		}

		@Bean
		Servicio servicio() {
			return new Servicio();
		}
	}

	@Test
	public void transactionalCallsAreDispatched() {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Config.class)) {
			// The bean must come from the context: only the proxy that the context creates is
			// advised by the aspect, so a plain new Servicio would record nothing.
			final Servicio servicio = context.getBean(Servicio.class);
			final Almacen almacen = new Almacen();
			almacen.setId(7L);
			servicio.save("ana", 1, almacen);
			servicio.addRow("ana", 1, almacen);
			servicio.update("ana", 1, almacen);
			servicio.updateRow("ana", 1, almacen, "nota");
			servicio.deleteRow("ana", 1, almacen);
			servicio.traspasar("ana", 1, almacen);
			servicio.consultar("ana", 1, almacen);
			servicio.borrar(almacen);
			// Each recorded entry carries id 7, taken from the Almacen argument.
			assertEquals(Arrays.asList("create 7", "create 7", "update 7", "update 7", "delete 7", "traspasar 7"),
					context.getBean(Auditor.class).calls);
		}
	}
}
