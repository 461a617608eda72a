// Stand-in for the Agile PLM server's API, written from this project's calls; the server provides the real one.
package com.agile.api;

public interface IAgileList {
	IAgileList[] getSelection() throws APIException;

	Object getValue() throws APIException;

	/** Takes values, or list nodes whose values are selected. */
	void setSelection(Object[] selection) throws APIException;
}
