package com.midanix.base.jpa.model;

/**
 * Interfaz para identificar que un bean es susceptible a auditoría.
 */
@Deprecated
public interface Auditable {

	/**
	 * Devuelve el nivel de auditoría.
	 * 
	 * @return El objeto que mantiene el nivel de auditoría.
	 */
	public Audit getAudit();

	/**
	 * Establece el nivel de auditoría.
	 * 
	 * @param audit
	 *            El objeto que mantiene el nivel de auditoría.
	 */
	public void setAudit(Audit audit);
}
