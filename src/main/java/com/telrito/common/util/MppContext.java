package com.telrito.common.util;

import com.telrito.common.io.UnicodeInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Global variable
 * 
 */
public class MppContext {
	final static int invalidValue = -999999;
	private static String rootDir = null;

	/** the parameter key of port of embed servlet UI interface */
	public static final String conf_httpServerPort = "base.httpServerPort";
	/** the parameter key of port of embed servlet UI interface to shutdown */
	public static final String conf_httpServerShutdownPort = "base.httpShutdownPort";
	/**
	 * the parameter key to how many seconds to wait for a thread to exit after
	 * we try to stop this thread.
	 */
	public final static String CONFIG_TERMINATE_TIMEDOUT = "com.telrito.ETL.terminate.timeout.second";
	public final static String CONFIG_TERMINATE_KILL_DELAY = "com.telrito.ETL.terminate.kill.delay.second";
	public final static String CONFIG_TERMINATE_INTERRUPT_DELAY = "com.telrito.ETL.terminate.interrupt.delay.second";
	public final static String CONFIG_JOB_DEAD_CHECK_DELAY = "com.telrito.ETL.job.flow.dead.check.delay.msecond";
	/** the key to set the name of cookie for session */
	public final static String CONFIG_TOMCAT_SESSION_COOKIE_NAME = "base.sessionCookieName";
	/** the key to set if enable SSO login */
	public final static String CONFIG_SSO_LOGIN_ENABLE = "SSO.login.enable";
	/**
	 * the key to set the url for the UI of SSO login or where the
	 * authentication center is located
	 */
	public final static String CONFIG_SSO_LOGIN_REDICRECT_LOGIN_URL = "SSO.login.redirect.loginUrl";
	/** the key to set the URL we use to validate the ticket */
	public final static String CONFIG_SSO_LOGIN_VALIDATEURL = "SSO.login.validateUrl";
	/** the key for the url of home page to be redirect to */
	public final static String CONFIG_SSO_LOGIN_REDICRECT_HOME_URL = "SSO.login.redirect.homeUrl";
	/** the center domain name of SSO */
	public final static String CONFIG_SSO_LOGIN_CENTER_DOMAIN = "SSO.login.centerDomain";
	/** the key to set if this application is working as a SSO authentication */
	public final static String CONFIG_SSO_AUTHENTICATION_CENTER = "SSO.authentication.center.enable";
	/** how many lines of the debug information will be reserved */
	public final static int DEFAULT_MAX_TRACE_LINE_COUNT = 200;
	/** Please see getTraceMaxLine() */
	public final static String CONF_MAX_TRACE_LINE_COUNT = "script.trace.max.line.count";
	/**
	 * Mark this node as a standby node. This node use to be switch the other
	 * node is run well or not.
	 */
	public final static String RUNMODE = "base.runMode";
	public final static String ServiceControlModel = "ServiceCtrl.runMode";
	/**
	 * the keyword for the advance included properties files seperated by ';'
	 */
	public static final String ADVANCE_FILES = "advance";
	/**
	 * The process id of current process.
	 */
	public final static String PID = "pid";
	public final static String HOSTNAME = "hostname";

	/**
	 * whether the node is a worker or not.
	 */
	private static boolean _isWorker = false;
	/**
	 * whether the node is a client or not
	 */
	private static boolean _isClient = false;

	public static boolean isWorker() {
		return _isWorker;
	}

	public static void setAsWorker(boolean isWorker) {
		MppContext._isWorker = isWorker;
	}

	public static boolean isClient() {
		return _isClient;
	}

	public static void setAsClient(boolean isClient) {
		MppContext._isClient = isClient;
	}

	private static PropFileTools localProp = new PropFileTools();

	public static PropFileTools getProperties() {
		return localProp;
	}

	private static String s_InstallPath = "";

	/**
	 * Get the install path.
	 */
	public static String getInstallPath() {
		return s_InstallPath;
	}

	/**
	 * Init the context
	 */
	public static void init(String dir, String properfile) throws IOException {
		init(new File(dir, properfile));
	}

	/**
	 * Init the context
	 */
	public static void init(File dir, String properfile) throws IOException {
		init(new File(dir, properfile));
	}

	/**
	 * Load context parameters from the parameter file
	 */
	public static void init(String properfile) throws IOException {
		init(new File(properfile));
	}

	/**
	 * Load context parameters from the parameter file
	 */
	public static void init(File flProp) throws IOException {
		InputStream in = null;
		try {
			// Included files resolve relative to this directory. For a bare file name it is null,
			// and File(null, name) resolves against the working directory.
			final File curretDir = flProp.getParentFile();
			// A fresh instance on every load, so keys from an earlier init do not survive.
			// References obtained earlier from getProperties() keep the old instance.
			localProp = new PropFileTools();
			// reset this to set as default, because the
			// properties file has been be reloaded.
			rootDir = null;
			// Registered before the main file is loaded. The "advance" value is split on ';', each
			// trimmed non-empty name is resolved against the main file's directory, missing files
			// are skipped silently, and contents are loaded into the same property set.
			localProp.setAdvanceCBByKey(ADVANCE_FILES, new PropFileTools.AdvanceIncludeCB() {
				public void invoke(PropFileTools prop, String key, String value, boolean fromXML) throws IOException {
					if (value == null) {
						return;
					}

					String[] fileLists = value.split(";");
					for (String file : fileLists) {
						file = file.trim();
						if (!file.isEmpty()) {
							File fl = new File(curretDir, file);
							InputStream in1 = null;
							try {
								if (fl.exists()) {
									in1 = new UnicodeInputStream(new FileInputStream(fl));
									prop.load(in1);
								}
							} finally {
								if (in1 != null) {
									in1.close();
								}
							}
						}
					}
				}
			});

			in = new UnicodeInputStream(new FileInputStream(flProp));
			localProp.load(in);

			// decrypt the password
			String sSPwd = localProp.getProperty(CONF_DBPwd);
			if (sSPwd != null) {
				localProp.setProperty(CONF_DBPwd, EncryptUtil.decode(sSPwd));
			}

			try {
				// Must follow load so that app_home from the file is used. A failure here is only
				// printed and does not abort init.
				String getRootDir = getRootDir();
				File flRoot = new File(getRootDir);
				s_InstallPath = flRoot.getAbsolutePath();
			} catch (Exception exp) {
				exp.printStackTrace();
			}

		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * This should be called after MppContext.init() called.
	 */
	public static void putMoreProperties(String properfile) throws IOException {
		InputStream in = null;
		try {
			// A missing file is silently ignored. Values from the file override existing keys. The
			// "advance" include callback is not registered on this temporary set.
			File shutdown = new File(properfile);
			if (shutdown.exists()) {
				PropFileTools temp = new PropFileTools();
				in = new java.io.FileInputStream(shutdown);
				temp.load(in);
				localProp.putAll(temp);

			}
		} finally {
			if (in != null)
				in.close();
		}

	}

	/**
	 * Get the root path of application. The root directory is taken from the
	 * "app_home" property and defaults to the current running path.
	 */
	public static String getRootDir() {
		// Computed once and cached until init or setRootDir resets it. Writes app_home back
		// without the separator and overwrites any app_conf. For example, app_home "/opt/app"
		// gives "/opt/app/" and app_conf "/opt/app/conf".
		if (rootDir == null) {
			rootDir = localProp.getProperty("app_home", System.getProperty("user.dir"));
			localProp.setProperty("app_home", rootDir);
			rootDir = rootDir + File.separator;

			// set the configure directory
			localProp.setProperty("app_conf", rootDir + "conf");
		}
		return rootDir;
	}

	/**
	 * Get the application directory (the value of the app_home property).
	 */
	public static String getAppHomeDir() {
		// Called for its side effect of filling app_home and app_conf.
		getRootDir();
		return localProp.getProperty("app_home");
	}

	/**
	 * Get the configure directory (the value of the app_conf property).
	 */
	public static String getConfDir() {
		getRootDir();
		return localProp.getProperty("app_conf");
	}

	/**
	 * set the root path of the MTPlatform
	 * 
	 * @param rootPath
	 *            the path which returned by the method of canonicalPath() of
	 *            File
	 */
	public static void setRootDir(String rootPath) {
		if (rootPath == null)
			return;

		// Only one trailing separator is removed, so "/opt/app//" becomes "/opt/app/".
		if (rootPath.endsWith("/") || rootPath.endsWith("\\"))
			rootPath = rootPath.substring(0, rootPath.length() - 1);

		localProp.setProperty("app_home", rootPath);
		// Clears the cache so the next getRootDir recomputes app_conf from the new app_home.
		rootDir = null;
	}

	/**
	 * 
	 * Get the file from the configure directoty.
	 */
	public static String getConfDirFile(String file) {
		return getConfDirFile(file, getConfDir());
	}

	/**
	 * 
	 * Get the file from the configure directoty.
	 */
	public static String getConfDirFile(String file, String defaultDir) {
		if (file == null)
			return null;

		// A null defaultDir falls back to the configuration directory.
		return new File(defaultDir == null ? getConfDir() : defaultDir, file).getAbsolutePath();
	}

	public static String getWebConfDir() {
		return getConfDirFile("web");
	}

	/**
	 * Set one parameter.
	 */
	public static void setProperty(String key, Object value) {
		localProp.setProperty(key, value);
	}

	/**
	 * Add the map content to the parameter instance of the MppContext.
	 */
	public static void setProperties(Map<String, String> map) {
		localProp.putAll(map);
	}

	/**
	 * Returns the value of a particular name in MppContext.
	 */
	public static String getProperty(String key) {
		return getString(key);
	}

	/**
	 * Set a string parameter
	 */
	public static void setString(String key, Object value) {
		localProp.setProperty(key, value != null ? value.toString() : value);

	}

	/**
	 * Get a string parameter
	 */
	public static String getString(String key) {
		return localProp.getProperty(key);
	}

	/**
	 * Get the value of key.
	 */
	public static Byte getByte(String key) {
		return localProp.getByte(key);
	}

	/**
	 * Get the value of key. If there is not the value, return the defaultValue
	 * as parameter.
	 */
	public static byte getByte(String key, byte defaultValue) {
		return localProp.getByte(key, defaultValue);
	}

	/**
	 * Get the value of key.
	 */
	public static Short getShort(String key) {
		return localProp.getShort(key);
	}

	/**
	 * Get the value of key. If there is not the value, return the defaultValue
	 * as parameter.
	 */
	public static short getShort(String key, short defaultValue) {
		return localProp.getShort(key, defaultValue);
	}

	/**
	 * Get the value of key.
	 */
	public static Integer getInt(String key) {
		return localProp.getInt(key);
	}

	/**
	 * Get the value of key. If there is not the value, return the defaultValue
	 * as parameter.
	 */
	public static String getString(String key, String defaultValue) {
		return localProp.getProperty(key, defaultValue);
	}

	/**
	 * Get the value of key. If there is not the value, return the defaultValue
	 * as parameter.
	 */
	public static int getInt(String key, int defaultValue) {
		return localProp.getInt(key, defaultValue);
	}

	/**
	 * Get the value of key.
	 */
	public static Long getLong(String key) {
		return localProp.getLong(key);
	}

	/**
	 * Get the value of key. If there is not the value, return the defaultValue
	 * as parameter.
	 */
	public static long getLong(String key, long defaultValue) {
		return localProp.getLong(key, defaultValue);
	}

	/**
	 * Set the boolean value.
	 */
	public static void setBoolean(String key, boolean value) {
		localProp.put(key, String.valueOf(value));
	}

	/**
	 * Get the value of key.
	 */
	public static Float getFloat(String key) {
		return localProp.getFloat(key);
	}

	/**
	 * Get the value of key. If there is not the value, return the defaultValue
	 * as parameter.
	 */
	public static float getFloat(String key, float defaultValue) {
		return localProp.getFloat(key, defaultValue);
	}

	/**
	 * Get the value of key.
	 */
	public static Double getDouble(String key) {
		return localProp.getDouble(key);
	}

	/**
	 * Get the value of key. If there is not the value, return the defaultValue
	 * as parameter.
	 */
	public static double getDouble(String key, double defaultValue) {
		return localProp.getDouble(key, defaultValue);
	}

	/**
	 * Get the value of key. If there is not the value, return the defaultValue
	 * as parameter.
	 */
	public static boolean getBoolean(String key, boolean defaultValue) {
		String strValue = localProp.get(key);
		if (strValue != null) {
			// Only true, yes, y and t (any case) count as true. Any other present value, such as
			// "1" or "on", yields false rather than defaultValue.
			return strValue != null
					&& (strValue.equalsIgnoreCase("true") || strValue.equalsIgnoreCase("yes")
							|| strValue.equalsIgnoreCase("y") || strValue.equalsIgnoreCase("t"));
		} else
			return defaultValue;
	}

	public static boolean getRmiEnabled() {
		return getBoolean("base.rmi.enabled", false);
	}

	/**
	 * If try to use the floating IP address to listen the inbound call, set it
	 * to the port value to limit the rmi inbound service. <=0 indicate no
	 * limitation.
	 */
	public static int getRMIRestrictPort() {
		// The default of -1 means the RMI inbound port is not restricted.
		return MppContext.getInt("base.rmi.restrictPort", MppFwkRmiSocketFactory.UN_RISTRICT_PORT);
	}

	public static void setRmiEnabled(boolean RmiEnabledValue) {
		setProperty("base.rmi.enabled", RmiEnabledValue);
	}

	/**
	 * The RMI server name
	 */
	public static String getRmiServer() {
		return getString("base.rmi.server", "localhost");
	}

	public static void setRmiServer(String rmiServer) {
		setString("base.rmi.server", rmiServer);
	}

	/**
	 * The RMI server port
	 */
	public static int getRmiPort() {
		return getInt("base.rmi.port", 1099);
	}

	public static void setRmiPort(int rmiPort) {
		setString("base.rmi.port", rmiPort);
	}

	private static String rmiType = null;
	/**
	 * The parameter key of rmi type to the RMI server port. Value can be "rmi"
	 * and "light". "rmi" is the full functions rmi. "light" indicates only
	 * support to RPC the MppServer instance of the foundation.
	 */
	public static final String CONFIG_RMI_TYPE = "base.rmi.type";

	/**
	 * Set the rmi type. Will be set to "light" or "rmi" after calling
	 * getRmiType().
	 * 
	 * @see MppContext#getRmiType()
	 */
	public static void setRmiType(String rmiType) {
		MppContext.rmiType = rmiType;
	}

	/**
	 * Get the rmi type. If rmi type is needed, please invoke this function
	 * everytime. Before invoke this , please set the rmitype to specify allowed
	 * from the outside calling, to force client to run in light mode. the type
	 * value can be saved in rmitype of reference.
	 * 
	 * @see MppContext#CONFIG_RMI_TYPE
	 * @see MppContext#setRmiType(String)
	 */
	public static String getRmiType() {
		// Resolved once and cached. Any value other than "light", including a missing one, becomes
		// "rmi". Later changes to base.rmi.type take effect only after setRmiType(null).
		if (rmiType == null) {
			String type = getString(CONFIG_RMI_TYPE);
			if ("light".equalsIgnoreCase(type)) {
				type = "light";
			} else {
				type = "rmi";
			}
			setRmiType(type);
		}
		return rmiType;
	}

	/**
	 * Whether this node is running with the light mode, which is designed to
	 * support the RMI call only. This cannot keep the client connection
	 * automatically and it is lightweight to use.
	 */
	public static boolean isRmiLight() {
		return "light".equalsIgnoreCase(getRmiType());
	}

	/**
	 * Get the context prefix of rmi service URL. Plus "target bean name" to
	 * obtian the service address of a MppServer instance of RMI. For example:
	 * 
	 * <pre>
	 * <xmp>
	 * String address = (new StringBuilder(MppContext.getRmiContext())).append(&quot;MppSerVCONTroler&quot;).toString();
	 * </xmp>
	 * </pre>
	 * 
	 * @return rmi context name as following: format: //host:port/
	 */
	public static String getRmiContext() {
		// With the defaults this yields "//localhost:1099/".
		return "//" + getRmiServer() + ":" + getRmiPort() + "/";
	}

	/**
	 * The web listen port
	 */
	public static int getHttpPort() {
		return getInt(conf_httpServerPort, 8080);
	}

	public static void setHttpPort(int httpPort) {
		setProperty(conf_httpServerPort, httpPort);
	}

	/**
	 * The web shutdown port
	 */
	public static int getHttpShutdownPort() {
		return getInt(conf_httpServerShutdownPort, 8005);
	}

	public static void setHttpShutdownPort(int httpShutdownPort) {
		setProperty(conf_httpServerShutdownPort, httpShutdownPort);
	}

	public static String getSessionCookieName() {
		return getString(CONFIG_TOMCAT_SESSION_COOKIE_NAME, "JSESSIONID");
	}

	/**
	 * check if enabled SSO login
	 * 
	 * @return true if enabled, otherwise false.
	 */
	public static boolean isEnableSSOLogin() {
		return getBoolean(CONFIG_SSO_LOGIN_ENABLE, false);
	}

	/**
	 * check if current web project is a authentication center of SSO solution.
	 * 
	 * @return true if it is the SSO authentication center, otherwise false.
	 */
	public static boolean isSSOAuthenticationCenter() {
		return getBoolean(CONFIG_SSO_AUTHENTICATION_CENTER, false);
	}

	/**
	 * fetch the URL of SSO login or SSO authentication center.
	 * 
	 * @return URL of SSO login or authentication center.
	 */
	public static String getSSOLoginRedirectLoginUrl() {
		return getString(CONFIG_SSO_LOGIN_REDICRECT_LOGIN_URL);
	}

	/**
	 * the SSO login redirect URL
	 */
	public static String getSSOLoginRedirectHomeUrl() {
		return getString(CONFIG_SSO_LOGIN_REDICRECT_HOME_URL, "/");
	}

	/**
	 * Whether the database resource pool is enabled
	 */
	public static boolean getDBPoolenabled() {
		return getBoolean("base.DBPool.enabled", false);
	}

	public static void setDBPoolenabled(boolean DBPoolenabledValue) {
		setProperty("base.DBPool.enabled", DBPoolenabledValue);
	}

	/**
	 * The port for RmiServer to receive request
	 */
	public static int getListenSocket() {
		return getInt("base.listenSocket", 5032);
	}

	public static void setListenSocket(int listenSocket) {
		setProperty("base.listenSocket", listenSocket);
	}

	/**
	 * The web server port
	 */
	public static int getAdminPort() {
		return getInt("base.adminport", 8083);
	}

	public static void setAdminPort(int adminport) {
		setProperty("base.adminport", adminport);
	}

	/**
	 * The minsize of thread pool
	 */
	public static int getThreadPoolMinSize() {
		return getInt("base.ThreadPool.minsize", 2);
	}

	/**
	 * The maxsize of thread pool
	 */
	public static int getThreadPoolMaxSize() {
		return getInt("base.ThreadPool.maxsize", 50);
	}

	public static void setThreadPoolMaxsize(int ThreadPoolsize) {
		setProperty("base.ThreadPool.maxsize", ThreadPoolsize);
	}

	public static void setThreadPoolMinsize(int ThreadPoolsize) {
		setProperty("base.ThreadPool.minsize", ThreadPoolsize);
	}

	/**
	 * The session's timeout is stored in seconds and handled in milliseconds
	 */
	public static void setSessionTimeout(long sessionTimeout) {
		// Stored in seconds, so sub-second parts are truncated. For example,
		// setSessionTimeout(1500) stores 1, and getSessionTimeout then returns 1000.
		setProperty("mpp.sessionTimeout", sessionTimeout / 1000);
	}

	public static long getSessionTimeout() {
		// The default of 1800 s gives 1800000 ms.
		return getLong("mpp.sessionTimeout", 1800) * 1000l;
	}

	/**
	 * The interval to check session's timeout, half of the session timeout by
	 * default
	 */
	public static long getCheckSessionTime() {
		// The default interval is half the stored session timeout in whole seconds. For example,
		// 1800 gives 900 s (900000 ms), while a timeout of 1 gives 0.
		return getLong("mpp.checkSessionTime", getLong("mpp.sessionTimeout", 1800) / 2) * 1000l;
	}

	public static void setCheckSessionTime(long checkSessionTime) {
		setProperty("mpp.checkSessionTime", checkSessionTime / 1000);
	}

	/**
	 * The database encoding
	 */
	public static String getDBEncoding() {
		return getString("base.DBPool.encoding", "utf-8");
	}

	public static void setDBEncoding(String dbEncoding) {
		setProperty("base.DBPool.encoding", dbEncoding);
	}

	/**
	 * The system encoding
	 */
	public static String getSystemEncoding() {
		return getString("base.system.encoding", "utf-8");
	}

	public static void setSystemEncoding(String systemEncoding) {
		setProperty("base.system.encoding", systemEncoding);
	}

	/**
	 * The sending frequency of heartbeat packet (stored in seconds)
	 */
	public static long getHeartBeatTime() {
		// The default of 3 s gives 3000 ms.
		return getLong("mpp.heartBeatTime", 3) * 1000l;
	}

	public static void setHeartBeatTime(long heartBeatTime) {
		setProperty("mpp.heartBeatTime", heartBeatTime / 1000);
	}

	/** RMI超时时间，单位：秒 */
	public static int getRmiTimeout() {
		return getInt("base.rmi.timeout", 10);
	}

	public static void setRmiTimeout(int rmiTimeout) {
		setProperty("base.rmi.timeout", rmiTimeout);
	}

	/**
	 * 定义该参数将记录MPP的配置参数、部署项目的更新情况
	 */
	public static boolean getRecordingRevision() {
		return getBoolean("base.recordingRevision", false);
	}

	public static void setRecordingRevision(boolean recordingRevision) {
		setProperty("base.recordingRevision", recordingRevision);
	}

	public static final String CONF_DBDriver = "base.DBPool.driverName";

	public static final String CONF_DBUrl = "base.DBPool.dbName";

	public static final String CONF_DBUserName = "base.DBPool.dbuser";

	public static final String CONF_DBUserSchmal = "base.DBPool.dbSchmal";

	public static final String CONF_DBPwd = "base.DBPool.dbpasswd";

	/**
	 * 获取数据库驱动类名
	 */
	public static String getDBDriver() {
		return getString(CONF_DBDriver);
	}

	/**
	 * 获取数据库url
	 */
	public static String getDBUrl() {
		return getString(CONF_DBUrl);
	}

	/**
	 * 获取数据库用户名
	 */
	public static String getDBUserName() {
		return getString(CONF_DBUserName);
	}

	/**
	 * 获取模式名称
	 */
	public static String getDBUserSchmal() {
		return getString(CONF_DBUserSchmal);
	}

	/**
	 * 获取数据库密码
	 */
	public static String getDBPwd() {
		return getString(CONF_DBPwd);
	}

	public static void setRunMode(boolean standyBy) {
		setBoolean(RUNMODE, standyBy);
	}

	public static boolean isStandyBy() {
		return getBoolean(RUNMODE, false);
	}

	public static void setServiceControStandyBy(boolean standyBy) {
		setBoolean(ServiceControlModel, standyBy);
	}

	public static boolean isServiceControStandyBy() {
		return getBoolean(ServiceControlModel, false);
	}

	/**
	 * Get the process id of the application this time.
	 */
	public static int getPID() {
		try {
			// A missing or non-numeric value throws here. The real PID is then looked up and
			// stored, so later calls read it from the properties.
			return Integer.valueOf(localProp.getProperty(PID)).intValue();
		} catch (Exception e) {
			int i = ProcessUtils.getPid();
			localProp.setProperty(PID, String.valueOf(i));
			return i;
		}

	}

	/**
	 * Get the host name of current system.
	 */

	public static String getHostname() {
		// Returns only what has been set. There is no lookup fallback here.
		return localProp.getProperty(HOSTNAME);
	}

	/**
	 * Get the string value by calling the method of getProperty(). If the
	 * value contains "${variable name}", it will try to replace it by the
	 * getString(variable name).
	 */
	public static String getFmtString(String key) {
		return getFmtString(key, null);
	}

	/**
	 * Get the string value by calling the method of getProperty(). If the
	 * value contains "${variable name}", it will try to replace it by the
	 * getString(variable name).
	 */
	public static String getFmtString(String key, String defaultValue) {
		// "${name}" is replaced by getString(name). An unknown name inserts "null". Substituted
		// text is not scanned again, so nested references stay literal. For example, with a=x,
		// "${a}/y" gives "x/y".
		String v = localProp.getProperty(key);
		if (v == null)
			return defaultValue;

		int length = v.length();
		StringBuilder str = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			char aChar = v.charAt(i);
			if (aChar == '$' && (i + 1) < length) {
				char bChar = v.charAt(i + 1);
				if (bChar == '{') {

					StringBuilder param = new StringBuilder(length - (i + 1));
					i = i + 2;
					boolean lcontinue = false;
					for (; i < length; i++) {
						aChar = v.charAt(i);
						if (aChar == '}') {
							str.append(getString(param.toString()));
							lcontinue = true;
							break;
						} else {
							param.append(aChar);
						}
					}
					if (!lcontinue)
						str.append("${").append(param);
					continue;

				} else {
					str.append(aChar);
					str.append(bChar);
					i += 1;
					continue;
				}

			}
			str.append(aChar);
		}

		return str.toString();
	}

	public static String _defaultDomain = "MppFwk";

	/**
	 * Set the default domain name used by MPP.
	 */
	public static void setDefaultDomainName(String defauleDomain) {
		// Null restores the "MppFwk" default.
		MppContext._defaultDomain = defauleDomain == null ? "MppFwk" : defauleDomain;
	}

	/**
	 * Get the maximum residual row number of debug information. The default is
	 * 200.
	 */
	public static int getTraceMaxLine() {
		return getInt(CONF_MAX_TRACE_LINE_COUNT, DEFAULT_MAX_TRACE_LINE_COUNT);
	}

	/* the domain name from "base.domain" */
	public static String getDomainName() {
		return getDomainName(_defaultDomain);
	}

	/* the domain name from "base.domain", or the given default */
	public static String getDomainName(String defaultName) {
		return getString("base.domain", defaultName);
	}

}
