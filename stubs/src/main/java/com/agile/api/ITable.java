// Stand-in for the Agile PLM server's API, written from this project's calls; the server provides the real one.
package com.agile.api;

import java.util.Iterator;

public interface ITable {
	Iterator iterator();

	Iterator<IRow> getTableIterator();

	IRow createRow(Object referent) throws APIException;

	void removeRow(IRow row) throws APIException;
}
