// Stand-in for the Agile PLM server's API, written from this project's calls; the server provides the real one.
package com.agile.api;

/** A table row: the object it refers to, with values and flags of its own. */
class Row extends Values implements IRow {
	final IDataObject referent;

	Row(IDataObject referent) {
		this.referent = referent;
	}

	public IDataObject getReferent() {
		return referent;
	}

	/** The row of an affected item whose redline BOM was changed has a redline BOM. */
	@Override
	public boolean isFlagSet(Object flag) {
		return super.isFlagSet(flag) || ChangeConstants.FLAG_AI_ROW_HAS_REDLINE_BOM.equals(flag)
				&& ((DataObject) referent).redlineBomChanged;
	}
}
