/*
 * Checked exception whose message is what MiscBase.getBundle returns for the given error string.
 */
package com.midanix.base.oauth2;

import com.midanix.base.tool.MiscBase;

public class OAuth2Exception extends Exception {
  private static final long serialVersionUID = 7409804057337495687L;

  public OAuth2Exception(final String errString) {
    super(MiscBase.getBundle(errString));
  }
}
