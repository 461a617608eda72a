// Stand-in for the Agile PLM server's API, written from this project's calls; the server provides the real one.
package com.agile.api;

public interface IDataObject {
	String getName() throws APIException;

	Object getValue(Object attribute) throws APIException;

	void setValue(Object attribute, Object value) throws APIException;

	ITable getTable(Object id) throws APIException;
}
