/*
 * Runtime exception whose message is built from two resource-bundle texts, read once when the
 * class initializes, plus optional option/value pairs given at construction. Both getMessage and
 * getLocalizedMessage delegate to getCompoundMessage. Any text passed to super is only appended
 * after the options text.
 */
package com.midanix.base.exception;

import com.midanix.base.tool.MiscBase;

import java.util.Arrays;

/**
 * Excepcion con un mensaje mas elegante para avisar de un tipo no
 * implementado.
 */
public class NotImplementedException extends RuntimeException {

  private static final long serialVersionUID = 2355877118846367790L;

  private static final String NOT_IMPLEMENTED = MiscBase.getBundle("Generic.notImplemented");

  private static final String NOT_IMPLEMENTED_OPTS = MiscBase.getBundle("Generic.notImplementedOpts");

  private String[] opts;

  private Object[] values;

  public NotImplementedException() {
    super();
  }

  public NotImplementedException(final String opt) {
    super(opt);
  }

  public NotImplementedException(final String opt, final Object value) {
    super();
    opts = new String[]{opt};
    values = new Object[]{value};
  }

  public NotImplementedException(final String[] opts, final Object... values) {
    super();

    // Pairs are matched by index, so arrays of different lengths are refused with an
    // InfrastructureException before either field is set.
    if (opts.length != values.length) {
      throw new InfrastructureException(MiscBase.getBundle("Generic.notMatch"));
    }

    this.opts = Arrays.copyOf(opts, opts.length);
    this.values = Arrays.copyOf(values, values.length);

  }

  public String[] getOptions() {
    if (opts == null) {
      return opts;
    }

    return Arrays.copyOf(opts, opts.length);
  }

  public Object[] getValues() {
    if (values == null) {
      return values;
    }

    return Arrays.copyOf(values, values.length);
  }

  public String getCompoundMessage() {
    if (opts == null) {
      // Without pairs, a null super message yields the plain text, and otherwise the super message
      // follows the options text.
      return super.getMessage() == null ? NOT_IMPLEMENTED : NOT_IMPLEMENTED_OPTS + " " + super.getMessage();
    }

    StringBuilder sb = new StringBuilder(NOT_IMPLEMENTED_OPTS);

    // For opts {"a","b"} with values {1,2}, the result is the options text followed by " a=1,
    // b=2".
    for (int i = 0; i < opts.length; i++) {
      if (i > 0) {
        sb = sb.append(", ");
      } else {
        sb = sb.append(" ");
      }
      sb.append(opts[i]).append("=").append(values[i]);
    }

    return sb.toString();
  }

  @Override
  public String getLocalizedMessage() {
    return getCompoundMessage();
  }

  @Override
  public String getMessage() {
    return getCompoundMessage();
  }
}
