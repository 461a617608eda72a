// The server's part, played beside the API stand-in in stubs/: it builds a small data set through
// the API, loads the extension class named on its command line by reflection, as the server does,
// and fires it on the change named there.
package example;

import com.agile.api.APIException;
import com.agile.api.AgileSessionFactory;
import com.agile.api.ChangeConstants;
import com.agile.api.IAgileList;
import com.agile.api.IAgileSession;
import com.agile.api.IChange;
import com.agile.api.IDataObject;
import com.agile.api.IItem;
import com.agile.api.IRow;
import com.agile.api.ItemConstants;
import com.agile.px.ActionResult;
import com.agile.px.ICustomAction;
import com.agile.px.IEventAction;
import com.agile.px.IObjectEventInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RunExtension {
	/** The agile.url of the extension's blackpearl.properties. */
	static final String URL = "http://localhost:7001/Agile";

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.out.println("usage: RunExtension <extension class> <change number> [custom]");
			return;
		}
		Map<String, String> login = new HashMap<String, String>();
		login.put(AgileSessionFactory.USERNAME, "admin");
		login.put(AgileSessionFactory.PASSWORD, "agile");
		IAgileSession session = AgileSessionFactory.getInstance(URL).createSession(login);
		buildData(session);

		final IChange change = (IChange) session.getObject("ECO", args[1]);
		if (change == null) {
			System.out.println("No change " + args[1]);
			return;
		}
		Object extension = Class.forName(args[0]).getDeclaredConstructor().newInstance();
		ActionResult result;
		if (args.length > 2 && "custom".equals(args[2])) {
			// The node is passed as null here, where the server passes the node of the process
			// extension it runs, so an extension run this way must not rely on reading it.
			result = ((ICustomAction) extension).doAction(session, null, change);
		} else {
			IObjectEventInfo eventInfo = () -> change;
			// As with the custom action, the node is null, unlike on the server.
			result = ((IEventAction) extension).doAction(session, null, eventInfo).getResult();
		}
		System.out.println("Result " + result.getStatusCode() + ": " + result.getActionResult());

		// The MCOs made are the changes of that class in the 8x part's history.
		IDataObject part8x = session.getObject("Part", "800-0001");
		for (Iterator<IRow> it = part8x.getTable(ItemConstants.TABLE_CHANGEHISTORY).getTableIterator(); it.hasNext();) {
			IDataObject mco = it.next().getReferent();
			if (ChangeConstants.CLASS_MCO.equals(mco.getValue(ChangeConstants.ATT_COVER_PAGE_CHANGE_TYPE))) {
				System.out.println(mco.getName() + " in " + mco.getValue(ChangeConstants.ATT_COVER_PAGE_STATUS));
				for (Iterator<IRow> rows = mco.getTable(ChangeConstants.TABLE_AFFECTEDITEMS).getTableIterator(); rows.hasNext();) {
					IDataObject item = rows.next().getReferent();
					IRow redline = item.getTable(ItemConstants.TABLE_REDLINEPAGETHREE).getTableIterator().next();
					System.out.println("  " + item.getName() + ": model name "
							+ redline.getValue(ItemConstants.ATT_PAGE_THREE_TEXT01) + ", countries of sale "
							+ selection(redline.getValue(ItemConstants.ATT_PAGE_THREE_MULTILIST03)));
				}
			}
		}
		session.close();
	}

	/**
	 * ECO-0001 changes the 770 part 770-0001, whose model names and countries of sale the 8x part
	 * 800-0001 using it, and the 9x part 900-0001 above, no longer follow.
	 */
	static void buildData(IAgileSession session) throws APIException {
		session.createObject(42, "sysdeviation");
		session.createObject(45, "Analyst - WW");
		IItem part770 = part(session, "770-0001", "770 - Agency Documentation Assembly",
				ItemConstants.ATT_PAGE_THREE_TEXT03, "M20;M10", ItemConstants.ATT_PAGE_THREE_MULTILIST01, "US", "CA");
		IItem part8x = part(session, "800-0001", "8x - 8 Level Unpackaged Prod",
				ItemConstants.ATT_PAGE_THREE_TEXT01, "M10", ItemConstants.ATT_PAGE_THREE_MULTILIST03, "US", "CA", "DE");
		part8x.getTable(ItemConstants.TABLE_BOM).createRow(part770);
		IItem part9x = part(session, "900-0001", "9x - 9 Level Packaged Prod",
				ItemConstants.ATT_PAGE_THREE_TEXT01, "M10", ItemConstants.ATT_PAGE_THREE_MULTILIST03, "US", "CA", "DE");
		part9x.getTable(ItemConstants.TABLE_BOM).createRow(part8x);

		IChange eco = (IChange) session.createObject("ECO", "ECO-0001");
		for (IItem item : new IItem[] { part770, part8x }) {
			IRow row = eco.getTable(ChangeConstants.TABLE_AFFECTEDITEMS).createRow(item);
			row.setValue(ChangeConstants.ATT_AFFECTED_ITEMS_LIFECYCLE_PHASE, "Production");
		}
	}

	static IItem part(IAgileSession session, String number, String type, Object modelNameAttribute,
			String modelName, Object countriesAttribute, String... countries) throws APIException {
		IItem part = (IItem) session.createObject("Part", number);
		part.setValue(ItemConstants.ATT_TITLE_BLOCK_ITEM_TYPE, type);
		part.setValue(ItemConstants.ATT_TITLE_BLOCK_LIFECYCLE_PHASE, "Production");
		part.setValue(modelNameAttribute, modelName);
		part.setValue(countriesAttribute, countries);
		return part;
	}

	static String selection(Object list) throws APIException {
		String values = "";
		for (IAgileList node : ((IAgileList) list).getSelection()) {
			values += node.getValue() + ";";
		}
		return values;
	}
}
