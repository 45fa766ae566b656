package com.google.api.client.extensions.jetty.auth.oauth2;

import java.util.ResourceBundle;

/**
 * Clase de utilidad
 *
 */
public class OAuth2BundleManager {

  /**
   * Loaded once when the class initialises; if the bundle is missing, class loading fails rather
   * than each lookup.
   */
  private static ResourceBundle bundle = ResourceBundle.getBundle("bundle/Oauth-client");

  /**
   * Obtiene el texto correspondiente a la clave en el bundle de resouces base
   * @param texto
   * @return el literal correspondiente
   */
  public static String getBundle(final String texto, final String... param) {
    return getBundle(bundle, texto, param);
  }

  /**
   * Obtiene el texto correspondiente a la clave en el bundle de resouces indicado
   * @param bundle
   * @param texto
   * @return el literal correspondiente
   */
  protected static final String getBundle(final ResourceBundle bundle, final String texto, final String... param) {
    if (bundle != null && bundle.containsKey(texto)) {
      String literal = bundle.getString(texto);
      for (int i = 0; i < param.length; i++) {
        // Plain text substitution, not MessageFormat: "{0}" becomes param[0], "{1}" param[1];
        // extra params are ignored.
        literal = literal.replace("{" + i + "}", param[i]);
      }
      return literal;
    } else {
      System.err.println("Can\u00B4t find resource for key " + texto);
      return texto;
    }
  }

}
