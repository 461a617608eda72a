// Stand-in for the Agile PLM server's API, written from this project's calls; the server provides the real one.
package com.agile.api;

public interface UserConstants {
	Integer ATT_GENERAL_INFO_USER_ID = 1401;
}
