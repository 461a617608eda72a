// Stand-in for the Agile PLM server's API, written from this project's calls; the server provides the real one.
package com.agile.api;

/** A login to the in-memory server as one user, who is made on the first login. */
final class Session implements IAgileSession {
	private static final Integer USER = 42;
	private static final Integer USER_GROUP = 45;
	private static final String PART = "Part";

	private final AgileSessionFactory server;
	private final IUser user;
	private boolean open = true;

	Session(AgileSessionFactory server, String userId) throws APIException {
		this.server = server;
		IUser known = (IUser) getObject(USER, userId);
		user = known != null ? known : (IUser) createObject(USER, userId);
	}

	public boolean isOpen() {
		return open;
	}

	public void close() {
		open = false;
	}

	/** A user (42), a user group (45), a part ("Part"), or else a change of the class named. */
	public IDataObject createObject(Object type, Object number) {
		String name = number.toString();
		String kind = kind(type);
		DataObject object;
		if (USER.equals(type)) {
			object = new User(server, name);
		} else if (USER_GROUP.equals(type)) {
			object = new UserGroup(server, name);
		} else if (PART.equals(type)) {
			object = new Item(server, name);
		} else {
			object = new Change(server, type.toString(), name, user);
		}
		server.objects.put(kind + ":" + name, object);
		return object;
	}

	public IDataObject getObject(Object type, Object number) {
		return server.objects.get(kind(type) + ":" + number);
	}

	/** Changes of every class are one kind, so a change is found under any change class. */
	private static String kind(Object type) {
		return USER.equals(type) || USER_GROUP.equals(type) || PART.equals(type) ? type.toString() : "Change";
	}

	public IAdmin getAdminInstance() {
		return agileClass -> () -> new IAutoNumber[] { () -> server.nextNumber(agileClass) };
	}

	/** The stand-in raises no warnings, so there is none to turn off. */
	public void disableWarning(Integer code) {
	}

	public void disableAllWarnings() {
	}
}
