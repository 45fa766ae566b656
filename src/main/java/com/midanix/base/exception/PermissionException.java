package com.midanix.base.exception;

/**
 * Excepcion cuando se intente hacer una acccion que no tiene
 * permiso.
 *
 */
public class PermissionException extends RuntimeException {

  private static final long serialVersionUID = 7241172555255426850L;

  public PermissionException() {
    super();
  }

  public PermissionException(final String message) {
    super(message);
  }

  public PermissionException(final Throwable cause) {
    super(cause);
  }

  public PermissionException(final String message, final Throwable cause) {
    super(message, cause);
  }

}
