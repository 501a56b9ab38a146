package com.valrotix.jdbc;

/**
 * 配置参数: the connection settings and output folders that the rest of the package reads.
 */
public interface Propert {

	// jdbc连接
	public static final String DRIVER = "com.mysql.jdbc.Driver";
	public static final String URL = "jdbc:mysql://203.0.113.10:3322/demo_system";
	public static final String USERNAME = "DB_USERNAME";
	public static final String PASSWORD = "DB_PASSWORD";

	// 下载地址
	public static final String FILEPATH = "C:\\";
	public static final String ROOT_FILEPATH = "C:/";
	public static final String TEMP_FILEPATH = "C://TEMP/";
	
}
