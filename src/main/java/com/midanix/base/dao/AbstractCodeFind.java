/*
 * Read-only lookup base for entities that have a code: queries return only id, description and
 * codigo, and each returned row becomes a GenericFindValue.
 */
package com.midanix.base.dao;

import com.midanix.base.model.AbstractPersistent;
import com.midanix.base.model.Codeable;
import com.midanix.base.model.GenericFindValue;

import java.io.Serializable;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Property;
import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = true)
public abstract class AbstractCodeFind<P extends AbstractPersistent<P> & Codeable<I>, I extends Serializable>
		extends AbstractGenericFindImpl<P, I, GenericFindValue<I>> {
	private static final long serialVersionUID = -604189421410996806L;

	@Override
	public GenericFindValue<I> findValue(final Object[] reg) {
		return new GenericFindValue<>(reg);
	}

	@Override
	protected void setProjection(final DetachedCriteria query) {
		// The order added here sets the order of the row array given to findValue: index 0 is id,
		// 1 the property named by STR_DESCRIPCION, 2 codigo.
		query.setProjection(Projections.projectionList().add(Property.forName("id"))
				.add(Property.forName(STR_DESCRIPCION)).add(Property.forName("codigo")));
	}
}
