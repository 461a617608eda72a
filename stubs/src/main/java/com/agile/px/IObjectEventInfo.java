// Stand-in for the Agile PLM server's PX API, written from this project's calls; the server provides the real one.
package com.agile.px;

import com.agile.api.APIException;
import com.agile.api.IDataObject;

/** The event on one object; the server fills it with the object the event fired on. */
public interface IObjectEventInfo extends IEventInfo {
	IDataObject getDataObject() throws APIException;
}
