/*
 * Writes an object to the servlet response as JSON, or as JSONP wrapped in a callback, using one
 * Gson instance per JsonUtil; both outputs go through write, which sets the content type and
 * flushes the writer.
 */
package com.valrotix.utils;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import com.google.gson.Gson;

/**
 * 输出json或者jsonp
 */
public class JsonUtil {

	private Gson gson = new Gson();

	/**
	 * 输出json数据
	 */
	public void outJson(Object o, HttpServletResponse response) {
		write(gson.toJson(o), "application/json", response);
	}

	/**
	 * 输出jsonp数据: callback(json)
	 */
	public void outJsonp(Object o, String callback, HttpServletResponse response) {
		write(callback + "(" + gson.toJson(o) + ")", "application/javascript", response);
	}

	private void write(String text, String contentType, HttpServletResponse response) {
		// The content type has to be set before getWriter is first called, because the writer's
		// charset is fixed at that point.
		response.setContentType(contentType + ";charset=" + SystemUtil.DEFAULT_ENCODE);
		try {
			response.getWriter().write(text);
			response.getWriter().flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
