/*
 * Unchecked error thrown by the login steps, carrying a localized message and optionally the
 * cause.
 */
package com.e1c.g5rt.server.authmanager.esia.communication;

public final class EsiaException extends RuntimeException {

	public EsiaException(final String message) {
		super(message);
	}

	public EsiaException(final String message, final Throwable e) {
		super(message, e);
	}
}
