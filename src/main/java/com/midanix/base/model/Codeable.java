package com.midanix.base.model;

import java.io.Serializable;

/**
 * Establece que un objeto se puede identificar por código.
 */
public interface Codeable<ID extends Serializable> {

    /**
     * Devuelve el código del objeto.
     *
     * @return Código del objeto.
     */
    ID getCodigo();

    /**
     * @return Identificador propio del registro.
     */
    Long getId();

    /**
     * Inyecta el código del objeto.
     *
     @param codigo código del objeto.
     */
    void setCodigo(ID codigo);

}
