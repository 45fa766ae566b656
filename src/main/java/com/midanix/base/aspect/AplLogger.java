package com.midanix.base.aspect;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Registro (log) común de la librería.
 */
public final class AplLogger {

	/** Registro de la librería. */
	public static final Log LOG = LogFactory.getLog(AplLogger.class);

	/** Indica que el registro ya se ha inicializado (lo marcan las pruebas). */
	public static boolean initialLog = false;

	private AplLogger() {
	}
}
