package com.midanix.base.exception;

/**
 * Excepcion que representa una restriccion al proceso del proyecto.
 *
 */
public class RestrictionException extends ProcessException {

  private static final long serialVersionUID = 2768856738519729794L;

  public RestrictionException(final String message) {
    super(message);
  }

  public RestrictionException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
