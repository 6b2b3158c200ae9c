/*
 * Hands out JDBC connections configured by itinerary.properties, which is read once from the
 * classpath when the class loads. When TestConnection is TRUE, connections come straight from
 * DriverManager, using property keys prefixed by the data source name. Otherwise that name is
 * looked up through JNDI as a DataSource. The no-argument and boolean overloads read the
 * dataSource property and lead into getLocalConnection, which picks the path. getProperty and
 * getItineraryType expose the same loaded properties to other classes.
 */
package com.jalretra.vessel.dao;

import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class DBConnection {
	
	public static org.apache.log4j.Logger LOGGER = Logger.getLogger(DBConnection.class);
	private static Properties m_dbProps = null;
	private static URL m_url = null;
	/**
	 * Set only by the static block; it selects direct connections in getLocalConnection and in the
	 * three-argument getConnection.
	 */
	private static boolean testConnection = false;

	static {
		// Runs once at class load. A missing or unreadable file is only logged, leaving the
		// properties empty or partly loaded.
		try {
			m_url = DBConnection.class.getClassLoader().getResource("itinerary.properties");
			m_dbProps = new Properties();
			InputStream in = m_url.openStream();
			m_dbProps.load(in);
			in.close();
			String testConnectionString = m_dbProps.getProperty("TestConnection");
			if ("TRUE".equalsIgnoreCase(testConnectionString)) testConnection = true;
			System.out.println("Test Connection=" + testConnection);
		} catch (Exception e) {
			LOGGER.error("Exception", e);
		}
	}

	/**
	 * Empty: properties are loaded only by the static initializer, so the new DBConnection() calls
	 * below change no state.
	 */
	private DBConnection() throws Exception {
	}

	/**
	 * Connections from the overloads without an autoCommit argument start with autoCommit off, so
	 * callers must commit.
	 */
	public static Connection getConnection() throws Exception {

		return getConnection(false);
	}
	
	public static Connection getConnection(boolean autoCommit) throws Exception {

		String dataSource = m_dbProps.getProperty("dataSource");

		return (getConnection(autoCommit, dataSource));
	}
	
	
	public static Connection getConnection(boolean autoCommit, String dataSource) throws Exception {

		return getLocalConnection(autoCommit, dataSource);
	}
	
	public static Connection getLocalConnection() throws Exception {

		return getLocalConnection(false);
	}
	
	public static Connection getLocalConnection(boolean autoCommit) throws Exception {

		String dataSource = m_dbProps.getProperty("dataSource");

		return (getConnection(autoCommit, dataSource));
	}
	
	public static Connection getLocalConnection(boolean autoCommit,
			String dataSource) throws Exception {
		// Checked here and again in the three-argument getConnection; because this branch returns
		// first, the two never call each other in a loop. The autoCommit argument overrides the
		// false set by getDirectConnection, and a null from a failed direct attempt is returned as
		// is.
		if (testConnection) {
			Connection conn = getDirectConnection(dataSource);
			if (conn != null) conn.setAutoCommit(autoCommit);
			return conn;
		}
		// An empty environment makes InitialContext use its default settings.
		Hashtable ht = new Hashtable();
		return getConnection(autoCommit, dataSource, ht);
	}

	public static void closeConnection(Connection conn){
		try {
			if(conn!=null){conn.close();}
		} catch (Exception ex) {
			LOGGER.error("got exception in closing conn");
			ex.printStackTrace();
		}
		
	}
	@SuppressWarnings({ "unchecked" })
	public static Connection getConnection(boolean autoCommit,
			String dataSource, Hashtable ht) throws Exception {
		// With test mode on, this hands off to getLocalConnection, which takes the direct branch.
		if (testConnection) return getLocalConnection(autoCommit, dataSource);

		try {
			if (m_dbProps == null){
				new DBConnection();
			}	
			Context ctx = null;
			ctx = new InitialContext(ht);			
			DataSource ds = (DataSource) ctx.lookup(dataSource);
			// Closing the naming context afterwards does not close the returned connection;
			// failures are logged and rethrown unchanged.
			Connection conn = ds.getConnection();
			conn.setAutoCommit(autoCommit);
			ctx.close();
			return conn;
		}
		catch (NamingException e) {
			LOGGER.error("Could not find the database driver", e);
			throw e;
		}
		catch (SQLException e) {
			LOGGER.error("Could not connect to the database", e);
			throw e;
		}
		catch (Exception e) {
			LOGGER.error("Could not connect to the database", e);
			throw e;
		}
		
	}

	public static Connection getDirectConnection() {
		Connection connection = null;

		try {
			if (m_dbProps == null){
				new DBConnection();
			}		
			// Unprefixed keys; a missing driverClass makes Class.forName fail, and every failure
			// here is logged and turned into a null return.
			String driverName = (String) m_dbProps.get("driverClass");
			Class.forName(driverName);
			String url = (String) m_dbProps.get("DBUrl");
			String username = (String) m_dbProps.get("User");
			String password = (String) m_dbProps.get("Password");
			LOGGER.debug("URL=" + url);
			connection = DriverManager.getConnection(url,
					username,
					password);
			
			connection.setAutoCommit(false);
			return connection;
		}
		catch (ClassNotFoundException e) {
			LOGGER.error("Could not find the database driver", e);
		}
		catch (SQLException e) {
			LOGGER.error("Could not connect to the database", e);
		}
		catch (Exception e) {
			LOGGER.error("Could not connect to the database", e);
		}
		return null;
	}
	
	public static Connection getDirectConnection(String datasource) {
		Connection connection = null;

		try {
			if (m_dbProps == null){
				new DBConnection();
			}		
			// Keys are the data source name plus a suffix, so "jdbc/app" reads
			// "jdbc/app.driverClass", "jdbc/app.DBUrl" and so on.
			String driverName = (String) m_dbProps.get(datasource + ".driverClass");
			Class.forName(driverName);

			
			String url = (String) m_dbProps.get(datasource + ".DBUrl");
			String username = (String) m_dbProps.get(datasource + ".User");
			String password = (String) m_dbProps.get(datasource + ".Password");
			LOGGER.debug(datasource + ".URL=" + url);
			connection = DriverManager.getConnection(url,
					username,
					password);
			
			connection.setAutoCommit(false);
			return connection;
		}
		catch (ClassNotFoundException e) {
			LOGGER.error("Could not find the database driver", e);
		}
		catch (SQLException e) {
			LOGGER.error("Could not connect to the database", e);
		}
		catch (Exception e) {
			LOGGER.error("Could not connect to the database", e);
		}
		return null;
	}
	
	
	/**
	 * Case-sensitive: only exactly "VSS" is returned; null properties, a missing key or any other
	 * value give "VCSC".
	 */
	public static String getItineraryType() {
		if (m_dbProps == null){
			return "VCSC";
		}
		String type = m_dbProps.getProperty("type");
		if ("VSS".equals(type)){
			return type;
		}
		return "VCSC";
	}
	
	/**
	 * Returns null both when the key is absent and when no properties object exists.
	 */
	public static String getProperty(String key){
		if (m_dbProps != null){
			return m_dbProps.getProperty(key);
		}else{
			return null;
		}	
	}
	
}
