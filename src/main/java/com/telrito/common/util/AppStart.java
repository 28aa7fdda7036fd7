/*
 * Boots a JMX-managed server process: startServer(boolean) runs a fixed chain that loads the
 * configuration into MppContext and the system properties, configures log4j, creates the
 * MBeanServer, refuses to start while the PID file names a live process, hooks signals, and brings
 * up the HTML adaptor, the DB pool (skipped in standby), RMI, an MLet class loader over the lib
 * jars, the ServiceControl MBean and the modules before starting ServiceControl. The steps share
 * the server, mlet and standby_ fields, so they depend on this order. Progress and failures are
 * recorded in logs/status.log through saveStatusLogFile, and a step that throws ends the process
 * with an error code as exit status.
 */
package com.telrito.common.util;

import com.telrito.common.GuiEntry.GuiEntryImpl;
import com.telrito.common.GuiEntry.GuiEntryIntf;
import com.telrito.common.intf.ServiceObjectFactoryImpl;
import com.telrito.common.util.appState.RemoteMonitor;
import com.telrito.common.util.appState.RemoteMonitorImpl;
import com.telrito.jmxfw.ProcessControl.ProcessControlImpl;
import com.telrito.jmxfw.util.Application;
import com.telrito.jmxfw.util.ServiceControl;
import com.telrito.jmxfw.util.ServiceMBean;
import com.telrito.jmxfw.util.XmlConfiguration;
import com.telrito.jmxfw.util.rmi.RmiFactory;
import com.sun.jdmk.comm.HtmlAdaptorServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.rmi.RemoteException;
import java.rmi.server.RMISocketFactory;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.RuntimeErrorException;
import javax.management.RuntimeMBeanException;
import javax.management.RuntimeOperationsException;
import javax.management.loading.MLet;

import org.apache.log4j.PropertyConfigurator;

import sun.misc.Signal;
import sun.misc.SignalHandler;

/**
 * Implements SignalHandler so HookDignal can register this instance itself as the handler for INT,
 * ABRT and TERM.
 */
public abstract class AppStart implements SignalHandler {
	protected MBeanServer server = null;
	protected HtmlAdaptorServer htmlAdapter = null;
	/**
	 * Standby request; startServer(boolean) overwrites it, and initLoadSystemProperties may switch
	 * it on from the configuration.
	 */
	protected boolean standby_ = false;

	public boolean isStandby() {
		return standby_;
	}

	public void setStandby(boolean standy) {
		this.standby_ = standy;
	}

	/**
	 * Last shutdown cause, kept by saveStatusLogFile so a later plain Down record still reports
	 * it; only touched inside that synchronized static method.
	 */
	static int i_ShutdownErrCode_Cache = 0;
	static String s_ShutdownInfo_Cache = "";

	public static final String ServiceControlName = "ServiceControl";
	public static final String DefaultDomainName = "DefaultDomain";
	public static final String DEFAULT_CONF_FILE = "base.conf";
	/**
	 * Name of the main configuration file, resolved inside the conf directory by
	 * MppContext.getConfDirFile.
	 */
	protected final String confFile;

	public AppStart() {
		this(DEFAULT_CONF_FILE);
	}

	/**
	 * A null or blank name falls back to base.conf; any other name is trimmed, so " app.conf "
	 * becomes "app.conf".
	 */
	protected AppStart(String confName) {
		if (confName == null || confName.trim().isEmpty()) {
			confFile = DEFAULT_CONF_FILE;
		} else {
			confFile = confName.trim();
		}
	}

	public String getConfFile() {
		return this.confFile;
	}

	protected MLet mlet = null;
	protected static final String pidFile = "PID.conf";

	public static void initLogConfig() {
		String mppLogConfig = MppContext.getConfDirFile("log4j.conf");
		System.out.println("log4j Load Configure file:" + mppLogConfig);
		// When log4j.conf is absent, log4j is not configured here; only the path is printed.
		if (new File(mppLogConfig).exists()) {
			PropertyConfigurator.configure(mppLogConfig);
		}
	}

	/**
	 * Root dir, "logs", separator, host name, underscore, file name, with no separator added after
	 * the root dir; e.g. root "/opt/app/", host "h1" and "PID.conf" give
	 * "/opt/app/logs/h1_PID.conf".
	 */
	public static final String fmt_PIDFile = "%slogs" + File.separator + "%s_%s";
	final static String fmt_Servce_Quit = "%s(%d) Server has been run, quit........";

	public static final String getPIDFile() {
		return getPIDFile(pidFile);
	}

	/**
	 * Kills the process named in the default PID file if it is still running, then deletes the
	 * file either way; nothing happens unless a positive PID was read, and an IOException from the
	 * delete is ignored.
	 */
	public static final void TermialPIDFromFile() {
		int pid = readPIDFile(pidFile);
		if (pid > 0) {
			if (ProcessUtils.isPidRunning(pid)) {
				ProcessUtils.killPID(pid);
			}
			try {
				dropPIDFile(pidFile);
			} catch (IOException e) {
			}
		}
	}

	public static final String getPIDFile(String pidName) {
		return String.format(fmt_PIDFile, MppContext.getRootDir(), ProcessUtils.getHostName(), pidName);
	}

	/**
	 * Overwrites the file with the current PID as bare decimal text without a newline, the single
	 * line readPIDFile parses back.
	 */
	protected void writePIDFile(String pidName) throws IOException {
		File f = new File(getPIDFile(pidName));
		Writer out = null;
		try {
			out = new FileWriter(f);
			out.write(String.valueOf(ProcessUtils.getPid()));
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e2) {

				}
			}
		}
	}

	public static void dropPIDFile() throws IOException {
		dropPIDFile(pidFile);
	}

	public static void dropPIDFile(String pidName) throws IOException {
		File f = new File(getPIDFile(pidName));
		if (f.exists()) {
			f.delete();
		}
	}

	public static int readPIDFile() throws IOException {
		return readPIDFile(pidFile);
	}

	/**
	 * Returns -1 for a missing or empty file, a first line that is not a plain integer, or any
	 * read error; parseInt does not trim, so "1234 " gives -1 while "1234" gives 1234.
	 */
	public static int readPIDFile(String pidName) {
		File f = new File(getPIDFile(pidName));
		if (!f.exists()) {
			return -1;
		}
		BufferedReader read = null;
		try {
			read = new BufferedReader(new FileReader(f));
			String line = null;
			if ((line = read.readLine()) == null) {
				return -1;
			} else {
				try {
					return Integer.parseInt(line);
				} catch (Exception e) {
					return -1;
				}
			}
		} catch (Exception ignore) {
		} finally {
			if (read != null) {
				try {
					read.close();
				} catch (Exception e2) {

				}
			}
		}
		return -1;
	}

	/**
	 * A PID file whose process is still running aborts startup with MPPException, while a stale
	 * file from a dead process is simply overwritten.
	 */
	protected void writeAppPIDFile() throws IOException, MPPException {
		int pid = readPIDFile(pidFile);
		if (pid > 0) {
			if (ProcessUtils.isPidRunning(pid)) {
				throw new MPPException(String.format(fmt_Servce_Quit, getAppName(), pid));
			}
		}
		writePIDFile(pidFile);
	}

	public abstract String getAppName();

	/**
	 * Hook for subclasses, called by startServer after ServiceControl is registered and before the
	 * modules load; the default does nothing.
	 */
	public void initMiscProcess() throws Exception {

	}

	protected void initLoadSystemProperties() throws IOException {
		MppContext.init(MppContext.getConfDirFile(this.confFile));
		// A standby request already made by the caller wins and is pushed into MppContext;
		// otherwise the mode comes from the configuration.
		if (!this.standby_) {
			this.standby_ = MppContext.isStandyBy();
		} else {
			MppContext.setRunMode(standby_);
		}
		try {
			MppContext.putMoreProperties(MppContext.getConfDirFile("shutdown.properties"));
			// rmi.type优先于base.conf
			if (System.getProperty("base.rmi.type") == null) {
				System.setProperty("base.rmi.type", MppContext.getRmiType());
			}
			// All MppContext properties are copied over the JVM's system properties, replacing any
			// with the same key.
			Properties temps = System.getProperties();
			temps.putAll(MppContext.getProperties());
			System.setProperties(temps);
		} catch (IOException e) {
			// Only failures inside this try write a Down/ServiceError record and exit with code 4;
			// anything thrown by MppContext.init at the top reaches startServer instead.
			System.out.println("Property file load error");
			e.printStackTrace();
			saveStatusLogFile(s_Status_Down, s_iErrCode_ServiceError, "Load shutdown.properties file failed.");
			Runtime.getRuntime().exit(s_iErrCode_ServiceError);
		}
	}

	/**
	 * A positive admin port is required for the HTML adaptor; 0 or below skips it.
	 */
	protected void startJmxAdmin() throws MPPException {
		int adminPort = MppContext.getAdminPort();
		// 注册HtmlAdapter
		if (adminPort > 0) {
			// 判断其端口是否被占用
			Socket soc = new Socket();
			boolean hasBeenRun = true;
			try {
				// A successful connect means something already listens on the port, taken as a
				// running instance, so startup aborts; a refused connect is the normal case.
				soc.connect(new InetSocketAddress("localhost", adminPort));
			} catch (Exception e) {
				hasBeenRun = false;
				try {
					soc.close();
				} catch (IOException e1) {
				}
			}
			if (hasBeenRun) {
				try {
					soc.close();
				} catch (IOException e1) {
				}
				throw new MPPException(
						String.format(AppStart.fmt_Servce_Quit, getAppName(), ProcessUtils.getPid()));
			}
			System.out.println("CREATE, REGISTER and START a new HTML adaptor:");
			try {
				htmlAdapter = new HtmlAdaptorServer();
				htmlAdapter.setPort(adminPort);
				ObjectName html_name = null;
				html_name = new ObjectName("adaptor:name=html" + ",port=" + adminPort);
				System.out.println("\tOBJECT NAME           = " + html_name);
				// Registered as adaptor:name=html,port=<port> and then started; any failure writes
				// a Down/ServiceError record and exits with code 4 rather than throwing.
				server.registerMBean(htmlAdapter, html_name);
				htmlAdapter.start();

			} catch (Throwable e) {
				System.out.println("\t!!! Could not create the HTML adaptor !!!");
				e.printStackTrace();
				saveStatusLogFile(s_Status_Down, s_iErrCode_ServiceError, "Could not create the HTML adaptor !!!");
				Runtime.getRuntime().exit(s_iErrCode_ServiceError);
			}
		} else {
			System.out.println("Don't start HTML adaptor:");
		}
	}

	/**
	 * 重要！！！ base.rmi.enabled==false 不启用rmi
	 * 
	 * @throws Exception
	 */
	public final static void startRMIService() throws Exception {
		startRMIService(null);
	}

	/**
	 * Does nothing unless RMI is enabled; otherwise passes the configured registry port,
	 * restricted port and timeout to the four-argument overload.
	 */
	public final static void startRMIService(MBeanServer server) throws Exception {
		if (MppContext.getRmiEnabled()) {
			System.out.println("will start rmiService");
			startRMIService(MppContext.getRmiPort(), MppContext.getRMIRestrictPort(), MppContext.getRmiTimeout(),
					server);
			System.out.println("started rmiService");
		}
	}

	/**
	 * Must run before loadSysModuleConf, which loads classes through the mlet field set here.
	 */
	protected void loadClassResource() throws IOException, InstanceAlreadyExistsException,
			MBeanRegistrationException, NotCompliantMBeanException, MalformedObjectNameException, NoSuchFieldException,
			SecurityException, IllegalArgumentException, IllegalAccessException {
		// 注册MLet Service
		ArrayList<URL> temp = new ArrayList<URL>();
		// loadLibUrl puts the lib directory itself first, then its archives.
		loadLibUrl(new File(MppContext.getRootDir() + "lib"), temp);
		URL[] libUrl = new URL[temp.size()];
		Iterator<URL> i = temp.iterator();
		int j = 0;
		while (i.hasNext()) {
			libUrl[j++] = i.next();
		}
		mlet = new MLet(libUrl);
		server.registerMBean(mlet, new ObjectName(MppContext.getDomainName(), "service", "MLet"));

		// 将mlet标记为classloader,
		Thread.currentThread().setContextClassLoader(mlet);
	}

	public static ObjectName getAppOBJNameServiceControlName() throws MalformedObjectNameException {
		return getAppOBJName(MppContext.getDomainName(), ServiceControlName);
	}

	/**
	 * A null domain falls back to the configured domain name.
	 */
	public static ObjectName getAppOBJName(String domainName, String name) throws MalformedObjectNameException {
		return Application.getObjectName(domainName == null ? MppContext.getDomainName() : domainName, name);
	}

	/**
	 * initAndStartServiceControl later finds this MBean by the same ObjectName, so both must build
	 * it from ServiceControlName and the configured domain.
	 */
	protected void loadServiceControl() throws NoSuchMethodException, SecurityException, InstantiationException,
			IllegalAccessException, IllegalArgumentException, InvocationTargetException,
			InstanceAlreadyExistsException, MBeanRegistrationException, NotCompliantMBeanException,
			MalformedObjectNameException, ClassNotFoundException {
		// 注册ServiceControl
		ServiceMBean sc = new ServiceControl(ServiceControlName);
		server.registerMBean(sc, AppStart.getAppOBJName(MppContext.getDomainName(), sc.getName()));
	}

	/**
	 * XmlConfiguration is obtained through mlet and driven reflectively: getInstance, then
	 * setMBeanServer with this server, then loadModule, in that order.
	 */
	protected void loadSysModuleConf() throws ClassNotFoundException, NoSuchMethodException, SecurityException,
			IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		// 加载模块配置
		// 使用mlet加载XmlConfiguration
		@SuppressWarnings("unchecked")
		Class<XmlConfiguration> clazz = (Class<XmlConfiguration>) mlet.loadClass(XmlConfiguration.class.getName());
		Method getInstance = clazz.getMethod("getInstance");
		Method setMBeanServer = clazz.getMethod("setMBeanServer", MBeanServer.class);
		Method loadModule = clazz.getMethod("loadModule");
		try {
			Object config = getInstance.invoke(null);
			setMBeanServer.invoke(config, server);
			loadModule.invoke(config);
		} catch (InvocationTargetException e) {
			// carries the reason (e.g. a missing conf/module.conf) into the status log
			throw new InvocationTargetException(e.getTargetException(), String.valueOf(e.getTargetException()));
		}
	}

	/**
	 * Calls the no-argument init and then start on the ServiceControl MBean; without a prior
	 * loadServiceControl the server throws InstanceNotFoundException.
	 */
	protected void initAndStartServiceControl() throws InstanceNotFoundException, MalformedObjectNameException,
			ReflectionException, MBeanException {
		ObjectName scName = AppStart.getAppOBJName(MppContext.getDomainName(), ServiceControlName);
		server.invoke(scName, "init", new Object[] {}, new String[] {});
		server.invoke(scName, "start", new Object[] {}, new String[] {});
	}

	/**
	 * Runs only when the DB pool is enabled; 2, 5 and false are passed as the defaults for the
	 * pool sizes and the pre-checkout check.
	 */
	public static void startDBPool() {
		if (MppContext.getDBPoolenabled()) {
			System.out.println("starting DBpool");
			String driverName = MppContext.getDBDriver();
			String dbName = MppContext.getFmtString("base.DBPool.dbName");
			String dbuser = MppContext.getDBUserName();
			String dbpasswd = MppContext.getDBPwd();
			int minConnection = MppContext.getInt("base.DBPool.minCahcedConnection", 2);
			int maxConnection = MppContext.getInt("base.DBPool.maxCahcedConnection", 5);
			boolean blCheckDBStatusBeforeCheckout = MppContext
					.getBoolean("base.DBPool.checkConnectionBeforeUseIt", false);

			DBPool dbPool = DBPool.getInstance();
			try {
				dbPool.setSize(minConnection, maxConnection);
				dbPool.inspectDB(driverName, dbName, dbuser, dbpasswd);
				dbPool.setCheckDBStatusBeforeCheckout(blCheckDBStatusBeforeCheckout);
				System.out.println("started DBpool");
			} catch (Exception e) {
				// On any failure a pool that already holds connections is shut down, then a
				// Down/DBConnError record is written and the process exits with code 2.
				if (dbPool.getCurrentPoolsize() != 0) {
					try {
						dbPool.shutdown();
					} catch (Exception e1) {
					}
				}
				e.printStackTrace();
				System.out.println("System exit");
				saveStatusLogFile(s_Status_Down, s_iErrCode_DBConnError, "DBPool error : " + e.getMessage());
				Runtime.getRuntime().exit(s_iErrCode_DBConnError);
			}
		}
	}

	/**
	 * Sizes the shared Application.threadPool from the configured minimum and maximum and prints
	 * the sizes it reports back.
	 */
	protected void startThreadPool() {
		System.out.println("Initializing ThreadPool");
		Application.threadPool.setSize(MppContext.getThreadPoolMinSize(), MppContext.getThreadPoolMaxSize());
		System.out.println("Initialized ThreadPool min size=" + Application.threadPool.getMinSize());
		System.out.println("Initialized ThreadPool max size=" + Application.threadPool.getMaximumSize());
	}

	public static void startRMIService(int rmiPort, int rmiRestrictPort, int rmiTimeout) throws Exception {
		startRMIService(rmiPort, rmiRestrictPort, rmiTimeout, null);
	}

	/**
	 * Does nothing unless RMI is enabled; with a null server only the registry and socket factory
	 * are set up, which is all the three-argument overload does.
	 */
	public static void startRMIService(int rmiPort, int rmiRestrictPort, int rmiTimeout, MBeanServer server)
			throws Exception {
		if (MppContext.getRmiEnabled()) {
			boolean rmiRegisterStarted = false;
			try {
				// 检查本机rmi registry是否已启动
				if (!"light".equals(System.getProperty("base.rmi.type"))) {
					// Listing the local registry probes whether one already runs on rmiPort; for
					// rmi type "light" the probe is skipped, so a registry is always created.
					RmiFactory.getInstance().list("//127.0.0.1" + ":" + rmiPort + "/");
					rmiRegisterStarted = true;
				}
			} catch (RemoteException ignore) {
				// A RemoteException means no registry answered, so one is created below.
				rmiRegisterStarted = false;
			}
			if (!rmiRegisterStarted) {
				System.out.println("starting rmi Service");
				RmiFactory.getInstance().createRegistry(rmiPort);
				System.out.println("started rmi Service");
			} else {
				System.out.println("rmi Service has been started");
			}
			// A restricted port installs a JVM-wide RMISocketFactory; the JDK allows this once per
			// JVM and throws SocketException on a second call.
			if (rmiRestrictPort != MppFwkRmiSocketFactory.UN_RISTRICT_PORT) {
				System.out.println("Server rmi dynamic port is restricted on " + rmiRestrictPort);
				RMISocketFactory.setSocketFactory(new MppFwkRmiSocketFactory(rmiRestrictPort, rmiTimeout));
			}
			if (server != null) {
				// The monitor is rebound under the configured RMI context plus
				// RemoteMonitor.BindName, replacing any earlier binding of that name.
				String nameService = MppContext.getRmiContext() + RemoteMonitor.BindName;
				RmiFactory.getInstance().rebind(nameService, new RemoteMonitorImpl().setMBeanServer(server));
				// the RMI services of the server: ProcessStop looks this one up
				ProcessControlImpl.getInstance();
				// the GUI launcher (GuiEntryFrame) checks its client and downloads it through this one
				ServiceObjectFactoryImpl.getInstance().putService(GuiEntryIntf.SERVICE_GUI_ENTRY, new GuiEntryImpl());
			}
		}
	}

	/**
	 * 给目录下jar包及自己加到集合
	 * 
	 * @param dir
	 * @param libs
	 * @throws IOException
	 */
	protected void loadLibUrl(File dir, List<URL> libs) throws IOException {
		// Only names ending in .jar or .zip, checked case-sensitively, are taken from this
		// directory; subdirectories are not searched.
		File[] child = dir.listFiles(new FileFilter() {

			public boolean accept(File pathName) {
				String name = pathName.getName();
				return name.endsWith(".jar") || name.endsWith(".zip");
			}

		});
		// The directory URL precedes the archives, which follow in listFiles order.
		libs.add(dir.getCanonicalFile().toURI().toURL());
		for (int i = 0; i < child.length; i++) {
			libs.add(child[i].getCanonicalFile().toURI().toURL());
		}
	}

	/**
	 * Status codes written as the second field of each status.log record.
	 */
	public static final int s_Status_Down = 1;
	public static final int s_Status_StartingUp = 2;
	public static final int s_Status_Up = 3;
	public static final int s_Status_ShuttingDown = 4;

	/**
	 * Error codes for the third field; DBConnError (2) and ServiceError (4) are also the exit
	 * statuses of the failure paths here.
	 */
	public static final int s_iErrCode_Normal = 0;
	public static final int s_iErrCode_LicenseError = 1;
	public static final int s_iErrCode_DBConnError = 2;
	public static final int s_iErrCode_DBServiceError = 3;
	public static final int s_iErrCode_ServiceError = 4;

	/**
	 * Up and StartingUp clear the cached shutdown cause, and ShuttingDown or a Down with an error
	 * code caches its code and info. A later Down with error code 0 reports the cached cause
	 * instead. sInfo must not be
	 * null.
	 */
	public synchronized static void saveStatusLogFile(int iStatusCode, int iErrorCode, String sInfo) {
		if (iStatusCode == s_Status_StartingUp || iStatusCode == s_Status_Up) {
			i_ShutdownErrCode_Cache = 0;
			s_ShutdownInfo_Cache = "";
		} else if (iStatusCode == s_Status_ShuttingDown || (iStatusCode == s_Status_Down && iErrorCode != 0)) {
			i_ShutdownErrCode_Cache = iErrorCode;
			s_ShutdownInfo_Cache = sInfo;
		} else if (iStatusCode == s_Status_Down && iErrorCode == 0) {
			if (i_ShutdownErrCode_Cache != 0) {
				iErrorCode = i_ShutdownErrCode_Cache;
				sInfo = s_ShutdownInfo_Cache;
			}
		}
		// The file is logs/status.log relative to the working directory, not under the root dir
		// used for PID files; each call builds a header line plus one record.
		String s_status_name = "status.log";
		String sContent = "#Time, Status, ErrCode, Info";

		// Line breaks are stripped so a message spanning lines stays inside one record.
		sInfo = sInfo.replaceAll("\r", "");
		sInfo = sInfo.replaceAll("\n", "");

		// E.g. Down with code 0 after a cached ShuttingDown/4 "stop" gives "<millis>, 1, 4,
		// <Down;ServiceError> stop".
		sContent += "\r\n" + System.currentTimeMillis() + ", " + iStatusCode + ", " + iErrorCode + ", " + "<"
				+ statusInt2String(iStatusCode) // 状态类别
				+ ";" + errCodeInt2String(iErrorCode) + "> " + sInfo; // 错误信息

		// Exceptions from writing the file are swallowed, so status logging does not interrupt
		// startup or shutdown.
		try {
			ToolUtilities.createFile("logs/" + s_status_name, sContent);
		} catch (Exception e) {
		}
	}

	/**
	 * Codes outside 1..4 map to "Unknown Status" rather than failing.
	 */
	public static String statusInt2String(int iStatus) {
		switch (iStatus) {
		case s_Status_Down:
			return "Down";
		case s_Status_StartingUp:
			return "StartingUp";
		case s_Status_Up:
			return "Up";
		case s_Status_ShuttingDown:
			return "ShuttingDown";
		default:
			return "Unknown Status";
		}
	}

	/**
	 * Codes outside 0..4 map to "Unknown ErrCode".
	 */
	public static String errCodeInt2String(int iErrCode) {
		switch (iErrCode) {
		case s_iErrCode_Normal:
			return "Normal";
		case s_iErrCode_LicenseError:
			return "LicenseError";
		case s_iErrCode_DBConnError:
			return "DBConnError";
		case s_iErrCode_DBServiceError:
			return "DBServiceError";
		case s_iErrCode_ServiceError:
			return "ServiceError";
		default:
			return "Unknown ErrCode";
		}
	}

	/**
	 * Uses the standby_ flag as set by setStandby, false by default.
	 */
	public void startServer() {
		startServer(standby_);
	}

	/**
	 * interrupt // famous ctrl-C abort // abort signal termination signal
	 */
	public void HookDignal() {
		// Registering this handler replaces the JVM's default action for these signals, so each
		// goes through handle.
		Signal.handle(new Signal("INT"), this); // Catch SIGINT
		Signal.handle(new Signal("ABRT"), this);// Catch SIGABORT
		Signal.handle(new Signal("TERM"), this); // Catch SIGTERM
	}

	public void handle(Signal sig) { // Hooked signal
		// Every hooked signal exits with status 0, so shutdown hooks still run but no status
		// record is written here.
		System.exit(0);
	}

	/**
	 * MppContext must be initialised before anything reads configuration, the MBeanServer must
	 * exist before the adaptor, RMI monitor and MLet are registered, mlet must exist before
	 * modules load, and ServiceControl is started last.
	 */
	public void startServer(boolean standby) {
		this.standby_ = standby;
		System.out.println("Startup - total memory size " + Runtime.getRuntime().totalMemory());
		long startTime = System.currentTimeMillis();
		try {
			initLoadSystemProperties();
			initLogConfig();
			server = MBeanServerFactory.createMBeanServer();
			writeAppPIDFile();
			HookDignal();
			startJmxAdmin();
			// The DB pool is skipped when MppContext reports standby mode.
			if (!MppContext.isStandyBy()) {
				startDBPool();
			}
			startRMIService(server);
			loadClassResource();
			loadServiceControl();
			initMiscProcess();
			loadSysModuleConf();
			startThreadPool();
			initAndStartServiceControl();

			long stopTime = System.currentTimeMillis();
			long lapsedTime = stopTime - startTime;
			// E.g. 125300 ms gives minutes = 2 and seconds = (125300 - 120000) / 1000 = 5, printed
			// as "Started in 2m:5s".
			long minutes = lapsedTime / 60000;
			long seconds = (lapsedTime - 60000 * minutes) / 1000;

			String sUpTime = (standby_ ? "standby" : "") + " Started in " + minutes + "m:" + seconds + "s";
			// The Up record also clears any cached shutdown cause in saveStatusLogFile.
			saveStatusLogFile(s_Status_Up, s_iErrCode_Normal, sUpTime);
			System.out.println("||------------------------------------||");
			System.out.println("||----- " + sUpTime + " -----||");
			System.out.println("||------------------------------------||");
		} catch (RuntimeOperationsException e) {
			saveStatusLogFile(s_Status_Down, s_iErrCode_ServiceError, "RuntimeOperationsException:" + e.getMessage());
			System.out.println("Runtime error");
			e.getTargetException().printStackTrace();
			Runtime.getRuntime().exit(s_iErrCode_ServiceError);
		} catch (RuntimeErrorException e) {
			saveStatusLogFile(s_Status_Down, s_iErrCode_ServiceError, "RuntimeErrorException:" + e.getMessage());
			System.out.println("Runtime error");
			e.getTargetError().printStackTrace();
			Runtime.getRuntime().exit(s_iErrCode_ServiceError);
		} catch (MBeanException e) {
			saveStatusLogFile(s_Status_Down, s_iErrCode_ServiceError, "MBeanException:" + e.getMessage());
			e.getTargetException().printStackTrace();
			Runtime.getRuntime().exit(s_iErrCode_ServiceError);
		} catch (RuntimeMBeanException e) {
			saveStatusLogFile(s_Status_Down, s_iErrCode_ServiceError, "RuntimeMBeanException:" + e.getMessage());
			e.getTargetException().printStackTrace();
			Runtime.getRuntime().exit(s_iErrCode_ServiceError);
		} catch (RuntimeException e) {
			saveStatusLogFile(s_Status_Down, s_iErrCode_ServiceError, "RuntimeMBeanException:" + e.getMessage());
			e.printStackTrace();
			Runtime.getRuntime().exit(s_iErrCode_ServiceError);
		} catch (Exception e) {
			saveStatusLogFile(s_Status_Down, s_iErrCode_ServiceError, "OtherException:" + e.getMessage());
			e.printStackTrace();
			Runtime.getRuntime().exit(s_iErrCode_ServiceError);
		}

	}
}
