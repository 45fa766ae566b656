package com.midanix.base.model;

import com.midanix.base.aspect.AplLogger;
import com.midanix.base.exception.InfrastructureException;
import com.midanix.base.tool.MiscBase;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/*******************************************************************************
 * FindValue: Valor de búsqueda con el identificador de una entidad y el valor
 * utilizado para compararla.
 *
 */
@Getter
@ToString
public class FindValue implements Serializable, Cloneable {

    private static final long serialVersionUID = -5219487755077098076L;

    /**
     * Identificador de la entidad.
     */
    @Setter
    private Long id = null;

    /**
     * Campo que almacena el valor con el cual se realiza la comparación de dos
     * entidades (compareTo).
     */
    private String comparable = null;

    /**
     * Constructor de la clase
     */
    public FindValue() {

    }

    public FindValue(final Long id) {
        this.id = id;

    }

    /**
     * Mecanismo de comparación entre {@link FindValue}.<br>
     * En el caso de que la propiedad
     * {@link #comparable} sea distinta de cero,
     * esta propiedad utilizada para las comparaciones.
     * <p>
     * Valores posibles:<br>
     * -1 {@inheritDoc}<br>
     * 0 {@inheritDoc}<br>
     * +1 {@inheritDoc}
     *
     @param other Entidad a comparar.
     @return {@link Integer}
     */
    public int compareTo(final FindValue other) {
        // Ordering uses only the comparable text. The id is ignored.
        return MiscBase.compare(comparable, other.comparable);
    }

    /**
     * Modifica el valor de Comparable.
     *
     @param comparable Valor de Comparable.
     */
    public void setComparable(final String comparable) {
        this.comparable = comparable;
    }

    /**
     * Código hash que identifica a un objeto.
     *
     @return Código hash que identifica al objeto.
     * {@link #hashCode()}
     */
    @Override
    public int hashCode() {
        // The hash and equality cover every instance field, id and comparable, and also any fields
        // a subclass adds. So two values with the same id but a different comparable text are not
        // equal.
        return HashCodeBuilder.reflectionHashCode(this);
    }

    /**
     * Evaluacion de la igualdad de objetos por los valores que poseen y por qué
     * type de entidad es.
     *
     @param obj Objeto a comparar.
     @return booleano<br>
     * TRUE: Si son iguales.
     * FALSE: No son iguales.
     * {@link Object#equals(Object)}
     */
    @Override
    public boolean equals(final Object obj) {
        return EqualsBuilder.reflectionEquals(this, obj);

    }

    /**
     * Clonado de objetos.
     *
     @return Objeto clonado.
     * {@link Object#clone()}
     */
    @Override
    public Object clone() {
        FindValue clone;
        try {
            super.clone();
            // The subclass needs an accessible no-argument constructor. Fields are then copied
            // through setData.
            clone = this.getClass().getDeclaredConstructor().newInstance();
            clone.setData(this);
        } catch (InstantiationException | IllegalAccessException | CloneNotSupportedException | IllegalArgumentException
            | InvocationTargetException | NoSuchMethodException | SecurityException e) {
            throw new InfrastructureException(e);
        }
        return (clone);
    }

    /**
     * Asignación de datos copiados de la raíz para no generar tedioso código.
     *
     @param findValue Objeto de la misma clase del que se copian los valores.
     */
    private void setData(final FindValue findValue) {
        Class<? extends FindValue> clase = findValue.getClass();
        Object valor;
        Class<?> tipoValor;
        // Los campos de la clase y los heredados (id, comparable)
        for (Class<?> nivel = clase; nivel != Object.class; nivel = nivel.getSuperclass())
        for (Field key : nivel.getDeclaredFields()) {
            // Static fields and protected fields are never copied.
            if (Modifier.isStatic(key.getModifiers()) || Modifier.isProtected(key.getModifiers())) {
                // Se omiten los miembros estáticos y protegidos.
                continue;
            }
            try {
                valor = clase.getMethod(AbstractPersistent.STR_GET.concat(MiscBase.firstToUpper(key.getName()))).invoke(findValue);
                // Null values are not copied, so the clone keeps the defaults set by its
                // constructor.
                if (valor != null) {
                    tipoValor = clase.getMethod(AbstractPersistent.STR_GET.concat(MiscBase.firstToUpper(key.getName()))).getReturnType();
                    clase.getMethod(AbstractPersistent.STR_SET.concat(MiscBase.firstToUpper(key.getName())), tipoValor).invoke(this, valor);
                }
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                // A field without a public getter and setter of matching type is logged and
                // skipped. The rest of the copy goes on.
                AplLogger.LOG.info(MiscBase.getBundle("Generic.field") + " " + key + " " + MiscBase.getBundle("Generic.notCloned"));
            }
        }
    }

}
