/*
 * Inherits all its queries from AbstractCodeFind, with Producto and a Long code as type arguments.
 */
package com.midanix.example.dao;

import com.midanix.base.dao.AbstractCodeFind;
import com.midanix.example.model.Producto;

/** DAO of {@link Producto}. */
public class ProductoDao extends AbstractCodeFind<Producto, Long> {
	private static final long serialVersionUID = 1L;
}
