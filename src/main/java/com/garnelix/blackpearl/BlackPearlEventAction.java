/*
 * The entry point for Black Pearl, usable both as an event action and as a custom action. Both
 * doAction methods funnel into pxAction. pxAction takes the change, returns success without doing
 * any work when the change's originator has user ID sysdeviation, and otherwise calls
 * BlackPearlPX.expandECORedlineBom, reporting its text in an ActionResult. Log4j is configured
 * once, when the class loads, from blackpearllog4j.properties. Any exception becomes a result with
 * code -1 and the exception message.
 */
package com.garnelix.blackpearl;

import com.agile.api.ChangeConstants;
import com.agile.api.IAgileList;
import com.agile.api.IAgileSession;
import com.agile.api.IChange;
import com.agile.api.IDataObject;
import com.agile.api.INode;
import com.agile.api.IUser;
import com.agile.api.UserConstants;
import com.agile.px.ActionResult;
import com.agile.px.EventActionResult;
import com.agile.px.ICustomAction;
import com.agile.px.IEventAction;
import com.agile.px.IEventInfo;
import com.agile.px.IObjectEventInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/** 
* BlackPearl Event Action / Custom Action: 展开ECO的redline BOM
*/
public class BlackPearlEventAction implements IEventAction, ICustomAction {
	
	static Logger LOG = Logger.getLogger(BlackPearlEventAction.class);
	
	static {
		// This static block runs once at class initialization; LOG is declared above it, so it is
		// already set if getProperties needs to log an error.
		String log4jFilePath = "blackpearllog4j.properties";
		Properties properties =  getProperties(log4jFilePath);
		PropertyConfigurator.configure(properties);
	}
	
	public EventActionResult doAction(IAgileSession session, INode node,
			IEventInfo eventInfo) {
		// The event path wraps the same ActionResult in an EventActionResult.
		ActionResult result = pxAction(session, eventInfo);
		return new EventActionResult(eventInfo, result);
	}

	@Override
	public ActionResult doAction(IAgileSession session, INode node,
			IDataObject dataObject) {
		
		// The custom action path passes the data object itself, which is expected to be a change.
		return pxAction(session, dataObject);
	}
	
	private ActionResult pxAction(IAgileSession session, Object obj) {
		ActionResult result = null;
		String redlineResult = ""; 
		try {			
			IChange change = null;
			// For any other object type, change stays null, the getValue call below throws, and
			// the catch turns that into a -1 result.
			if (obj instanceof IEventInfo) {
				IObjectEventInfo objEventInfo = (IObjectEventInfo) obj;
				change = (IChange) objEventInfo.getDataObject();	
			} else if (obj instanceof IChange) {
				change = (IChange) obj;				
			}
			
			//过滤掉由sysdeviation创建的change
			Object user = change.getValue(ChangeConstants.ATT_COVER_PAGE_ORIGINATOR);
			if (user != null && user instanceof IAgileList) {
				IAgileList []le_user = ((IAgileList) user).getSelection();
				// Only the first selected originator is checked.
				IUser orguser = (IUser) le_user[0].getValue();
				String userId = orguser.getValue(UserConstants.ATT_GENERAL_INFO_USER_ID).toString();
				if ("sysdeviation".equals(userId)) {
					// Code 0 lets the event proceed for changes created by sysdeviation.
					result = new ActionResult(0,"It is created by system, Black Pearl PX ignore this Change.");
					return result;
				}
			} 
			
			//展开ECO的redline BOM
			BlackPearlPX blackPearlPX = new BlackPearlPX(session);
			redlineResult = blackPearlPX.expandECORedlineBom(change);
			// A null return is reported as "No any MCO was created", so the final message never
			// contains "null".
			if (redlineResult == null) {
				redlineResult = "No any MCO was created";
			}
		} catch (Exception e) {
			LOG.error("Black Pearl PX error", e);
			e.printStackTrace();
			result = new ActionResult(-1,e.getMessage());
			return result;
		}
		 
		// For example, a returned text X gives the message "Black Pearl PX finish X".
		result = new ActionResult(0,"Black Pearl PX finish " + redlineResult);
		return result;
	}

	
	/**
	 * Same loading pattern as AgileSessionUtil.getProperties, but for any classpath resource name;
	 * on IOException it logs the error and returns whatever was loaded.
	 */
	public static Properties getProperties(String propertiesName) {
		Properties properties = new Properties();
		InputStream in = BlackPearlEventAction.class.getClassLoader()
				.getResourceAsStream(propertiesName);
		try {
			properties.load(in);
			in.close();
		} catch (IOException e) {
			LOG.error("load properties error:", e);
			e.printStackTrace();
		}

		return properties;
	}
	
}
