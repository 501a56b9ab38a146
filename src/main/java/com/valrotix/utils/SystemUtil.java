/*
 * Static helpers that reach the current HTTP request through Spring's thread-bound request
 * attributes. From the request they walk to the session, the servlet context, the Spring web
 * application context, its beans and its message source. All the helpers rely on getRequest, so
 * they work only on a thread that is handling a servlet request. saveFile uses the servlet context
 * to store an uploaded file under the web root with a timestamped name.
 */
package com.valrotix.utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * 响应请求工具类
 * 
 */
public class SystemUtil{
	
	public static final String DEFAULT_ENCODE="utf-8";

	/**判断请求是否为ajax请求
	 * 根据 request_way 中的 ajax来判断
	 * @return
	 */
	public static boolean isAjax() {
		// Relies on a custom request_way header sent by the client; a missing header gives false.
		String request_way=getRequest().getHeader("request_way");
		if("ajax".equals(request_way))return true;
		return false;
	}
	/**
	 * 从上下文中获取request
	 * @return
	 */
	public static HttpServletRequest getRequest() {
		RequestAttributes ra = RequestContextHolder.getRequestAttributes();
		// The cast assumes a servlet request context. With no request bound to the thread, ra is
		// null and this line fails.
		HttpServletRequest request = ((ServletRequestAttributes)ra).getRequest();
		return request;
	}
	/**
	 * 获取session
	 * @return
	 */
	public static HttpSession getSession() {
		// The no-argument getSession creates a session if none exists yet.
		return getRequest().getSession();
	}
	/**
	 * 从session中获取servletContext
	 * @return
	 */
	public static ServletContext getServletContext() {
		return getSession().getServletContext();
	}
	/**
	 * 获取WebApplicationContext
	 * @return
	 */
	public static WebApplicationContext getWebApplicationContext() {
		WebApplicationContext context = WebApplicationContextUtils.getWebApplicationContext(getServletContext());
		return context;
	}
	/**
	 * 从WebApplicationContext 获取 spring管理的bean
	 * @param beanName
	 * @return
	 */
	public static Object getBean(String beanName) {
		WebApplicationContext context = getWebApplicationContext();
		return context.getBean(beanName);
	}
	/**
	 * 根据指定的key从配置文件中获取相应的属性值(String)
	 * @param key 配置文件中的key
	 * @return
	 */
	public static String getPropertiesString(String key){
		// Requires a bean named messageSource of this type. The key is looked up in the JVM
		// default locale.
		ReloadableResourceBundleMessageSource messageSource=(ReloadableResourceBundleMessageSource)getBean("messageSource");
		return messageSource.getMessage(key, null, Locale.getDefault());
	}
	/**
	 * 根据指定的key从配置文件中获取相应的属性值(Integer)
	 * @param key 配置文件中的key
	 * @return
	 */
	public static Integer getPropertiesInt(String key){
		String pro=getPropertiesString(key);
		Integer int_value=null;
		// Non-numeric text makes parseInt throw NumberFormatException.
		if(pro!=null)int_value=Integer.parseInt(pro);
		return int_value;
	}
	/**
	 * 获取session中保存的对象
	 * @param key 对象标签
	 * @return
	 */
	public static Object getSessionObject(String key) {
		return getSession().getAttribute(key);
	}
	/**
	 * 获取session中保存的字符串
	 * @param key 字符串标签
	 * @return 
	 */
	public static String getSessionString(String key) {
		Object o=getSessionObject(key);
		if(o==null)return null;
		return o.toString();
	}

	/**
	 * 保存上传文件
	 * @param m_file
	 * @param uploadDir upfiles/images
	 */
	public static File saveFile(MultipartFile m_file,String uploadDir,Map result) throws IllegalStateException, IOException {
		if(m_file==null)return null;
		// An empty uploadDir falls back to upfiles/temp, relative to the web root.
		if(CommonUtil.isEmpty(uploadDir)) uploadDir="upfiles/temp";
		String path = getServletContext().getRealPath(uploadDir);
		File parentFile = new File(path);
		if(!parentFile.exists()){
			try{
				parentFile.mkdirs();
			}
			catch(Exception e){
				return null;
			}
		}
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String fileName=m_file.getOriginalFilename();//原始文件名称
		// Keeps only the part after the last / or \ in case the client sends a full path. For
		// example, "C:\docs\a.b.txt" gives "a.b.txt", the type ".txt", the stem "a.b" and a new
		// name "a.b_" plus a 17-digit millisecond timestamp. With no separator the index is -1, so
		// the whole name is kept.
		String baseName=fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'))+1);
		int dotIndex=baseName.lastIndexOf(".");
		String filetype=dotIndex>=0?baseName.substring(dotIndex):"";
		String oldfilename=dotIndex>=0?baseName.substring(0,dotIndex):baseName;
		String newfileName=oldfilename+"_"+(fmt.format(new Date()));
		String filePath = path + "/" + newfileName+filetype;//生成文件路径（原文件名加时间戳）
		File destFile=new File(filePath);
		// The resolved destination must lie inside the upload directory. Names that resolve
		// anywhere else are rejected before anything is written.
		if(!destFile.getCanonicalPath().startsWith(parentFile.getCanonicalPath()+File.separator)){
			throw new IOException("Invalid file name: "+fileName);
		}
		// The extension is matched case-insensitively, so ".JSP" is refused as well.
		if(filetype.trim().matches("(?i)\\.(jsp|jspx|jspf|php|asp|aspx|cgi)")){//服务器会执行的脚本不保存在web目录下
			throw new IOException("Invalid file type: "+fileName);
		}
		m_file.transferTo(destFile);//保存文件
		// result receives the original client name and the web-relative path, which callers can
		// store or link to. The absolute destination is the return value.
		if(result!=null){
			result.put("fileName",fileName);
			result.put("filePath", uploadDir + "/" + newfileName+filetype);
		}
		return destFile;
	}

}
