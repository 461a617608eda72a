// Stand-in for the Agile PLM server's API, written from this project's calls; the server provides the real one.
package com.agile.api;

class UserGroup extends DataObject implements IUserGroup {
	UserGroup(AgileSessionFactory server, String name) {
		super(server, name);
	}
}
