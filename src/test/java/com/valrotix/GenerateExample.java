package com.valrotix;

import com.valrotix.jdbc.JavaFileContent;

/**
 * Prints the bean, the MyBatis mapper interface and its XML that JavaFileContent generates for a
 * table. Arguments: JDBC URL, user, password, table.
 */
public class GenerateExample {

	public static void main(String[] args) {
		JavaFileContent jfc = new JavaFileContent();
		// The table, args[3], comes first in each call, so the arguments are reordered here.
		System.out.println(jfc.javaFileContent(args[3], args[0], args[1], args[2]));
		System.out.println(jfc.javaMapperContent(args[3]));
		System.out.println(jfc.xmlFileContent(args[3], args[0], args[1], args[2]));
	}
}
