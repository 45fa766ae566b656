/*
 * Formats field values for Commons Lang toString. Persistent entities print as their id, dates use
 * the application date format, and collections print like arrays.
 */
package com.midanix.base.tool;

import com.midanix.base.model.AbstractPersistent;

import java.util.Collection;
import java.util.Date;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.builder.ToStringStyle;

public class PersistentStyle extends ToStringStyle {

	protected void appendDetail(final StringBuffer buffer, final String fieldName, final Object value) {
		Object miValue= value;
		if (value instanceof AbstractPersistent){
			miValue= ((AbstractPersistent)value).getId();
		}else if (value instanceof Date){
			miValue= MiscBase.formatDate((Date)value, MiscBase.getDateFormat());
		}else if (value instanceof Collection<?>){
			miValue= ArrayUtils.toString(((Collection<?>) value).toArray());
		}
		buffer.append(miValue);
	}

	private static final long serialVersionUID = 1L;
}
