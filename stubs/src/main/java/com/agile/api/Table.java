// Stand-in for the Agile PLM server's API, written from this project's calls; the server provides the real one.
package com.agile.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Rows of one table of an object. A change to a redline BOM marks its item's affected-item rows. */
class Table implements ITable {
	private final DataObject owner;
	private final Object id;
	private final List<IRow> rows;

	Table(DataObject owner, Object id, List<IRow> rows) {
		this.owner = owner;
		this.id = id;
		this.rows = rows;
	}

	public Iterator iterator() {
		return getTableIterator();
	}

	public Iterator<IRow> getTableIterator() {
		return new ArrayList<IRow>(rows).iterator();
	}

	public IRow createRow(Object referent) {
		Row row = new Row((IDataObject) referent);
		rows.add(row);
		redlined();
		return row;
	}

	/** A row removed from a redline BOM stays listed, flagged as removed. */
	public void removeRow(IRow row) {
		if (ItemConstants.TABLE_REDLINEBOM.equals(id)) {
			((Row) row).flags.add(ItemConstants.FLAG_IS_REDLINE_REMOVED);
		} else {
			rows.remove(row);
		}
		redlined();
	}

	private void redlined() {
		if (ItemConstants.TABLE_REDLINEBOM.equals(id)) {
			owner.redlineBomChanged = true;
		}
	}
}
