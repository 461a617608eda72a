/*
 * Checks how ItemInfo derives a parent's new values from its BOM children. The new model name is
 * the sorted union of the children's names, with null and empty names adding nothing. The new
 * countries of sale are the intersection of the countries of children that are not obsolete, and a
 * live child with none gives null. Expansion runs one level deep before both values are built.
 */
package com.garnelix.blackpearl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.agile.api.IItem;

import org.junit.Test;

public class ItemInfoTest {
	private static ItemInfo expanded(IItem part) throws Exception {
		BomExpandUtil bomExpand = new BomExpandUtil();
		ItemInfo itemInfo = bomExpand.getItemInfo(part);
		// Expands one level from level 0 with no handler, as the build steps read the direct
		// children only.
		bomExpand.expandBom(itemInfo, 1, 0, null);
		itemInfo.buildNewModelName();
		itemInfo.buildNewPRDCoS();
		return itemInfo;
	}

	@Test
	public void newModelNameIsTheSortedUnionAndCountriesTheIntersectionOfLiveChildren() throws Exception {
		Fixture f = new Fixture();
		IItem part8x = f.part("800-1", PartType.Part8x, "Production", "X", "US");
		f.bom(part8x, f.part("770-1", PartType.Part770, "Production", "B;A", "US", "DE", "CA"),
				f.part("770-2", PartType.Part770, "Production", "A;C", "CA", "US", "FR"),
				f.part("770-3", PartType.Part770, "Obsolete", "Z", "JP"));

		ItemInfo itemInfo = expanded(part8x);

		// A child's own name is read sorted, "B;A" becoming "A;B".
		assertEquals("A;B", itemInfo.getChildren().get(0).getModelName());
		assertEquals("A;B;C", itemInfo.getNewModelName());
		// US, DE, CA meet CA, US, FR in CA and US, and the obsolete 770-3 with only JP is ignored,
		// as it would otherwise empty the result.
		assertEquals("CA;US;", itemInfo.getNewPrdCountriesOfSale());

		// A live child with no countries of sale leaves the parent none.
		f.bom(part8x, f.part("770-4", PartType.Part770, "Production", "D"));
		// The result is null, not an empty string.
		assertNull(expanded(part8x).getNewPrdCountriesOfSale());
	}

	@Test
	public void childrenWithNoModelNameAddNoneToTheNewName() {
		ItemInfo part8x = new ItemInfo();
		part8x.setType(PartType.Part8x);
		// The null and empty names leave "M1" alone, with no stray separator.
		for (String modelName : new String[] { null, "", "M1" }) {
			ItemInfo child = new ItemInfo();
			child.setType(PartType.Part770);
			child.setModelName(modelName);
			part8x.addChildItemInfo(child);
		}

		part8x.buildNewModelName();

		assertEquals("M1", part8x.getNewModelName());
	}
}
