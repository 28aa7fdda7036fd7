/*
 * Turns positional start-up arguments into the shared client settings inherited from
 * CNCmnClientUtil. It also holds a locale setter, paths for user branding resources and a
 * Java-debug flag. parseArgs first resets the host, RMI port, user and password, so values from an
 * earlier call never survive a shorter argument list.
 */
package com.telrito.client.util;

import com.telrito.common.util.ToolBasic;

import java.util.Locale;

public class CNClientUtil extends CNCmnClientUtil {

	/**
	 * Static and shared across the JVM; it stays false until setJavaDebug is called.
	 */
	static boolean isJavaDebug = false;
	
	
	public static final String USER_TITLE_FILE = "conf/usertitle.txt";
	public static final String USER_LOGO_FILE = "conf/userlogo.png";
	public static final String USER_LOGIN_FILE = "conf/userlogin.png";
	public static final String USER_ABOUT_FILE = "conf/userabout.png";
	
	/**
	 * 启动参数分类，用以区分各启动参数的索引
	 */
	public static final int Arg_IP = 0;
	/**
	 * Each Arg_ constant is the array position parseArgs reads; positions beyond Arg_Debug are
	 * ignored.
	 */
	public static final int Arg_Port = 1;
	public static final int Arg_User = 2;
	public static final int Arg_Password= 3;
	public static final int Arg_Debug= 4;
	
	public CNClientUtil() {
	}

	public static void setLocale(Locale locale) {
		setLanguage(locale.getLanguage());
		setCountry(locale.getCountry());
	}

	/**
	 * 解析启动参数，并将信息保存到 ClientBasicProperties 中
	 * @param args 输入参数 
	 */
	public static void parseArgs(String[] args) {
		// The password is masked only in a cloned copy, so the caller's array keeps the real
		// value; for {"h","1","u","pw"}, slot 3 is logged as "******".
		String[] logArgs = args == null ? null : args.clone();
		if (logArgs != null && logArgs.length > Arg_Password) {
			logArgs[Arg_Password] = "******";
		}
		System.out.println("ARGUMENTS : " + ToolBasic.logString(logArgs,false));
		// The defaults are written before the empty check, so a null or empty array still resets
		// all four values.
		setBEHost(DEFAULT_BEHost);
		setRMIPort(DEFAULT_RMIPort);
		setUser(DEFAULT_User);
		setPassword(DEFAULT_Password);
		if (args == null || args.length <= 0) {
			return;
		}
		for (int i = 0; i < args.length; i++) {
			switch (i) {
			case Arg_IP:
				setBEHost(args[i]);
				break;

			case Arg_Port:
				// A non-numeric port falls back to 1099 here, not to DEFAULT_RMIPort.
				setRMIPort(ToolBasic.getInteger(args[i], 1099));
				break;

			case Arg_User:
				setUser(args[i]);
				break;

			case Arg_Password:
				setPassword(args[i]);
				break;
			case Arg_Debug:
				ToolBasic.setDebug(ToolBasic.getBoolean(args[i], false));
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * 判断当前是否是Java开发模式还会，Java开发模式主要是相对于web开发模式而言的
	 * @return 当前是否是Java开发模式
	 */
	public static boolean isJavaDebug() {
		return isJavaDebug;
	}

	public static void setJavaDebug(boolean isJavaDebug) {
		CNClientUtil.isJavaDebug = isJavaDebug;
	}
}
