/*
 * JDBC URL templates for Firebird and MySQL with brace-delimited placeholders, plus those
 * placeholder tokens, so each token can be replaced to build a connection string.
 */
package com.midanix.base.misc.cfg;

public final class Constants {

  public static final String CON_PAT_FIREBIRD = "jdbc:firebirdsql:{host}/{port}:{path}";
  /**
   * Credentials travel as query parameters and serverTimezone is fixed.
   */
  public static final String CON_PAT_MYSQL =
      "jdbc:mysql://{host}:{port}/{schema}?serverTimezone=Europe/London&user={user}&password={password}";
  public static final String HOST = "{host}";
  public static final String PORT = "{port}";
  public static final String PATH = "{path}";
  public static final String SCHEMA = "{schema}";
  public static final String USER = "{user}";
  public static final String PASSWORD = "{password}";

  private Constants() {
  }
}
