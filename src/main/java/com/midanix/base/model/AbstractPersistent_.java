package com.midanix.base.model;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Meta model para la entidad {@link AbstractPersistent}.
 */
@StaticMetamodel(AbstractPersistent.class)
public abstract class AbstractPersistent_ {
    public static volatile SingularAttribute<AbstractPersistent, String> parent;

    public static volatile SingularAttribute<AbstractPersistent, Class> persistentClass;

    /**
     * Campo id del Persistente.
     */
    public static volatile SingularAttribute<AbstractPersistent, Long> id;

    public static volatile SingularAttribute<AbstractPersistent, String> comparable;

    public static volatile SingularAttribute<AbstractPersistent, Long> version;

    /**
     * Nombre del atributo parent.
     */
    public static final String PARENT = "parent";

    /**
     * Nombre del atributo persistentClass.
     */
    public static final String PERSISTENT_CLASS = "persistentClass";

    /**
     * Nombre del atributo id.
     */
    public static final String ID = "id";

    /**
     * Nombre del atributo comparable.
     */
    public static final String COMPARABLE = "comparable";

    /**
     * Nombre del atributo version.
     */
    public static final String VERSION = "version";
}
