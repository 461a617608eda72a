/*
 * Checks that createGroupMCO puts at most 100 items in each MCO and reports each one created and
 * released in turn. Also checks that createMCO cuts a new model name longer than 50 characters.
 */
package com.garnelix.blackpearl;

import static org.junit.Assert.assertEquals;

import com.agile.api.ChangeConstants;
import com.agile.api.ItemConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RedlineAttributesTest {
	private final BomExpandUtil bomExpand = new BomExpandUtil();

	@Test
	public void moreThan100PartsMakeMoreThanOneMco() throws Exception {
		Fixture f = new Fixture();
		List<ItemInfo> items = new ArrayList<ItemInfo>();
		// 101 parts, 800-0 to 800-100, fill MCO00001 with 100 and leave 800-100 alone in MCO00002.
		for (int i = 0; i < 101; i++) {
			items.add(bomExpand.getItemInfo(f.part("800-" + i, PartType.Part8x, "Production", "M1", "US")));
		}

		String result = new RedlineAttributes().createGroupMCO(f.session, items);

		assertEquals("MCO00001 is created and in Released;MCO00002 is created and in Released;", result);
		assertEquals(100, f.affected(f.session.getObject(ChangeConstants.CLASS_MCO, "MCO00001")).size());
		assertEquals(Arrays.asList("800-100"), f.affected(f.session.getObject(ChangeConstants.CLASS_MCO, "MCO00002")));
	}

	@Test
	public void modelNameOver50CharactersIsCut() throws Exception {
		Fixture f = new Fixture();
		ItemInfo itemInfo = bomExpand.getItemInfo(f.part("800-1", PartType.Part8x, "Production", "M1", "US"));
		// Five "M00000000n;" groups of 11 characters plus "M6" make 57 characters, so the redline
		// keeps the first 45 and adds "...", 48 in all.
		String modelName = "M000000001;M000000002;M000000003;M000000004;M000000005;M6";
		itemInfo.setNewModelName(modelName);

		new RedlineAttributes().createMCO(f.session, Arrays.asList(itemInfo));

		assertEquals(modelName.substring(0, 45) + "...", f.redline("800-1").getValue(ItemConstants.ATT_PAGE_THREE_TEXT01));
	}
}
