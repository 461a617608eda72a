/*
 * Loads blackpearl.properties from the classpath and uses its values to open either an Agile API
 * session or a JDBC connection. Both getters reload the file on every call through getProperties,
 * then look up the key names held in the static fields below. Failures are logged and swallowed
 * rather than thrown, so getAgileSession and getConnection hand back null when login or connecting
 * fails, and callers must check for that. closeAgileSession is the matching release step for a
 * session and does nothing for a null or already closed one.
 */
package com.garnelix.blackpearl;

import com.agile.api.APIException;
import com.agile.api.AgileSessionFactory;
import com.agile.api.IAgileSession;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;

import org.apache.log4j.Logger;

public class AgileSessionUtil {
	static Logger LOG = Logger.getLogger(AgileSessionUtil.class);
	
	/**
	 * These fields hold the key names looked up in the properties file, not the values themselves;
	 * they are static but not final, so code elsewhere could reassign them.
	 */
	public static String AGILE_URL = "agile.url"; 
	
	public static String AGILE_USER  = "agile.user"; 

	public static String AGILE_PASSWORD = "agile.password";

	/**
	 * The database password is read from the key DB_user_pwd, even though the field is called
	 * DB_pwd.
	 */
	public static String DB_Driver = "JDBC_Driver";
		
	public static String DB_url = "DB_url"; 
	
	public static String DB_user = "DB_user";
	
	public static String DB_pwd = "DB_user_pwd";

	public static String PROPERTIES_NAME = "blackpearl.properties";
	/**
	 * If reading the stream throws IOException, the error is logged and whatever was loaded so far
	 * is returned, possibly empty, so later lookups yield null.
	 */
	public static Properties getProperties() {
		Properties properties = new Properties();
		InputStream in = AgileSessionUtil.class.getClassLoader()
				.getResourceAsStream(PROPERTIES_NAME);
		try {
			properties.load(in);
			in.close();
			LOG.info("read " + PROPERTIES_NAME + " success");
		} catch (IOException e) {
			LOG.error("load properties error:", e);
			e.printStackTrace();
		}

		return properties;
	}
	
	/**
	 * Reads the URL, user and password keys and delegates to the three-argument overload.
	 */
	public static IAgileSession getAgileSession() {
		Properties properties =  getProperties();
		
		String url = properties.getProperty(AGILE_URL);
		String user = properties.getProperty(AGILE_USER);
		String password = properties.getProperty(AGILE_PASSWORD);
		return getAgileSession(url, user, password);
		
	}
	
	public static IAgileSession getAgileSession(String url, String user, String password) {
		IAgileSession session = null;
        try {
        	
            // The factory takes credentials as a map keyed by its own USERNAME and PASSWORD
            // constants.
            HashMap lparams = new HashMap();
            //Set up the login credentials(username/password)
            lparams.put(AgileSessionFactory.USERNAME, user);
            lparams.put(AgileSessionFactory.PASSWORD, password);
            //Create instance of AgileSessionFactory for the server location
            AgileSessionFactory instance = AgileSessionFactory.getInstance(url);
            //Get AgileSession instance
            session = instance.createSession(lparams);
        } catch (APIException e) {
          LOG.error("get agile session error:", e);
          e.printStackTrace();
        }
        // Stays null if getInstance or createSession threw APIException.
        return session;
	}
	
	public static void closeAgileSession(IAgileSession session) {
		try {
			// The null and isOpen checks make this harmless to call in cleanup code, even when
			// creating the session failed.
			if (session != null && session.isOpen()) {
				session.close();
            }
        } catch (APIException e) {
          LOG.error("close Agile session error:", e);
          e.printStackTrace();
        }
	}
	
	public static Connection getConnection(){
		Connection connection = null;
		try {
			Properties properties =  getProperties();
			// Loading the class named by JDBC_Driver lets that driver register with DriverManager
			// before getConnection runs.
			Class.forName(properties.getProperty(DB_Driver));
			connection = DriverManager
					.getConnection(properties.getProperty(DB_url),
							properties.getProperty(DB_user),
							properties.getProperty(DB_pwd));

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Null when the driver class is not found or the connection attempt fails.
		return connection;
	}
}
