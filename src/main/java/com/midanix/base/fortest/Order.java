package com.midanix.base.fortest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Determina la ordinalidad de una prueba con anotaciones.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Order {

    /**
     * Da la ordenalidad dentro del grupo
     */
    int ordinal() default 1;

    /**
     * Define en distintos grupos las acciones para
     * agrupar.
     */
    int group() default 1;

}
