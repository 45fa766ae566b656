package org.hibernate.dialect;

import java.sql.Types;

import org.hibernate.MappingException;

/**
 * Sustituye el registro de tipos VARCHAR por un entero con precisión
 *
 */
public class MariaDb106AplDialect extends MariaDB106Dialect {

  @Override
  protected void registerVarcharTypes() {

    // Tipo especial para ceros a la izquierda
    registerColumnType(Types.INTEGER, "int($p)");
  }

  @Override
  protected String getCreateSequenceString(final String sequenceName, final int initialValue, final int incrementSize) throws MappingException {
    final int cacheValue = 10;
    final String sequenceString = super.getCreateSequenceString(sequenceName, initialValue, incrementSize);
    return sequenceString + " cache " + cacheValue;
  }

}
