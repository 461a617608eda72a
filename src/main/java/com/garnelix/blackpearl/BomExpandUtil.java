/*
 * Walks Agile PLM item structures and turns each visited item into an ItemInfo. expandBom and
 * expandWhereusedBom read the BOM or where-used table depth first, link each new ItemInfo to its
 * parent, and call the handler before going deeper. expandRedlineBom does the same for items on a
 * change, using copies of the entries built by getAffectedItems. getItemInfo reads the type,
 * lifecycle phase, model name and countries of sale, with fields chosen by PartType.
 * expandChildrenItemInfo replays a tree that is already built, without reading Agile again.
 */
package com.garnelix.blackpearl;

import com.agile.api.APIException;
import com.agile.api.ChangeConstants;
import com.agile.api.IAgileList;
import com.agile.api.IChange;
import com.agile.api.IItem;
import com.agile.api.IRow;
import com.agile.api.ITable;
import com.agile.api.ItemConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class BomExpandUtil {
	static Logger LOG = Logger.getLogger(BomExpandUtil.class);

	/**
	 * level is the parent's depth and is raised once before the loop. With level 0 and
	 * expandToLevel 2, children get level 1 and grandchildren level 2, and nothing deeper is read.
	 * A false from the handler returns only from this call, so the caller at the level above goes
	 * on with its next row.
	 */
	public void expandBom(ItemInfo itemInfo, int expandToLevel, int level, BomIteratorHandler handler) throws Exception {
		IItem item = itemInfo.getItem();
		ITable bomTable = item.getTable(ItemConstants.TABLE_BOM);
		Iterator it = bomTable.iterator();
		level++;
		while (it.hasNext()) {
			IRow row = (IRow) it.next();
			IItem childItem = (IItem) row.getReferent();
			ItemInfo itemInfoChild = getItemInfo(childItem);
			itemInfoChild.setLevel(level);
			itemInfoChild.setParent(itemInfo);
			// The child is attached before the handler runs, so it stays in the tree even when the
			// handler returns false.
			itemInfo.addChildItemInfo(itemInfoChild);
			if (handler != null) {
				boolean result = handler.bomItem(itemInfoChild, itemInfo);
				if (!result) {
					return;
				}
			}
			LOG.debug("Parent:" + itemInfo.getName() + ", Child:" + itemInfoChild);
			if (level < expandToLevel) {
				expandBom(itemInfoChild, expandToLevel, level, handler);
			}
		}
	}

	/**
	 * The item type must match a PartType display string exactly; any other type gives a null
	 * PartType and null model name and countries. Part770 reads TEXT03 and MULTILIST01, while
	 * Part8x and Part9x read TEXT01 and MULTILIST03. Both the new and the current values are
	 * seeded from what is read, but setModelName sorts its copy and setNewModelName does not.
	 */
	public ItemInfo getItemInfo(IItem item) throws APIException {
		String partTypeName = item.getValue(ItemConstants.ATT_TITLE_BLOCK_ITEM_TYPE).toString();
		String status = item.getValue(ItemConstants.ATT_TITLE_BLOCK_LIFECYCLE_PHASE).toString();
		PartType partType = PartType.getPartType(partTypeName);
		String modelName = null;
		IAgileList prdCoSList = null;
		IAgileList[] prdCos = null;
		if (PartType.Part770 == partType) {
			modelName = item.getValue(ItemConstants.ATT_PAGE_THREE_TEXT03).toString();
			prdCoSList = (IAgileList) item.getValue(ItemConstants.ATT_PAGE_THREE_MULTILIST01);
		} else if (PartType.Part8x == partType || PartType.Part9x == partType) {
			modelName = item.getValue(ItemConstants.ATT_PAGE_THREE_TEXT01).toString();
			prdCoSList = (IAgileList) item.getValue(ItemConstants.ATT_PAGE_THREE_MULTILIST03);
		}
		// An empty selection is stored as null prdCos, the same as an item with no countries
		// field.
		if (prdCoSList != null && prdCoSList.getSelection().length > 0) {
			prdCos = prdCoSList.getSelection();
		}
		ItemInfo itemInfo = new ItemInfo();
		itemInfo.setStatus(status);
		itemInfo.setItem(item);
		itemInfo.setAffectedItem(false);
		itemInfo.setName(item.getName());
		itemInfo.setType(partType);
		itemInfo.setModelName(modelName);
		itemInfo.setNewModelName(modelName);
		itemInfo.setPrdCos(prdCos);
		itemInfo.setNewPrdCos(prdCos);
		return itemInfo;
	}

	/**
	 * Each "child" here is an assembly that uses the item, so the levels count upward from it.
	 */
	public void expandWhereusedBom(ItemInfo itemInfo, int expandToLevel, int level, BomIteratorHandler handler) throws Exception {
		IItem item = itemInfo.getItem();
		ITable bomTable = item.getTable(ItemConstants.TABLE_WHEREUSED);
		Iterator it = bomTable.iterator();
		level++;
		while (it.hasNext()) {
			IRow row = (IRow) it.next();
			IItem childItem = (IItem) row.getReferent();
			ItemInfo itemInfoChild = getItemInfo(childItem);
			itemInfoChild.setLevel(level);
			itemInfoChild.setParent(itemInfo);
			itemInfo.addChildItemInfo(itemInfoChild);
			if (handler != null) {
				boolean result = handler.bomItem(itemInfoChild, itemInfo);
				if (!result) {
					return;
				}
			}
			LOG.debug("Child:" + itemInfo.getName() + ", Whereused:" + itemInfoChild);
			if (level < expandToLevel) {
				expandWhereusedBom(itemInfoChild, expandToLevel, level, handler);
			}
		}
	}

	/**
	 * Has no depth limit and ignores the handler's result, so every stored node below itemInfo is
	 * visited depth first.
	 */
	public void expandChildrenItemInfo(ItemInfo itemInfo, int level, BomIteratorHandler handler) throws Exception {
		level++;
		for (ItemInfo child : itemInfo.getChildren()) {
			if (handler != null) {
				handler.bomItem(child, itemInfo);
			}
			expandChildrenItemInfo(child, level, handler);
		}
	}

	/**
	 * Returns null, not an empty list, when the change has no affected items table. Each entry is
	 * marked affected, at level 0, and carries the row's lifecycle phase and redline BOM flag.
	 */
	public List<ItemInfo> getAffectedItems(IChange change) throws APIException {
		ITable affectedItemsTable = change.getTable(ChangeConstants.TABLE_AFFECTEDITEMS);
		Iterator itemIterator = null;
		List objItems = null;
		if (affectedItemsTable != null) {
			itemIterator = affectedItemsTable.iterator();
			objItems = new ArrayList<ItemInfo>();
			while (itemIterator.hasNext()) {
				IRow row = (IRow) itemIterator.next();
				// This is the phase set on the change row, kept apart from the item's own status.
				String afNewStatus = row.getValue(ChangeConstants.ATT_AFFECTED_ITEMS_LIFECYCLE_PHASE).toString();
				IItem item = (IItem) row.getReferent();
				ItemInfo itemInfo = getItemInfo(item);
				itemInfo.setAfNewStatus(afNewStatus);
				itemInfo.setRedlineBom(row.isFlagSet(ChangeConstants.FLAG_AI_ROW_HAS_REDLINE_BOM));
				itemInfo.setAffectedItem(true);
				itemInfo.setLevel(0);
				objItems.add(itemInfo);
			}
			return objItems;
		}
		return objItems;
	}

	/**
	 * Keeps changes whose type is exactly Deviation and whose status is exactly Released. Returns
	 * null when none match. Otherwise the names are joined with no separator, so D1 and D2 give
	 * D1D2.
	 */
	public String getDeviationChangesInReleased(IItem item) throws APIException {
		List<IChange> deviations = new ArrayList<IChange>();
		ITable table = item.getTable(ItemConstants.TABLE_CHANGEHISTORY);
		Iterator iterator = table.iterator();
		if (iterator != null) {
			while (iterator.hasNext()) {
				IRow row = (IRow) iterator.next();
				IChange change = (IChange) row.getReferent();
				Object type = change.getValue(ChangeConstants.ATT_COVER_PAGE_CHANGE_TYPE);
				Object status = change.getValue(ChangeConstants.ATT_COVER_PAGE_STATUS);
				if ("Deviation".equals(type.toString()) && "Released".equals(status.toString())) {
					deviations.add(change);
				}
			}
		}
		String deviationName = null;
		for (IChange change : deviations) {
			if (deviationName == null) {
				deviationName = "";
			}
			deviationName = deviationName + change.getName();
		}
		return deviationName;
	}

	/**
	 * Matches on name only and returns the first hit. A null list, an empty list or a null item
	 * gives null.
	 */
	private ItemInfo findAffectedItem(List<ItemInfo> affectedItems, IItem item) throws APIException {
		ItemInfo affectedItem = null;
		if (affectedItems != null && affectedItems.size() > 0 && item != null) {
			String name = item.getName();
			for (ItemInfo itemInfo : affectedItems) {
				if (itemInfo.getName().equals(name)) {
					affectedItem = itemInfo;
					break;
				}
			}
		}
		return affectedItem;
	}

	/**
	 * When a child is also an affected item, a clone of that entry is used. Its afNewStatus,
	 * redline flag and affected mark therefore carry over, and its own redline BOM is followed.
	 * Setting the level on the clone leaves the entry in affectItems unchanged.
	 */
	public void expandRedlineBom(List<ItemInfo> affectItems, ItemInfo itemInfo, int expandToLevel, int level, BomIteratorHandler handler) throws Exception {
		IItem item = itemInfo.getItem();
		ITable redlineBOM = null;
		// Uses the redline BOM only when the item's affected row has one; otherwise the released
		// BOM is read.
		if (itemInfo.isRedlineBom()) {
			redlineBOM = item.getTable(ItemConstants.TABLE_REDLINEBOM);
		} else {
			redlineBOM = item.getTable(ItemConstants.TABLE_BOM);
		}
		Iterator it = redlineBOM.iterator();
		level++;
		while (it.hasNext()) {
			IRow row = (IRow) it.next();
			IItem childItem = (IItem) row.getReferent();
			// Removed rows are skipped before any ItemInfo is built, so their subtrees are never
			// read.
			boolean isRedlineRemove = row.isFlagSet(ItemConstants.FLAG_IS_REDLINE_REMOVED);
			if (isRedlineRemove) {
				continue;
			}
			ItemInfo itemInfoChild = findAffectedItem(affectItems, childItem);
			if (itemInfoChild == null) {
				itemInfoChild = getItemInfo(childItem);
			} else {
				itemInfoChild = itemInfoChild.clone();
			}
			itemInfoChild.setLevel(level);
			if (handler != null) {
				boolean result = handler.bomItem(itemInfoChild, itemInfo);
				if (!result) {
					return;
				}
			}
			LOG.debug(itemInfoChild.toString());
			// Recurses while level < expandToLevel, as expandBom does. Children are handed to the
			// handler but not added to itemInfo.
			if (level < expandToLevel) {
				expandRedlineBom(affectItems, itemInfoChild, expandToLevel, level, handler);
			}
		}
	}
}
