/*
 * Checks ExcelHelper against an HSSF (.xls) workbook: reading cells and numbers, the styles its
 * add methods give, keeping repeated styled cells within the workbook's style limit, and filling a
 * template from a map and sending it as a download. JUnit creates a new instance for each test, so
 * every test starts with a fresh workbook whose first sheet holds an empty row 0.
 */
package com.valrotix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

public class ExcelHelperTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final HSSFWorkbook wb = new HSSFWorkbook();
	private final HSSFRow row = wb.createSheet().createRow(0);

	@Test
	public void cellsAndNumbersAreRead() throws Exception {
		row.createCell(0).setCellValue("text");
		row.createCell(1).setCellValue(12d);
		row.createCell(2).setCellValue("");
		assertEquals("text", ExcelHelper.getCellStringValue(row, 0, "x"));
		// A numeric cell read as a string gives Double's text, 12.0, while the double reader drops
		// the trailing .0.
		assertEquals("12.0", ExcelHelper.getCellStringValue(row, 1, "x"));
		assertEquals("12", ExcelHelper.getCellDoubleValue(row, 1, "x"));
		// An empty string cell yields the supplied default.
		assertEquals("x", ExcelHelper.getCellStringValue(row, 2, "x"));
		try {
			// Column 5 was never created, so no cell exists and an exception is expected.
			ExcelHelper.getCellStringValue(row, 5, "x");
			fail("a missing cell has no value");
		} catch (Exception expected) {
		}
		// Grouping commas are removed before parsing, and text that is not a number gives null.
		assertEquals(Double.valueOf(1234.5), ExcelHelper.doubleFormat("1,234.5"));
		assertNull(ExcelHelper.doubleFormat("abc"));
		assertTrue(ExcelHelper.ifIsNull("3"));
		assertFalse(ExcelHelper.ifIsNull(""));
		// ifIsNull is expected to be true here only for the non-zero number: empty text, zero and
		// letters all give false.
		assertFalse(ExcelHelper.ifIsNull("0"));
		assertFalse(ExcelHelper.ifIsNull("abc"));
		assertEquals("", ExcelHelper.getStringValueIfNullToEmpty(null));
	}

	@Test
	public void cellsAreWrittenWithTheirStyles() {
		Date day = new DateUtil().StringtoDate("2024-01-02", null);
		ExcelHelper.addCell(wb, row, "a", 0);
		// setCellValue replaces the value that addCell put in column 0.
		ExcelHelper.setCellValue(wb, row, "b", 0);
		ExcelHelper.addCell(wb, row, day, 1);
		ExcelHelper.addCell(wb, row, 2.5d, 2);
		ExcelHelper.addCellGbk(wb, row, "c", 3);
		ExcelHelper.addCellGbkHeaderFont(wb, row, "d", 4);
		ExcelHelper.addCellByRed(wb, row, "e", 5);
		assertEquals("b", row.getCell(0).getStringCellValue());
		assertEquals(day, row.getCell(1).getDateCellValue());
		assertEquals(2.5d, row.getCell(2).getNumericCellValue(), 0);
		assertEquals("c", row.getCell(3).getStringCellValue());
		assertEquals(HSSFCellStyle.ALIGN_CENTER, row.getCell(3).getCellStyle().getAlignment());
		assertEquals("d", row.getCell(4).getStringCellValue());
		assertEquals(HSSFFont.BOLDWEIGHT_BOLD, row.getCell(4).getCellStyle().getFont(wb).getBoldweight());
		assertEquals("e", row.getCell(5).getStringCellValue());
		assertEquals(HSSFFont.COLOR_RED, row.getCell(5).getCellStyle().getFont(wb).getColor());
		assertEquals(HSSFFont.BOLDWEIGHT_BOLD, row.getCell(5).getCellStyle().getFont(wb).getBoldweight());
	}

	@Test
	public void thousandsOfCentredAndRedCellsFitTheWorkbook() {
		// This writes 8000 styled cells, twice the limit the assertion checks, so the test fails
		// if every call adds a style of its own.
		for (int i = 1; i <= 4000; i++) {
			HSSFRow r = wb.getSheetAt(0).createRow(i);
			ExcelHelper.addCellGbk(wb, r, "c", 0);
			ExcelHelper.addCellByRed(wb, r, "e", 1);
		}
		assertTrue("an .xls workbook holds at most 4000 cell styles", wb.getNumCellStyles() <= 4000);
		// Row 4000 is the last one written; checking it shows the shared styles still carry their
		// alignment and colour.
		HSSFRow last = wb.getSheetAt(0).getRow(4000);
		assertEquals(HSSFCellStyle.ALIGN_CENTER, last.getCell(0).getCellStyle().getAlignment());
		assertEquals(HSSFFont.COLOR_RED, last.getCell(1).getCellStyle().getFont(wb).getColor());
	}

	@Test
	public void templateIsFilledAndSentAsDownload() throws Exception {
		row.createCell(0).setCellValue("${name}");
		row.createCell(1).setCellValue("${amount}");
		// The template is placed under xls_templates in the servlet context root, which is the
		// temporary folder, where exportExcel is expected to find it by name.
		File templates = folder.newFolder("xls_templates");
		try (OutputStream out = new FileOutputStream(new File(templates, "report.xls"))) {
			wb.write(out);
		}
		MockHttpServletRequest request = new MockHttpServletRequest(new MockServletContext("file:" + folder.getRoot().getPath()));
		MockHttpServletResponse response = new MockHttpServletResponse();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", "Ann");
		map.put("amount", 12.5d);
		// The ${name} and ${amount} placeholders should be replaced with the map's values, and the
		// number should keep its numeric type.
		ExcelHelper.exportExcel(request, response, "report.xls", "sales", map);
		assertTrue(response.getHeader("content-disposition").matches("attachment; filename=sales\\d{14}\\.xls"));
		// The response body is parsed back into a workbook so the filled cells can be read.
		HSSFRow filled = new HSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray())).getSheetAt(0).getRow(0);
		assertEquals("Ann", filled.getCell(0).getStringCellValue());
		assertEquals(12.5d, filled.getCell(1).getNumericCellValue(), 0);
	}
}
