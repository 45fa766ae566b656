package com.midanix.base.model;

import javax.persistence.Embeddable;

/**
 * Interfaz por defecto de las propiedades auditables.
 *
 */
@Embeddable
public interface Auditable {

}
