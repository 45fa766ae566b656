package com.midanix.base.model;

import com.midanix.base.annotation.AnnotationsUtil;
import com.midanix.base.annotation.OrderedChecks;
import com.midanix.base.aspect.AplLogger;
import com.midanix.base.exception.InfrastructureException;
import com.midanix.base.persistence.AplBasicContext;
import com.midanix.base.tool.MiscBase;
import com.midanix.base.tool.New;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToMany;
import javax.persistence.Transient;
import javax.persistence.Version;
import javax.validation.ConstraintViolation;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.hibernate.HibernateException;
import org.hibernate.annotations.ColumnDefault;

@Getter
@Setter
@MappedSuperclass
public abstract class AbstractPersistent<T extends AbstractPersistent<T>>
    implements Serializable, Comparable<AbstractPersistent<T>>, Cloneable {
    private static final long serialVersionUID = 7207788115393984239L;

    /**
     * Columnas por defecto.
     */
    @Column(name = "VERSION", nullable = false)
    @ColumnDefault("0")
    @NotNull
    @Version
    private Long version = 0L;

    public static final String BOOLEAN_TYPE = "true_false";
    public static final String BT_TRUE = "\'T\'";
    public static final String BT_FALSE = "\'F\'";
    public static final String STR_GET = "get";
    public static final String STR_SET = "set";

    /**
     * Campo que almacena el valor con el cual se realiza la comparación de dos
     * entidades (compareTo).
     */
    @Transient
    private String comparable = null;

    class PersistentStyle extends ToStringStyle {
        private static final long serialVersionUID = 1L;
        protected Class<?> modelClass;

        public PersistentStyle(final Class<?> clase) {
            modelClass = clase;
        }

        /**
         @return the modelClass
         */
        public Class<?> getModelClass() {
            return modelClass;
        }

        /**
         @param modelClass
         the modelClass to set
         */
        public void setModelClass(final Class<?> modelClass) {
            this.modelClass = modelClass;
        }

        protected void appendDetail(final StringBuffer buffer, final String fieldName, Object value) {
            // A nested entity prints only its id, a Date uses the MiscBase date format, and a
            // collection is printed as an array through ArrayUtils, e.g. "{a,b}".
            if (value instanceof AbstractPersistent) {
                value = ((AbstractPersistent<?>) value).getId();
            } else if (value instanceof java.util.Date) {
                value = MiscBase.formatDate((Date) value, MiscBase.getDateFormat());
            } else if (value instanceof Collection<?>) {
                value = ArrayUtils.toString(((Collection<?>) value).toArray());
            }
            buffer.append(value);
        }
    }

    class ComparableStyle extends PersistentStyle {
        private static final long serialVersionUID = 1L;
        private Class<?> modelClass;

        public ComparableStyle(final Class<?> modelClass) {
            super(modelClass);
            this.modelClass = modelClass;
            this.setUseShortClassName(true);
            this.setUseIdentityHashCode(false);
        }

        /**
         @return the modelClass
         */
        @Override
        public Class<?> getModelClass() {
            return modelClass;
        }

        /**
         @param modelClass
         the modelClass to set
         */
        @Override
        public void setModelClass(final Class<?> modelClass) {
            this.modelClass = modelClass;
        }

        /**
         * Rule for collections: an empty one prints the null text. A collection of entities prints
         * each element in brackets, e.g. ids 1 and 2 give "[[1],[2]]". A cascaded (MERGE or
         * PERSIST) field prints each child in full, recursively. Any other collection goes to the
         * Object overload.
         */
        protected void appendDetail(final StringBuffer buffer, final String fieldName, @SuppressWarnings(
            "rawtypes") final Collection value) {
            String subclases;
            if (value.isEmpty()) {
                buffer.append(getNullText());
            } else {
                if (value.iterator().next() instanceof AbstractPersistent) {
                    subclases = "[";
                    @SuppressWarnings(
                        "unchecked") Collection<AbstractPersistent<?>> colOneToMany = value;
                    for (AbstractPersistent<?> p : colOneToMany) {
                        if (subclases.length() > 1) {
                            subclases = subclases.concat(",");
                        }
                        subclases = subclases.concat("[");
                        if (isUpdateCascade(fieldName)) {
                            subclases = subclases.concat(p.toString(new ComparableStyle(p.getClass())));
                        } else {
                            subclases = subclases.concat(p.getId().toString());
                        }
                        subclases = subclases.concat("]");
                    }
                    subclases = subclases.concat("]");
                    buffer.append(subclases);
                } else {
                    appendDetail(buffer, fieldName, (Object) value);
                }
            }
        }

        @Override
        protected void appendDetail(final StringBuffer buffer, final String fieldName, Object value) {
            // The audit data, the comparison key and the optimistic-lock version are left out, so
            // two rows with the same data render the same text.
            if ("auditInfo".equals(fieldName)
                || "comparable".equals(fieldName) || "version".equals(fieldName)) {
                return;
            }
            if (value instanceof AbstractPersistent) {
                // A nested entity is shown as "field.id" with only its id, which keeps the
                // recursion from walking the whole object graph.
                super.appendDetail(buffer, fieldName + ".id", ((AbstractPersistent<?>) value).getId());
            } else {
                super.appendDetail(buffer, fieldName, value);
            }
        }

        private boolean isUpdateCascade(final String field) {
            Annotation onetomany;
            CascadeType[] types;
            boolean retorno;

            try {
                // getDeclaredField looks only at modelClass itself. A field inherited from a
                // superclass throws NoSuchFieldException, which is logged and treated as not
                // cascaded.
                onetomany = modelClass.getDeclaredField(field).getAnnotation(OneToMany.class);
                // The cascade() attribute is read reflectively from the annotation instance.
                types = (CascadeType[]) onetomany.getClass().getMethod("cascade").invoke(onetomany);

                retorno = false;
                for (CascadeType ct : types) {
                    if (CascadeType.MERGE.equals(ct) || CascadeType.PERSIST.equals(ct)) {
                        retorno = true;
                    }
                }
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | NoSuchFieldException e) {
                AplLogger.LOG.error(e.getLocalizedMessage(), e);
                retorno = false;
            }
            return retorno;
        }
    }

    public AbstractPersistent() {
        super();
    }

    /**
     * Copy constructor.
     *
     @param primogenitor Padre del futuro objeto
     */
    public AbstractPersistent(final T primogenitor) {
        super();
        init(primogenitor);
    }

    /**
     * Cosntructor utilizado para optimizar las consultas JPA (proyección). Solo necesito el
     * ID
     *
     @param fv with only ID
     */
    public AbstractPersistent(final FindValue fv) {
        super();
        // Only the id is taken from the FindValue. Its comparable text is not copied.
        this.setId(fv.getId());
    }

    /**
     * Constructor de {@link AbstractPersistent}.
     *
     @param idPersistent Identificador que tendrá la entidad a construir.
     */
    public AbstractPersistent(final Long idPersistent) {
        super();
        setId(idPersistent);
    }

    public final void init(final T primogenitor) {
        // A null version on the source keeps this object's own version, 0 for a new instance.
        if (primogenitor.getVersion() != null) {
            this.setVersion(primogenitor.getVersion());
        }
        setData(primogenitor);
    }

    /*    #############################################################
	### Cada clase deberá definir estos métodos y variables		    #
        #############################################################
     */
 /**
     * Método que los hijos deberán redefinir.
     *
     @return Valor que tiene registrado la propiedad ID.
     */
    public abstract Long getId();

    /**
     * Este método debe se sobrecargado por las clases hijas, devolviendo la
     * variable "@ManyToOne" declarada para que se pueda usar con reflexión.
     */
    public abstract String getParent();

    /**
     * Método que los hijos deberán redefinir.
     *
     @param id Identificador de la entidad.
     */
    public abstract void setId(Long id);

    /**
     * Clonado de objetos.
     *
     @return Objeto clonado.
     @throws CloneNotSupportedException Lanzado por la mala práctica a la que una nueva propiedad
     * poco habitual, no esta copiada, provoca
     * la impresicion de decisiones que se
     * tomaron en el pasado.
     * {@link
     * Object#clone()}
     */
    @SuppressWarnings(
        "unchecked")
    @Override
    public T clone()
        throws CloneNotSupportedException {
        T clone;
        try {
            // Object.clone() is not used. The subclass needs an accessible no-argument
            // constructor, and the copy is made by setData.
            clone = (T) getClass().getDeclaredConstructor().newInstance();
            clone.setData((T) this);
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException
            | InvocationTargetException | NoSuchMethodException | SecurityException e) {
            throw new InfrastructureException(e);
        }
        return clone;
    }

    /**
     * Mecanismo de comparación entre entidades.<br>
     * En el caso de que la propiedad {@link #comparable} sea distinta de cero,
     * esta propiedad utilizada para las comparaciones.
     * <p>
     *
     @param other Entidad a comparar.
     @return
     * Valores posibles:
     * -1 {@inheritDoc}<br>
     * 0 {@inheritDoc}<br>
     * +1 {@inheritDoc}
     */
    @Override
    public int compareTo(final AbstractPersistent<T> other) {
        // Ordering uses only the comparable text, which is transient and never persisted. The id
        // plays no part.
        return MiscBase.compare(comparable, other.comparable);
    }

    /**
     * Devuelve el valor de la propiedad comparable.
     *
     @return the comparable
     */
    public String getComparable() {
        return comparable;
    }

    /**
     * Devuelve el identificador de la entidad indicada.
     *
     @param entity de la que queremos obtener ID
     @return Id de la entidad, o null si la entidad es null.
     */
    public Long getEntityId(AbstractPersistent<?> entity) {
        return (entity == null) ? null : entity.getId();
    }

    /**
     * Recorre por reflexión todos los atributos del objeto para forzar su
     * inicialización.
     *
     @return Representación en texto del objeto.
     */
    public String initialize() {
        return new ReflectionToStringBuilder(this) {
            @Override
            protected boolean accept(Field f) {
                return super.accept(f);
            }

        }.toString();
    }

    /**
     * Inicializa los campos obligatorios de una fila nueva. Cualquier campo con valor por
     * defecto será asignado con él; los campos NotNull sin valor por defecto reciben
     * un valor según su tipo.
     */
    public void initRowForAdd() {
        Class<? extends AbstractPersistent<?>> clase = getPersistentClass();
        Map<String, Object> def = AnnotationsUtil.getInstance().getDefaultsValues(clase);
        Set<String> campos = New.set();
        Object valorDefecto = null;
        Class<?> tipo;
        Date miDate;
        // Only new rows are filled. A row that has an id comes from the database and is left as it
        // is.
        if (getId() != null) {
            // Si tiene ID ya existe luego no necesito inicializarlo, estaría de más puesto que proceden de BD.
            return;
        }
        try {
            // Fields that are NotNull and fields with a declared default are merged into one set,
            // so a field in both lists is handled once.
            campos.addAll(AnnotationsUtil.getInstance().getNotNullables(clase));
            campos.addAll(AnnotationsUtil.getInstance().getDefaultDefinedFields(clase));
            // All Date fields of one row get this same Date instance, taken once before the loop.
            miDate = new Date();
            for (String campo : campos) {
                // A field that already has a value is skipped. A primitive getter returns a boxed
                // non-null value, so primitive fields are always skipped.
                if (clase.getMethod(STR_GET.concat(MiscBase.firstToUpper(campo))).invoke(this)
                    != null) {
                    // Si el valor está inicializado no trabajo
                    continue;
                }
                tipo = clase.getMethod(STR_GET.concat(MiscBase.firstToUpper(campo))).getReturnType();
                valorDefecto = null;
                // A declared default always wins. The type-based zero values apply only when none
                // is defined.
                if (def.get(campo) == null) {
                    if (tipo.equals(Boolean.class)) {
                        valorDefecto = Boolean.FALSE;
                    } else if (tipo.equals(String.class)) {
                        valorDefecto = "";
                    } else if (Number.class.isAssignableFrom(tipo)) {
                        // Only Integer, Long, Double and BigDecimal get a zero. Any other Number
                        // subtype stays null and fails below.
                        if (tipo.equals(Integer.class)) {
                            valorDefecto = new Integer(0);
                        } else if (tipo.equals(Long.class)) {
                            valorDefecto = new Long(0);

                        } else if (tipo.equals(Double.class)) {
                            valorDefecto = new Double(0);

                        } else if (tipo.equals(BigDecimal.class)) {
                            valorDefecto = BigDecimal.ZERO;
                        }
                    } else if (tipo.isEnum()) {
                        try {
                            // An enum must declare a static defaultValue() method, so the target
                            // passed to invoke is not used. Without that method the error names
                            // the enum and the field.
                            valorDefecto = tipo.getMethod("defaultValue").invoke(tipo);
                        } catch (NoSuchMethodException excep) {
                            throw new InfrastructureException(MiscBase.getBundle("pojo.Persistent.enumDefault", tipo.getName(), campo), excep);
                        }
                    } else if (tipo.equals(Date.class)) {
                        valorDefecto = miDate;
                    } else if (tipo.equals(Character.class)) {
                        valorDefecto = ' ';
                    }
                } else {
                    valorDefecto = def.get(campo);
                }
                // A type with no rule and no declared default stops the whole row with an error
                // naming the field and its type.
                if (valorDefecto == null) {
                    throw new InfrastructureException(MiscBase.getBundle("pojo.AbstractPersistent.initRowNotFound", campo, tipo.getName()));
                }
                // The setter is looked up with the getter's exact return type, so getter and
                // setter types must match.
                clase.getMethod(STR_SET.concat(MiscBase.firstToUpper(campo)), tipo).invoke(this, valorDefecto);
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException excep) {
            throw new InfrastructureException("AbstractPersistent.initRowForAdd", excep);
        }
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
     * Asignación de datos copiados de la raíz para no generar tedioso código.
     *
     @param persistent Objeto de la misma clase que tiene valores persistidos.
     */
    @SuppressWarnings("unchecked")
    public final void setData(final T persistent) {
        Class<? extends AbstractPersistent<?>> clase;
        Map<String, Class<?>> campos;
        Object valor;
        Class<?> tipoValor;
        clase = (Class<? extends AbstractPersistent<?>>) getClass();
        // Each field is copied through public get/set accessors named from the field, e.g. "fecha"
        // becomes getFecha/setFecha. A field without both accessors aborts the copy with
        // InfrastructureException.
        campos = AnnotationsUtil.getInstance().getFields(clase);
        try {
            for (Object key : campos.keySet().toArray()) {
                // The id goes through the abstract setId, since each subclass declares its own id.
                if ("id".equals(key)) {
                    setId(persistent.getId());
                } else {
                    valor = clase.getMethod(AbstractPersistent.STR_GET.concat(MiscBase.firstToUpper(key.toString()))).invoke(persistent);
                    tipoValor = clase.getMethod(AbstractPersistent.STR_GET.concat(MiscBase.firstToUpper(key.toString()))).getReturnType();
                    // Values are passed to the setter as returned by the getter, so collections
                    // and nested entities end up referenced from both objects unless the setter
                    // does otherwise.
                    clase.getMethod(AbstractPersistent.STR_SET.concat(MiscBase.firstToUpper(key.toString())), tipoValor).invoke(this, valor);
                }
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            throw new InfrastructureException(e);
        }
    }

    /**
     * Devolución del objeto de dominio en forma de String.
     *
     @return Objeto serializado en forma de String.
     * {@link
     * Object#toString()}
     */
    @Override
    public String toString() {
        return toString(new PersistentStyle(this.getClass()));
    }

    /**
     * Valida el objeto entero en busca de errores.
     *
     @return Set con todos los errores que ha encontrado.
     */
    public Set<ConstraintViolation<AbstractPersistent<T>>> validate() {
        // Validation runs only for the OrderedChecks group passed here.
        return AplBasicContext.getValidator().validate(this, OrderedChecks.class);
    }

    /**
     * Validación de un solo campo.
     *
     @param nameField Nombre del campo a validar.
     @return Los posibles errores que ha encontrado.
     */
    public Set<ConstraintViolation<AbstractPersistent<T>>> validate(final String nameField) {
        return AplBasicContext.getValidator().validateProperty(this, nameField, OrderedChecks.class);
    }

    /**
     * Obtiene la clase que extiende de {@link AbstractPersistent}.
     *
     @return La clase Persistente.
     */
    @SuppressWarnings("unchecked")
    protected Class<? extends AbstractPersistent<?>> getPersistentClass() {
        return (Class<? extends AbstractPersistent<?>>) this.getClass();
    }

    /**
     * @param obj Objeto al que se quiere comparar.
     * @return true: Se puede utilizar el método equals.
     * false: no se puede realizar.
     * {@link
     * Object#equals(Object)}
     */
    protected abstract boolean canEqual(Object obj);

    /**
     * Debe definirse en cada clase.
     *
     @return Columnas para evaluar la normativa de iguales.
     */
    protected abstract String[] equalizer();

    /**
     * Calcula un código hash a partir de los valores indicados.
     *
     @param fields Valores que componen el código hash.
     @return Codigo Hash del objeto actual.
     */
    @Deprecated
    protected int hashCode(final Object... fields) {
        // The hash depends on the order of the values, as well as the values themselves.
        HashCodeBuilder hcb = new HashCodeBuilder();

        for (Object f : fields) {
            hcb.append(f);
        }
        return (hcb.toHashCode());
    }

    /**
     * Código hash que identifica a un objeto.
     *
     @return Código hash que identifica al objeto.
     * {@link #hashCode()}
     */
    @Override
    public int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder();
        AbstractPersistent<?> aux;
        try {
            // Recorro los atributos definidos en equalizer()
            for (String field : equalizer()) {
                // Obtengo la funcion get().
                Method method = getClass().getMethod(AbstractPersistent.STR_GET.concat(MiscBase.firstToUpper(field)));
                // Entity-valued fields add only their id to the hash, so a change inside the
                // referenced entity does not change this hash.
                if (AbstractPersistent.class.isAssignableFrom(method.getReturnType())) {
                    // Si el campo es un objeto del tipo AbstractPersistent la evaluación debe hacerse por id.
                    aux = (AbstractPersistent<?>) method.invoke(this);
                    if (aux != null) {
                        hcb.append(aux.getId());
                    } else {
                        hcb.append(aux);
                    }
                } else {
                    hcb.append(getClass().getMethod(AbstractPersistent.STR_GET.concat(MiscBase.firstToUpper(field))).invoke(this));
                }
            }
        } catch (HibernateException he) {
            // Si los datos no están inicializados lanzo un aviso.
            AplLogger.LOG.warn("Error al inicializar la clase");
        } catch (Exception e) {
            AplLogger.LOG.error("La clase {0} no puede comparar mediante hashCode".replace("{0}", getClass().toString()), e);
            throw new InfrastructureException(e);
        }
        return (hcb.toHashCode());
    }

    /**
     * Evaluacion de la igualdad de objetos por los valores que poseen y por qué tipo de entidad es.
     *
     @param obj Objeto a comparar.
     @return booleano: TRUE: Si son iguales mediante el método equalizer().
     *
     * FALSE: No son iguales, o sus ID (ambos informados) son distintos.
     * {@link Object#equals(Object)}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // The classes must match exactly, so an instance of a subclass never equals one of its
        // parent class. canEqual is asked of the other object to keep the test symmetric.
        if (obj == null || !this.getClass().equals(obj.getClass()) || !((AbstractPersistent<?>) obj).canEqual(this)) {
            return false;
        }

        // Two different ids always mean not equal. When either id is null, the decision falls to
        // the equalizer() fields.
        if (getId() != null && ((AbstractPersistent<?>) obj).getId() != null && !MiscBase.equals(getId(), ((AbstractPersistent<?>) obj).getId())) {
            return false;
        }

        try {
            // Recorro los atributos definidos en equalizer()
            for (String field : equalizer()) {
                // Obtengo la función get().
                Method method = getClass().getMethod(AbstractPersistent.STR_GET.concat(MiscBase.firstToUpper(field)));
                if (!MiscBase.equals(method.invoke(this), method.invoke(obj))) {
                    return false;
                }
            }
        } catch (Exception e) {
            AplLogger.LOG.error("La clase {0} no se puede comparar mediante equals".replace("{0}", getClass().toString()), e);
            throw new InfrastructureException(e);
        }

        return true;
    }

    /**
     * Copia de objetos de la misma clase.
     *
     @param oriCopy Objeto origen de la copia.
     @param destCopy Objeto destino de la copia.
     @param fields Campos que deben copiarse.
     @return El objeto destino.
     */
    protected static Object copyObject(final Object oriCopy, final Object destCopy, final String... fields) {
        Class<?> oriC = oriCopy.getClass();
        Class<?> destC = destCopy.getClass();
        // Recorro la lista de atributos pasada por parametros
        Method fromMethod;
        Method toMethod;
        try {
            for (String field : fields) {
                // Obtengo las funciones get() y set().
                fromMethod = oriC.getMethod(AbstractPersistent.STR_GET.concat(MiscBase.firstToUpper(field)));
                AplLogger.LOG.info("From " + fromMethod.getName());
                // The destination setter must take exactly the source getter's return type,
                // otherwise NoSuchMethodException is raised as InfrastructureException.
                toMethod = destC.getMethod(AbstractPersistent.STR_SET.concat(MiscBase.firstToUpper(field)), fromMethod.getReturnType());
                AplLogger.LOG.info("To " + toMethod.getName());
                toMethod.invoke(destCopy, fromMethod.invoke(oriCopy));
            }
        } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException | SecurityException excep) {
            AplLogger.LOG.error(excep.getLocalizedMessage());
            throw new InfrastructureException(excep);
        }
        return destCopy;
    }

    /**
     * Asignación segura de una variable de tipo Date.<br>
     * La mala práctica de retornar en asignaciones un objeto, crea confusión en
     * este caso ya que normalmente de ellas se saca el valor.
     *
     @param value valor inyectado en un objeto {@link Date}
     @return Objeto clonado de Date.
     */
    protected Date setDate(Date value) {
        Date retorno;
        if (value == null) {
            retorno = null;
        } else {
            // The stored Date is a clone, so later changes to the caller's Date do not reach the
            // entity.
            retorno = (Date) value.clone();
        }
        return retorno;
    }

    /**
     * Sobrecarga de aserciones booleanas.
     *
     @param value Valor booleano si se consigue evaluar en Boolean dicho tipo este mensaje sin asercion.
     @param defValue Valor por defecto asignado si el valor de asercion llega a null.
     @return Valor boleano.
     */
    protected final boolean is(Boolean value, boolean defValue) {
        return (value == null) ? defValue : value;
    }

    /**
     * Devolución del objeto de dominio en forma de String.
     *
     @param estilo Estilo utilizado
     @return Objeto serializado en forma de String.
     * {@link org.apache.commons.lang.builder.ReflectionToStringBuilder#toString(Object, ToStringStyle)}
     */
    private String toString(final ToStringStyle estilo) {
        return (ReflectionToStringBuilder.toString(this, estilo));
    }

    /**
     * Toda información que sale de un objeto debe devolverse conteniendo solo
     * informacion correcta. Hay que proteger al mundo exterior.
     *
     @param <P> Clase de los objetos a obtener.
     @param set Conjunto de información.
     @param unmodifiable Indica si el set solo puede leerse.
     @return Conjunto vacío si el conjunto es null, vista de solo lectura si
     * unmodifiable es true, o una copia del conjunto en caso contrario.
     */
    protected <P extends AbstractPersistent<P>> Set<P> getSecureOutSet(final Set<P> set, final boolean unmodifiable) {
        if (set == null) {
            return (Collections.emptySet());
        } else if (unmodifiable) {
            // The read-only result is a view, so later changes to the backing set show through it.
            // The other branch returns a separate copy.
            return (Collections.unmodifiableSet(set));
        } else {
            return (New.<P>set(set));
        }
    }

    /**
     * Los datos que nos inyectan no pueden llegar con el ruído de ninguna
     * entidad hibernate. Los conjuntos deben convertirse por contrato en PoJo.
     *
     * Hibernate cuando detecta el guardado de un set, interviene en el cambio
     * sustituyendo la implementción de XXXSet a (en este caso) PersistentSet,
     * luego nuestros cambios no servirán para nada y no se persistirán.
     *
     @param <P> Clase de los objetos a obtener.
     @param ourSet Set donde se guardan nuestros datos cuando tuvo lugar la copia.
     @param external Set con el que se ha copiado los datos.
     @param fields Campos de las clases a actualizar.
     @return Conjunto ya copiado de datos.
     */
    protected <P extends AbstractPersistent<P>> Set<P> getSecureInSet(final Set<P> ourSet, final Set<P> external, final String... fields) {
        Set<P> auxSet;
        // With nothing of ours yet, a fresh set built from external is returned and ourSet is left
        // untouched. If both are null the result is null.
        if (ourSet == null || ourSet.isEmpty()) {
            if (external != null) {
                return (New.<P>set(external));
            }
        } else {
            // A non-empty ourSet keeps its own instance and is updated in place from external, so
            // a collection already held by Hibernate stays the one that gets persisted.
            auxSet = New.<P>set(external);
            copyObjects(ourSet, auxSet, fields);
        }
        return (ourSet);
    }

    /**
     * Copia los datos de la colección externa dentro de la nuestra.
     *
     @param <P> Clase de los objetos a obtener.
     @param ourCollection Colección donde se guardan nuestros datos si es que existen.
     @param external Colección con la que se ha copiado los datos.
     @param fields Campos de las clases a actualizar.
     */
    public static <P extends AbstractPersistent<P>> void copyObjects(final Collection<P> ourCollection, final Collection<P> external, final String... fields) {
        boolean found;
        Set<P> deleted = New.set();

        // Elements are matched by equals(), so the entity's equalizer() fields, or differing ids,
        // decide identity. A matched element is updated in place, field by field, and keeps its
        // own instance. An unmatched external element is added as the same object, not a copy.
        for (P from : external) {
            found = false;
            for (P elm : ourCollection) {
                if (elm.equals(from)) {
                    found = true;
                    copyObject(from, elm, fields);
                    break;
                }
            }
            if (!found) {
                // Si no está, lo añado
                ourCollection.add(from);
            }
        }
        // Recorro mi set, si tengo nuevos de más que antes no se encontraron
        // entonces esos son los productos borrados.
        for (P elm : ourCollection) {
            found = false;
            innerLoop:
            for (P from : external) {
                if (elm.equals(from)) {
                    found = true;
                    break innerLoop;
                }
            }
            if (!found) {
                deleted.add(elm);
            }
        }
        // Removal waits until both loops are done because removing while iterating ourCollection
        // would throw ConcurrentModificationException.
        ourCollection.removeAll(deleted);
    }

    /**
     * @param <P2> Clase de los objetos a obtener.
     @param lista La lista que queremos guardar
     @param newElement El valor que queremos guardar
     @return El mismo valor para poder hacer otras operaciones
     */
    protected <P2 extends AbstractPersistent<P2>> Set<P2> setOne(Set<P2> lista, final P2 newElement) {
        // Only OneToOneRelation elements may go through this single-element setter.
        if (newElement != null && !(newElement instanceof OneToOneRelation)) {
            throw new InfrastructureException(MiscBase.getBundle("pojo.Persistent.badMethod"));
        }
        // Inicializo el conjunto.
        if (lista == null) {
            lista = New.set();
        } else {
            // Limpio su contenido.
            lista.clear();
        }
        if (newElement != null) {
            lista.add(newElement);
        }
        return (lista);
    }

    /**
     * Devuelve el primero de los elementos que se pueden ver en la colección.
     *
     @param <P2> Clase visible.
     @param lista Colección de visibles.
     @return null si no hay nada.
     */
    protected <P2 extends AbstractPersistent<P2>> P2 getOne(final Collection<P2> lista) {
        if (lista == null || lista.size() == 0) {
            return (null);
        }
        // This is the first element in iteration order, which for an unordered set is only fixed
        // when there is a single element.
        return (lista.iterator().next());
    }
}
