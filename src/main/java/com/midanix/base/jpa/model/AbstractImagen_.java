/*
 * JPA static metamodel for AbstractImagen, with typed handles for its two byte arrays and two
 * icons, filled by the persistence provider.
 */
package com.midanix.base.jpa.model;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;
import javax.swing.ImageIcon;

@StaticMetamodel(AbstractImagen.class)
public abstract class AbstractImagen_ {

	public static volatile SingularAttribute<AbstractImagen, ImageIcon> originalIcon;
	public static volatile SingularAttribute<AbstractImagen, byte[]> original;
	public static volatile SingularAttribute<AbstractImagen, byte[]> imagen;
	public static volatile SingularAttribute<AbstractImagen, ImageIcon> imagenIcon;

	/**
	 * Each constant must equal its attribute field's name, so renaming one means renaming the
	 * other.
	 */
	public static final String ORIGINAL_ICON = "originalIcon";
	public static final String ORIGINAL = "original";
	public static final String IMAGEN = "imagen";
	public static final String IMAGEN_ICON = "imagenIcon";
}
