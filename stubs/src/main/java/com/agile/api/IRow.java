// Stand-in for the Agile PLM server's API, written from this project's calls; the server provides the real one.
package com.agile.api;

public interface IRow {
	IDataObject getReferent() throws APIException;

	Object getValue(Object attribute) throws APIException;

	void setValue(Object attribute, Object value) throws APIException;

	boolean isFlagSet(Object flag) throws APIException;
}
