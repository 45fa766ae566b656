package com.midanix.base.model;

/**
 * Permite a un modelo de datos "explicar" que ha de mostrar representado en
 * StringRender
 */
public interface CellModel {

    /**
     * Descripción mostrale al usuario con para identificación del modelo de
     * datos.
     *
     @return Descripción comercial del modelo de datos.
     */
    String getCellText();

}
