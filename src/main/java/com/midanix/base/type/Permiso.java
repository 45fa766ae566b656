/*
 * Encodes access permissions as ordered constants, each with a stored one-letter code, a text key
 * resolved through MiscBase, and a flag for whether groups may hold it. CONTROL_TOTAL copies all
 * three from BAJA, and declaration order sets the ranking that contain uses.
 */
package com.midanix.base.type;

import com.midanix.base.tool.MiscBase;
import com.midanix.base.tool.New;

import java.util.List;

import lombok.AllArgsConstructor;

/**
 * Tipo de permiso codificado
 *
 */
@AllArgsConstructor
public enum Permiso {
  NO_ACCESO("N", "per.noAccess", false), CONSULTA("C", "per.query", true), MODIFICACION("M", "per.modify", true), ALTA("A", "per.create",
      true), BAJA("B", "per.delete", true), CONTROL_TOTAL(BAJA);

  public static final String DB_DEFAULT = "'N'";
  private final String codigo;
  private final String bundle;
  private final boolean grupo;

  /**
   * Copies BAJA's fields, so fromValue("B") finds BAJA first and never returns CONTROL_TOTAL.
   */
  Permiso(final Permiso equivalente) {
    this.bundle = equivalente.bundle;
    this.grupo = equivalente.grupo;
    this.codigo = equivalente.codigo;
  }

  public String toValue() {
    return this.codigo;
  }

  public static Permiso fromValue(final String permiso) {
    for (final Permiso p : values()) {
      if (p.toValue().equals(permiso)) {
        return p;
      }
    }
    // An unknown code, or null, ends here.
    return null;
  }

  public boolean contain(final Permiso p) {
    switch (this) {
    case CONSULTA:
    case MODIFICACION:
    case ALTA:
    case BAJA:
    case CONTROL_TOTAL:
      // MODIFICACION contains CONSULTA because ordinal 1 <= 2, and the code check lets BAJA
      // contain CONTROL_TOTAL. NO_ACCESO contains nothing, not even itself.
      return p.compareTo(this) <= 0 || p.codigo.equals(this.codigo);
    default:
      return false;
    }
  }

  public String getText() {
    return MiscBase.getBundle(this.bundle);
  }

  public static Permiso[] getPermisosUsuario() {
    return values();
  }

  /**
   * Excludes only NO_ACCESO, whose flag is false.
   */
  public static Permiso[] getPermisosGrupo() {
    final List<Permiso> values = New.list();
    for (final Permiso p : values()) {
      if (p.grupo) {
        values.add(p);
      }
    }
    return values.toArray(new Permiso[values.size()]);
  }

  public static Permiso defaultValue() {
    return NO_ACCESO;
  }

}
