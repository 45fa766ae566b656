package com.midanix.base.exception;

/**
 * Excepcion para errores dentro del proceso del proyecto.
 *
 */
public class ProcessException extends RuntimeException {

  private static final long serialVersionUID = 1988260530203342317L;

  public ProcessException(final String message) {
    super(message);
  }

  public ProcessException(final String message, final Throwable cause) {
    super(message, cause);
  }

  /**
   * No imprime el stacktrace.
   */
  @Override
  public void printStackTrace() {}

}
