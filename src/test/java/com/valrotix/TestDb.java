package com.valrotix;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The local database of the tests and the example: system properties db.url, db.user and
 * db.password, or the environment's DB_URL, DB_USER and DB_PASSWORD, default to the one that
 * .ci/mariadb.sh readies.
 */
public class TestDb {

	/**
	 * These are read once, when the class loads; properties set later have no effect.
	 */
	public static final String URL = setting("url", "jdbc:mysql://127.0.0.1:3306/valrotix?useSSL=false");
	public static final String USER = setting("user", "valrotix");
	public static final String PASSWORD = setting("password", "valrotix");

	private static String setting(String name, String fallback) {
		// A system property wins over the environment: -Ddb.url beats DB_URL. With neither set,
		// the fallback is used.
		String value = System.getProperty("db." + name, System.getenv("DB_" + name.toUpperCase()));
		return value != null ? value : fallback;
	}

	public static Connection connect() throws SQLException {
		return DriverManager.getConnection(URL, USER, PASSWORD);
	}

	/** Runs statements that take no values, such as the tests' CREATE TABLE. */
	public static void execute(String... sqls) throws SQLException {
		// One statement runs the SQL in the given order, and the first failure stops the rest.
		try (Connection conn = connect(); Statement st = conn.createStatement()) {
			for (String sql : sqls) {
				st.execute(sql);
			}
		}
	}
}
