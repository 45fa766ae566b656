/*
 * Unchecked wrapper around a naming failure that logs the cause's localized message at info level
 * when built and keeps an optional custom message. It also turns authentication, permission and
 * name-not-found causes into fixed Spanish texts for users.
 */
package com.midanix.base.ldap;

import com.midanix.base.aspect.AplLogger;

import javax.naming.AuthenticationException;
import javax.naming.NameNotFoundException;
import javax.naming.NoPermissionException;

public class LdapException extends RuntimeException {

  private static final long serialVersionUID = -624558324992092213L;

  private final String msg;

  /**
   * The cause must be non-null, since the constructor logs from it and both message getters read
   * it.
   */
  public LdapException(final Throwable exception) {
    this(null, exception);
  }

  public LdapException(final String msg, final Throwable exception) {
    super(exception);
    this.msg = msg;
    AplLogger.LOG.info(exception.getLocalizedMessage());
  }

  @Override
  public String getMessage() {
    // A custom message wins; without one, the cause's own message is returned.
    if (msg != null) {
      return msg;
    }
    return getCause().getMessage();
  }

  @Override
  public String getLocalizedMessage() {
    // Checks run in order; a cause matching none of the three types yields its own localized
    // message.
    if (getCause() instanceof AuthenticationException) {
      return "No se ha podido validar el usuario";
    }
    if (getCause() instanceof NoPermissionException) {
      return "No tiene permisos de escritura";
    }
    if (getCause() instanceof NameNotFoundException) {
      return "No se ha encontrado la ruta del objeto";
    }
    return getCause().getLocalizedMessage();
  }
}
