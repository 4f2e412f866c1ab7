package net.taldatec.restapi;

import com.google.gson.Gson;
import com.mongodb.MongoClient;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.DateFormat;

import javax.naming.NamingException;

/**
 * Rest service interface
 */

public interface IRestService extends IJwt {

	/**
	 * log message
	 * 
	 * @param msg
	 */
	void log(String msg);

	/**
	 * log exception
	 * 
	 * @param msg
	 * @param ex
	 */
	void log(String msg, java.lang.Throwable ex);

	/**
	 * get DateFormat
	 * 
	 * @return DateFormat
	 */
	DateFormat getDateFormat();

	/**
	 * get MongoClient
	 * 
	 * @return MongoClient
	 */
	MongoClient getMongo();

	/**
	 * get Connection
	 * 
	 * @param url
	 * @return Connection
	 * @throws SQLException
	 * @throws NamingException
	 */
	Connection getConnection(String url) throws SQLException, NamingException;

	/**
	 * close Connection
	 * 
	 * @param oConnection
	 */
	void closeConnection(Connection oConnection);

	/**
	 * get property
	 * 
	 * @param key
	 * @return property
	 */
	String getProperty(String key);

	/**
	 * get property
	 * 
	 * @param key
	 * @param defaultValue
	 * @return property
	 */
	String getProperty(String key, String defaultValue);

	/**
	 * get property
	 * 
	 * @param key
	 * @param defaultValue
	 * @return property
	 */
	Boolean getBooleanProperty(String key, Boolean defaultValue);

	/**
	 * get property
	 * 
	 * @param key
	 * @param defaultValue
	 * @return property
	 */
	Integer getIntegerProperty(String key, Integer defaultValue);

	/**
	 * get property
	 * 
	 * @param key
	 * @param defaultValue
	 * @return property
	 */
	Long getLongProperty(String key, Long defaultValue);

	/**
	 * get Gson
	 * 
	 * @return Gson
	 */
	Gson getGson();

}
