package com.midanix.base.tool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Creación de colecciones vacías.
 */
public final class New {

	private New() {
	}

	public static <T> List<T> list() {
		return new ArrayList<>();
	}

	public static <T> List<T> list(final int size) {
		return new ArrayList<>(size);
	}

	public static <K, V> Map<K, V> map() {
		return new HashMap<>();
	}

	public static <T> Set<T> set() {
		return new HashSet<>();
	}

	/**
	 * @param origen Colección a copiar
	 * @return Copia de la colección en un conjunto nuevo
	 */
	public static <T> Set<T> set(final Collection<? extends T> origen) {
		return new HashSet<>(origen);
	}
}
