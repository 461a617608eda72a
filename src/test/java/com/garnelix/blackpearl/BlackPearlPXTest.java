/*
 * Covers how affected items are chosen for the MCO. An obsolete 9x stays out, and a preliminary 8x
 * is written directly instead of redlined. A 9x in a released deviation is recorded in
 * logi_redlineitemindeviation and left out. No MCO is made when the values already match the BOM,
 * and an affected 9x passes what it takes from its 8x on to the 9x above it.
 */
package com.garnelix.blackpearl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.agile.api.IChange;
import com.agile.api.IDataObject;
import com.agile.api.IItem;
import com.agile.api.ItemConstants;
import com.agile.px.ActionResult;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BlackPearlPXTest {
	/**
	 * Requires exactly one MCO in the part's change history and returns the names of its affected
	 * items.
	 */
	private List<String> mcoItems(Fixture f, String partNumber) throws Exception {
		List<IDataObject> mcos = f.mcos(partNumber);
		assertEquals(1, mcos.size());
		return f.affected(mcos.get(0));
	}

	@Test
	public void obsoletePartStaysOutOfTheMco() throws Exception {
		Fixture f = new Fixture();
		// 900-1 is Obsolete, so only 800-1 is redlined.
		assertEquals(0, f.fire(new BlackPearlEventAction(), f.eco("Production", "Obsolete")).getStatusCode());
		assertEquals(Arrays.asList("800-1"), mcoItems(f, "800-1"));
	}

	@Test
	public void preliminaryPartIsWrittenDirectlyInsteadOfRedlined() throws Exception {
		Fixture f = new Fixture();
		ActionResult result = f.fire(new BlackPearlEventAction(), f.eco("Preliminary", "Production"));

		// The preliminary 800-1 is named in the result and gets its new values on the part itself,
		// so the MCO holds only 900-1.
		assertTrue(result.getActionResult().toString().endsWith("Preliminary Par 800-1, are updated"));
		assertEquals(Arrays.asList("900-1"), mcoItems(f, "900-1"));
		IDataObject part8x = f.session.getObject("Part", "800-1");
		assertEquals("M10;M20", part8x.getValue(ItemConstants.ATT_PAGE_THREE_TEXT01));
		assertEquals("US;CA;", Fixture.selection(part8x.getValue(ItemConstants.ATT_PAGE_THREE_MULTILIST03)));
	}

	@Test
	public void part9xInAReleasedDeviationIsRecordedAndLeftOut() throws Exception {
		Fixture f = new Fixture();
		IChange eco = f.eco("Production", "Production");
		// The deviation table keeps rows between runs and is queried by deviation number, so the
		// number is made unique with the time.
		String deviationNumber = "DEV-" + System.currentTimeMillis();
		IChange deviation = f.change("Deviation", deviationNumber, "Production", (IItem) f.session.getObject("Part", "900-1"));
		// Two steps move the deviation from Pending through Submitted to Released.
		for (int i = 0; i < 2; i++) {
			deviation.changeStatus(deviation.getDefaultNextStatus(), false, "", false, false, null, null, null, false);
		}

		assertEquals(0, f.fire(new BlackPearlEventAction(), eco).getStatusCode());

		assertEquals(Arrays.asList("800-1"), mcoItems(f, "800-1"));
		assertEquals("900-1", Fixture.query("select part_number from logi_redlineitemindeviation where deviation = ?", deviationNumber));
		assertEquals("ECO-1", Fixture.query("select change from logi_redlineitemindeviation where deviation = ?", deviationNumber));
		// The model name recorded is the one 900-1 would have been redlined to.
		assertEquals("M10;M20", Fixture.query("select new_model_name from logi_redlineitemindeviation where deviation = ?", deviationNumber));
	}

	@Test
	public void noMcoWhenTheValuesAlreadyFollowTheBom() throws Exception {
		Fixture f = new Fixture();
		// The 770 already gives M10;M20 with US and CA, which the 800-1 below holds in another
		// order.
		IItem part770 = f.part("770-1", PartType.Part770, "Production", "M10;M20", "US", "CA");
		// The same names and countries in another order need no redline.
		f.bom(f.part("800-1", PartType.Part8x, "Production", "M20;M10", "CA", "US"), part770);

		ActionResult result = f.fire(new BlackPearlEventAction(), f.change("ECO", "ECO-1", "Production", part770));

		assertEquals(0, result.getStatusCode());
		assertTrue(f.mcos("800-1").isEmpty());
	}

	@Test
	public void affected9xFollowsIts8xAndPassesItOnTo9xAbove() throws Exception {
		Fixture f = new Fixture();
		// 900-1 is affected directly, and its 8x child gives M20 with US and CA, unlike its own
		// M10 with US, CA and DE.
		IItem part9x = f.part("900-1", PartType.Part9x, "Production", "M10", "US", "CA", "DE");
		f.bom(part9x, f.part("800-1", PartType.Part8x, "Production", "M20", "US", "CA"));
		f.bom(f.part("901-1", PartType.Part9x, "Production", "M10", "US", "CA", "DE"), part9x);

		assertEquals(0, f.fire(new BlackPearlEventAction(), f.change("ECO", "ECO-1", "Production", part9x)).getStatusCode());

		// 901-1 takes the new values through 900-1, so both sit in one MCO.
		assertEquals(Arrays.asList("900-1", "901-1"), mcoItems(f, "901-1"));
		assertEquals("M20", f.redline("901-1").getValue(ItemConstants.ATT_PAGE_THREE_TEXT01));
	}
}
