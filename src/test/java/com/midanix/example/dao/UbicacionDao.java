/*
 * Inherits all behaviour from AbstractCodeFind, for Ubicacion and its String code within its
 * parent Almacen.
 */
package com.midanix.example.dao;

import com.midanix.base.dao.AbstractCodeFind;
import com.midanix.example.model.Ubicacion;

/** DAO of {@link Ubicacion}. */
public class UbicacionDao extends AbstractCodeFind<Ubicacion, String> {
	private static final long serialVersionUID = 1L;
}
