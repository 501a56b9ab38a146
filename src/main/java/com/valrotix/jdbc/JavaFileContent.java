/*
 * Builds three text files from one database table: a Java bean with a private field per column, a
 * MyBatis mapper interface, and the matching mapper XML. Column names come from
 * ResultMetaSql.getHeadName for a "select * from" query on the table. Column types come from
 * getResultSet, which connects with the driver named in Propert.DRIVER. Type names and statement
 * ids are all derived from the table name through contentName, so the three outputs refer to each
 * other consistently. The XML treats the first column in the list as the key for delete and
 * update.
 */
package com.valrotix.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

/**
 * 获取java代码
 */
public class JavaFileContent {

	/**
	 * Driver class name that getResultSet loads with Class.forName before each connection.
	 */
	private String driver = Propert.DRIVER;
	private ResultSet rs = null;
	private Connection conn = null;
	private PreparedStatement pstmt = null;

	public JavaFileContent() {
		super();
	}

	/**
	 * Returns the source text of a bean class named after the table plus "Domain". Field names are
	 * lowercased, and only DATE columns become Date fields. For example, table ORDERS with columns
	 * ID (NUMBER) and CREATED (DATE) gives class OrdersDomain with "private String id;" and
	 * "private Date created;". The java.util.Date import is written whether or not any column uses
	 * it.
	 */
	public String javaFileContent(String tablename, String url, String username, String password) {
		StringBuffer sb = new StringBuffer();
		sb.append("import java.util.Date;\r\n\r\n");
		sb.append("public class " + changejavaName(tablename) + " {\r\n");
		// Every column type is read by running this same query again through getResultSet, which
		// opens and closes a new connection per column. The table name is concatenated
		// straight into the SQL, so it must already be a valid identifier.
		String sql = "select * from " + tablename;
		ResultMetaSql rms = new ResultMetaSql();
		List<String> list = rms.getHeadName(sql, url, username, password);
		for (int i = 0; i < list.size(); i++) {
			String columnName = "";
			try {
				// JDBC metadata columns are 1-based, so list index i maps to column i + 1.
				String typename = this.getResultSet(tablename, url, username, password).getColumnTypeName(i + 1);// 获取数据库中字段的type
				columnName = this.columnType(typename);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			String column = "	private " + columnName + " " + list.get(i).toLowerCase() + ";";
			sb.append(column + "\r\n");
		}
		sb.append("\r\n}");
		return sb.toString();
	}

	/**
	 * Returns mapper interface text. For table ORDERS it declares OrdersMapper with
	 * getOrdersByMap, getOrdersTotalRows, deleteOrdersById, insertOrders and updateOrders. These
	 * are the same names xmlFileContent uses as statement ids, so both outputs must be changed
	 * together.
	 */
	public String javaMapperContent(String tablename) {
		StringBuffer sb = new StringBuffer();
		sb.append("import java.util.List;\r\nimport java.util.Map;\r\n\r\n");
		sb.append("public interface " + changeMapperName(tablename) + " {\r\n");
		sb.append("	public List<" + changejavaName(tablename) + "> get" + this.contentName(tablename) + "ByMap(Map<String,Object> map);\r\n");
		sb.append("	public int get" + this.contentName(tablename) + "TotalRows(Map<String,Object> map);\r\n\r\n");
		sb.append("	public int delete" + this.contentName(tablename) + "ById(String[] ids);\r\n\r\n");
		sb.append("	public int insert" + this.contentName(tablename) + "(" + changejavaName(tablename) + " domain);\r\n\r\n");
		sb.append("	public int update" + this.contentName(tablename) + "(" + changejavaName(tablename) + " domain);\r\n");
		sb.append("\r\n}");
		return sb.toString();
	}

	/**
	 * Returns the mapper XML with a paged select, a count, a delete by an id array, an insert and
	 * an update. The namespace and resultType contain placeholder text that must be replaced by
	 * the real package path.
	 */
	public String xmlFileContent(String tablename, String url, String username, String password) {
		StringBuffer sb = this.xmltopfile();
		sb.append("\r\n<mapper namespace=\"填上mapper的全路径." + changeMapperName(tablename) + "\">\r\n");
		// getXXXByMap方法
		sb.append("	<select id=\"get" + this.contentName(tablename) + "ByMap\" resultType=\"填上domain的全路径." + changejavaName(tablename) + "\">\r\n");
		// Paging wraps the query in two ROWNUM subqueries: the inner one keeps rows up to pagesize
		// + start, and the outer one drops the first start rows. For example, start=20 and
		// pagesize=10 returns rows 21 to 30.
		sb.append("		<![CDATA[select * from (select row_.*, rownum rownum_ from (\r\n		select ");
		String sql = "select * from " + tablename;
		ResultMetaSql rms = new ResultMetaSql();
		List<String> list = rms.getHeadName(sql, url, username, password);
		// The first and middle columns get a trailing comma and the last one does not. A
		// single-column table takes the last-column branch, so its column gets no comma.
		for (int i = 0; i < list.size(); i++) {
			String name = list.get(i).toLowerCase();
			if (i == 0 && list.size() > 1) {
				sb.append(name + ",\r\n");
			} else if (i == list.size() - 1) {
				sb.append("			" + name + "\r\n");
			} else {
				sb.append("			" + name + ",\r\n");
			}
		}
		// The CDATA section is closed before the where block so MyBatis parses the dynamic tags,
		// and it is reopened afterwards for the paging tail.
		sb.append("		from " + tablename + " ]]>\r\n");
		// The constant 1=1 lets every generated condition begin with "and", however many of them
		// apply.
		sb.append("		<where> 1=1\r\n");
		for (int i = 0; i < list.size(); i++) {
			sb.append(this.xmliftest(list.get(i)));// <if_test>标签
		}
		sb.append("		</where>\r\n");
		sb.append("		<![CDATA[)  row_ where rownum <= #{pagesize} + #{start}) where rownum_ > #{start} ]]>\r\n");
		sb.append("	</select>\r\n");
		// getXXXTotalRows方法
		sb.append("	<select id=\"get" + this.contentName(tablename) + "TotalRows\" resultType=\"int\">\r\n");
		sb.append("		select count(1) from " + tablename + "\r\n");
		sb.append("		<where> 1=1\r\n");
		for (int i = 0; i < list.size(); i++) {
			sb.append(this.xmliftest(list.get(i)));// <if_test>标签
		}
		sb.append("		</where>\r\n");
		sb.append("	</select>\r\n\r\n");
		// deleteXxxById方法
		sb.append("	<delete id=\"delete" + this.contentName(tablename) + "ById\">\r\n");
		// The first column is taken as the key. The list needs at least one column, otherwise
		// list.get(0) throws IndexOutOfBoundsException.
		sb.append("		delete " + tablename + " where " + list.get(0).toLowerCase() + " in\r\n");
		// MyBatis names a lone array parameter "array", which matches the String[] ids parameter
		// in the mapper interface.
		sb.append("		<foreach collection=\"array\" index=\"ids\" item=\"" + list.get(0).toLowerCase() + "\" open=\"(\" separator=\",\" close=\")\">\r\n");
		sb.append("			#{" + list.get(0).toLowerCase() + "}\r\n");
		sb.append("		</foreach>\r\n	</delete>\r\n\r\n");
		// insertXxx方法
		sb.append("	<insert id=\"insert" + this.contentName(tablename) + "\">\r\n");
		sb.append("		insert into " + tablename + " (");
		for (int i = 0; i < list.size(); i++) {
			String name = list.get(i).toLowerCase();
			if (i == 0 && list.size() > 1) {
				sb.append(name + ",\r\n");
			} else if (i == list.size() - 1) {
				sb.append("			" + name + "\r\n");
			} else {
				sb.append("			" + name + ",\r\n");
			}
		}
		sb.append("		) values (");
		// Each value reopens a connection through getResultSet to check the column type: DATE
		// binds as TIMESTAMP and every other type binds as VARCHAR. The comma placement mirrors
		// the column list above, so names and values line up.
		for (int i = 0; i < list.size(); i++) {
			if (i == 0 && list.size() > 1) {
				try {
					String typename = this.getResultSet(tablename, url, username, password).getColumnTypeName(i + 1); // 判断是否是date
					if (typename.equalsIgnoreCase("DATE")) {
						sb.append(" #{" + list.get(i).toLowerCase() + ",jdbcType=TIMESTAMP}" + ",\r\n");
					} else {
						sb.append(" #{" + list.get(i).toLowerCase() + ",jdbcType=VARCHAR}" + ",\r\n");
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else if (i == list.size() - 1) {
				try {
					String typename = this.getResultSet(tablename, url, username, password).getColumnTypeName(i + 1); // 判断是否是date
					if (typename.equalsIgnoreCase("DATE")) {
						sb.append("			#{" + list.get(i).toLowerCase() + ",jdbcType=TIMESTAMP}" + "\r\n");
					} else {
						sb.append("			#{" + list.get(i).toLowerCase() + ",jdbcType=VARCHAR}" + "\r\n");
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else {
				try {
					String typename = this.getResultSet(tablename, url, username, password).getColumnTypeName(i + 1); // 判断是否是date
					if (typename.equalsIgnoreCase("DATE")) {
						sb.append("			#{" + list.get(i).toLowerCase() + ",jdbcType=TIMESTAMP}" + ",\r\n");
					} else {
						sb.append("			#{" + list.get(i).toLowerCase() + ",jdbcType=VARCHAR}" + ",\r\n");
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		sb.append("		)\r\n	</insert>\r\n\r\n");
		// updateXxx方法
		sb.append("	<update id=\"update" + this.contentName(tablename) + "\">\r\n");
		sb.append("		update " + tablename + "\r\n");
		sb.append("		<set>\r\n");
		for (int i = 0; i < list.size(); i++) {
			// The key column is always assigned first. This gives the set block a leading
			// assignment, so the optional clauses that start with ", " still form valid SQL even
			// when all of them are skipped.
			if (i == 0) {
				sb.append("			" + list.get(0).toLowerCase() + "=#{" + list.get(0).toLowerCase() + ",jdbcType=VARCHAR}\r\n");
			} else {
				sb.append(this.xmlupdateiftest(list.get(i)));
			}
		}
		sb.append("		</set>\r\n		where " + list.get(0).toLowerCase() + "=#{" + list.get(0).toLowerCase() + "}\r\n");
		sb.append("	</update>\r\n</mapper>");
		return sb.toString();
	}

	/**
	 * 类名变化
	 * 
	 * @param tablename
	 *            表名
	 * @return 类名
	 */
	public String changejavaName(String tablename) {
		// For example, "ORDERS" becomes "OrdersDomain".
		return this.contentName(tablename) + "Domain";
	}

	public String changeMapperName(String tablename) {
		return this.contentName(tablename) + "Mapper";
	}

	/**
	 * 首字母加大
	 * 
	 * @param tablename
	 *            表名
	 * @return 首字母大写
	 */
	private String contentName(String tablename) {
		// Lowercases the whole name and then capitalises only the first character, so "USER_INFO"
		// becomes "User_info" and underscores are kept. An empty name makes substring(0, 1) throw.
		String name = tablename.toLowerCase();
		String first = name.substring(0, 1);
		String left = name.substring(1);
		first = first.toUpperCase();
		name = first + left;
		return name;
	}

	/**
	 * 获得rs
	 * 
	 * @param tablename
	 *            表名
	 * @return 结果集元数据
	 */
	private ResultSetMetaData getResultSet(String tablename, String url, String username, String password) {
		ResultSetMetaData rsMetaData = null;
		String sql = "select * from " + tablename;
		try {
			// Loading the class registers the driver with DriverManager before getConnection.
			Class.forName(this.driver);
			Properties prop = new Properties();
			prop.setProperty("user", username);
			prop.setProperty("password", password);
			prop.setProperty("oracle.jdbc.V8Compatible", "true");// 兼容性解决问题
			// conn, pstmt and rs are instance fields that each call overwrites and closes once the
			// metadata is read, so one instance must not be shared between threads. The method
			// returns null when the driver class or the query fails.
			conn = DriverManager.getConnection(url, prop);
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			rsMetaData = rs.getMetaData();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) rs.close();
				if (pstmt != null) pstmt.close();
				if (conn != null) conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return rsMetaData;
	}

	/**
	 * 类型的变化 (目前只有String和Date)
	 * 
	 * @param typename
	 *            类型
	 * @return 返回的类型名
	 */
	private String columnType(String typename) {
		// Only the type name DATE, in any case, maps to Date. Every other type, including numbers
		// and timestamps, maps to String.
		String columntypeName = "";
		if (typename.equalsIgnoreCase("DATE")) {
			columntypeName = "Date";
		} else {
			columntypeName = "String";
		}
		return columntypeName;
	}

	/**
	 * xml文件头
	 * 
	 * @return xml文件头
	 */
	private StringBuffer xmltopfile() {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n");
		sb.append("<!DOCTYPE mapper \r\n");
		sb.append("	    PUBLIC \"-//mybatis.org//DTD Mapper 3.0//EN\" \r\n");
		sb.append("	    \"http://mybatis.org/dtd/mybatis-3-mapper.dtd\">\r\n");
		return sb;
	}

	/**
	 * xml文件多条件查询test语句组装
	 * 
	 * @param columnname
	 *            字段名
	 * @return test语句
	 */
	private String xmliftest(String columnname) {
		StringBuffer sb = new StringBuffer();
		// Testing both null and '' keeps blank values from adding a filter. Properties are read as
		// domain.<column>, so the query parameter must expose a "domain" entry holding the bean.
		sb.append("			<if test=\"domain." + columnname.toLowerCase() + " != null and domain." + columnname.toLowerCase() + " != '' \">\r\n");
		sb.append("				and " + columnname.toLowerCase() + " = #{domain." + columnname.toLowerCase() + "}\r\n");
		sb.append("			</if>\r\n");
		return sb.toString();
	}

	/**
	 * xml文件更新语句的test部分
	 * 
	 * @param columnname
	 *            字段名
	 * @return test语句
	 */
	private String xmlupdateiftest(String columnname) {
		StringBuffer sb = new StringBuffer();
		// Unlike xmliftest, properties are read straight from the parameter object. Each clause
		// begins with a comma because the key assignment always comes first.
		sb.append("			<if test=\"" + columnname.toLowerCase() + " != null and " + columnname.toLowerCase() + " != '' \">\r\n");
		sb.append("				, " + columnname.toLowerCase() + " = #{" + columnname.toLowerCase() + "}\r\n");
		sb.append("			</if>\r\n");
		return sb.toString();
	}
}
