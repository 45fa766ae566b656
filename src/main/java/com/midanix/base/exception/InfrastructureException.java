package com.midanix.base.exception;

/**
 * Excepcion para avisos de error en la infraestructura de datos del proyecto.
 *
 */
public class InfrastructureException extends RuntimeException {

  private static final long serialVersionUID = 6641341254107239872L;

  public InfrastructureException(final String message) {
    super(message);
  }

  public InfrastructureException(final Throwable cause) {
    // Message comes from the cause's localized text; a null cause throws NullPointerException
    // here.
    super(cause.getLocalizedMessage(), cause);
  }

  public InfrastructureException(final String message, final Throwable cause) {
    super(message, cause);
  }

}
