package org.hibernate.dialect;

import java.sql.Types;

/**
 * Sustituye el registro de tipos VARCHAR por un entero con precisión
 *
 */
public class MySQL57AplDialect extends MySQL57Dialect {

  @Override
  protected void registerVarcharTypes() {

    // Tipo especial para ceros a la izquierda
    registerColumnType(Types.INTEGER, "int($p)");
  }
 
}
