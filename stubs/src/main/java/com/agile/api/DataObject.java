// Stand-in for the Agile PLM server's API, written from this project's calls; the server provides the real one.
package com.agile.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An object of the in-memory server, with the tables it keeps and those worked out from others. */
class DataObject extends Values implements IDataObject {
	final AgileSessionFactory server;
	private final String name;
	private final Map<Object, List<IRow>> tables = new HashMap<Object, List<IRow>>();
	boolean redlineBomChanged;

	DataObject(AgileSessionFactory server, String name) {
		this.server = server;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Where-used lists the parts whose BOM lists this one; change history the changes that affect it. */
	public ITable getTable(Object id) {
		if (ItemConstants.TABLE_WHEREUSED.equals(id)) {
			return new Table(this, id, listedBy(ItemConstants.TABLE_BOM));
		}
		if (ItemConstants.TABLE_CHANGEHISTORY.equals(id)) {
			return new Table(this, id, listedBy(ChangeConstants.TABLE_AFFECTEDITEMS));
		}
		return new Table(this, id, rows(id));
	}

	/** A row for each object whose table of that id lists this one. */
	private List<IRow> listedBy(Object tableId) {
		List<IRow> rows = new ArrayList<IRow>();
		for (DataObject object : server.objects.values()) {
			List<IRow> table = object.tables.get(tableId);
			for (IRow row : table == null ? new ArrayList<IRow>() : table) {
				if (((Row) row).referent == this) {
					rows.add(new Row(object));
					break;
				}
			}
		}
		return rows;
	}

	/** The rows this object keeps. A redline BOM starts from the BOM, redline page three from its values. */
	private List<IRow> rows(Object id) {
		List<IRow> rows = tables.get(id);
		if (rows == null) {
			rows = new ArrayList<IRow>();
			if (ItemConstants.TABLE_REDLINEBOM.equals(id)) {
				for (IRow row : rows(ItemConstants.TABLE_BOM)) {
					rows.add(new Row(((Row) row).referent));
				}
			} else if (ItemConstants.TABLE_REDLINEPAGETHREE.equals(id)) {
				Row row = new Row(null);
				row.values.putAll(values);
				rows.add(row);
			}
			tables.put(id, rows);
		}
		return rows;
	}
}
