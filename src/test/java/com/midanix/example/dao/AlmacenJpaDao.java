/*
 * JPA create, update and delete access to Almacen through AbstractCudDaoImpl; the constructor
 * tells the base class which entity class it handles.
 */
package com.midanix.example.dao;

import com.midanix.base.dao.jpa.AbstractCudDaoImpl;
import com.midanix.example.model.Almacen;

/** JPA DAO of {@link Almacen}. */
public class AlmacenJpaDao extends AbstractCudDaoImpl<Almacen> {
	private static final long serialVersionUID = 1L;

	public AlmacenJpaDao() {
		setClazz(Almacen.class);
	}
}
