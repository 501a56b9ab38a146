/*
 * Static helpers for building and streaming .xls workbooks with Apache POI: reading cells as text,
 * writing cells with shared or per-call styles, and exporting. Centred and red bold styles are
 * cached per workbook in the two weak maps, so repeated cell writes reuse one style of each kind.
 * exportExcel drives the export path: it opens a template through getTemplateInputStream, fills it
 * with jXLS, and passes the result to saveWorkbook, which writes it to the HTTP response as an
 * attachment.
 */
package com.valrotix.utils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jxls.transformer.XLSTransformer;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelHelper {
    /** 每个工作簿共用的居中样式和红色粗体样式, xls最多只能有4000个样式 */
    private static final Map<HSSFWorkbook, HSSFCellStyle> centerStyles = Collections.synchronizedMap(new WeakHashMap<HSSFWorkbook, HSSFCellStyle>());
    private static final Map<HSSFWorkbook, HSSFCellStyle> redStyles = Collections.synchronizedMap(new WeakHashMap<HSSFWorkbook, HSSFCellStyle>());

    /**
     * Tries the string value first. A numeric cell makes that read throw, so the numeric value is
     * used through Double.toString, e.g. 3 becomes "3.0". A missing cell fails both reads and is
     * rethrown as a plain Exception carrying only the second message. An empty string falls back
     * to defaultValue.
     */
    public static final String getCellStringValue(final HSSFRow row, final int columnIndex, final String defaultValue) throws Exception{
        String value = null;
        try {
            value = row.getCell(columnIndex).getStringCellValue();
        } catch (final Exception e) {
            try {
                final Double d = row.getCell(columnIndex).getNumericCellValue();
                value = d.toString() ;
            } catch (final Exception e1) {
                throw new Exception(e1.getMessage()) ;
            }
        }

        if (value == null || value.length() < 1) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Same fallback order as getCellStringValue, but numbers go through the pattern "#". That
     * pattern drops the fraction using half-even rounding: 3.0 gives "3", 12.5 gives "12" and 13.5
     * gives "14". Text cells are returned unchanged.
     */
    public static final String getCellDoubleValue(final HSSFRow row, final int columnIndex, final String defaultValue) throws Exception {
        String value = null;
        try {
            value = row.getCell(columnIndex).getStringCellValue();
        } catch (final Exception e) {
            try {
                final Double d = row.getCell(columnIndex).getNumericCellValue();
                final DecimalFormat myFormatter = new DecimalFormat("#");
                value = myFormatter.format(d);
            } catch (final Exception e1) {
                throw new Exception(e1.getMessage()) ;
            }
        }

        if (value == null || value.length() < 1) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * 字符串转换成Double类型值
     * @param param
     * @return
     */
    public static final Double doubleFormat(String param)
    {
        try {
            // Parses with the default locale's number format, so grouping separators are accepted
            // ("1,234.5" gives 1234.5 in an English locale). Parsing stops at the first character
            // it cannot use. Text with no leading number returns null.
            return new DecimalFormat().parse(param).doubleValue();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断字符串是否为大于0的整数
     * @param param
     * @return
     */
    public static final boolean ifIsNull(String param)
    {
        // True only for text that parses as an int above zero. "5" is true, while "0", "-3",
        // "1.5", empty text and an overflowing value such as "99999999999" are false.
        if (param == null || param.length() < 1)
        {
            return false;
        }

        int value;
        try {
            value = Integer.parseInt(param);
        } catch (NumberFormatException e) {
            return false;
        }
        if ( value > 0)
        {
            return true;
        }
        return false;
    }



    /**
     * 单元格格式为中文居中
     * @param wb
     * @param row
     * @param value
     * @param columnIndex
     * @return
     */
    public static final void addCellGbk(final HSSFWorkbook wb, final HSSFRow row, final String value, final int columnIndex) {
        final HSSFCell cell = row.createCell(columnIndex);
        cell.setCellValue(value);
        // One centred style per workbook is created on first use and shared by every later call
        // for that workbook, so the style count does not grow with the number of cells.
        HSSFCellStyle cellStyle = centerStyles.get(wb);
        if (cellStyle == null) {
            cellStyle = wb.createCellStyle();
            cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            centerStyles.put(wb, cellStyle);
        }
        cell.setCellStyle(cellStyle);
    }


    /**
     * 单元格格式为中文居左
     * @param wb
     * @param row
     * @param value
     * @param columnIndex
     * @return
     */
    public static final void addCell(final HSSFWorkbook wb, final HSSFRow row, final String value, final int columnIndex) {
        final HSSFCell cell = row.createCell(columnIndex);
        // The text is written with no style applied.
        cell.setCellValue(value);
    }

    /**
     * 单元格格式为日期
     * @param wb
     * @param row
     * @param value
     * @param columnIndex
     * @return
     */
    public static final void addCell(final HSSFWorkbook wb, final HSSFRow row, final Date value, final int columnIndex) {
        final HSSFCell cell = row.createCell(columnIndex);
        // Stored as an Excel date number; without a date format on the cell it displays as a plain
        // number.
        cell.setCellValue(value);
    }

    /**
     * 单元格格式为数字
     * @param wb
     * @param row
     * @param value
     * @param columnIndex
     * @return
     */
    public static final void addCell(final HSSFWorkbook wb, final HSSFRow row, final Double value, final int columnIndex) {
        final HSSFCell cell = row.createCell(columnIndex);
        // value must be non-null, since it is unboxed here.
        cell.setCellValue(value.doubleValue());
    }

    /**
     * 单元格格式为中文居左
     * @param wb
     * @param row
     * @param value
     * @param columnIndex
     * @return
     */
    public static final void setCellValue(final HSSFWorkbook wb, final HSSFRow row, final String value, final int columnIndex) {
        // getCell does not create the cell, so the cell must already exist, for example in a row
        // loaded from a template. Otherwise this fails with a NullPointerException.
        final HSSFCell cell = row.getCell(columnIndex);
        cell.setCellValue(value);
    }

    /**
     * 单元格格式为日期
     * @param wb
     * @param row
     * @param value
     * @param columnIndex
     * @return
     */
    public static final void setCellValue(final HSSFWorkbook wb, final HSSFRow row, final Date value, final int columnIndex) {
        final HSSFCell cell = row.getCell(columnIndex);
        cell.setCellValue(value);
    }

    /**
     * 单元格格式为数字
     * @param wb
     * @param row
     * @param value
     * @param columnIndex
     * @return
     */
    public static final void setCellValue(final HSSFWorkbook wb, final HSSFRow row, final Double value, final int columnIndex) {
        final HSSFCell cell = row.getCell(columnIndex);
        cell.setCellValue(value.doubleValue());
    }

    //设置表头
    public static final void addCellGbkHeader(final HSSFWorkbook wb, final HSSFRow row, final String value, final int columnIndex) {
        final HSSFCell cell = row.createCell(columnIndex);
        // Unlike addCellGbk, each call creates a new style, so every header cell adds one to the
        // workbook's style count.
        final HSSFCellStyle cellStyle = wb.createCellStyle();
        cellStyle.setAlignment(HSSFCellStyle.ALIGN_JUSTIFY);
        cell.setCellStyle(cellStyle);
        cell.setCellValue(value);
    }

    //设置表头、颜色、粗体
    public static final void addCellGbkHeaderFont(final HSSFWorkbook wb, final HSSFRow row, final String value, final int columnIndex) {
        // Each call creates its own font and style; nothing is cached here.
        final HSSFFont font = wb.createFont();
        font.setColor(HSSFFont.COLOR_NORMAL);    //颜色
        font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);  //粗体字加粗
        final HSSFCell cell = row.createCell(columnIndex);
        final HSSFCellStyle cellStyle = wb.createCellStyle();
        cellStyle.setFont(font);
        cell.setCellStyle(cellStyle);
        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
        // This placeholder text is overwritten by value at the end. The alignment set next still
        // takes effect because the cell refers to the same style object.
        cell.setCellValue("标题 ");
        cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        cell.setCellStyle(cellStyle);
        cell.setCellValue(value);
    }

    //设置红色粗体单元格
    public static final void addCellByRed(final HSSFWorkbook wb, final HSSFRow row, final String value, final int columnIndex){
        final HSSFCell cell = row.createCell(columnIndex);
        // Same per-workbook caching as addCellGbk, but with a red bold font. The font is created
        // together with the style, so each workbook also gets only one such font.
        HSSFCellStyle cellStyle = redStyles.get(wb);
        if (cellStyle == null) {
            final HSSFFont font = wb.createFont();
            font.setColor(HSSFFont.COLOR_RED);
            font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
            cellStyle = wb.createCellStyle();
            cellStyle.setFont(font);
            redStyles.put(wb, cellStyle);
        }
        cell.setCellStyle(cellStyle);
        cell.setCellValue(value);
    }

    public static final String getStringValueIfNullToEmpty(final Object object){
        // Null becomes the empty string; anything else goes through String.valueOf, so the number
        // 5 becomes "5".
        return (object == null) ?  "" :  String.valueOf(object);
    }


    /**
     * 获取模板文件输入流
     *
     * @param template
     * @param request
     * @param path
     * @return
     * @throws FileNotFoundException
     */
    public static InputStream getTemplateInputStream(final String template, final HttpServletRequest request, String path)
            throws FileNotFoundException {
        // Templates are resolved against the web application's real root directory. path is
        // appended as is, so it needs a leading and a trailing separator like the default
        // "/xls_templates/". The caller owns the returned stream and must close it.
        String basePath = request.getSession().getServletContext().getRealPath("");
        if(StringUtils.isEmpty(path)) path = "/xls_templates/";
        basePath = basePath + path;
        InputStream inputstream = null;
        try {
            inputstream = new BufferedInputStream(
                    new FileInputStream(basePath + template));
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            throw e1;
        }
        return inputstream;

    }

    /**
     * 保存excel文件
     */
    public static void saveWorkbook(HSSFWorkbook resultWorkbook, HttpServletResponse response, String fileName) throws IOException {

        try {
            // URL-encoding keeps non-ASCII names intact in the header. URLEncoder turns spaces
            // into "+", which is rewritten to "%20", so "sales report" becomes
            // "sales%20report.xls".
            fileName = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
            fileName += ".xls";
        } catch (Exception e1) {
            // Used only when encoding throws.
            fileName = "document.xls";
            e1.printStackTrace();
        }

        try {
            // Headers are set before the output stream is obtained and written, because they
            // cannot change once the body has started.
            response.setHeader("content-disposition", "attachment; filename=" + fileName);
            response.setContentType("application/vnd.ms-excel;charset=utf-8");
            response.setHeader("Content-Transfer-Encoding", "binary");
            response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
            response.setHeader("Pragma", "public");
            OutputStream os = response.getOutputStream();
            resultWorkbook.write(os);
            os.flush();
            // Closing the response stream ends the response; nothing more can be written to it
            // after this.
            os.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    public static void exportExcel(HttpServletRequest request, HttpServletResponse response, String template, String filename, Map xlsMap) throws IOException {
        // A 14-digit yyyyMMddHHmmss timestamp is appended, so each download gets a distinct name
        // built from the base name and the current time.
        filename += DateFormatUtils.format(new Date(), "yyyyMMddHHmmss");
        // try-with-resources closes the template stream whether the transformation succeeds or
        // throws. A null path selects the default template folder.
        try (InputStream is = getTemplateInputStream(template, request, null)) {
            XLSTransformer transformer = new XLSTransformer();
            // jXLS fills the template's expressions from the beans in xlsMap, looked up by key
            // name.
            HSSFWorkbook workBook = transformer.transformXLS(is, xlsMap);
            saveWorkbook(workBook, response, filename);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }
}
