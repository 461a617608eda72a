/*
 * Checks the BOM validation event action, which passes with status 0 when every 8x and 9x affected
 * item holds a 770 part somewhere in its all-level BOM. Otherwise it fails with status -1 and an
 * exception naming the parts that hold none. A PilotBuild affected row is skipped, and the check
 * follows the redline BOM rather than the released BOM. The redline expansion behind it stops at
 * the level limit it is given.
 */
package com.garnelix.blackpearl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.agile.api.IItem;
import com.agile.api.ITable;
import com.agile.api.ItemConstants;
import com.agile.px.ActionResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BOM770ValidationEventActionTest {
	private final BOM770ValidationEventAction action = new BOM770ValidationEventAction();

	@Test
	public void passesWhenEach8xAnd9xHoldsA770AndFailsNamingThoseThatDont() throws Exception {
		Fixture f = new Fixture();
		IItem with770 = f.part("800-1", PartType.Part8x, "Production", "M1", "US");
		f.bom(with770, f.part("770-1", PartType.Part770, "Production", "M1", "US"));
		IItem part9x = f.part("900-1", PartType.Part9x, "Production", "M1", "US");
		// The 9x holds the 770 only through with770, two levels down, which still counts as
		// holding it.
		f.bom(part9x, with770);
		IItem without770 = f.part("800-2", PartType.Part8x, "Production", "M1", "US");

		assertEquals(0, f.fire(action, f.change("ECO", "ECO-1", "Production", with770, part9x)).getStatusCode());

		ActionResult failed = f.fire(action, f.change("ECO", "ECO-2", "Production", with770, without770));
		assertEquals(-1, failed.getStatusCode());
		// The message lists each failing number followed by a comma, so only 800-2 appears and
		// with770 passes.
		assertTrue(((Exception) failed.getActionResult()).getMessage().endsWith("all-level-BOM of 800-2,"));
	}

	@Test
	public void skipsPilotBuildItemsAndMissesA770RemovedByTheRedline() throws Exception {
		Fixture f = new Fixture();
		IItem part8x = f.part("800-1", PartType.Part8x, "Production", "M1", "US");
		f.bom(part8x, f.part("770-1", PartType.Part770, "Production", "M1", "US"));
		ITable redlineBom = part8x.getTable(ItemConstants.TABLE_REDLINEBOM);
		// Removing the only redline row leaves the 770 on the BOM but not on the redline BOM.
		redlineBom.removeRow(redlineBom.getTableIterator().next());

		// The same item passes when its affected row is in PilotBuild, because that row is not
		// checked.
		assertEquals(0, f.fire(action, f.change("ECO", "ECO-1", "PilotBuild", part8x)).getStatusCode());
		assertEquals(-1, f.fire(action, f.change("ECO", "ECO-2", "Production", part8x)).getStatusCode());
	}

	@Test
	public void redlineBomIsExpandedNoDeeperThanItsLimit() throws Exception {
		Fixture f = new Fixture();
		IItem top = f.part("800-1", PartType.Part8x, "Production", "M1", "US");
		IItem level1 = f.part("800-2", PartType.Part8x, "Production", "M1", "US");
		IItem level2 = f.part("800-3", PartType.Part8x, "Production", "M1", "US");
		f.bom(top, level1);
		f.bom(level1, level2);
		f.bom(level2, f.part("770-1", PartType.Part770, "Production", "M1", "US"));
		final List<String> reached = new ArrayList<String>();
		BomExpandUtil bomExpand = new BomExpandUtil();

		// The expansion starts at level 0 with a limit of 2; the handler records each item
		// reached, and List.add always returns true here.
		bomExpand.expandRedlineBom(null, bomExpand.getItemInfo(top), 2, 0, new BomIteratorHandler() {
			public boolean bomItem(ItemInfo itemInfo, ItemInfo parent) {
				return reached.add(itemInfo.getName());
			}
		});

		// The top item is not reported, and the 770 at level 3 lies past the limit of 2, so only
		// levels 1 and 2 come back.
		assertEquals(Arrays.asList("800-2", "800-3"), reached);
	}
}
