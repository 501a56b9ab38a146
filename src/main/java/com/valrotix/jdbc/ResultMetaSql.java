package com.valrotix.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取查询结果的列名
 */
public class ResultMetaSql {

	/**
	 * Runs the SQL and returns the column labels of its result, first to last. On an error the
	 * stack trace is printed and the labels read so far are returned.
	 */
	public List<String> getHeadName(String sql, String url, String username, String password) {
		List<String> list = new ArrayList<String>();
		try {
			Class.forName(Propert.DRIVER);
			// try-with-resources closes the result set, statement and connection in that reverse
			// order, also when reading the metadata throws.
			try (Connection conn = DriverManager.getConnection(url, username, password);
					PreparedStatement pstmt = conn.prepareStatement(sql);
					ResultSet rs = pstmt.executeQuery()) {
				ResultSetMetaData rsmd = rs.getMetaData();
				// JDBC numbers columns from 1, so the loop runs 1 to getColumnCount inclusive.
				for (int i = 1; i <= rsmd.getColumnCount(); i++) {
					// The label is the AS alias where the SQL gives one: "select name as n" yields
					// "n".
					list.add(rsmd.getColumnLabel(i));
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
}
