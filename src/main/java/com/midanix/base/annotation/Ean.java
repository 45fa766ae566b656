package com.midanix.base.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Código de artículo EAN/UPC con su dígito de control (por defecto EAN-13).
 */
@Documented
@Constraint(validatedBy = EanValidator.class)
@Target({ ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Ean {

	/** Patrón del código, con el código en su grupo (lo que valida el dígito de control). */
	String value() default "(\\d{13})";

	/** Longitud del código. */
	int size() default 13;

	String message() default "C\u00f3digo EAN no v\u00e1lido";

	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};
}
