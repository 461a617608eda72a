// Stand-in for the Agile PLM server's API, written from this project's calls; the server provides the real one.
package com.agile.api;

public interface IAgileSession {
	boolean isOpen();

	void close() throws APIException;

	IDataObject createObject(Object type, Object number) throws APIException;

	IDataObject getObject(Object type, Object number) throws APIException;

	IAdmin getAdminInstance() throws APIException;

	void disableWarning(Integer code) throws APIException;

	void disableAllWarnings() throws APIException;
}
