/*
 * Code-based navigation and search for Almacen, with an Integer code, all inherited from
 * AbstractCodeFind.
 */
package com.midanix.example.dao;

import com.midanix.base.dao.AbstractCodeFind;
import com.midanix.example.model.Almacen;

/** DAO of {@link Almacen}. */
public class AlmacenDao extends AbstractCodeFind<Almacen, Integer> {
	private static final long serialVersionUID = 1L;
}
