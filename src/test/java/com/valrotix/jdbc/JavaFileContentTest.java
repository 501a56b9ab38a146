/*
 * Runs against a live database and checks the text JavaFileContent generates for a table: the bean
 * source, the mapper interface and the MyBatis XML. It also checks that generating them leaves no
 * connection open. The tables are recreated once for the class, so every test can expect the
 * columns in the order name, age, birthday.
 */
package com.valrotix.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.valrotix.TestDb;

public class JavaFileContentTest {

	/**
	 * Statement ids expected in both the mapper and the XML, each built from the table name with
	 * its first letter capitalised.
	 */
	private static final String[] IDS = { "getGen_personByMap", "getGen_personTotalRows", "deleteGen_personById", "insertGen_person", "updateGen_person" };
	private final JavaFileContent jfc = new JavaFileContent();

	@BeforeClass
	public static void createTables() throws Exception {
		TestDb.execute("DROP TABLE IF EXISTS gen_person", "DROP TABLE IF EXISTS gen_tag",
				"CREATE TABLE gen_person (name VARCHAR(20), age INT, birthday DATE)",
				"CREATE TABLE gen_tag (code VARCHAR(10))");
	}

	@Test
	public void beanHasOneFieldPerColumn() {
		// Expects the INT column to become a String field and the DATE column a java.util.Date
		// field, with CRLF line ends and tab indents.
		assertEquals("import java.util.Date;\r\n\r\npublic class Gen_personDomain {\r\n"
				+ "\tprivate String name;\r\n\tprivate String age;\r\n\tprivate Date birthday;\r\n\r\n}",
				jfc.javaFileContent("gen_person", TestDb.URL, TestDb.USER, TestDb.PASSWORD));
	}

	@Test
	public void generationLeavesNoConnectionOpen() throws Exception {
		int before = openConnections();
		jfc.javaFileContent("gen_person", TestDb.URL, TestDb.USER, TestDb.PASSWORD);
		jfc.xmlFileContent("gen_person", TestDb.URL, TestDb.USER, TestDb.PASSWORD);
		assertEquals(before, openConnections());
	}

	/**
	 * Reads the server's Threads_connected count; the helper's own connection is counted in both
	 * readings, so the two readings cancel out.
	 */
	private static int openConnections() throws Exception {
		try (Connection conn = TestDb.connect(); ResultSet rs = conn.createStatement().executeQuery("SHOW STATUS LIKE 'Threads_connected'")) {
			rs.next();
			// Column 2 of SHOW STATUS holds the value; column 1 holds the variable name.
			return rs.getInt(2);
		}
	}

	@Test
	public void mapperMethodsAreTheXmlStatementIds() {
		String mapper = jfc.javaMapperContent("gen_person");
		assertTrue(mapper.contains("public interface Gen_personMapper {"));
		for (String id : IDS) {
			// The leading space and the bracket make the whole method name match, not just a part
			// of a longer one.
			assertTrue(id, mapper.contains(" " + id + "("));
		}
	}

	@Test
	public void xmlHasColumnsKeysAndTypes() {
		String xml = jfc.xmlFileContent("gen_person", TestDb.URL, TestDb.USER, TestDb.PASSWORD);
		assertTrue(xml.contains("<mapper namespace=\"填上mapper的全路径.Gen_personMapper\">"));
		assertTrue(xml.contains("select name,\r\n\t\t\tage,\r\n\t\t\tbirthday\r\n\t\tfrom gen_person ]]>"));
		assertTrue(xml.contains("<if test=\"domain.age != null and domain.age != '' \">\r\n\t\t\t\tand age = #{domain.age}"));
		// The first column, name, acts as the key in both delete and update.
		assertTrue(xml.contains("<delete id=\"deleteGen_personById\">\r\n\t\tdelete gen_person where name in"));
		assertTrue(xml.contains("values ( #{name,jdbcType=VARCHAR},\r\n\t\t\t#{age,jdbcType=VARCHAR},\r\n\t\t\t#{birthday,jdbcType=TIMESTAMP}\r\n\t\t)"));
		assertTrue(xml.contains("</set>\r\n\t\twhere name=#{name}"));
		for (String id : IDS) {
			assertTrue(id, xml.contains(" id=\"" + id + "\""));
		}
	}

	@Test
	public void singleColumnTableGetsNoTrailingComma() {
		String xml = jfc.xmlFileContent("gen_tag", TestDb.URL, TestDb.USER, TestDb.PASSWORD);
		// gen_tag has only one column, so no separator comma may follow it.
		assertFalse(xml.contains("code,\r\n"));
		assertFalse(xml.contains("},\r\n"));
		assertTrue(xml.contains("#{code,jdbcType=VARCHAR}\r\n\t\t)"));
	}
}
