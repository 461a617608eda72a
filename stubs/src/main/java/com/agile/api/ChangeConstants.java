// Stand-in for the Agile PLM server's API, written from this project's calls; the server provides the real one.
package com.agile.api;

public interface ChangeConstants {
	String CLASS_MCO = "MCO";

	Integer TABLE_AFFECTEDITEMS = 6;

	Integer ATT_AFFECTED_ITEMS_LIFECYCLE_PHASE = 1101;
	Integer ATT_COVER_PAGE_ORIGINATOR = 1201;
	Integer ATT_COVER_PAGE_COMPONENT_ENGINEER = 1202;
	Integer ATT_COVER_PAGE_DESCRIPTION = 1203;
	Integer ATT_COVER_PAGE_REASON_FOR_CHANGE = 1204;
	Integer ATT_COVER_PAGE_CHANGE_CATEGORY = 1205;
	Integer ATT_COVER_PAGE_CHANGE_TYPE = 1206;
	Integer ATT_COVER_PAGE_STATUS = 1207;

	Integer FLAG_AI_ROW_HAS_REDLINE_BOM = 2002;
}
