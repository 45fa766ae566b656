/*
 * A Hibernate dialect for Derby 10.8 that differs from the 10.7 dialect only by supporting unique
 * constraints on not-null columns.
 */
package com.midanix.base.dialect;

import org.hibernate.dialect.DerbyTenSevenDialect;

public class DerbyTenEightDialect extends DerbyTenSevenDialect {

  @Override
  public boolean supportsNotNullUnique() {
    return true; // Derby >= 10.8
  }

}
