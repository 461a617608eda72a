/*
 * Runs BlackPearlEventAction on the standard ECO from Fixture in three ways: fired as an event,
 * called directly with the change, and with a system originator. For a normal change, it expects
 * one released MCO that holds 800-1 and 900-1. That MCO redlines their model name and countries to
 * follow the changed 770, and one log line is written for the change. A change whose originator is
 * sysdeviation makes no MCO.
 */
package com.garnelix.blackpearl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.agile.api.ChangeConstants;
import com.agile.api.IChange;
import com.agile.api.IDataObject;
import com.agile.api.IRow;
import com.agile.api.ItemConstants;
import com.agile.px.ActionResult;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BlackPearlEventActionTest {
	/**
	 * Counts the log rows that carry a given message.
	 */
	private static final String LOG_ROWS = "select count(*) from logi_blackpearl_log where message = ?";
	/**
	 * The log message expected for ECO-1 fired as an event.
	 */
	private static final String FIRST_LOG_LINE = "ECO-1, ECO/MCO/Deviation:ECO-1";

	@Test
	public void eventActionRedlinesThe8xAnd9xThroughOneReleasedMco() throws Exception {
		Fixture f = new Fixture();
		IChange eco = f.eco("Production", "Production");
		// The log table outlives each fixture's server, so the count is taken first and the check
		// looks for an increase of one.
		long logRows = ((Number) Fixture.query(LOG_ROWS, FIRST_LOG_LINE)).longValue();

		ActionResult result = f.fire(new BlackPearlEventAction(), eco);

		assertEquals(0, result.getStatusCode());
		// Each fixture has its own server, whose MCO numbering starts at 1, so the first MCO is
		// always MCO00001.
		assertEquals("Black Pearl PX finish MCO00001 is created and in Released;", result.getActionResult());
		List<IDataObject> mcos = f.mcos("800-1");
		assertEquals(1, mcos.size());
		assertEquals("Released", mcos.get(0).getValue(ChangeConstants.ATT_COVER_PAGE_STATUS));
		assertEquals(Arrays.asList("800-1", "900-1"), f.affected(mcos.get(0)));
		for (String number : new String[] { "800-1", "900-1" }) {
			IRow redline = f.redline(number);
			// The 770 holds "M20;M10", and the redline holds the sorted form; its countries US and
			// CA replace US, CA, DE.
			assertEquals("M10;M20", redline.getValue(ItemConstants.ATT_PAGE_THREE_TEXT01));
			assertEquals("US;CA;", Fixture.selection(redline.getValue(ItemConstants.ATT_PAGE_THREE_MULTILIST03)));
		}
		assertEquals(logRows + 1, ((Number) Fixture.query(LOG_ROWS, FIRST_LOG_LINE)).longValue());
	}

	@Test
	public void customActionRedlinesTheChangeItIsGiven() throws Exception {
		Fixture f = new Fixture();
		IChange eco = f.eco("Production", "Production");

		// Passing the change itself in place of an event info is the custom-action path.
		ActionResult result = new BlackPearlEventAction().doAction(f.session, null, eco);

		assertEquals(0, result.getStatusCode());
		List<IDataObject> mcos = f.mcos("900-1");
		assertEquals(1, mcos.size());
		assertEquals("Released", mcos.get(0).getValue(ChangeConstants.ATT_COVER_PAGE_STATUS));
		assertEquals(Arrays.asList("800-1", "900-1"), f.affected(mcos.get(0)));
	}

	@Test
	public void changeOriginatedBySysdeviationIsLeftAlone() throws Exception {
		Fixture f = new Fixture();
		IChange eco = f.eco("Production", "Production");
		// Object 42 is the sysdeviation user that Fixture makes on every server.
		eco.setValue(ChangeConstants.ATT_COVER_PAGE_ORIGINATOR, f.session.getObject(42, "sysdeviation"));

		ActionResult result = f.fire(new BlackPearlEventAction(), eco);

		assertEquals(0, result.getStatusCode());
		assertEquals("It is created by system, Black Pearl PX ignore this Change.", result.getActionResult());
		assertTrue(f.mcos("800-1").isEmpty());
	}
}
