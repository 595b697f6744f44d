package com.zalmevel;

import com.mysql.cj.jdbc.MysqlDataSource;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.sql.DataSource;

import org.apache.derby.jdbc.EmbeddedDataSource;
import org.postgresql.ds.PGSimpleDataSource;

/**
 * The databases the tests reach. Each setting is a system property (zalmevel.mysql.url) or an
 * environment variable (ZALMEVEL_MYSQL_URL); the defaults point at this machine.
 */
public class Databases {

	/** Household, person, club and the clubperson linking table, keys commented as the MySQL translator expects. */
	public static final String[] MYSQL_SCHEMA = {
		"DROP TABLE IF EXISTS clubperson, club, person, household",
		"CREATE TABLE household (householdid INT AUTO_INCREMENT PRIMARY KEY COMMENT 'auto_increment', name VARCHAR(40))",
		"CREATE TABLE person (personid INT AUTO_INCREMENT PRIMARY KEY COMMENT 'auto_increment', householdid INT, name VARCHAR(40))",
		"CREATE TABLE club (clubid INT AUTO_INCREMENT PRIMARY KEY COMMENT 'auto_increment', name VARCHAR(40))",
		"CREATE TABLE clubperson (clubid INT, personid INT)"
	};

	/**
	 * The system property comes first, then the environment variable: "zalmevel.mysql.url" is
	 * looked up as ZALMEVEL_MYSQL_URL. The fallback is used only when neither is set.
	 */
	static String setting(String name, String fallback) {
		String value = System.getProperty(name);
		if (value == null) {
			value = System.getenv(name.toUpperCase().replace('.', '_'));
		}
		return value == null ? fallback : value;
	}

	public static DataSource mysql() {
		MysqlDataSource dataSource = new MysqlDataSource();
		dataSource.setURL(setting("zalmevel.mysql.url", "jdbc:mysql://localhost:3306/zalmevel"));
		dataSource.setUser(setting("zalmevel.mysql.user", "zalmevel"));
		dataSource.setPassword(setting("zalmevel.mysql.password", "zalmevel"));
		return dataSource;
	}

	public static DataSource postgres() {
		PGSimpleDataSource dataSource = new PGSimpleDataSource();
		dataSource.setURL(setting("zalmevel.postgres.url", "jdbc:postgresql://localhost:5432/zalmevel"));
		dataSource.setUser(setting("zalmevel.postgres.user", "zalmevel"));
		dataSource.setPassword(setting("zalmevel.postgres.password", "zalmevel"));
		return dataSource;
	}

	/** An embedded Derby database in memory, new in each test JVM. */
	public static DataSource derby() {
		EmbeddedDataSource dataSource = new EmbeddedDataSource();
		// The "memory:" name keeps the database in memory. Within one JVM the same name reaches
		// the same database, so tables made by one test stay for the next.
		dataSource.setDatabaseName("memory:zalmevel");
		dataSource.setCreateDatabase("create");
		return dataSource;
	}

	/** The same data source, adding each connection it hands out to the list, to check that it is closed again. */
	public static DataSource tracked(DataSource dataSource, List connections) {
		// Every call is passed through. Only results that are Connections are recorded, whichever
		// getConnection overload produced them.
		return (DataSource) Proxy.newProxyInstance(DataSource.class.getClassLoader(), new Class[] { DataSource.class }, (proxy, method, args) -> {
			try {
				Object result = method.invoke(dataSource, args);
				if (result instanceof Connection) {
					connections.add(result);
				}
				return result;
			} catch (InvocationTargetException e) {
				// Rethrows the data source's own exception, such as an SQLException, instead of
				// the reflection wrapper around it.
				throw e.getCause();
			}
		});
	}

	/**
	 * The list must hold only Connections. An empty list passes.
	 */
	public static void assertClosed(List connections) throws SQLException {
		for (int i = 0; i < connections.size(); i++) {
			org.junit.Assert.assertTrue("connection " + i + " is closed", ((Connection) connections.get(i)).isClosed());
		}
	}

	public static void execute(DataSource dataSource, String[] statements) throws SQLException {
		Connection connection = dataSource.getConnection();
		try {
			Statement statement = connection.createStatement();
			// Statements run in order and stop at the first one that fails.
			for (int i = 0; i < statements.length; i++) {
				statement.execute(statements[i]);
			}
		} finally {
			// The connection is closed even when a statement fails.
			connection.close();
		}
	}
}
