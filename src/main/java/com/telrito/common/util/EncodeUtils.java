/*
 * Static helpers move text between three charsets: nativeEncode, SystemEncode and DBEncode, the
 * last two read from MppContext. The get*String and get*Bytes methods decode or encode with one
 * charset and map null to null. The encodeXToY methods and encodingString re-decode a string,
 * encoding its characters with one charset and decoding the bytes with another. These return the
 * input unchanged when it is null or empty, when the names match ignoring case, or when the
 * conversion fails, which is logged through ToolUtilities.error. The charset fields are public and
 * non-final, so reassigning one changes every later call.
 */
package com.telrito.common.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/** <h2>字符串转码工具类</h2>
 *  这里对程序中用到的几种Encoding进行定义:
 *   1. nativeEncode。本地字符串使用的编码，默认为ISO8859_1
 *   2. SystemEncode。系统编码，对于nativeEncode到system的转换，用encodeSystem2Native 和 encodeNative2System两个函数完成
 *   3. DBEncode是数据库服务器的编码，可以用encodeSystem2DB 和encodeDB2System来完成和数据库服务器编码的转换
 *   **/
public class EncodeUtils {
	/**给操作系统用的默认的编码*/
	public static String		nativeEncode		= "ISO8859_1";
	/**
	 * Both values are read once at class load and upper-cased; the comparisons below ignore case
	 * anyway.
	 */
	public static String		SystemEncode		= MppContext.getSystemEncoding().toUpperCase();
	public static String		DBEncode			= MppContext.getDBEncoding().toUpperCase();

	public static String		fileEncode			= "ISO8859_1"; 					//保存为文件的编码
	public static final String	JavaSystemFileEncode= "file.encoding";				//文件系统编码的系统属性名
	public static final String	JavaSystemutf8Encode= "utf-8";						//utf-8编码名
	
	/**
	 * An unknown nativeEncode yields null here rather than an exception.
	 */
	public static String getNativeString(byte[] in){
		if(in == null){
			return null;
		}else{
			try {
				return new String(in, nativeEncode);
			} catch (UnsupportedEncodingException e) {
				return null;
			}
		}
	}
	
	public static String getSystemString(byte[] in) {
		if (in == null) {
			return null;
		} else {
			try {
				return new String(in, SystemEncode);
			} catch (UnsupportedEncodingException e) {
				return null;
			}
		}
	}

	
	public static String getDBString(byte[] in){
		if (in == null) {
			return null;
		} else {
			try {
				return new String(in, DBEncode);
			} catch (UnsupportedEncodingException e) {
				return null;
			}
		}
	}
	
	/**
	 * Unlike the String getters, the byte getters let UnsupportedEncodingException reach the
	 * caller.
	 */
	public static byte[] getNativeBytes(String str)throws UnsupportedEncodingException{
		if (str == null) {
			return null;
		} else {
			return str.getBytes(nativeEncode);
		}
	}
	
	public static byte[] getSystemBytes(String str)throws UnsupportedEncodingException{
		if (str == null) {
			return null;
		} else {
			return str.getBytes(SystemEncode);
		}
	}
	
	public static byte[] getDBBytes(String str)throws UnsupportedEncodingException{
		if (str == null) {
			return null;
		} else {
			return str.getBytes(DBEncode);
		}
	}
	
	/**
	 * Encodes with SystemEncode and decodes as DBEncode. The other encodeXToY methods follow the
	 * same pattern: the first charset in the name encodes and the second decodes.
	 */
	public static String encodeSystem2DB(String str){
		if (str == null || str.length()==0 || DBEncode.equalsIgnoreCase(SystemEncode))
			return str;
		try {
			return new String(str.getBytes(SystemEncode), DBEncode);
		} catch (Exception e) {
			ToolUtilities.error(e);
			return str;
		}
	}

	public static String encodingString(String str, String fromEncoding, String toEncoding){
		if (str == null || str.length()==0 || fromEncoding.equalsIgnoreCase(toEncoding))return str;
		// The literal name file.encoding stands for the JVM's current file.encoding property
		// value.
		if(fromEncoding.equalsIgnoreCase(JavaSystemFileEncode)){//若为文件系统编码
			fromEncoding = System.getProperty(JavaSystemFileEncode);
		}
		if(toEncoding.equalsIgnoreCase(JavaSystemFileEncode)){
			toEncoding = System.getProperty(JavaSystemFileEncode);
		}

		// Checked again because the property lookup can make the two names equal.
		if (str == null || fromEncoding.equalsIgnoreCase(toEncoding))return str;
		try {
			// A utf-8 name in any case is replaced by SystemEncode. For example, file.encoding
			// resolving to GBK, converted to utf-8 with SystemEncode GBK, returns str unchanged.
			if(fromEncoding.equalsIgnoreCase(JavaSystemutf8Encode)){//若为utf-8编码
				fromEncoding = SystemEncode;
			}
			if(toEncoding.equalsIgnoreCase(JavaSystemutf8Encode)){//若为utf-8编码
				toEncoding = SystemEncode;
			}
			if(fromEncoding.equalsIgnoreCase(toEncoding))return str;
			return new String(str.getBytes(fromEncoding), toEncoding);
		} catch (IOException e) {
			ToolUtilities.error(e);
			return str;
		}
	}
	
	/**
	 * Example: with SystemEncode UTF-8, "Ã©" gives the ISO8859_1 bytes C3 A9, which read as UTF-8
	 * become "é".
	 */
	public static String encodeNative2System(String str) {
		if (str == null || str.length()==0 || nativeEncode.equalsIgnoreCase(SystemEncode))
			return str;
		try {
			return new String(str.getBytes(nativeEncode), SystemEncode);
		} catch (Exception e) {
			ToolUtilities.error(e);
			return str;
		}
	}

	public static String encodeDB2Native(String str) {
		if (str == null || str.length()==0 || nativeEncode.equalsIgnoreCase(DBEncode))
			return str;
		try {
			return new String(str.getBytes(DBEncode), nativeEncode);
		} catch (Exception e) {
			ToolUtilities.error(e);
			return str;
		}
	}

	public static String encodeNative2DB(String str) {
		if (str == null || str.length()==0 || nativeEncode.equalsIgnoreCase(DBEncode))
			return str;
		try {
			return new String(str.getBytes(nativeEncode), DBEncode);
		} catch (Exception e) {
			ToolUtilities.error(e);
			return str;
		}
	}

	public static String encodeSystem2Native(String str) {
		if (str == null || str.length()==0 || nativeEncode.equalsIgnoreCase(SystemEncode))
			return str;
		try {
			return new String(str.getBytes(SystemEncode), nativeEncode);
		} catch (Exception e) {
			ToolUtilities.error(e);
			return str;
		}
	}

	public static String encodeDB2System(String str) {
		if (str == null || str.length()==0 || DBEncode.equalsIgnoreCase(SystemEncode))
			return str;
		try {
			return new String(str.getBytes(DBEncode), SystemEncode);
		} catch (Exception e) {
			ToolUtilities.error(e);
			return str;
		}
	}
	
    //输出默认的文件编码
    public static void main(String[] args){
        // 默认的编码格式
        System.out.println((System.getProperty(JavaSystemFileEncode)));   
    }
	
}
