/*
 * Checks SystemUtil's static helpers, which find the current request through Spring's
 * RequestContextHolder. They cover the ajax header, session values, beans and properties from the
 * web application context, and saving an upload. Before each test a fresh mock request is bound
 * whose servlet context root is a temporary folder, and after each test it is unbound.
 */
package com.valrotix.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.context.support.GenericWebApplicationContext;

public class SystemUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private MockHttpServletRequest request;

	@Before
	public void bindRequest() throws Exception {
		// Settings the message source serves; getPropertiesString and getPropertiesInt are
		// expected to read them through the context.
		Files.write(new File(folder.getRoot(), "config.properties").toPath(), "site.name=demo\npage.size=20\n".getBytes());
		MockServletContext servletContext = new MockServletContext("file:" + folder.getRoot().getPath());
		ReloadableResourceBundleMessageSource messageSource = new ReloadableResourceBundleMessageSource();
		messageSource.setBasename("file:" + folder.getRoot().getPath() + "/config");
		GenericWebApplicationContext context = new GenericWebApplicationContext(servletContext);
		// Registered before refresh under the name messageSource, which the context looks up as
		// its message source.
		context.getBeanFactory().registerSingleton("messageSource", messageSource);
		context.refresh();
		// Stored under the root context attribute, where lookups of the web application context
		// from the servlet context find it.
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		request = new MockHttpServletRequest(servletContext);
		// Binds the request to this thread, where SystemUtil reads it.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
	}

	@After
	public void unbindRequest() {
		// The binding is per thread, so clearing it keeps this request from reaching later tests
		// on the same thread.
		RequestContextHolder.resetRequestAttributes();
	}

	@Test
	public void ajaxHeaderAndSessionValues() {
		assertFalse(SystemUtil.isAjax());
		// A request_way header with the value ajax marks the request as ajax.
		request.addHeader("request_way", "ajax");
		assertTrue(SystemUtil.isAjax());
		assertNull(SystemUtil.getSessionString("user"));
		request.getSession().setAttribute("user", 42);
		// A non-string attribute is returned in its string form.
		assertEquals("42", SystemUtil.getSessionString("user"));
	}

	@Test
	public void beansAndSettingsComeFromTheContext() {
		assertSame(SystemUtil.getWebApplicationContext().getBean("messageSource"), SystemUtil.getBean("messageSource"));
		assertEquals("demo", SystemUtil.getPropertiesString("site.name"));
		assertEquals(Integer.valueOf(20), SystemUtil.getPropertiesInt("page.size"));
	}

	@Test
	public void uploadIsSavedUnderTheDefaultFolder() throws Exception {
		assertNull(SystemUtil.saveFile(null, "", null));
		Map<String, Object> result = new HashMap<String, Object>();
		// A blank folder falls back to upfiles/temp under the context root. The saved name keeps
		// the original base name and extension, with 17 digits between them. The result map
		// receives the original name and the relative path.
		File saved = SystemUtil.saveFile(new MockMultipartFile("file", "report.txt", "text/plain", "hello".getBytes()), " ", result);
		assertEquals(new File(folder.getRoot(), "upfiles/temp").getCanonicalPath(), saved.getParentFile().getCanonicalPath());
		assertTrue(saved.getName().matches("report_\\d{17}\\.txt"));
		assertArrayEquals("hello".getBytes(), Files.readAllBytes(saved.toPath()));
		assertEquals("report.txt", result.get("fileName"));
		assertEquals("upfiles/temp/" + saved.getName(), result.get("filePath"));
		try {
			// An upper-case JSP extension must be refused as well, with an IOException.
			SystemUtil.saveFile(new MockMultipartFile("file", "page.JSP", "text/plain", "hello".getBytes()), null, null);
			fail("a script the server runs is not stored under the web root");
		} catch (IOException expected) {
		}
		// Only the first upload is in the folder, so the refused file was never written.
		assertEquals(1, saved.getParentFile().list().length);
	}
}
