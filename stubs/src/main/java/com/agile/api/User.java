// Stand-in for the Agile PLM server's API, written from this project's calls; the server provides the real one.
package com.agile.api;

class User extends DataObject implements IUser {
	User(AgileSessionFactory server, String userId) {
		super(server, userId);
		values.put(UserConstants.ATT_GENERAL_INFO_USER_ID, userId);
	}
}
