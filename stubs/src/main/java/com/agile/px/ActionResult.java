// Stand-in for the Agile PLM server's PX API, written from this project's calls; the server provides the real one.
package com.agile.px;

/** A status code (0 for success) with a message or an exception. */
public class ActionResult {
	private final int statusCode;
	private final Object actionResult;

	public ActionResult(int statusCode, Object actionResult) {
		this.statusCode = statusCode;
		this.actionResult = actionResult;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public Object getActionResult() {
		return actionResult;
	}
}
