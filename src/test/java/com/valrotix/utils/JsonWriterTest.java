/*
 * Checks that JsonWriter writes a map as JSON, or as JSONP wrapped in the callback when one is
 * given, and in both cases declares a UTF-8 charset.
 */
package com.valrotix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class JsonWriterTest {

	/**
	 * The LinkedHashMap in write keeps key order, so the output can match this string exactly.
	 */
	private static final String JSON = "{\"name\":\"Ann\",\"age\":30,\"tags\":[\"a\",\"b\"]}";

	private String write(String callback) throws Exception {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("name", "Ann");
		map.put("age", 30);
		map.put("tags", Arrays.asList("a", "b"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		new JsonWriter().outJsonOrJsonp(callback, map, response);
		assertTrue(response.getContentType().endsWith(";charset=utf-8"));
		return response.getContentAsString();
	}

	@Test
	public void jsonpWithCallbackAndJsonWithout() throws Exception {
		assertEquals("cb(" + JSON + ")", write("cb"));
		// An empty callback counts as no callback and gives plain JSON.
		assertEquals(JSON, write(""));
	}
}
