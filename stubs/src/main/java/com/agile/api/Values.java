// Stand-in for the Agile PLM server's API, written from this project's calls; the server provides the real one.
package com.agile.api;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The attribute values and flags of an object or of a table row. An unset text reads as "". */
class Values {
	/** Attributes that read as a list, whose selected nodes hold the values. */
	private static final Set<Object> LISTS = new HashSet<Object>(Arrays.asList(
			ItemConstants.ATT_PAGE_THREE_MULTILIST01, ItemConstants.ATT_PAGE_THREE_MULTILIST03,
			ChangeConstants.ATT_COVER_PAGE_ORIGINATOR));

	/** A list attribute is kept as the array of its selected values. */
	final Map<Object, Object> values = new HashMap<Object, Object>();

	final Set<Object> flags = new HashSet<Object>();

	public Object getValue(Object attribute) throws APIException {
		Object value = values.get(attribute);
		if (LISTS.contains(attribute)) {
			AgileList list = new AgileList(null);
			list.setSelection(value == null ? new Object[0] : (Object[]) value);
			return list;
		}
		return value == null ? "" : value;
	}

	/** A list attribute takes a list, an array of values or nodes, or one value. */
	public void setValue(Object attribute, Object value) throws APIException {
		if (LISTS.contains(attribute)) {
			AgileList list = new AgileList(null);
			list.setSelection(value instanceof IAgileList ? ((IAgileList) value).getSelection()
					: value instanceof Object[] ? (Object[]) value : new Object[] { value });
			value = list.selected;
		}
		values.put(attribute, value);
	}

	public boolean isFlagSet(Object flag) {
		return flags.contains(flag);
	}
}
