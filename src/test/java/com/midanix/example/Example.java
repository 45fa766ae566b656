/*
 * Runs the example DAOs by hand. It opens a Spring context from ExampleConfig and inserts five
 * Almacen rows with codes 10 to 50. It then looks one up by code, walks first and next and last
 * and previous, and filters once by a code range and once by a description fragment.
 * try-with-resources closes the context on exit.
 */
package com.midanix.example;

import com.midanix.example.dao.AlmacenDao;
import com.midanix.example.model.Almacen;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** The README example: the DAOs on embedded Derby, as a program runs them. */
public final class Example {

	private Example() {
	}

	public static void main(final String[] args) {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ExampleConfig.class)) {
			final AlmacenDao dao = context.getBean(AlmacenDao.class);
			for (int i = 1; i <= 5; i++) {
				System.out.println("addRow: " + dao.addRow(new Almacen(i * 10, "Almacén " + i)));
			}
			// An Almacen with only codigo 30 set serves as the lookup key.
			System.out.println("findById(codigo 30): " + dao.findById(new Almacen(30, null)));
			final Almacen first = dao.findFirstRow(null, null);
			System.out.println("first: " + first.getCodigo() + ", next: " + dao.findNextRow(first).getCodigo());
			final Almacen last = dao.findLastRow(null, null);
			System.out.println("last: " + last.getCodigo() + ", previous: " + dao.findPreviousRow(last).getCodigo());
			dao.findSimple(null, 20, 40, null, true, 0)
					.forEach(fv -> System.out.println("findSimple(20..40): " + fv.getCodigo() + " " + fv.getDescripcion()));
			dao.findSimple(null, null, null, "én 5", true, 0)
					.forEach(fv -> System.out.println("findSimple('én 5'): " + fv.getCodigo() + " " + fv.getDescripcion()));
			System.out.println("findSimplePages: " + dao.findSimplePages(null, null, null, null));
		}
	}
}
