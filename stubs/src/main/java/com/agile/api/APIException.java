// Stand-in for the Agile PLM server's API, written from this project's calls; the server provides the real one.
package com.agile.api;

public class APIException extends Exception {
	public APIException(String message) {
		super(message);
	}

	/** The stand-in raises errors only, never warnings. */
	public boolean isWarning() {
		return false;
	}

	/** The stand-in's errors carry no code. */
	public Object getErrorCode() {
		return null;
	}
}
