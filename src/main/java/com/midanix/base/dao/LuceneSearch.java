package com.midanix.base.dao;

import com.midanix.base.model.AbstractPersistent;

import java.util.List;

/**
 * Búsqueda de texto con Lucene.
 * @param <P> Tipo el objeto persistente
 */
public interface LuceneSearch<P extends AbstractPersistent<P>> extends TabularData {

	/**
	 * Obtener los campos indizados.
	 * @return		Lista de atributos de la entidad que se indizan.
	 */
	public List<String> getCamposIndizados();

	/**
	 * Obtener los campos mostrados.
	 * @return		Lista de atributos de la entidad que se muestran.
	 */
	public List<String> getCamposMostrados();

	/**
	 * Buscar en el índice.
	 * @param texto		Texto a encontrar.
	 */
	public void find(String texto);

	/** {@inheritDoc} */
	@Override
	public List<P> findPagina(int pagina);

	/**
	 * Obtener la primera página de resultados.
	 * @return		Lista de entidades.
	 */
	public List<P> findPrimeraPagina();

	/**
	 * Obtener la página anterior de resultados.
	 * @return		Lista de entidades.
	 */
	public List<P> findAnteriorPagina();

	/**
	 * Obtener la página siguiente de resultados.
	 * @return		Lista de entidades.
	 */
	public List<P> findSiguientePagina();

	/**
	 * Obtener la última página de resultados.
	 * @return		Lista de entidades.
	 */
	public List<P> findUltimaPagina();

}
