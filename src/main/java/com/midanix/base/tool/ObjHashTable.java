/*
 * Extends Hashtable from string keys to objects, where storing null removes the key. Typed getters
 * look up a key given as a string or an enum's toString. They cast the value, return null when it
 * is absent and throw InfrastructureException on a wrong type. getBoolean also throws on a missing
 * key. getPersistent reads one property of a stored AbstractPersistent by calling its getter
 * reflectively.
 */
package com.midanix.base.tool;

import com.midanix.base.aspect.AplLogger;
import com.midanix.base.exception.InfrastructureException;
import com.midanix.base.model.AbstractPersistent;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Hashtable;
import java.util.Set;

import org.springframework.dao.DuplicateKeyException;

public class ObjHashTable extends Hashtable<String, Object> {

	private static final long serialVersionUID = 5585869650078250620L;

	/**
	 * With duplicate false, every incoming key is checked first, so a clash throws
	 * DuplicateKeyException before anything is copied.
	 */
	public void putAll(final ObjHashTable ht, final boolean duplicate) {
		if (duplicate){
			super.putAll(ht);
		} else {
			for (String clave : ht.keySet()) {
				if (get(clave) != null)
					throw new DuplicateKeyException(clave);
			}
			super.putAll(ht);
		}
	}
	
	@Override
	public synchronized Object put(final String key, final Object value) {
		if (value == null) {
			remove(key);
			return null;
		}
		return super.put(key, value);
	}

	public Boolean getBoolean(final Enum<?> key) {
		return getBoolean(key.toString());
	}
	/**
	 * A missing key or a non-Boolean value both throw through error.
	 */
	public Boolean getBoolean(final String key) {
		if (get(key)!=null){
			if (get(key) instanceof Boolean) {
				return (Boolean) get(key);
			} else {
				error(key,"Boolean");
			}
		}else{
			error(key, "Null");
		}
		return Boolean.FALSE;
	}
	
	public Double getDouble(final Enum<?> key) {
		return getDouble(key.toString());
	}
	/**
	 * Values are not converted, so an Integer stored here throws instead of being widened.
	 */
	public Double getDouble(final String key) {
		if (get(key)!=null){
			if (get(key) instanceof Double) {
				return (Double) get(key);
			} else {
				error(key,"Double");
			}
		}
		return null;
	}
	
	public String getDouble2String(final Enum<?> key) {
		return getDouble2String(key.toString());
	}	
	/**
	 * A non-Double value throws from getDouble.
	 */
	public String getDouble2String(final String key) {
		if (get(key) == null) return null;
		else return getDouble(key).toString();
	}
	
	public BigDecimal getBigDecimal(final Enum<?> key) {
		return getBigDecimal(key.toString());
	}
	public BigDecimal getBigDecimal(final String key) {
		if (get(key)!=null){
			if (get(key) instanceof BigDecimal) {
				return (BigDecimal) get(key);
			} else {
				error(key,"BigDecimal");
			}
		}
		return null;
	}
	
	public Integer getInteger(final Enum<?> key) {
		return getInteger(key.toString());
	}
	public Integer getInteger(final String key) {
		if (get(key)!=null){
			if (get(key) instanceof Integer) {
				return (Integer) get(key);
			} else {
				error(key,"Integer");
			}
		}
		return null;
	}
	
	public String getInteger2String(final Enum<?> key) {
		return getInteger2String(key.toString());
	}	
	public String getInteger2String(final String key) {
		if (getInteger(key) == null) return null;
		else return getInteger(key).toString();
	}	
	
	public Long getLong(final Enum<?> key) {
		return getLong(key.toString());
	}
	public Long getLong(final String key) {
		if (get(key)!=null){
			if (get(key) instanceof Long) {
				return (Long) get(key);
			} else {
				error(key,"Long");
			}
		}
		return null;
	}
	
	public String getPersistent(final Enum<?> key, final String campo) {
		return getPersistent(key.toString(), campo);
	}
	@SuppressWarnings("unchecked")
	public String getPersistent(final String key, final String campo) {
		if (get(key)!=null){
			if (get(key) instanceof AbstractPersistent) {
				Class clase = get(key).getClass();
				Method metodo= null;
				String met= new StringBuilder("get").append(campo.substring(0,1).toUpperCase()).append(campo.substring(1)).toString();
				try {
					metodo = clase.getMethod(met);
					return metodo.invoke(get(key)).toString();
				} catch (Exception e) {
					AplLogger.LOG.info(e.getLocalizedMessage());
				}
			} else {
				error(key,"Persistent");
			}
		}
		return null;
	}

	public String getPersistentCodigo(final Enum<?> key) {
		return getPersistentCodigo(key.toString());
	}
	public String getPersistentCodigo(final String key) {
		return getPersistent(key, "codigo");
	}
	public String getPersistentNombre(final Enum<?> key) {
		return getPersistentNombre(key.toString());
	}
	public String getPersistentNombre(final String key) {
		return getPersistent(key, "nombre");
	}

	/**
	 * The cast is unchecked. A non-Set value throws ClassCastException, and the elements are not
	 * checked.
	 */
	public Set<?> getList(final String key) {
		return (Set<?>) get(key);
	}
	/**
	 * t only fixes the element type for the caller. Nothing is checked against it.
	 */
	public <T> Set<T> getList(final String key, final Class<T> t) {
		return (Set<T>) get(key);
	}

	public String getString(final Enum<?> key) {
		return getString(key.toString());
	}
	public String getString(final String key) {
		if (get(key)!=null){
			if (get(key) instanceof String) {
				return (String) get(key);
			} else {
				error(key,"String");
			}
		}
		return null;
	}

	public Date getDate(final Enum<?> key) {
		return getDate(key.toString());
	}
	public Date getDate(final String key) {
		if (get(key)!=null){
			if (get(key) instanceof Date) {
				return (Date) get(key);
			} else {
				error(key,"Date");
			}
		}
		return null;
	}

	/**
	 * The message comes from the bundle key "ObjHashtable.error", filled with the key and the
	 * expected type.
	 */
	private void error(final String key, final String type) {
		throw new  InfrastructureException(MiscBase.getBundle("ObjHashtable.error", key, type));
	}
}
