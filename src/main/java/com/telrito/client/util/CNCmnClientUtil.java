/*
 * Keeps a client's connection and locale settings in one static Properties table shared by every
 * caller. Setters write keys such as HOSTNAME, RMIPORT and NIOPORT, and getters fall back to
 * defaults while a key is absent. Ports are stored as strings and parsed on read. The settings
 * feed derived values: the RMI lookup address in getAPI, the WebSocket URI in getUri, the document
 * base URL and the charset chosen by getEncode. Helpers for resource loading, charset re-encoding,
 * file filtering and boolean table cells sit alongside them.
 */
package com.telrito.client.util;

import com.telrito.common.nio.ws.CWsUtil;
import com.telrito.common.util.ToolUtilities;
import com.telrito.common.util.javac.ClassFactory;
import com.telrito.jmxfw.util.rmi.RmiFactory;
import com.telrito.ms.tool.CmnUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Window;
import java.io.File;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.rmi.Remote;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.UIResource;
import javax.swing.table.TableCellRenderer;

public class CNCmnClientUtil {

	/**
	 * 默认参数常量
	 */	
	public static final String DEFAULT_BEHost = "localhost";
	/**
	 * Returned by getRMIPort while RMIPORT is absent; parseArgs also uses it as the reset value.
	 */
	public static final int DEFAULT_RMIPort = 10000;
	public static final String DEFAULT_User = "root";
	public static final String ROOT_USER = "root";
	public static final String DEFAULT_Password = "public";
	/**
	 * Returned only while NIOPORT is absent; setUri(null) stores -1 instead.
	 */
	public static final int DEFAULT_NioPort = 2018;
	
	
	/**
	 * 是不是WebStart客户端
	 */
	public static boolean isWebStartClient = false;
	
	/**
	 * 客户端的基本参数，包括IP，端口，用户名，口令，RMI的服务端口，
	 * NIO的服务端口 
	 */
	protected static Properties clientBasicProperties = new Properties();

	/**
	 * getString loads this lazily with the locale current at first use and then caches it, so
	 * later locale changes do not reload it.
	 */
	private static ResourceBundle commonDialogRes = null;
	private static Hashtable serverityHash = null;
	
	/**
	 * 设置拓扑视窗口到客户端配置中
	 * @param topoFrame 拓扑视窗口
	 */
	public static void setTopoWindow(JFrame topoFrame) {
		// put is used rather than setProperty because the value is a window object, which
		// getProperty would not return.
		clientBasicProperties.put("TopoFrame", topoFrame);
	}

	/**
	 * 获得一个拓扑视窗口
	 * @return 拓扑视窗口
	 */
	public static JFrame getTopoWindow() {
		return (JFrame) clientBasicProperties.get("TopoFrame");
	}

	public static void setMainWindow( Window wnd) {
		clientBasicProperties.put("MainWindow", wnd);
	}

	public static Window getMainWindow() {
		return (Window) clientBasicProperties.get("MainWindow");
	}

	/**
	 * 设置基本属性，对象建立时必须给出的属性,但该方法也可以用于
	 * 修改设置属性 
	 * @param p 配置属性
	 */
	public static void setBasicProperties(Properties p) {
		// Replaces the whole shared table, so every key set earlier, including the windows, is
		// lost unless p carries it; a null p makes later calls throw NullPointerException.
		clientBasicProperties = p;
	}
	
	/**
	 * 获得基本配置属性
	 * @return 属性 
	 */
	public static Properties getBasicProperties() {
		return clientBasicProperties;
	}

	
	/**
	 * 设置后台主机名 
	 * @param name 主机名或IP
	 */
	public static void setBEHost(String name) {
		// setFEHost and setUri write this same HOSTNAME key, and both getBEHost and getFEHost read
		// it, so the back-end and front-end host are one value.
		clientBasicProperties.put("HOSTNAME", name);
	}

	/**
	 * 设置当前主机名
	 * @param feHost
	 */
	public static void setFEHost(String feHost) {
		clientBasicProperties.put("HOSTNAME", feHost);
	}

	/**
	 * 设置当前登陆的RMI端口
	 * @param iPort 端口号
	 */
	public static void setRMIPort(int iPort) {
		// Stored as text, so 1099 becomes "1099", which getRMIPort parses back.
		clientBasicProperties.put("RMIPORT", iPort+"");
	}

	/**
	 * 设置WebSocket的端口号
	 * @param iPort WebSocket端口号
	 */
	public static void setNioPort(int iPort) {
		clientBasicProperties.put("NIOPORT", iPort+"");
	}

	/**
	 * 设置用户名
	 * @param suser 用户名
	 */
	public static void setUser(String suser) {
		clientBasicProperties.put("USERNAME", suser);
	}

	/**
	 * 设置用户口令
	 * @param pw 口令
	 */
	public static void setPassword(String pw) {
		clientBasicProperties.put("PASSWORD", pw);
	}

	/**
	 * 清空所有客户配置信息
	 */
	public static void clear(){
		// Writes empty values instead of removing keys, so getters return "" rather than their
		// defaults and getRMIPort returns 0; LANGUAGE, COUNTRY, NIOPORT, PATH and the windows are
		// kept.
		setBEHost("");
		setFEHost("");
		setRMIPort(0);
		setUser("");
		setPassword("");
		setWebPort("");
	}
	
	/**
	 * 设置后台反向RMI通信是否有效
	 * @param isEnable 有效与否
	 */
	public static void setRevertRMIEnable(boolean isEnable){
		clientBasicProperties.put("REVERT-RMI-ENABLE", isEnable);
	}
	
	/**
	 * 后台反向RMI是否可用
	 * @return 后台反向RMI是否可用
	 */
	public static boolean isRevertRMIEnable(){
		Object obj = clientBasicProperties.get("REVERT-RMI-ENABLE");
		// An absent key counts as enabled, because true is the fallback passed in.
		return ToolUtilities.getBoolean(obj, true);
	}

	/**
	 * 设置WEBService的启动端口
	 * @param port 启动端口
	 */
	public static void setWebPort(String port) {
		clientBasicProperties.put("WEB-SERVER-PORT", port);
	}

	/**
	 * 获得WebService的启动端口
	 * @return 服务启动端口
	 */
	public static String getWebPort() {
		Object obj = clientBasicProperties.get("WEB-SERVER-PORT");
		if (obj != null) {
			return obj + "";
		}
		// This fallback applies only while the key is absent; after clear(), an empty string is
		// returned.
		return "9090";
	}

	/**
	 * 获得当前用户的地理位置
	 * @return 地理位置，由国家和语言两方面确定
	 */
	public static Locale getLocale() {
		// With neither LANGUAGE nor COUNTRY set, this yields zh_CN.
		return new Locale(getLanguage(), getCountry());
	}

	/**
	 * 设置语言 
	 * @param s 语言代码字符串
	 */
	public static void setLanguage( String s){
		clientBasicProperties.put("LANGUAGE",s);
	}
	
	/**
	 * 设置国家代码 
	 * @param s 输入国家代码
	 */
	public static void setCountry( String s){
		clientBasicProperties.put("COUNTRY",s);
	}
	
	/**
	 * 获得语言代码
	 * @return 获得语言代码，如zh *常规语言底层代码如zh,en都采用小写格式
	 */
	public static String getLanguage() {
		Object obj = clientBasicProperties.get("LANGUAGE");
		if (obj != null) {
			return "" + obj;
		}
		return "zh";
	}

	/**
	 * 获得国家代码
	 * @return 国家代码， 如中国为CN,美国为US *国家底层代码如CN,US都采用大写格式
	 */
	public static String getCountry() {
		Object obj = clientBasicProperties.get("COUNTRY");
		if (obj != null) {
			return obj + "";
		}
		return "CN";
	}
		
	/**
	 * 得后台的机器名
	 * @return 后台机器名
	 */
	public static String getBEHost() {
		Object obj = clientBasicProperties.get("HOSTNAME");
		if (obj != null) {
			return obj + "";
		}
		// getBEHost and getFEHost read the same key and return the same "localhost" fallback.
		return DEFAULT_BEHost;
	}

	public static String getFEHost() {
		Object obj = clientBasicProperties.get("HOSTNAME");
		if (obj != null) {
			return obj + "";
		}
		return "localhost";
	}

	/**
	 * 获得后台服务的RMI端口号，该端口号必须是后台正确暴露出的RMI启动端口
	 * @return 后台启动的RMI端口号 
	 */
	public static int getRMIPort() {
		Object obj = clientBasicProperties.get("RMIPORT");
		if (obj != null) {
			// Text that is not a number makes Integer.parseInt throw NumberFormatException, which
			// is not caught here.
			return Integer.parseInt(obj + "");
		}
		return DEFAULT_RMIPort ;
	}

	/**
	 * 获得Web-Soceket的监听端口号，该端口号必须是后台正确暴露出的Web-Soceket启动端口
	 * @return 后台启动的WebSocket的端口号 
	 */
	public static int getNioPort() {
		Object obj = clientBasicProperties.get("NIOPORT");
		if (obj != null) {
			// After setUri with a URI that has no explicit port, this returns -1, the value
			// URI.getPort gives.
			return Integer.parseInt(obj + "");
		}
		return DEFAULT_NioPort;
	}
	
	/**
	 * 获得连接路径
	 * @return 连接路径 
	 */
	public static String getPath() {
		Object obj = clientBasicProperties.get("PATH");
		if (obj != null) {
			return obj + "";
		}
		// Stays null until setPath or setUri has run.
		return null;
	}
	
	/**
	 * 设置连接路径 
	 * @param path 输入连接路径字符串
	 */
	public static void setPath(String path){
		clientBasicProperties.put("PATH",CmnUtil.getString(path, ""));
	}
	
	/**
	 * 根据URI设置登陆信息
	 * @param uri websocket连接URL
	 */
	public static void setUri(URI uri) {
		if(uri == null) {
			// Properties不接受null值，因此直接移除主机名
			clientBasicProperties.remove("HOSTNAME");
			// Clearing the URI stores -1 as the NIO port, not the default.
			setNioPort(-1);
			setPath(null);
		}
		else {
			// Host, port and path are written together, so getUri can rebuild the same address
			// from them.
			setBEHost(CWsUtil.getHostHeader(uri));
			setNioPort(uri.getPort());
			setPath(uri.getPath());
		}
	}
	
	/**
	 * 获得配置里的登录地址
	 * @return 登录地址 
	 */
	public static URI getUri() {
		// Combines the current host, NIO port and path; with nothing set, this passes localhost,
		// 2018 and null to CmnUtil.buildWsUri.
		return CmnUtil.buildWsUri(getBEHost(),getNioPort(),getPath());
	}
	/**
	 * 获得用户名
	 * @return 用户名
	 */
	public static String getUser() {
		Object obj = clientBasicProperties.get("USERNAME");
		if (obj != null) {
			return obj + "";
		}
		return DEFAULT_User;
	}

	/**
	 * 当前登陆用户是否为Root
	 * @return 是否为ROOT
	 */
	public static boolean isRoot(){
		// With no user stored, the default user is root, so this returns true.
		return ToolUtilities.isStringEqual(getUser(), ROOT_USER);
	}
	
	/**
	 * 获得当前登陆用户的口令
	 * @return 登陆用户的口令，该口令是RMI口令 
	 */
	public static String getPassword() {
		Object obj = clientBasicProperties.get("PASSWORD");
		if (obj != null) {
			return obj + "";
		}
		return DEFAULT_Password;
	}

	/**
	 * 获得本机的IP地址
	 * @return 本机IP地址
	 */
	public static String getLocalIPAddress() {
		Object obj = clientBasicProperties.get("HOSTADDRESS");
		
		if (obj != null) {
			return obj + "";
		}
		// Falls back to the text localhost, not to an address lookup, while HOSTADDRESS is absent.
		return "localhost";
	}

	/**
	 * 获得本机的主机名
	 * @return 本机的主机名
	 */
	public static String getLocalHostName() {

		String hostName = null;
		try {
			// Each call does a fresh lookup; on failure the stack trace is printed and null is
			// returned.
			hostName = InetAddress.getLocalHost().getHostName();

		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return hostName;
	}

	/**
	 * 获得Web-server的基本路径
	 * @return 目前后台Web服务所关联的文档根路径
	 */
	public static URL getDocumentBase() {
		try {
			// Built from the front-end host and the web port; if the URL cannot be built, the
			// error is printed and null is returned.
			return new URL("http://" + getFEHost() + ":" +getWebPort() + "/");
		}
		catch (Exception e) {
			System.out.println("URL excption: " + e);
			return null;
		}
	}

	/**
	 * 获得实际提示信息，主要获得当前Locale下的信息 
	 * @param s 编码字符串
	 * @return String
	 */
	public static String getString(String s) {
		
		try {
			if (commonDialogRes == null) {
				commonDialogRes=ResourceBundle.getBundle("com.project.client.util.Res",getLocale());
			}
			// For TW, the bundle text is treated as ISO-8859-1 bytes and decoded as BIG5; any
			// failure, such as a missing key or bundle, returns the key s itself.
			if (getCountry().equalsIgnoreCase("TW")) {
				return new String(commonDialogRes.getString(s).getBytes("ISO-8859-1"), "BIG5");
			}
			return commonDialogRes.getString(s);
		}
		catch(Exception e) {
			return s;
		}
		
	}

	/**
	 * 国际化显示输出时需要，因为某些语言，需要特殊显示，特别是
	 * JA-BIG5（China-Taiwan）语言, 本方法将
	 * DB-(ISO-8859-1)编码的字符串转为本地系统字符串编码
	 * @param str 输入字符串
	 * @return 面向系统编码的String 
	 */
	public static String encodeDB2System(String str) {
		if (str == null)
			return str;
		try {
			// Treats each char as one ISO-8859-1 byte and decodes the bytes with getEncode(); for
			// zh_CN, two Latin-1 chars holding GBK bytes become one Chinese char, and
			// encodeSystem2DB reverses this.
			return new String(str.getBytes("iso-8859-1"), getEncode());
		}
		catch (Exception e) {
			e.printStackTrace();
			return str;
		}
	}

	/**
	 * 国际化显示输出时需要，因为某些语言，需要特殊显示，特别是
	 * JA-BIG5（China-Taiwan）语言, 本方法将显示的本地系统字符串编码转为
	 * DB-(ISO-8859-1)编码
	 * @param str 输入显示字符串
	 * @return 面向DB编码的String 
	 */
	public static java.lang.String encodeSystem2DB(java.lang.String str) {
		if (str == null)
			return null;
		try {
			return new String(str.getBytes(getEncode()), "iso-8859-1");
		}
		catch (Exception e) {
			e.printStackTrace();
			return str;
		}
	}

	/**
	 * 获得本地系统编码字符，由当前Locale的语言和国家决定，
	 * 未知语言时返回System.getProperty("file.encoding")
	 * @return String 编码名称
	 */
	public static java.lang.String getEncode() {
		Locale local = getLocale();
		// Examples: zh with TW gives BIG5, zh with any other country gives GBK, ja gives JIS and
		// en gives 8859_1.
		String encoding = "8859_1";
		String lang = local.getLanguage();

		if (lang.equalsIgnoreCase("zh")) {
			//中文
			if (local.getCountry().equalsIgnoreCase("TW")) {
				encoding = "BIG5";
			}
			else {
				encoding = "GBK";
			}
		}
		else if (lang.equalsIgnoreCase("ja")) {
			//日文
			encoding = "JIS";
		}
		else if (lang.equalsIgnoreCase("en")) {
			encoding = "8859_1";
		}
		else {
			// Any other language, such as fr, uses the JVM's file.encoding property.
			encoding = System.getProperty("file.encoding");
		}
		
		return encoding;
		
	}

	/**
	 * 将本地语言字符串按当前本地编码转为8859_1编码的字符串
	 * @param sInputName 输入本地语言字符串
	 * @return String 转码后的文本字符串，失败时返回原字符串
	 */
	public static String getIsoString(String sInputName) {
		try {
			// A null input throws NullPointerException inside the try block, so the error is
			// printed and null is returned.
			byte inputBytes[] = sInputName.getBytes(getEncode());
			return new String(inputBytes, "8859_1");
		}
		catch (Exception e) {
			System.out.println("exception :" + e);
			return sInputName;
		}
	}

	/**
	 * 获得客户端基本属性
	 * @return 客户端基本属性对象 
	 */
	public static Properties getClientBasicProperties() {
		return clientBasicProperties;
	}

	/**
	 * 从JAR包或class的相对位置中获得一个图标，资源路径可以相对包名
	 * @param path 资源路径
	 * @return  Icon对象，找不到资源时返回空图标
	 */
	public static ImageIcon getIcon(String path) {
		URL url = getResourceURL(path);
		if (url == null) {
			// An empty icon is returned instead of null, so callers can use the result directly.
			return new ImageIcon();
		}
		ImageIcon icon = new ImageIcon(url);
		return icon;
	}

	/**
	 * 获得资源的URL，找不到时输出错误信息及调用栈
	 * @param res 资源路径
	 * @return 资源的URL，找不到时为null
	 */
	public static URL getResourceURL(String res) {
		URL url = ClassFactory.getResourceURL(res);
		if(url == null) {
			// A miss is reported on stderr together with the current call stack, and null is
			// returned.
			System.err.println("Can't find the resource :"+res+"\n==>"+ToolUtilities.getCurrentStack(3,true,true,true));
		}
		return url;
	}

	/**
	 * 由于JAR包资源的读取需要经过IO访问，因此当需要提供
	 * 相对于当前包路径的文件URL时就要使用本方法
	 * @param sFilePath 相对文件路径的字符串表述，可以是jar包，或者相对
	 * 当前命令相可访问的文件结构路径，如./images
	 * @return 返回文件URL路径
	 */
	public static URL getFile(String sFilePath) {
		return getFileLocation(sFilePath);
	}

	/**
	 * 由于JAR包资源的读取需要经过IO访问，因此当需要提供
	 * 相对于当前包路径的文件URL时就要使用本方法
	 * @param sFilePath 相对文件路径的字符串表述，可以是jar包，或者相对
	 * 当前命令相可访问的文件结构路径，如./images
	 * @return URL ,返回文件路径表述URL
	 */
	public static URL getFileLocation(String sFilePath) {
		URL url = getResourceURL(sFilePath);
		if (null == url) {
			// Because getResourceURL has already reported a miss on stderr, a missing file is
			// reported twice.
			System.out.println(sFilePath + " not found.");
		}
		return url;
	}

	/**
	 * 获得某个资源图片Image
	 * @param sImagePath 给定读取的图片资源路径
	 * @return 返回Image对象，这对于Frame的图标设置特殊有用
	 */
	public static Image getImage(String sImagePath) {
		ImageIcon ic = readImageIcon(sImagePath);
		if (null == ic) {
			System.out.println(sImagePath + " not found.");
			// readImageIcon gives null for a missing resource, so this prints a third notice
			// before returning null.
			return null;
		}
		return ic.getImage();
	}

	/**
	 * 读取资源路径指定的图像
	 * @param path 给定读取的图片资源路径
	 * @return 返回图标的ImageIcon对象，找不到时为null
	 * @see java.awt.Image
	 */
	public static ImageIcon readImageIcon(String path) {
		URL url = getFileLocation(path);
		// Unlike getIcon, a missing resource gives null here.
		return null == url ? null : new ImageIcon(url);
	}

	/**
	 * 将8859_1编码的字符串按当前本地编码转为本地语言字符串 .<br>
	 * @param sInputName 当前被转码的字符串
	 * @return java.lang.String
	 */
	public static String getNativeString(String sInputName) {
		try {
			// The inverse of getIsoString: each char becomes one Latin-1 byte, and the bytes are
			// decoded with the locale charset.
			byte inputBytes[] = sInputName.getBytes("8859_1");
			return new String(inputBytes, getEncode());
		}
		catch (Exception e) {
			System.out.println("exception :" + e);
			return sInputName;
		}
	}

	/**
	 * 将字符转换为Color对象，该字符串由三个数字和-号组成，如255-0-0
	 * @param str 编码字符串
	 * @return Color
	 */
	public static Color getTheColor(String str) {
		StringTokenizer strTknzr = new StringTokenizer(str, "-");
		String str1 = null;
		String str2 = null;
		String str3 = null;
		// Each pass reads three tokens, so for "255-0-0" the values are 255, 0 and 0; fewer than
		// three tokens throw NoSuchElementException, and an empty string leaves all three null, so
		// parseInt throws NumberFormatException.
		while (strTknzr.hasMoreTokens()) {
			str1 = strTknzr.nextToken();
			str2 = strTknzr.nextToken();
			str3 = strTknzr.nextToken();
		}
		// Color rejects any component outside 0 to 255 with IllegalArgumentException.
		return new Color(Integer.parseInt(str1), Integer.parseInt(str2), Integer.parseInt(str3));
	}

	/**
	 * 获得RMI API连接
	 * @param name 连接标识名
	 * @return RMI远程远程实例，失败时为null
	 */
	public static Remote getAPI(String name) {
		Remote obj = null;
		try {
			// The lookup name is the rmi scheme, then the current host, a colon, the RMI port, a
			// slash and name, so it follows any change to HOSTNAME or RMIPORT.
			obj = RmiFactory.getInstance().lookup("rmi://" + getBEHost() + ":" + getRMIPort() + "/" + name);
		}
		catch (Exception e) {
			System.err.println("RMI lookup failed: " + name);
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * 设置会话SESSION ID
	 */
	public static void setSessionID(String name) {
		clientBasicProperties.put("SessionID",name);
	}
	
	/**
	 * 获得当前运行环境的会话ID
	 */
	public static String getSessionID() {
		// getProperty returns null until setSessionID has stored a value.
		return clientBasicProperties.getProperty("SessionID");
	}

	/**
	 * 一个文件过滤器类，主要在Swing文件选择框中过虑不符合要求的文件，使它们不显示在选择框里
	 * 本类完成的主要功能是，接受给定制定扩展名的文件，不接受其它文件
	 */
	public static class FilterClass extends FileFilter {
		private String description;
		/**
		 * Public and compared without regard to case in accept.
		 */
		public String acceptFileEx;

		/**
		 * 构造函数
		 * @param desc 扩展文件说明信息
		 * @param ext 扩展文件的扩展名
		 */
		public FilterClass(String desc, String ext) {
			description = desc;
			acceptFileEx = ext;
		}

		/**
		 * 获得文件的扩展名
		 * @param f 对象对应的文件
		 * @return 扩展名
		 */
		private String getExtension(File f) {
			String ext = null;
			String s = f.getName();
			int i = s.lastIndexOf('.');

			// i > 0 rejects names that start with a dot, such as ".cfg", and i < length-1 rejects
			// a trailing dot; "movie.WMV" yields "wmv".
			if (i > 0 && i < s.length() - 1) {
				ext = s.substring(i + 1).toLowerCase();
			}
			return ext;
		}

		/**
		 * 判断一个文件pathname是否会被过滤器接受，其判断的标准是是否和过滤器所希望的
		 * 扩展名相同
		 * @param pathname 对象对应的文件
		 * @return 是否接受，接受true，不接受false
		 */
		public boolean accept(File pathname) {
			String strExt = getExtension(pathname);
			// Names without a usable extension, including folders with no dot, are rejected.
			if (strExt != null && strExt.equalsIgnoreCase(acceptFileEx)) {
				return true;
			} else
				return false;
		}

		/**
		 * 获得文件的描述字符串，如给定WMV扩展名，描述字符串可以是windows电影文件，主要
		 * 用户带用户界面的应用程序中显示
		 * @return 字符串描述信息 
		 */
		public String getDescription() {
			return description;
		}
	}


	/**
	 * boolean类型的编辑器类，以居中的复选框进行编辑，只用于TABLE中
	 */
	public static class BooleanEditor extends DefaultCellEditor {
		public BooleanEditor() {
			super(new JCheckBox());
			// getComponent returns the JCheckBox passed to super, so the cast holds.
			JCheckBox checkBox = (JCheckBox) getComponent();
			checkBox.setHorizontalAlignment(JLabel.CENTER);
			checkBox.setBackground(Color.white);
		}
	}

	/**
	 * boolean类型在table中的渲染类，没有编辑功能
	 */
	public static class BooleanRenderer extends JCheckBox implements
			TableCellRenderer, UIResource {
		/**
		 * Shared by all instances and used when the cell does not have focus.
		 */
		private static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

		public BooleanRenderer() {
			super();
			setHorizontalAlignment(JLabel.CENTER);
			setBorderPainted(true);
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// The same component is reused for every cell, so each call resets the colors, check
			// state and border.
			if (isSelected) {
				setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			} else {
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}
			// A null value counts as unchecked; a value that is not a Boolean throws
			// ClassCastException.
			setSelected((value != null && ((Boolean) value).booleanValue()));

			if (hasFocus) {
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			} else {
				setBorder(noFocusBorder);
			}

			return this;
		}
	}
}
