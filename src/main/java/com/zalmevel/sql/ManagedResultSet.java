/*
 * Wraps a JDBC connection, statement and result set so they close together. That happens when next
 * runs out of rows, when close is called, or when a background watcher sees no next call for
 * longer than the timeout. Each instance starts its own daemon thread in the constructor, and that
 * thread shares the volatile fields isClosed and lastAccessed with callers. Value getters return
 * boxed types so SQL NULL comes back as null instead of zero or false, and string getters trim
 * their result.
 */
package com.zalmevel.sql;

import com.zalmevel.sql.bean.Column;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class ManagedResultSet implements Runnable {
	// 5 minutes
	private static long timeout = 300000;
	
	private Connection connection;
	private Statement statement;
	private ResultSet results;
	private ResultSetMetaData meta;
	private String[] columnNames;
	/**
	 * Set only by close. It ends the watcher loop and keeps close from closing the result set and
	 * connection twice.
	 */
	private volatile boolean isClosed;
	/**
	 * True by default; when false, close leaves the connection open so the caller can reuse it.
	 */
	private boolean closeConnection;
	/**
	 * Updated only by next, so reading values without advancing does not count as activity.
	 */
	private volatile long lastAccessed;
	public ManagedResultSet(Connection connection, Statement statement, ResultSet results) throws SQLException {
		this.connection = connection;
		this.statement = statement;
		this.results = results;
		meta = results.getMetaData();
		closeConnection = true;
		lastAccessed = System.currentTimeMillis();
		// The thread is a daemon so an unclosed set does not keep the JVM alive.
		Thread t = new Thread(this);
		t.setDaemon(true);
		t.start();
	}
	
	public void run() {
		try {
			while (!isClosed) {
				// Checks every 5 seconds, so with the 300000 ms default a set left idle after its
				// last next closes between 300 and 305 seconds later.
				Thread.sleep(5000);
				if (System.currentTimeMillis() > (lastAccessed + timeout)) {
					close();
				}
			}
		} catch (InterruptedException exc) {
			exc.printStackTrace();
		}
	}

	public void setCloseConnection(boolean closeConnection) {
		this.closeConnection = closeConnection;
	}
	
	/**
	 * Built once from the metadata and cached. JDBC columns are 1-based, so index i holds column
	 * i+1.
	 */
	public String[] getColumnNames() throws SQLException {
		if (columnNames == null) {
			columnNames = new String[meta.getColumnCount()];
			for (int i = 0; i < columnNames.length; i++) {
				columnNames[i] = meta.getColumnName(i+1);
			}
		}
		return columnNames;
	}
	
	public Connection getConnection() {
		return connection;
	}
	
	public ResultSet getResultSet() {
		return results;
	}
	
	/**
	 * When the cursor runs out, the whole set is closed at once, so no further reads are possible
	 * after false.
	 */
	public boolean next() throws SQLException {
		lastAccessed = System.currentTimeMillis();
		if (results.next()) {
			return true;
		}
		close();
		return false;
	}
	
	/**
	 * Synchronized because both the watcher thread and callers may call it. Each step has its own
	 * try so that one failure does not stop the others.
	 */
	public synchronized void close() {
		try {
			if (!isClosed) {
				results.close();
			}
		}catch (Exception exc) {}
		try {
			statement.close();
		}catch (Exception exc) {
			exc.printStackTrace();
		}
		try {
			if (!isClosed && closeConnection) {
				connection.close();
			}
		}catch (Exception exc) {}
		isClosed = true;
	}
	
	public InputStream getBinaryStream(int i) throws SQLException{
		return results.getBinaryStream(i);
	}
	public InputStream getBinaryStream(String col) throws SQLException{
		return results.getBinaryStream(col);
	}
	public InputStream getBinaryStream(Column c) throws SQLException{
		return results.getBinaryStream(c.getName());
	}
	
	/**
	 * The JDBC getBoolean returns false for SQL NULL, so the value is first read as a string to
	 * tell NULL apart. The other boxed numeric getters follow the same pattern.
	 */
	public Boolean getBoolean(int i) throws SQLException{
		if (results.getString(i) != null) {
			return new Boolean(results.getBoolean(i));
		}else {
			return null;
		}
	}
	public Boolean getBoolean(String col) throws SQLException{
		if (results.getString(col) != null) {
			return new Boolean(results.getBoolean(col));
		}else {
			return null;
		}
	}
	public Boolean getBoolean(Column c) throws SQLException{
		return getBoolean(c.getName());
	}
	
	/**
	 * Turns the timestamp's epoch millis into a GregorianCalendar in the default time zone and
	 * locale.
	 */
	public Calendar getCalendar(int i) throws SQLException{
		Timestamp ts = results.getTimestamp(i);
		if (ts != null) {
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTimeInMillis(ts.getTime());
			return calendar;
		}
		return null;
	}
	public Calendar getCalendar(String col) throws SQLException{
		Timestamp ts = results.getTimestamp(col); 
		if (ts != null) {
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTimeInMillis(ts.getTime());
			return calendar;
		}
		return null;
	}
	public Calendar getCalendar(Column c) throws SQLException{
		return getCalendar(c.getName());
	}
	
	public Double getDouble(int i) throws SQLException{
		if (results.getString(i) != null) {
			return new Double(results.getDouble(i));
		}else {
			return null;
		}
	}
	public Double getDouble(String col) throws SQLException{
		if (results.getString(col) != null) {
			return new Double(results.getDouble(col));
		}else {
			return null;
		}
	}
	public Double getDouble(Column c) throws SQLException{
		return getDouble(c.getName());
	}
	
	public Float getFloat(int i) throws SQLException{
		if (results.getString(i) != null) {
			return new Float(results.getFloat(i));
		}else {
			return null;
		}
	}
	public Float getFloat(String col) throws SQLException{
		if (results.getString(col) != null) {
			return new Float(results.getFloat(col));
		}else {
			return null;
		}
	}
	public Float getFloat(Column c) throws SQLException{
		return getFloat(c.getName());
	}
	
	public Integer getInteger(int i) throws SQLException{
		if (results.getString(i) != null) {
			return new Integer(results.getInt(i));
		}else {
			return null;
		}
	}
	public Integer getInteger(String col) throws SQLException{
		if (results.getString(col) != null) {
			return new Integer(results.getInt(col));
		}else {
			return null;
		}
	}
	public Integer getInteger(Column c) throws SQLException{
		return getInteger(c.getName());
	}
	
	public Long getLong(int i) throws SQLException{
		if (results.getString(i) != null) {
			return new Long(results.getLong(i));
		}else {
			return null;
		}
	}
	public Long getLong(String col) throws SQLException{
		if (results.getString(col) != null) {
			return new Long(results.getLong(col));
		}else {
			return null;
		}
	}
	public Long getLong(Column c) throws SQLException{
		return getLong(c.getName());
	}
	
	public Object getObject(int i) throws SQLException{
		return results.getObject(i);
	}
	public Object getObject(String col) throws SQLException{
		return results.getObject(col);
	}
	public Object getObject(Column c) throws SQLException{
		return getObject(c.getName());
	}
	
	public Short getShort(int i) throws SQLException{
		if (results.getString(i) != null) {
			return new Short(results.getShort(i));
		}else {
			return null;
		}
	}
	public Short getShort(String col) throws SQLException{
		if (results.getString(col) != null) {
			return new Short(results.getShort(col));
		}else {
			return null;
		}
	}
	public Short getShort(Column c) throws SQLException{
		return getShort(c.getName());
	}
	
	public String getString(int i) throws SQLException{
		String s = results.getString(i);
		if (s != null) {
			s = s.trim();
		}
		return s;
	}
	public String getString(String col) throws SQLException{
		String s = results.getString(col);
		if (s != null) {
			s = s.trim();
		}
		return s;
	}
	public String getString(Column c) throws SQLException{
		return getString(c.getName());
	}
	
	/**
	 * Reads by position rather than by name and trims each value the same way getString does.
	 */
	public String[] getRowAsStrings() throws SQLException {
		String[] columns = getColumnNames();
		String[] row = new String[columns.length];
		for (int i = 0; i < columns.length; i++) {
			row[i] = results.getString(i + 1);
			if (row[i] != null) {
				row[i] = row[i].trim();
			}
		}
		return row;
	}
	
	/**
	 * Keys are metadata column names. Values are not trimmed, and if two columns share a name the
	 * later one wins.
	 */
	public HashMap getRowAsHashMap() throws SQLException {
		String[] columns = getColumnNames();
		HashMap row = new HashMap();
		for (int i = 0; i < columns.length; i++) {
			row.put(columns[i], results.getString(i + 1));
		}
		return row;
	}
	
	/**
	 * A SQL NULL shows up as the text null, because StringBuffer.append writes that for a null
	 * String. Values are joined with commas exactly as read.
	 */
	public String getRowAsCSV() throws SQLException {
		String[] row = getRowAsStrings();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < row.length; i++) {
			if (i > 0) {
				buffer.append(",");
			}
			buffer.append(row[i]);
		}
		return buffer.toString();
	}
	
	public static long getTimeout() {
		return timeout;
	}
	public static void setTimeout(long timeout) {
		ManagedResultSet.timeout = timeout;
	}
}
