/*
 * Reads XML into dom4j trees from streams, files or strings, and writes dom4j documents back out
 * as text. Every parsing method gets its SAXReader from createReader, so none of them loads
 * external entities or external DTDs. Each method closes its input in a finally block, whether
 * parsing succeeds or fails. The path-based parser passes its bytes through UnicodeInputStream
 * with the utf-8 ENCODING. getXmlFromFile only reads the file's text and does not parse it.
 */
package com.telrito.common.util;

import com.telrito.common.io.UnicodeInputStream;
import com.telrito.common.io.UnicodeReader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * 通用的 DOM 解析器
 */
public class XmlHandler {
    private static final String ENCODING = "utf-8";

    /**
     * 创建不加载外部实体和外部 DTD 的 SAXReader
     */
    private static SAXReader createReader() throws DocumentException {
        SAXReader reader = new SAXReader();
        // setFeature throws SAXException when the underlying parser does not support a feature
        // name. It is rethrown as DocumentException, so callers handle only the exception type
        // that dom4j parsing already throws.
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            throw new DocumentException(e);
        }
        return reader;
    }

    /**
     * 从流(inputstream)中获取<root>内容并转化为 Element 输出
     */
    public static Element getXmlRootFromFile(InputStream in) throws DocumentException {
        // The caller's stream is closed here even when parsing fails, so it cannot be used again
        // after this call.
        try {
            SAXReader reader = createReader();
            Document doc = reader.read(in);
            return doc.getRootElement();
        } finally {
            Utils.close(in);
        }


    }


    /**
     * 获取XML的root
     *
     * @param file 文件路径及文件名
     * @return 返回XML的根元素
     * @throws DocumentException 解析失败时抛出
     * @throws IOException       抛出流的IO异常
     */
    public static Element getXmlRootFromFile(String file) throws DocumentException, IOException {
        InputStream in = null;
        // in is reassigned to the outermost wrapper, so the finally block closes that wrapper. If
        // the file cannot be opened, in is still null when Utils.close runs.
        try {
            in = new FileInputStream(file);
            in = new UnicodeInputStream(new BufferedInputStream(in), ENCODING);

            SAXReader reader = createReader();
            Document doc = reader.read(in);
            return doc.getRootElement();
        } finally {
            Utils.close(in);
        }
    }

    /**
     * 通过文件获取XML内容
     *
     * @param file 文件名称跟路径
     * @return xml String
     */
    public static String getXmlFromFile(String file) throws IOException {
        // readLine drops each line ending, and the loop appends line.separator after every line.
        // The result therefore always ends with a separator, a file with \n endings comes back
        // with \r\n on Windows, and an empty file gives an empty string.
        File f = new File(file);
        InputStream in = null;
        try {
            in = new FileInputStream(f);
            BufferedReader reader = new BufferedReader(new UnicodeReader(new BufferedInputStream(in)));
            StringBuffer sb = new StringBuffer();
            String buf;
            while ((buf = reader.readLine()) != null) {
                sb.append(buf).append(System.getProperty("line.separator"));
            }
            return sb.toString();
        } finally {
            Utils.close(in);
        }
    }


    /**
     * 根据XML String获取XML的根
     */
    public static Element getXmlRootFromString(String s) throws IOException, DocumentException {
        // StringReader reads the Java string directly, so no byte decoding or ENCODING applies on
        // this path.
        Reader in = null;
        try {
            in = new BufferedReader(new StringReader(s));

            SAXReader reader = createReader();
            Document doc = reader.read(in);
            return doc.getRootElement();
        } finally {
            Utils.close(in);
        }
    }

    public static Document createDocument() {
        return DocumentFactory.getInstance().createDocument();
    }

    /**
     * 将null转为为字符串
     *
     * @param s 传入的任意对象,当为null值的时候返回空字符串
     * @return 非空的
     */
    public static String filterNull(Object s) {
        return s == null ? "" : s.toString();
    }

    /**
     * 默认格式将 Document 转为 String
     */
    public static String outXml(Document doc) throws Exception {
        // Uses utf-8 with indentation turned off.
        return outXml(doc, ENCODING, false);
    }

    /**
     * 将 Document 输出为String
     *
     * @param doc      XML Document
     * @param encoding 编码
     * @param indent   是否缩进
     */
    public static String outXml(Document doc, String encoding, boolean indent) throws Exception {
        // Starts from dom4j's pretty-print settings and then replaces the indentation choice with
        // the indent flag. encoding is the one named in the XML declaration, while the result
        // stays a Java String.
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setIndent(indent);
        format.setEncoding(encoding);

        StringWriter sw = new StringWriter();

        XMLWriter writer = null;
        try {
            writer = new XMLWriter(sw, format);
            // outxml
            writer.write(doc);
            return sw.toString();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

}
