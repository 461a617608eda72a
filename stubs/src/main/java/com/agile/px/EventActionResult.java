// Stand-in for the Agile PLM server's PX API, written from this project's calls; the server provides the real one.
package com.agile.px;

public class EventActionResult {
	private final ActionResult result;

	public EventActionResult(IEventInfo eventInfo, ActionResult result) {
		this.result = result;
	}

	public ActionResult getResult() {
		return result;
	}
}
