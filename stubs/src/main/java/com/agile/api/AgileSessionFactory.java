// Stand-in for the Agile PLM server's API, written from this project's calls; the server provides the real one.
package com.agile.api;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The in-memory server of one URL. It is kept for the life of the process, so every session on
 * that URL sees the same objects.
 */
public class AgileSessionFactory {
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";

	private static final Map<String, AgileSessionFactory> SERVERS = new HashMap<String, AgileSessionFactory>();

	/** Every object of this server by kind and number, in the order they were made. */
	final Map<String, DataObject> objects = new LinkedHashMap<String, DataObject>();

	private final Map<Object, Integer> lastNumbers = new HashMap<Object, Integer>();

	public static synchronized AgileSessionFactory getInstance(String url) throws APIException {
		if (url == null) {
			throw new APIException("No server URL given");
		}
		AgileSessionFactory server = SERVERS.get(url);
		if (server == null) {
			server = new AgileSessionFactory();
			SERVERS.put(url, server);
		}
		return server;
	}

	/** Opens a session as the USERNAME given; the stand-in checks no password. */
	public IAgileSession createSession(Map params) throws APIException {
		Object user = params.get(USERNAME);
		if (user == null) {
			throw new APIException("No user name given");
		}
		return new Session(this, user.toString());
	}

	/** The next number of a class's autonumber source: the class name and a count. */
	synchronized String nextNumber(Object agileClass) {
		Integer last = lastNumbers.get(agileClass);
		int next = last == null ? 1 : last + 1;
		lastNumbers.put(agileClass, next);
		return agileClass + String.format("%05d", next);
	}
}
