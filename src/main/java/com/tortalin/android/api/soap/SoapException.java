package com.tortalin.android.api.soap;

/**
 * A SOAP reply that carries an error code, with the server's message or a localized fallback.
 */
public class SoapException extends Exception {

	private static final long serialVersionUID = 1L;

	public SoapException(String message) {
		super(message);
	}
}
