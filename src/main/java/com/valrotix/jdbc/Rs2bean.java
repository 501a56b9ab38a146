/*
 * Moves values by reflection between beans and JDBC result sets or maps. The converttoModel
 * overloads and allDomainToModel create an instance through the no-argument constructor. For each
 * declared field they look for a declared setter named "set" plus the field name with its first
 * letter uppercased, then fill it from the source. readClassAttr and readClassAttrToMap go the
 * other way, reading declared field values and replacing null with "". Only fields and methods
 * declared directly on the class are seen, not inherited ones. Failed setter calls are logged and
 * the loop continues.
 */
package com.valrotix.jdbc;

import com.valrotix.utils.DateUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 转换参数成实体
 */
public class Rs2bean {

	Log logger = LogFactory.getLog(Rs2bean.class);

	/**
	 * Reads the current row only, so the caller must already have positioned rs on it. A field
	 * such as userName is read from column USERNAME through setUserName. Only Long, String,
	 * Double, Integer, Date and BigDecimal fields are filled. For SQL NULL, JDBC's getLong,
	 * getDouble and getInt return 0, so those wrapper fields get 0 rather than null.
	 */
	public Object converttoModel(ResultSet rs, Class clazz) {
		Object obj = null;
		try {
			obj = clazz.newInstance();
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		}
		Method[] methods = clazz.getDeclaredMethods();// 得到所有Bean类中的方法,包括set.get
		Field[] fields = clazz.getDeclaredFields();// 得到所有Bean类中的属性
		for (Field f : fields) {
			String type = f.getType().getName();// 获取字段类型
			String name = f.getName();
			String tname = firstUpperCase(name);// 使字符串首字符大写
			for (Method method : methods) {
				if (method.getName().startsWith("set")) {
					if (method.getName().substring(3).equals(tname)) {
						try {
							if (type.equals("java.lang.Long")) {
								method.invoke(obj, rs.getLong(name.toUpperCase()));// 根据Bean类属性得到结果集中对应字段的数值
								// The break stops scanning methods once the matching setter has
								// been called for this field.
								break;
							} else if (type.equals("java.lang.String")) {
								method.invoke(obj, rs.getString(name.toUpperCase()));
								break;
							} else if (type.equals("java.lang.Double")) {
								method.invoke(obj, rs.getDouble(name.toUpperCase()));// 如有需要,可以自行添加
								break;
							} else if (type.equals("java.lang.Integer")) {
								method.invoke(obj, rs.getInt(name.toUpperCase()));// 如有需要,可以自行添加
								break;
							} else if (type.equals("java.util.Date")) {
								method.invoke(obj, rs.getTimestamp(name.toUpperCase()));// 如有需要,可以自行添加
								break;
							} else if (type.equals("java.math.BigDecimal")) {
								method.invoke(obj, rs.getBigDecimal(name.toUpperCase()));// 如有需要,可以自行添加
								break;
							}
						} catch (IllegalArgumentException e) {
							logger.error("mlk搜索方法，converttoModel:参数异常");
						} catch (IllegalAccessException e) {
							logger.error("mlk搜索方法，converttoModel:访问异常");
						} catch (InvocationTargetException e) {
							logger.error("mlk搜索方法，converttoModel:方法绑定异常");
						} catch (SQLException e) {
							logger.error("mlk搜索方法，converttoModel:sql异常");
						}
					}
				}
			}
		}
		return obj;
	}

	// 先转MAP在获取参数
	public Object converttoModel(Map map, Class clazz) {
		Object obj = null;
		try {
			obj = clazz.newInstance();
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		}
		Method[] methods = clazz.getDeclaredMethods();
		Field[] fields = clazz.getDeclaredFields();
		for (Field f : fields) {
			String type = f.getType().getName();// 获取字段类型
			String name = f.getName();
			String tname = firstUpperCase(name);// 使字符串首字符大写
			for (Method method : methods) {
				if (method.getName().startsWith("set")) {
					if (method.getName().substring(3).equals(tname)) {
						try {
							if (type.equals("java.lang.Long")) {
								if (map.get(name.toLowerCase()) != null) {
									method.invoke(obj, Long.parseLong((String) map.get(name.toLowerCase())));// 根据Bean类属性从map中取对应字段的值
								}
								break;
							} else if (type.equals("java.lang.String")) {
								if (map.get(name.toLowerCase()) != null) {
									method.invoke(obj, map.get(name.toLowerCase()).toString());
								}
								break;
							} else if (type.equals("java.lang.Double")) {
								if (map.get(name.toLowerCase()) != null) {
									method.invoke(obj, Double.parseDouble((String) map.get(name.toLowerCase())));
								}
								break;
							} else if (type.equals("java.lang.Integer")) {
								if (map.get(name.toLowerCase()) != null) {
									method.invoke(obj, Integer.parseInt((String) map.get(name.toLowerCase())));
								}
								break;
							} else if (type.equals("java.util.Date")) {
								if (map.get(name.toLowerCase()) != null) {
									method.invoke(obj, new DateUtil().StringtoDate((String) map.get(name.toLowerCase()), null));
								}
								break;
							} else if (type.equals("java.math.BigDecimal")) {
								if (map.get(name.toLowerCase()) != null) {
									method.invoke(obj, new BigDecimal((String) map.get(name.toLowerCase())));
								}
								break;
							}
						} catch (IllegalArgumentException e) {
							logger.error("mlk搜索方法，converttoModel:参数异常");
						} catch (IllegalAccessException e) {
							logger.error("mlk搜索方法，converttoModel:访问异常");
						} catch (InvocationTargetException e) {
							logger.error("mlk搜索方法，converttoModel:方法绑定异常");
						}
					}
				}
			}
		}
		return obj;
	}

	/**
	 * Uppercases only the first character, so "userName" becomes "UserName". An empty string
	 * throws.
	 */
	public static String firstUpperCase(String old) {
		return old.substring(0, 1).toUpperCase() + old.substring(1);
	}

	/**
	 * Returns the values in the order getDeclaredFields gives them, which Java does not guarantee.
	 * setAccessible allows private fields to be read.
	 */
	public List<Object> readClassAttr(Object tb) throws Exception {
		Field[] fields = tb.getClass().getDeclaredFields(); // 得到所有属性
		List<Object> valuelist = new ArrayList<Object>();

		for (Field field : fields) {
			field.setAccessible(true);
			if (field.get(tb) == null) {
				valuelist.add("");
			} else {
				valuelist.add(field.get(tb));
			}
		}
		return valuelist;
	}

	/**
	 * Keys are the exact field names, whereas the map overload of converttoModel looks values up
	 * by lowercased names.
	 */
	public Map<String, Object> readClassAttrToMap(Object tb) throws IllegalArgumentException, IllegalAccessException {
		Map<String, Object> map = new HashMap<String, Object>();
		Field[] fields = tb.getClass().getDeclaredFields(); // 得到所有属性

		for (Field field : fields) {
			field.setAccessible(true);
			String fieldname = field.getName();
			if (field.get(tb) == null) {
				map.put(fieldname, "");
			} else {
				map.put(fieldname, field.get(tb));
			}
		}
		return map;
	}

	// 获取map中所有的参数，有就设置进去
	public Object allDomainToModel(Map<String, Object> map, Class clazz) {
		Object obj = null;
		try {
			obj = clazz.newInstance();
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		}
		Method[] methods = clazz.getDeclaredMethods();
		Field[] fields = clazz.getDeclaredFields();
		for (Field f : fields) {
			String name = f.getName();
			String tname = firstUpperCase(name);// 使字符串首字符大写
			// There is no break here, so every declared setter with the matching name is called,
			// including overloads.
			for (int i = 0; i < methods.length; i++) {
				Method method = methods[i];
				if (method.getName().startsWith("set")) {
					if (method.getName().substring(3).equals(tname)) {
						try {
							method.invoke(obj, map.get(name));// 根据Bean类属性从map中取对应字段的值
						} catch (IllegalArgumentException e) {
							logger.debug(e.getMessage() + "参数异常");
							logger.error("mlk搜索方法，converttoModel:参数异常");
						} catch (IllegalAccessException e) {
							logger.debug(e.getMessage() + "访问异常");
							logger.error("mlk搜索方法，converttoModel:访问异常");
						} catch (InvocationTargetException e) {
							logger.debug(e.getMessage() + "方法绑定异常");
							logger.error("mlk搜索方法，converttoModel:方法绑定异常");
						}
					}
				}
			}
		}
		return obj;
	}

}
