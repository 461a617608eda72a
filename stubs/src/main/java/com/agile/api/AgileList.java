// Stand-in for the Agile PLM server's API, written from this project's calls; the server provides the real one.
package com.agile.api;

/** A list attribute with its selection, or one node of the list, which holds a value. */
class AgileList implements IAgileList {
	private final Object value;

	Object[] selected = new Object[0];

	AgileList(Object value) {
		this.value = value;
	}

	public IAgileList[] getSelection() {
		IAgileList[] nodes = new IAgileList[selected.length];
		for (int i = 0; i < selected.length; i++) {
			nodes[i] = new AgileList(selected[i]);
		}
		return nodes;
	}

	public Object getValue() {
		return value;
	}

	public void setSelection(Object[] selection) throws APIException {
		Object[] values = new Object[selection.length];
		for (int i = 0; i < selection.length; i++) {
			values[i] = selection[i] instanceof IAgileList ? ((IAgileList) selection[i]).getValue() : selection[i];
		}
		selected = values;
	}
}
