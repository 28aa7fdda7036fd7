/*
 * Keeps application settings such as host, ports, credentials and locale in one static Properties
 * object shared by the whole JVM. Setters write fixed string keys, and getters return a built-in
 * default when a key is missing. The locale read from LANGUAGE and COUNTRY picks the charset used
 * when converting between ISO-8859-1 text and native text, and getDocumentBase combines the host
 * and web port into a URL. Resource lookups go through this class's class loader, and FilterClass
 * filters file choosers by extension.
 */
package com.telrito.common.util;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.util.Locale;
import java.util.Properties;

import javax.swing.filechooser.FileFilter;

/**
 * 以 Properties 保存程序的配置信息（主机、端口、用户、语言等）<br><br>
 * 
 * 提供获得资源文件位置的函数，资源路径相对于CLASSPATH而言 <br>
 * 用法 url = getFileLocation("desktop.gif"); <br>
 */
public class SystemProperties {

    public static boolean isWebStartClient = false;
    
    /**
     * Shared by every static method. setBasicProperties swaps in the caller's object itself, so
     * later edits made through either reference are seen here. Because Properties is a Hashtable,
     * passing null to any String setter throws NullPointerException.
     */
    protected static Properties systemProperties = new Properties();

    /**
     * 向程序中导入properties文件
     */
    public static void setBasicProperties(Properties p) {
      systemProperties = p;
    }
    
    public static Properties getBasicProperties(){
      return systemProperties;
    }

    /**
     * 向程序中导入主机名称
     * @param name 主机名称 
     */
    public static void setBEHost(String name) {
      // setFEHost writes this same HOSTNAME key, so the back-end and front-end host are one value
      // and the last call wins.
      systemProperties.put("HOSTNAME", name);
    }
    
    /**
     * 设置前台主机名称（与后台主机名称共用同一属性）
     * @param feHost 
     */
    public static void setFEHost(String feHost){
      systemProperties.put("HOSTNAME", feHost);
    }

    /**
     * 向程序中导入RMIPORT service 端口
     * @param iPort RMIPORT
     */
    public static void setRMIPort(int iPort) {
      // Stored as text and parsed back by getRMIPort; a non-numeric RMIPORT supplied through
      // setBasicProperties makes that parse throw NumberFormatException.
      systemProperties.put("RMIPORT", iPort + "");
    }

    /**
     * 设置平台当前USER用户名
     * @param suser USER用户名 
     */
    public static void setUser(String suser) {
      systemProperties.put("USERNAME", suser);
    }

    /**
     * 设置平台当前用户密码
     * @param pw 用户密码
     */
    public static void setPassword(String pw) {
      systemProperties.put("PASSWORD", pw);
    }

    /**
     * 设置服务器端口
     * @param port 服务器端口
     */
    public static void setWebPort(String port) {
      systemProperties.put("WEB-SERVER-PORT", port);
    }


    /**
     * 读取服务器端口
     * @return String 服务器端口 
     */
    public static String getWebPort() {
      Object obj = systemProperties.get("WEB-SERVER-PORT");
      if (obj != null) {
        return obj + "";
      }
      return "9090";
    }
    // -----------------------------
    // 国际化相关帮助信息,如语言, 字符集 等
    // ----------------------------

    /**
     * 获取本地语言
     * @return 本地语言类型
     */
    public static Locale getLocale() {
      // With nothing set this gives zh_CN, which getEncode maps to GBK.
      return new Locale(getLanguage(), getCountry());
    }

    /**
     * 向程序中导入 language
     * @param s 
     */
    public static void setLanguage(String s) {
      systemProperties.put("LANGUAGE", s);
    }

    /**
     * 向程序中导入 country
     * @param s 
     */
    public static void setCountry(String s) {
      systemProperties.put("COUNTRY", s);
    }

    /**
     * 从程序中读取语言
     * @return String 
     */
    public static String getLanguage() {
      Object obj = systemProperties.get("LANGUAGE");
      if (obj != null) {
        return "" + obj;
      }
      return "zh";
    }

    /**
     * 从程序中读取 country
     * @return String 
     */
    public static String getCountry() {
      Object obj = systemProperties.get("COUNTRY");
      if (obj != null) {
        return obj + "";
      }
      return "CN";
    }

    /**
     * 此处用于后台的客户机获取后台的主机名称
     * @return 主机名
     */
    public static String getBEHost() {
      Object obj = systemProperties.get("HOSTNAME");
      if (obj != null) {
        return obj + "";
      }
      return "localhost";
    }

    /**
     * 用于前台的客户机获取后台的主机名称
     * @return 主机名称
     */
    public static String getFEHost() {
      Object obj = systemProperties.get("HOSTNAME");
      if (obj != null) {
        return obj + "";
      }
      return "localhost";
    }

    /**
     * 获得RMIPORT service 端口
     * @return RMIPORT service 端口 
     */
    public static int getRMIPort() {
      Object obj = systemProperties.get("RMIPORT");
      if (obj != null) {
        return Integer.parseInt(obj + "");
      }
      return 1099;
    }

    /**
     * 读取平台当前USER用户名
     * @return USER用户名
     */
    public static String getUser() {
      Object obj = systemProperties.get("USERNAME");
      if (obj != null) {
        return obj + "";
      }
      return "root";
    }

    /**
     * 读取平台当前USER用户密码
     * @return 密码
     */
    public static String getPassword() {
      Object obj = systemProperties.get("PASSWORD");
      if (obj != null) {
        return obj + "";
      }
      return "public";
    }

    /**
     * 平台系统读取本机ip地址
     * @return ip地址 
     */
    public static String getLocalIPAddress() {
      // No setter in this class writes HOSTADDRESS, so it is only present if it was put into the
      // Properties object directly.
      Object obj = systemProperties.get("HOSTADDRESS");
      if (obj != null) {
        return obj + "";
      }
      return "localhost";
    }

    /**
     * 平台系统读取本机主机名称
     * @return 主机名称
     */
    public static String getLocalHostName() {
      // Returns null when the local host name can't be resolved; the exception is only printed.
      String hostName = null;
      try
      {
        hostName = InetAddress.getLocalHost().getHostName();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      return hostName;
    }

    /**
     * 返回web服务器地址
     * @return web服务器地址
     */
	public static URL getDocumentBase() {
		try {
			return new URL("http://" + getFEHost() + ":" + getWebPort()+"/");
		} catch (Exception e) {
			System.out.println("URL excption: " + e);
			return null;
		}
    }
    
    /**
     * 编码数据库字符
     * @param str 字符串
     * @return 编码
     * @see #getEncode()
     */
    public static String encodeDB2System(String str)
    {
      if(str==null) return str;
      try
      {
          // ISO-8859-1 maps each char up to U+00FF to one byte, so this reinterprets text whose
          // chars carry raw bytes as text in the system charset. For example, GBK bytes read as
          // Latin-1 become Chinese again when the system charset is GBK. An unknown charset name
          // is caught and the input comes back unchanged.
          return new String(str.getBytes("iso-8859-1"),getEncode());
      } catch (Exception e)
      {
        e.printStackTrace();
        return str;
      }
    }

    /**
     * 按照系统的编码，编码字符串
     * @param str 字符串
     * @return str编码
     */
    public static String encodeSystem2DB(String str)
    {
      if(str==null) return null;
      try
      {
          // Inverse of encodeDB2System: encodes in the system charset and spreads each byte into
          // one Latin-1 char, so the round trip restores the string.
          return new String(str.getBytes(getEncode()),"iso-8859-1");
      } catch (Exception e)
      {
        e.printStackTrace();
        return str;
      }
    }

    /**
     * 获得系统字符集
     * @return 系统字符集
     */
    public static String getEncode()
    {
      Locale local = getLocale();
      String encoding = "8859_1";
      String lang = local.getLanguage();
      // Chooses the charset by language: zh with TW gives BIG5, other zh gives GBK, ja gives JIS,
      // en gives 8859_1, and any other language takes the JVM's file.encoding property.
      if (lang.equalsIgnoreCase("zh"))
      {
        if (local.getCountry().equalsIgnoreCase("TW"))
          encoding = "BIG5";
        else
          encoding = "GBK";
      } else if (lang.equalsIgnoreCase("ja"))
        encoding = "JIS";
      else if (lang.equalsIgnoreCase("en"))
        encoding = "8859_1";
      else
        encoding = System.getProperty("file.encoding");
      return encoding;
    }

    /**
     * 得到 iso Code 中编码过的名称
     * @param sInputName 名称
     * @return 得到编码过的名称
     */
    public static String getIsoString(String sInputName) {
    // Same conversion as encodeSystem2DB. A null argument throws inside the try, so it prints the
    // exception and returns null.
    try{
        byte[] inputBytes = sInputName.getBytes(getEncode());
        return new String (inputBytes,"8859_1");
     }catch(Exception e){
    	    System.out.println("exception :" + e);
    	     return sInputName;
    	 }
    }

    /**
     * Class loader of this class; the resource lookups below resolve classpath-relative names such
     * as desktop.gif through it.
     */
    private static ClassLoader clazzloader = SystemProperties.class.getClassLoader();

    public static Properties getsystemProperties()
    {
      return systemProperties;
    }
    
    /**
     * 返回资源的URL
     * @param res 资源路径
     * @return URL
     */
    public static URL getResourceURL(String res){
      // A missing resource gives null, reported on System.err here but on System.out in
      // getFileLocation.
      URL url = clazzloader.getResource(res);
      if (url == null)
        System.err.println("Can't find the resource :" + res);
      return url;
    }

    /**
     * 获取指定文件
     * @param sFilePath 文件路径
     * @return 指定文件的URL
     */
    public static URL getFile(String sFilePath)
    {
      return getFileLocation(sFilePath);
    }

    /**
     * 获取文件路径的资源
     * @param sFilePath 文件路径
     * @return 获取文件路径的资源URL
     */
    public static URL getFileLocation(String sFilePath)
    {
      URL url = clazzloader.getResource(sFilePath);
      if (null == url)
        System.out.println(sFilePath + " not found.");
      return url;
    }

    /**
     * 将 iso Code 编码的名称转换为系统编码
     * 这是与getIsoString对应的函数
     * 
     * @param sInputName 需要转换的名称
     * @return sInputName 转换过的名称
     */
    public static String getNativeString(String sInputName) {
      try{
        byte[] inputBytes = sInputName.getBytes("8859_1");
        return new String (inputBytes,getEncode());
       }catch(Exception e){
       	    System.out.println("exception :" + e);
       	     return sInputName;
       	 }
    }
    
    /**
     * 向程序中导入sessionId属性
     * @param name sessionId属性 
     */
    public static void setSessionID(String name) {
      systemProperties.put("SessionID",name);
    }
 
    /**
     * 获得sessionID
     * @return sessionID 
     */
	public static String getSessionID(){
		// Properties.getProperty returns null when SessionID is unset or holds a non-String value.
		return systemProperties.getProperty("SessionID");
	}
    
	
	/**
	 * 选择文件对话框中的过滤器，按文件扩展名过滤
	 */
	public static class FilterClass extends FileFilter
	  {
	    private String description;

	    /**
	     * Compared ignoring case with the extracted extension, which carries no dot, so "txt"
	     * matches but ".txt" never does.
	     */
	    public String acceptFileEx;

	    public FilterClass(String desc, String ext)
	    {
	      this.description = desc;
	      this.acceptFileEx = ext;
	    }

	    private String getExtension(File f)
	    {
	      String ext = null;
	      String s = f.getName();
	      int i = s.lastIndexOf('.');

	      // An extension needs a dot that is neither the first nor the last char: "a.TXT" gives
	      // txt, while ".bashrc" and "file." give null and are rejected.
	      if (i > 0 && i < s.length() - 1)
	      {
	        ext = s.substring(i + 1).toLowerCase();
	      }
	      return ext;
	    }

	    @Override
	    public boolean accept(File pathname)
	    {
	      String strExt = getExtension(pathname);
	      if(strExt!=null && strExt.equalsIgnoreCase(acceptFileEx))
	        return true;
	      else
	        return false;
	    }

	    @Override
	    public String getDescription()
	    {
	      return this.description;
	    }
	  }
}
