package com.midanix.base.dao;

import java.util.List;

/**
 * Contrato para acceso a consultas con datos tabulares paginados.
 */
public interface TabularData {

  /**
   * Element type is left open, so callers cast each row to what the implementation returns.
   */
  List<?> findPagina(int pagina);

  int getNumeroPaginas();

  int getPaginaActual();

  void setPaginacion(int paginacion);

}
