// Stand-in for the Agile PLM server's PX API, written from this project's calls; the server provides the real one.
package com.agile.px;

import com.agile.api.IAgileSession;
import com.agile.api.IDataObject;
import com.agile.api.INode;

public interface ICustomAction {
	ActionResult doAction(IAgileSession session, INode node, IDataObject dataObject);
}
