package com.midanix.base.persistence;

import javax.validation.Validation;
import javax.validation.Validator;

/**
 * Contexto básico de la aplicación: el validador de las entidades.
 */
public final class AplBasicContext {

	private static AplBasicContext instance;

	private final Validator validator;

	private AplBasicContext() {
		this.validator = Validation.buildDefaultValidatorFactory().getValidator();
	}

	/**
	 * @return El contexto, creado la primera vez
	 */
	public static synchronized AplBasicContext getInstance() {
		if (instance == null) {
			instance = new AplBasicContext();
		}
		return instance;
	}

	/**
	 * @return El validador de las entidades
	 */
	public static Validator getValidator() {
		return getInstance().validator;
	}
}
