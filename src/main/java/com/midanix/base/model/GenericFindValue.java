package com.midanix.base.model;

import com.midanix.base.exception.NotImplementedException;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Objeto destinado para otorgar al usuario los datos que existen en el modelo
 * indicado como su id y su código.
 *
 *
 @param <ID> Tipo de código que se muestra.
 */
public class GenericFindValue<ID extends Serializable> extends FindValue implements Codeable<ID> {
    private static final long serialVersionUID = -5219487755077098076L;
    /**
     * Código de la entidad.
     */
    private ID codigo = null;

    /**
     * Descripción de la entidad.
     */
    private String descripcion = null;

    /*
	##########################################################
	### Constructores de la clase							 #
	##########################################################
     */

 /**
     * Constructor de la clase en su mínima expresión.
     */
    public GenericFindValue() {
        super();
    }

    /**
     * Constructor de un objeto FindValue a partir de un registro de consulta.
     *
     @param registro Id de la entidad seguido, según su tamaño, del código o de la
     * descripción y el código.
     */
    public GenericFindValue(Object[] registro) {
        super((Long) registro[0]);
        initComponents(registro);
    }

    /**
     * Constructor de la clase con los dos campos posibles, sin ID propio.
     *
     @param codigo Código de la entidad.
     @param descripcion Descripción de la entidad.
     */
    public GenericFindValue(final ID codigo, final String descripcion) {
        super();
        this.codigo = codigo;
        this.descripcion = descripcion;
    }

    @SuppressWarnings("unchecked")
    private void initComponents(Object[] objects) {
        if (objects.length == 2) {
            this.setCodigo((ID) objects[1]);
        } else if (objects.length >= 3) {
            this.setDescripcion((String) objects[1]);
            this.setCodigo((ID) objects[2]);
        } else if (objects.length != 1) {
            throw new NotImplementedException("Número parámetros", objects.length);
        }
    }

    /*
	##########################################################
	### Metodos de la clase									 #
	##########################################################
     */

 /**
     * Devuelve el código que muestra la portada de este objeto.
     *
     @return Código de la entidad.
     */
    @Override
    public ID getCodigo() {
        return (this.codigo);
    }

    /**
     * Devuelve la descripción que muestra la portada de este objeto. En muchos
     * casos es el nombre de la entidad.
     *
     @return Descripción de la entidad.
     */
    public String getDescripcion() {
        return (this.descripcion);
    }

    /**
     * Compara el objeto actual con el pasado como parametro.
     *
     @return <i>boolean</i> que indica si son iguales o no.
     */
    @Override
    public boolean equals(Object obj) {
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    /**
     * Genera el código hash identificativo del objeto actual.
     *
     @return Código hash del objeto actual.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(this.codigo).append(this.descripcion).append(super.hashCode()).toHashCode();
    }

    /**
     * Modifica el código de la entidad.
     *
     @param codigo Nuevo código.
     */
    @Override
    public final void setCodigo(final ID codigo) {
        this.codigo = codigo;
    }

    /**
     * Modifica la descripción de la entidad.
     *
     @param descripcion Nueva descripcion.
     */
    public final void setDescripcion(final String descripcion) {
        this.descripcion = descripcion;
    }
}
