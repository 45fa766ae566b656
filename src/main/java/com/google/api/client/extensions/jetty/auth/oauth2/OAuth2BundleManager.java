package com.google.api.client.extensions.jetty.auth.oauth2;

import java.util.ResourceBundle;

/**
 * Clase de utilidad
 *
 */
public class OAuth2BundleManager {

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
      return bundle.getString(texto);
    } else {
      System.err.println("Can\u00B4t find resource for key " + texto);
      return texto;
    }
  }

}
