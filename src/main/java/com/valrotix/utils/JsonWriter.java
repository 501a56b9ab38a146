/*
 * Writes an object to the response through JsonUtil: as JSONP when a non-empty callback name is
 * given, otherwise as plain JSON.
 */
package com.valrotix.utils;

import javax.servlet.http.HttpServletResponse;

public class JsonWriter {

	private JsonUtil jsonUtil = new JsonUtil();
	
	/**
	 * 输出json或者jsonp（如果callback有值再输出JSONP数据）
	 * @param o json数据
	 * @param response
	 */
	public void outJsonOrJsonp(String callback,Object o,HttpServletResponse response)
	{
		if(callback!=null&&callback.length()!=0)
		{
			jsonUtil.outJsonp(o, callback, response);
		}
		else
		{
			jsonUtil.outJson(o, response);
		}
	}
	
}
