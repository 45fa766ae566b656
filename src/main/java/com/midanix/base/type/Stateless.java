package com.midanix.base.type;

public enum Stateless {
  /**
   * Clase de utilidad
   */
}
