/*
 * JPA static metamodel for AbstractImagenAudit. The persistence provider fills its volatile
 * attribute handles for typed criteria queries, and the constants give the same attributes by
 * name.
 */
package com.midanix.base.jpa.model;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;
import javax.swing.ImageIcon;

@StaticMetamodel(AbstractImagenAudit.class)
public abstract class AbstractImagenAudit_ {

	public static volatile SingularAttribute<AbstractImagenAudit, ImageIcon> originalIcon;
	public static volatile SingularAttribute<AbstractImagenAudit, byte[]> original;
	public static volatile SingularAttribute<AbstractImagenAudit, byte[]> imagen;
	public static volatile SingularAttribute<AbstractImagenAudit, ImageIcon> imagenIcon;

	/**
	 * String names work even where no populated metamodel is at hand.
	 */
	public static final String ORIGINAL_ICON = "originalIcon";
	public static final String ORIGINAL = "original";
	public static final String IMAGEN = "imagen";
	public static final String IMAGEN_ICON = "imagenIcon";
}
