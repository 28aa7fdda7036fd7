package com.telrito.common.util;

/**
 * 常量
 */
public class Constants {
    /**
     * 系统属性行分隔符
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * 字符编码UTF-8
     */
    public static final String UTF_8 = "utf-8";
    /**
     * 字符编码Latin1
     */
    public static final String LATIN1 = "ISO-8859-1";


    /**
     * GBK
     */
    public static final String GBK="gbk";

    /**
     * 内容类型 xml
     */
    public static final String XML_CONTENT = "text/xml";

    /**
     * 内容类型 html
     */
    public static final String HTML_CONTENT = "text/html";


    /**
     * 内容类型 txt
     */
    public static final String OUTPUT_TEXT = "application/txt";

    /**
     * 内容类型 excel
     */
    public static final String OUTPUT_EXCEL = "application/vnd.ms-excel";
}
