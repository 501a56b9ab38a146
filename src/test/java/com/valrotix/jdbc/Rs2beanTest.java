/*
 * Checks Rs2bean's conversions into the nested Person bean: a ResultSet row, a map of strings and
 * a map of typed values are each copied into the setters by column or key name, and Person's
 * fields are read back as a list and as a map. Person has no getters, so the tests read its
 * private fields directly, which nesting allows.
 */
package com.valrotix.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.valrotix.TestDb;
import com.valrotix.utils.DateUtil;

public class Rs2beanTest {

	/**
	 * One field for each Java type the tests exercise: String, Integer, Long, Double, BigDecimal
	 * and Date.
	 */
	public static class Person {
		private String name;
		private Integer age;
		private Long code;
		private Double score;
		private BigDecimal amount;
		private Date birthday;

		public void setName(String name) { this.name = name; }
		public void setAge(Integer age) { this.age = age; }
		public void setCode(Long code) { this.code = code; }
		public void setScore(Double score) { this.score = score; }
		public void setAmount(BigDecimal amount) { this.amount = amount; }
		public void setBirthday(Date birthday) { this.birthday = birthday; }
	}

	private final Rs2bean rs2bean = new Rs2bean();
	/**
	 * Midnight of that day in the default time zone; both the stored DATE and the parsed string
	 * are compared against it.
	 */
	private final Date day = new DateUtil().StringtoDate("2024-01-02", null);

	@Test
	public void rowLandsInFieldsOfItsColumns() throws Exception {
		// Dropping the table first makes the test repeatable on a database left over from an
		// earlier run.
		TestDb.execute("DROP TABLE IF EXISTS rs_person",
				"CREATE TABLE rs_person (name VARCHAR(20), age INT, code BIGINT, score DOUBLE, amount DECIMAL(10,2), birthday DATE)");
		try (Connection conn = TestDb.connect()) {
			PreparedStatement insert = conn.prepareStatement("INSERT INTO rs_person VALUES (?, ?, ?, ?, ?, ?)");
			insert.setString(1, "Ann");
			insert.setInt(2, 30);
			insert.setLong(3, 7L);
			insert.setDouble(4, 1.5);
			insert.setBigDecimal(5, new BigDecimal("12.50"));
			insert.setDate(6, new java.sql.Date(day.getTime()));
			insert.executeUpdate();
			// SELECT * returns the columns in table order, and the single inserted row is the one
			// read.
			ResultSet rs = conn.prepareStatement("SELECT * FROM rs_person").executeQuery();
			rs.next();
			Person p = (Person) rs2bean.converttoModel(rs, Person.class);
			assertEquals("Ann", p.name);
			assertEquals(Integer.valueOf(30), p.age);
			assertEquals(Long.valueOf(7), p.code);
			assertEquals(Double.valueOf(1.5), p.score);
			assertEquals(new BigDecimal("12.50"), p.amount);
			// Compared as milliseconds, so the class of the returned Date makes no difference.
			assertEquals(day.getTime(), p.birthday.getTime());
		}
	}

	@Test
	public void stringsAreParsedAndMissingKeysLeaveNull() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", "Ann");
		map.put("age", "30");
		map.put("code", "7");
		map.put("amount", "12.50");
		map.put("birthday", "2024-01-02");
		// Each string is expected to be parsed into its setter's type, the date by yyyy-MM-dd;
		// score has no key, so its field stays null.
		Person p = (Person) rs2bean.converttoModel(map, Person.class);
		assertEquals("Ann", p.name);
		assertEquals(Integer.valueOf(30), p.age);
		assertEquals(Long.valueOf(7), p.code);
		assertEquals(new BigDecimal("12.50"), p.amount);
		assertEquals(day, p.birthday);
		assertNull(p.score);
	}

	@Test
	public void typedValuesAreCopied() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", "Ann");
		map.put("age", 30);
		map.put("birthday", day);
		// Values that already have the setter's type, such as the Integer 30, are expected to
		// arrive unchanged.
		Person p = (Person) rs2bean.allDomainToModel(map, Person.class);
		assertEquals("Ann", p.name);
		assertEquals(Integer.valueOf(30), p.age);
		assertEquals(day, p.birthday);
		assertNull(p.code);
	}

	@Test
	public void fieldsAreReadInOrderAndByName() throws Exception {
		Person p = new Person();
		p.setName("Ann");
		p.setAge(30);
		// Expected in declaration order, with each null field read as an empty string.
		assertEquals(Arrays.<Object>asList("Ann", 30, "", "", "", ""), rs2bean.readClassAttr(p));
		Map<String, Object> map = rs2bean.readClassAttrToMap(p);
		assertEquals("Ann", map.get("name"));
		assertEquals("", map.get("birthday"));
		// All six fields appear as keys, including the null ones.
		assertEquals(6, map.size());
	}
}
