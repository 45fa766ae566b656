/*
 * Mapped superclass that stores an original image and an adapted image as large-object byte
 * arrays, and wraps each in a Swing ImageIcon on request, returning null while the bytes are
 * unset.
 */
package com.midanix.base.jpa.model;

import java.io.Serializable;

import javax.persistence.Lob;
import javax.persistence.MappedSuperclass;
import javax.swing.ImageIcon;

import lombok.Getter;
import lombok.Setter;

/**
 * Superclase de las entidades con una imagen original y su imagen adaptada.
 */
@Getter
@Setter
@MappedSuperclass
public abstract class AbstractImagen implements Serializable {

	private static final long serialVersionUID = 1L;

	@Lob
	private byte[] original;

	@Lob
	private byte[] imagen;

	/**
	 * A new icon is built from the bytes on each call.
	 */
	public ImageIcon getOriginalIcon() {
		return original == null ? null : new ImageIcon(original);
	}

	public ImageIcon getImagenIcon() {
		return imagen == null ? null : new ImageIcon(imagen);
	}
}
