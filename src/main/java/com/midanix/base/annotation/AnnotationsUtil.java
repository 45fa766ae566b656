package com.midanix.base.annotation;

import com.midanix.base.aspect.AplLogger;
import com.midanix.base.exception.InfrastructureException;
import com.midanix.base.ldap.AbstractLdapEntry;
import com.midanix.base.model.AbstractPersistent;
import com.midanix.base.tool.MiscBase;
import com.midanix.base.tool.New;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.Digits;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.ColumnDefault;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.ldap.odm.annotations.Attribute;

/**
 * Gestiona las anotaciones de las clases de acceso a datos.
 */
public final class AnnotationsUtil {

    private static final AnnotationsUtil INSTANCE = new AnnotationsUtil();

    /**
     * No se puede instanciar la clase.
     */
    private AnnotationsUtil() {
        super();
    }

    /**
     * Obtiene la instancia de la clase.
     *
     * @return instancia de la clase
     */
    public static AnnotationsUtil getInstance() {

        return INSTANCE;
    }

    /**
     * Obtener una anotación.
     * 
     * @param anotacion la anotación a obtener
     * @param clase
     *            la clase a buscar
     * @param campo
     *            el campo a buscar para obtener la anotacion
     * @return la anotación
     */
    public <T extends Annotation> T getAnnotation(final Class<T> anotacion, final Class<?> clase, final String campo) {

        try {
            // getDeclaredField sees only fields declared on this exact class, not inherited ones.
            // A name that is not declared there returns null instead of throwing.
            final Field field = clase.getDeclaredField(campo);
            return field.getAnnotation(anotacion);
        } catch (final NoSuchFieldException e) {
            return null;
        }
    }

    /**
     * Comprueba los valores por defecto de una clase.
     *
     * @param persistent
     *            clase a obtener valores por defecto
     * @return devuelve un mapa con el nombre del atributo y el valor por defecto
     */
    public Map<String, Object> getDefaultsValues(final Class<? extends AbstractPersistent<?>> persistent) {

        // Cargamos los campos por anotaciones con valor por defecto.
        final Map<String, Object> campos = New.map();

        try {

            // Only fields declared on the entity class itself are examined. Defaults on fields
            // inherited from a superclass are never collected.
            for (final Field f : persistent.getDeclaredFields()) {
                String aux = null;
                Object valor = null;
                // Comprobar que el campo de la entidad es de la bd.
                if (getAnnotation(Column.class, persistent, f.getName()) != null) {
                    // Comprobar si el campo tiene valor por defecto.
                    if (getAnnotation(ColumnDefault.class, persistent, f.getName()) != null) {
                        final ColumnDefault anot = getAnnotation(ColumnDefault.class, persistent, f.getName());
                        aux = anot.value();

                    }

                    if (aux != null) {
                        // En función del tipo del campo obtener el objeto.
                        if (f.getType().equals(String.class)) {
                            // @ColumnDefault holds an SQL literal, so quotes are stripped. For
                            // example, "'ABC'" becomes "ABC" and "'12'" becomes 12 for the numeric
                            // types. A non-numeric literal throws NumberFormatException, which is
                            // not caught here.
                            valor = aux.replace("'", "");
                        } else if (f.getType().equals(Integer.class)) {
                            valor = Integer.valueOf(aux.replace("'", ""));
                        } else if (f.getType().equals(BigDecimal.class)) {
                            valor = new BigDecimal(aux.replace("'", ""));
                        } else if (f.getType().equals(Long.class)) {
                            valor = Long.valueOf(aux.replace("'", ""));
                        } else if (f.getType().equals(Boolean.class)) {
                            // True only when the literal is exactly 'T' including the quotes. Any
                            // other text, such as 'F' or an unquoted T, gives false.
                            valor = "'T'".equals(aux);
                        } else if (f.getType().isEnum()) {
                            // Obtener el valor de enumerado para generarlo.
                            // Comprobar el tipo del enumerado.
                            if (f.getType().getMethod("toValue").getReturnType().equals(String.class)) {
                                // Only the character after the opening quote is passed. "'A'"
                                // passes "A", "'AB'" also passes just "A", and a two-character
                                // literal "''" passes an empty string.
                                valor = f.getType().getMethod("fromValue", String.class).invoke(f.getType(), (aux.length() == 2 ? "" : String.valueOf(aux.charAt(1))));
                                if (valor == null) {
                                    throw new InfrastructureException("'" + aux.charAt(1) + "' " + MiscBase.getBundle("Generic.noValidValueForProperty") + f.getName());
                                }
                            } else if (f.getType().getMethod("toValue").getReturnType().equals(Integer.class)) {
                                // The whole literal is parsed without stripping quotes, so "3"
                                // works but "'3'" throws NumberFormatException.
                                valor = f.getType().getMethod("fromValue", Integer.class).invoke(f.getType(), Integer.valueOf(aux));
                                if (valor == null) {
                                    throw new InfrastructureException("'" + aux + "' " + MiscBase.getBundle("Generic.noValidValueForProperty") + f.getName());
                                }
                            }
                        }
                        // Guardar el valor por defecto.
                        if (valor == null) {
                            throw new InfrastructureException(MiscBase.getBundle("Generic.noDefaultValue"));
                        }
                        campos.put(f.getName(), valor);
                    }
                }
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            AplLogger.LOG.info(e.getLocalizedMessage());
        }
        return campos;
    }

    /**
     * Devuelve los campos de una clase persistente.
     *
     * @param persistent
     *            clase sobre la que acceder a los campos
     * @return devuelve un Map con los campos que tiene la clase
     */
    public Map<String, Class<?>> getFields(final Class<? extends AbstractPersistent<?>> persistent) {

        final Map<String, Class<?>> campos = New.map();

        for (final Field f : persistent.getDeclaredFields()) {
            // Si es un campo básico o de relación
            if (getAnnotation(Column.class, persistent, f.getName()) != null || getAnnotation(JoinColumn.class, persistent, f.getName()) != null) {
                campos.put(f.getName(), f.getType());
                // Si es un campo OneToMany
            } else if (getAnnotation(OneToMany.class, persistent, f.getName()) != null
                    && (getAnnotation(OneToMany.class, persistent, f.getName()).cascade().length > 0
                            || (getAnnotation(Cascade.class, persistent, f.getName()) != null && getAnnotation(Cascade.class, persistent, f.getName()).value().length > 0))) {
                campos.put(f.getName(), f.getType());
            }
        }
        return campos;
    }

    /**
     * Devuelve los atributos de una clase entity LDAP.
     *
     * @param entry
     *            clase sobre la que acceder a los campos
     * @return devuelve un Map con los campos que tiene la clase
     */
    public Map<String, Field> getAttributes(final Class<? extends AbstractLdapEntry> entry) {

        final Map<String, Field> campos = New.map();

        for (final Field f : entry.getDeclaredFields()) {

            final Attribute att = getAnnotation(Attribute.class, entry, f.getName());
            if (att != null) {
                // Keyed by the LDAP attribute name, not the Java field name. A later field mapped
                // to the same attribute replaces the earlier entry.
                campos.put(att.name(), f);
            }
        }
        return campos;
    }

    /**
     * Devuelve los campos requeridos de una clase persistente.
     * 
     * @param persistent
     *            clase sobre la que acceder a los campos
     * @return devuelve una lista con los campos no nulables que tiene la clase
     */
    public List<String> getNotNullables(final Class<? extends AbstractPersistent<?>> persistent) {

        final List<String> noNulables = New.list();
        // Fields that belong to a unique key are reported by getUniqueConstraints and are excluded
        // here, as are @Id fields.
        final List<String> camposClave = getUniqueConstraints(persistent);
        for (final Field f : persistent.getDeclaredFields()) {
            final Column columna = getAnnotation(Column.class, persistent, f.getName());
            final NotNull noNulo = getAnnotation(NotNull.class, persistent, f.getName());
            // A field is required if its @Column has nullable=false or it carries @NotNull.
            // @NotNull on a field without @Column is ignored.
            if (columna != null && (!columna.nullable() || noNulo != null) && !camposClave.contains(f.getName()) && getAnnotation(Id.class, persistent, f.getName()) == null) {
                noNulables.add(f.getName());
            }
        }
        return noNulables;
    }

    /**
     * Devuelve los campos con valor por defecto de una clase persistente.
     * 
     * @param persistent
     *            clase sobre la que acceder a los campos
     * @return devuelve una lista con los campos definidos con valor
     *         por defecto que tiene la clase
     */
    public List<String> getDefaultDefinedFields(final Class<? extends AbstractPersistent<?>> persistent) {

        final List<String> campo = New.list();
        for (final Field f : persistent.getDeclaredFields()) {
            if (getAnnotation(ColumnDefault.class, persistent, f.getName()) != null) {
                campo.add(f.getName());
            }
        }
        return campo;
    }

    /**
     * Obtiene los campos indexados para la búsqueda.
     * 
     * @param persistent
     *            la clase a buscar.
     * @return Lista de campos indexados
     */
    @Deprecated
    public List<String> getIndexedFields(final Class<? extends AbstractPersistent<?>> persistent) {

        return getIndexedFields(persistent, "", null);
    }

    /**
     * Obtiene los campos indexados para la búsqueda.
     * 
     * @param entity
     *            la clase a buscar.
     * @param prefix
     *            el prefijo para las propiedades.
     * @param depth
     *            profundidad de búsqueda.
     * @return Lista de campos indexados
     */
    @Deprecated
    @SuppressWarnings("serial")
    private List<String> getIndexedFields(final Class<?> entity, final String prefix, final Integer depth) {

        final List<String> campos = New.list();
        if (depth != null && depth == 0) {
            return New.list();
        }
        return campos;
    }

    /**
     * Obtiene las relaciones N-1 de una clase.
     * 
     * @param persistent
     *            la clase a buscar.
     * @param depth
     *            profundidad de búsqueda.
     * @return Lista de campos simples del objeto
     */
    public List<String> getEagerFields(final Class<? extends AbstractPersistent<?>> persistent, final int depth) {

        return getEagerFields(persistent, "", depth);
    }

    /**
     * Obtiene las relaciones N-1 de una clase.
     * 
     * @param persistent
     *            la clase a buscar.
     * @return Lista de campos simples del objeto
     */
    public List<String> getEagerFields(final Class<? extends AbstractPersistent<?>> persistent) {

        return getEagerFields(persistent, "", 1);
    }

    /**
     * Obtiene las relaciones N-1 de una clase.
     * 
     * @param entity
     *            la clase a buscar.
     * @param prefix
     *            el prefijo para las propiedades.
     * @param depth
     *            profundidad de búsqueda.
     * @return Lista de campos simples del objeto
     */
    @SuppressWarnings("serial")
    private List<String> getEagerFields(final Class<?> entity, final String prefix, final int depth) {

        final List<String> campos = New.list();
        // At depth 0 the columns of this level are still listed. Only the recursion into
        // @ManyToOne stops, because children are called with -1. For example, with depth 1,
        // "total" and "customer.name" are returned, but "customer.address.city" is not. The depth
        // is also the only bound on cyclic relations.
        if (!(depth < 0)) {
            for (final Field f : entity.getDeclaredFields()) {
                final Column campo = getAnnotation(Column.class, entity, f.getName());
                final ManyToOne relacion = getAnnotation(ManyToOne.class, entity, f.getName());
                // @Column takes precedence: a field carrying both @Column and @ManyToOne is listed
                // as a plain column and not expanded.
                if (campo != null) {
                    campos.add(prefix + f.getName());
                } else {
                    if (relacion != null) {
                        // The prefix builds a dotted property path such as "customer.address.".
                        campos.addAll(getEagerFields(f.getType(), prefix + f.getName() + ".", depth - 1));
                    }
                }
            }
        }
        return campos;
    }

    /**
     * Obtiene la descripción de una propiedad
     * 
     * @param persistent
     *            la clase a buscar la propiedad.
     * @param campo
     *            el nombre de la propiedad.
     * @return Descripcion de la propiedad
     */
    public String getPropertyDescription(final Class<? extends AbstractPersistent<?>> persistent, final String campo) {

        String retorno = null;
        final Description description = getAnnotation(Description.class, persistent, campo);
        if (description != null) {
            retorno = description.value();
        }
        return retorno;
    }

    /**
     * Obtiene el tamaño de una propiedad.
     * 
     * @param clazz
     *            la clase a buscar la propiedad
     * @param field
     *            la propiedad a buscar
     * @return tamaño de la propiedad.
     */
    @Deprecated
    public int getPropertyLength(final Class<?> clazz, final String field) {
        return getAnnotation(Column.class, clazz, field).length();
    }

    /**
     * Obtiene la precisión de la parte entera de una propiedad.
     * 
     * @param clazz
     *            la clase a buscar la propiedad
     * @param field
     *            la propiedad para obtener precisión.
     * @return el valor de precision de la propiedad.
     */
    @Deprecated
    public int getPropertyPrecision(final Class<?> clazz, final String field) {
        // TODO: Cambiar todas las llamadas para que llamen directamente a las
        // anotaciones.
        return (getAnnotation(Column.class, clazz, field).precision() - getAnnotation(Column.class, clazz, field).scale());
    }

    /**
     * Obtiene la escala de un campo numérico.
     * 
     * @param entity
     *            la clase a buscar la propiedad
     * @param field
     *            la propiedad a buscar para obtener la escala.
     * @return el valor de escala de la propiedad.
     */
    @Deprecated
    public int getPropertyScale(final Class<?> entity, final String field) {
        // TODO: Cambiar todas las llamadas para que llamen directamente a las
        // anotaciones.
        return getAnnotation(Column.class, entity, field).scale();
    }

    /**
     * Obtiene los atributos pertenecientes a clave en una entidad.
     * 
     * @param persistent
     *            la clase a buscar la clave.
     * @return lista con los atributos o vacia si no tiene
     */
    public List<String> getUniqueConstraints(final Class<? extends AbstractPersistent<?>> persistent) {

        final List<String> uniqueConstraint = New.list();
        final List<String> camposClave = New.list();
        // Buscar las claves.
        final Table table = persistent.getAnnotation(Table.class);
        // Constraint entries are column names, not field names. They are collected without
        // duplicates and compared below with @JoinColumn.name() or @Column.name().
        if (table != null) {
            for (final UniqueConstraint constraint : table.uniqueConstraints()) {
                for (final String campo : constraint.columnNames()) {
                    if (!uniqueConstraint.contains(campo)) {
                        uniqueConstraint.add(campo);
                    }
                }
            }
        }
        for (final Field f : persistent.getDeclaredFields()) {
            final JoinColumn join = getAnnotation(JoinColumn.class, persistent, f.getName());
            // A relation belongs to the key whenever its join column is part of a unique
            // constraint, whatever its nullability.
            if (join != null && uniqueConstraint.contains(join.name())) {
                // Comprobar si es campo clave de relación.
                camposClave.add(f.getName());
            } else {
                // Comprobar si es campo clave de tipo simple.
                final Column columna = getAnnotation(Column.class, persistent, f.getName());
                // A simple field counts as key only if it is non-nullable and is either listed in
                // a table constraint or marked unique itself.
                if (columna != null && !columna.nullable() && (uniqueConstraint.contains(columna.name()) || columna.unique())) {
                    camposClave.add(f.getName());
                }
            }
        }
        return camposClave;
    }

    /**
     * Obtiene el valor decimal máximo para un campo.
     * 
     * @param clazz
     *            la clase a buscar el campo.
     * @param field
     *            el campo a determinar el valor.
     * @return valor decimal máximo.
     */
    public BigDecimal maxDecimal(final Class<?> clazz, final String field) {

        // @Digits, when present, overrides the precision and scale of @Column. Without @Digits the
        // field must carry @Column.
        if (getAnnotation(Digits.class, clazz, field) == null) {
            // Largest value with the given digits. Precision 10 and scale 2 give 10^8 - 10^-2 =
            // 99999999.99.
            final BigDecimal precision = BigDecimal.valueOf(Math.pow(10, getPropertyPrecision(clazz, field)));
            final BigDecimal scale = BigDecimal.valueOf(Math.pow(10, -1 * getPropertyScale(clazz, field)));
            return precision.subtract(scale);
        } else {
            // With @Digits(integer = 5, fraction = 2) this gives 10^5 - 10^-2 = 99999.99.
            final BigDecimal integer = BigDecimal.valueOf(Math.pow(10, getAnnotation(Digits.class, clazz, field).integer()));
            final BigDecimal fraction = BigDecimal.valueOf(Math.pow(10, -1 * getAnnotation(Digits.class, clazz, field).fraction()));
            return integer.subtract(fraction);
        }
    }

    /**
     * Obtiene el valor String máximo para un campo.
     * 
     * @param clazz
     *            la clase a buscar el campo.
     * @param field
     *            el campo a determinar el valor.
     * @return String valor máximo.
     */
    public String maxString(final Class<?> clazz, final String field) {
        return "~";
    }

    /**
     * Escanea las entidades para buscarlas.
     *
     * @param basePackage
     *            el paquete
     * @return lista de entidades
     */
    @SuppressWarnings("unchecked")
    public static List<String> scanEntity(final String basePackage) {

        // Only classes whose fully qualified name contains ".model." are kept. The result holds
        // class names, not loaded classes.
        final ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(true);
        final List<String> entities = New.list();
        scanner.addIncludeFilter(new AnnotationTypeFilter(Entity.class));

        for (final BeanDefinition bd : scanner.findCandidateComponents(basePackage)) {
            if (bd != null) {
                final String s = bd.getBeanClassName();
                if (s != null && s.contains(".model.")) {
                    entities.add(bd.getBeanClassName());
                }
            }
        }

        return entities;
    }

    /**
     * Escanea el paquete com.midanix para buscar las entidades.
     *
     * @return lista de entidades
     */
    public static List<String> scanEntity() {

        return scanEntity("com.midanix");
    }

}
