/*
 * Builds parts, BOMs and changes on a fresh in-memory server for each fixture and fires event
 * actions with a change as the server would. It then reads the results back: MCOs in a part's
 * history, affected item names, redline page-three rows and list selections. query reads single
 * values from the log database, which lies outside that server and keeps rows between runs.
 */
package com.garnelix.blackpearl;

import com.agile.api.APIException;
import com.agile.api.ChangeConstants;
import com.agile.api.IAgileList;
import com.agile.api.IAgileSession;
import com.agile.api.IChange;
import com.agile.api.IDataObject;
import com.agile.api.IItem;
import com.agile.api.IRow;
import com.agile.api.ItemConstants;
import com.agile.px.ActionResult;
import com.agile.px.IEventAction;
import com.agile.px.IObjectEventInfo;
import com.garnelix.blackpearl.db.BaseDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Data made through the API stand-in, and the calls the server makes on the extension. */
class Fixture {
	/**
	 * A static count, so each Fixture in the process gets a URL, and with it a server, that no
	 * other has used.
	 */
	private static int servers;

	final IAgileSession session;

	Fixture() throws APIException {
		// A server of its own for each fixture, so numbers repeat freely between tests.
		session = AgileSessionUtil.getAgileSession("http://localhost/test" + ++servers, "admin", "agile");
		// Every new server gets the objects of type 42 and 45 under these names; the sysdeviation
		// test sets type 42 as an originator.
		session.createObject(42, "sysdeviation");
		session.createObject(45, "Analyst - WW");
	}

	/**
	 * 770 parts keep the model name in TEXT03 and countries in MULTILIST01, while the other types
	 * use TEXT01 and MULTILIST03; no countries passes an empty array.
	 */
	IItem part(String number, PartType type, String lifecycle, String modelName, String... countries) throws APIException {
		IItem part = (IItem) session.createObject("Part", number);
		part.setValue(ItemConstants.ATT_TITLE_BLOCK_ITEM_TYPE, type.getName());
		part.setValue(ItemConstants.ATT_TITLE_BLOCK_LIFECYCLE_PHASE, lifecycle);
		boolean is770 = type == PartType.Part770;
		part.setValue(is770 ? ItemConstants.ATT_PAGE_THREE_TEXT03 : ItemConstants.ATT_PAGE_THREE_TEXT01, modelName);
		part.setValue(is770 ? ItemConstants.ATT_PAGE_THREE_MULTILIST01 : ItemConstants.ATT_PAGE_THREE_MULTILIST03, countries);
		return part;
	}

	/**
	 * Adds one BOM row per child, in the order given.
	 */
	void bom(IItem parent, IItem... children) throws APIException {
		for (IItem child : children) {
			parent.getTable(ItemConstants.TABLE_BOM).createRow(child);
		}
	}

	/**
	 * Each affected row gets the lifecycle phase given, such as PilotBuild to have the BOM check
	 * skip it.
	 */
	IChange change(String agileClass, String number, String lifecycle, IItem... affected) throws APIException {
		IChange change = (IChange) session.createObject(agileClass, number);
		for (IItem item : affected) {
			IRow row = change.getTable(ChangeConstants.TABLE_AFFECTEDITEMS).createRow(item);
			row.setValue(ChangeConstants.ATT_AFFECTED_ITEMS_LIFECYCLE_PHASE, lifecycle);
		}
		return change;
	}

	/**
	 * ECO-1 changes 770-1 to M10;M20 and US, CA; 800-1 uses it and 900-1 uses 800-1, both still on
	 * M10 and US, CA, DE.
	 */
	IChange eco(String lifecycle8x, String lifecycle9x) throws APIException {
		// The 770's names are given unsorted, so an expected "M10;M20" shows that the new name is
		// sorted.
		IItem part770 = part("770-1", PartType.Part770, "Production", "M20;M10", "US", "CA");
		IItem part8x = part("800-1", PartType.Part8x, lifecycle8x, "M10", "US", "CA", "DE");
		bom(part8x, part770);
		bom(part("900-1", PartType.Part9x, lifecycle9x, "M10", "US", "CA", "DE"), part8x);
		return change("ECO", "ECO-1", "Production", part770);
	}

	ActionResult fire(IEventAction action, final IChange change) {
		// An event info whose one method hands back the change.
		IObjectEventInfo eventInfo = () -> change;
		// The action's result object is unwrapped to the ActionResult the checks read.
		return action.doAction(session, null, eventInfo).getResult();
	}

	/** The MCOs in a part's change history. */
	List<IDataObject> mcos(String partNumber) throws APIException {
		List<IDataObject> mcos = new ArrayList<IDataObject>();
		// Change history lists every change whose affected items include the part; only those of
		// class MCO are kept.
		for (IDataObject change : referents(session.getObject("Part", partNumber), ItemConstants.TABLE_CHANGEHISTORY)) {
			if (ChangeConstants.CLASS_MCO.equals(change.getValue(ChangeConstants.ATT_COVER_PAGE_CHANGE_TYPE))) {
				mcos.add(change);
			}
		}
		return mcos;
	}

	List<String> affected(IDataObject change) throws APIException {
		List<String> names = new ArrayList<String>();
		for (IDataObject item : referents(change, ChangeConstants.TABLE_AFFECTEDITEMS)) {
			names.add(item.getName());
		}
		return names;
	}

	private static List<IDataObject> referents(IDataObject object, Object table) throws APIException {
		List<IDataObject> referents = new ArrayList<IDataObject>();
		for (Iterator<IRow> it = object.getTable(table).getTableIterator(); it.hasNext();) {
			referents.add(it.next().getReferent());
		}
		return referents;
	}

	IRow redline(String partNumber) throws APIException {
		// Redline page three starts as a copy of the part's values, so a field that was not
		// redlined reads the part's own value.
		return session.getObject("Part", partNumber).getTable(ItemConstants.TABLE_REDLINEPAGETHREE).getTableIterator().next();
	}

	static String selection(Object list) throws APIException {
		// Each value is followed by ";", so US and CA give "US;CA;" and an empty selection gives
		// "".
		String values = "";
		for (IAgileList node : ((IAgileList) list).getSelection()) {
			values += node.getValue() + ";";
		}
		return values;
	}

	/** Column 1 of the first row the query gives on the log database. */
	static Object query(String sql, String... params) {
		// A new DAO per query, whose connection is closed even when getColumn throws.
		BaseDao dao = new BaseDao();
		try {
			return dao.getColumn(sql, params);
		} finally {
			dao.closeConnection();
		}
	}
}
