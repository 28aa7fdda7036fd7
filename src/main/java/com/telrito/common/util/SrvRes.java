/*
 * Translates message keys into localized text by loading English or Chinese property files from
 * the classpath on first use and caching them in one shared instance. getString picks a locale,
 * trying the server release info, then the client, then US. getString2 chooses a bundle by
 * language and returns the key itself when no text is found. getExceptionDisplayMsg builds display
 * text from RecordException codes and SQLException messages through the same lookup. The two
 * translator interfaces route exception and progress-dialog text through it as well.
 */
package com.telrito.common.util;

import com.telrito.client.util.CNClientUtil;
import com.telrito.client.util.CNLanguage;
import com.telrito.common.Exception.ExtException;
import com.telrito.common.Exception.RecordException;
import com.telrito.common.util.ProgressCtrl.ProgressDialog;

import java.net.URL;
import java.sql.SQLException;
import java.util.Locale;

public class SrvRes implements ExtException.ExceptionTranslater, ProgressDialog.StringTranslator {

	private static SrvRes s_Instance = null;
	
	/**
	 * The method is synchronized so that concurrent first callers all share the single instance
	 * created here.
	 */
	public static synchronized SrvRes getInstance() {
		if (s_Instance == null) {
			s_Instance = new SrvRes();
		}
		return s_Instance;
	}
	
	private SrvRes() {}
	
	
	private CNLanguage m_EN_utLanguage = null;
	
	public static CNLanguage getEnglishProp() throws Exception {
		return getInstance().getEnglishProp2();
	}

	public static URL getResourceURL(String res) {
		URL url = SrvRes.class.getClassLoader().getResource(res);
		// Returns null when the resource is absent, so every caller must check for null before
		// using the URL.
		if (url == null) System.err.println("Can't find the resource :"+res);
		return url;
	}
	
	
	public synchronized CNLanguage getEnglishProp2() throws Exception {
		if (m_EN_utLanguage == null) {
			m_EN_utLanguage = new  CNLanguage ();
			
			URL url = getResourceURL("LanguageRes/common_en_US.properties");
			if (url == null) return null;
			
			m_EN_utLanguage.addPropertiesFile(url);
			m_EN_utLanguage.setLocale(Locale.US);
			
			
		}
		return m_EN_utLanguage;
	}
	
	private CNLanguage m_ZH_utLanguage = null;
	public static CNLanguage getChineseProp(Locale locale) throws Exception {
		return getInstance().getChineseProp2(locale);
	}
	public synchronized CNLanguage getChineseProp2(Locale locale) throws Exception {
		if (m_ZH_utLanguage == null) {
			m_ZH_utLanguage = new  CNLanguage ();
			URL url = null;
			String sCountry = ToolUtilities.getString(locale.getCountry(), "CN");
			
			
			// Only the country TW selects the Taiwan file; any other country uses the CN file. The
			// first call decides which file is cached, so a later locale with a different country
			// gets the same bundle.
			if (sCountry.equalsIgnoreCase("TW")) {
				url = getResourceURL("LanguageRes/common_zh_TW.properties");
			}
			else {
				url = getResourceURL("LanguageRes/common_zh_CN.properties");
			}
			if (url == null) return null;
			
			m_ZH_utLanguage.addPropertiesFile(url);
			m_ZH_utLanguage.setLocale(locale);
			
		}
		return m_ZH_utLanguage;
	}
	

	public static String getStringWithParam(String sKey, Object...params) {
		// Because getString falls back to the key, a missing entry still formats the key itself.
		// For example, a key "Saved %s" with the parameter "x" gives "Saved x".
		return String.format(getString(sKey), params);
	}
	
	public static String getString(String sKey) {
		Locale local = null;
		// The locale comes from the first source that does not throw: the server release info,
		// then the client locale, and finally Locale.US.
		try {
			local = ReleaseInfoParser.getInstance().getServerLocal();
		}catch (Throwable exp) {
			try {
				local = CNClientUtil.getLocale();
			} catch (Throwable err) {
				local = Locale.US;
			}
		}
		return getString(sKey, local);
	}
		
	public static String getString(String sKey, Locale locale) {
		
		return getInstance().getString2(sKey, locale);
	}

	
	
	public String getString2(String sKey, Locale locale) {
	
		try {
			// English is the default bundle. It is replaced only for a zh language, and a failure
			// while loading Chinese is swallowed, so English stays in use.
			CNLanguage curProp = getEnglishProp();
			
			if ( locale != null ) {
				if (locale.getLanguage().equalsIgnoreCase("zh")) {
					try {
						curProp = getChineseProp(locale);
					}catch (Throwable e) {
					}
				}
			}
			if (curProp == null) curProp = new CNLanguage();
			String sValue = curProp.getString(sKey, false);
			// A missing or blank value returns the key unchanged. For example, getString("Database
			// exception") with no entry gives "Database exception".
			if (sValue == null || sValue.trim().equals("")) return sKey;
			
			if ( sValue != null ) {
				// Both a literal backslash followed by n and the marker <n> in the property text
				// become real line breaks.
				sValue = sValue.replaceAll("\\\\n", "\n");
				sValue = sValue.replaceAll("<n>", "\n");
			}
			
			return sValue;
		}catch(Exception exp) {
			exp.printStackTrace();
			return sKey;
		}
	}
	
	@Override
	public String translateException(Object obj) {
		if (obj == null) return "";
		String sString = getString(obj + "");
		return sString;
	}
	


	
	public static String getExceptionDisplayMsg(Throwable exp){
		if (exp instanceof RecordException) {
			RecordException err = (RecordException)exp;
			String sNEReturn = getString("NE return error") + " : ";
			// Only codes 2, 3, 10, 11, 12, 22 and 200 get special text. Any other code breaks out
			// to the generic first-line translation at the end.
			switch (err.getErrcode()) {
				case 2:
					return sNEReturn  + getString("Dose not support this MIB");
				case 3:
					return sNEReturn  + getString("Dose not support setting this value");
				case 10:
					return sNEReturn  + getString("A wrong value error occured.");
				case 11:
					return sNEReturn  + getString("A no creation error occured.");
				case 12:
					return sNEReturn  + getString("An inconsistent value error occured.");
				case 22:
					return sNEReturn  + getString("There is no such instance in this MIB");
				case 200:{
					// Code 200 is classified by substrings of the message. An "is UNAVAILABLE"
					// message drops the NE prefix. An "Invalid format for" message keeps its
					// remaining text with only that phrase translated.
					if (err.getMessage().indexOf("is UNAVAILABLE") >= 0){
						return getString("NE is not available");
					}
					else if (err.getMessage().indexOf("There is no such variable name in this MIB") >= 0){
						return sNEReturn  + getString("Dose not support this MIB");
					}else if(err.getMessage().indexOf("Invalid format for") >= 0 ){
						return sNEReturn  + err.getMessage().replaceAll("Invalid format for" , getString("Attribute is incorrect"));
					}
					else {
						return sNEReturn  + getString(err.getMessage());						
					}
				}
				default:
					break;
			}

		}else if(exp instanceof SQLException) {
			SQLException sqlExp = (SQLException)exp;
			return getString("Database exception") + " : " + getString(sqlExp.getMessage());

		}

		// Other exceptions translate only the first line of their message. For example,
		// "Timeout\nat x" becomes getString("Timeout"). A newline at index 0 is not cut, because
		// the check is greater than zero.
		String sErrMsg = ToolUtilities.getExceptionMessage(exp);
		if (sErrMsg.indexOf("\n") > 0) {
			sErrMsg = sErrMsg.substring(0, sErrMsg.indexOf("\n"));
		}
		return getString(sErrMsg);

	}

	@Override
	public String translateMessage(String msg) {
		return getString(msg);
	}
	
	}
