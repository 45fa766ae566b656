package org.hibernate.dialect;

import java.sql.Types;

/**
 * Sustituye el registro de tipos VARCHAR por un entero con precisión
 *
 */
public class MariaDb102AplDialect extends MariaDB102Dialect {

  @Override
  protected void registerVarcharTypes() {

    // Tipo especial para ceros a la izquierda
    registerColumnType(Types.INTEGER, "int($p)");
  }

}
