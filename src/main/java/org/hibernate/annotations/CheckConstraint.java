/*
 * Runtime-retained marker for fields and methods, carrying one string that reflection can read to
 * define a check constraint.
 */
package org.hibernate.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Permite crear una check constraint
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD })
public @interface CheckConstraint {

  // Has no default, so every use must supply it.
  String value();
}
