// Stand-in for the Agile PLM server's API, written from this project's calls; the server provides the real one.
package com.agile.api;

public interface ItemConstants {
	Integer TABLE_BOM = 1;
	Integer TABLE_WHEREUSED = 2;
	Integer TABLE_REDLINEBOM = 3;
	Integer TABLE_CHANGEHISTORY = 4;
	Integer TABLE_REDLINEPAGETHREE = 5;

	Integer ATT_TITLE_BLOCK_ITEM_TYPE = 1001;
	Integer ATT_TITLE_BLOCK_LIFECYCLE_PHASE = 1002;
	Integer ATT_PAGE_THREE_TEXT01 = 1301;
	Integer ATT_PAGE_THREE_TEXT03 = 1303;
	Integer ATT_PAGE_THREE_MULTILIST01 = 1311;
	Integer ATT_PAGE_THREE_MULTILIST03 = 1313;

	Integer FLAG_IS_REDLINE_REMOVED = 2001;
}
