/*
 * Serves localized strings and images. The constructor picks the zh or en resource file by the
 * locale's language and loads it into a CNLanguage, and string lookups fall back to the key
 * itself.
 */
package com.telrito.common.util;

import com.telrito.client.util.CNCmnClientUtil;
import com.telrito.client.util.CNLanguage;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;

import javax.swing.ImageIcon;

public class ResourceUtil {
	private String m_IMAGE_PATH = "";
	private String m_en_RESOURCE_PATH = "";
	private String m_zh_RESOURCE_PATH = "";
	private CNLanguage language = null;
	/**
	 * Also returns the key when the looked-up text is null or blank.
	 */
	public String getResString(String sKey){
		String Disp=getString(sKey);
		if(Disp==null||Disp.trim().equals("")) return sKey;
		return Disp;
	}
	public ResourceUtil(final String zhFile,final String enFile,final  String imagePath, Locale locale) {
		m_zh_RESOURCE_PATH = zhFile;
		m_en_RESOURCE_PATH = enFile;

		// Ensures a trailing slash so getIcon can append file names. imagePath must be non-blank
		// after trimming, because substring(-1) on an empty string throws.
		m_IMAGE_PATH = imagePath.trim();
		if (!m_IMAGE_PATH.substring(m_IMAGE_PATH.length() - 1).equals("/")) {
			m_IMAGE_PATH = m_IMAGE_PATH + "/";
		}

		InputStream input = null;
		String sLangPath = m_en_RESOURCE_PATH;
		if (locale.getLanguage().equalsIgnoreCase("zh")) {
			sLangPath = m_zh_RESOURCE_PATH;
		}
		// On failure the error is printed and input stays null, which is still passed to
		// CNLanguage.
		try{
			URL url = CNCmnClientUtil.getResourceURL(sLangPath);
			input = url.openStream();
		}catch (Exception e){
			e.printStackTrace();
		}
		language = new CNLanguage(locale, input);
	}

	public String getString(final String key) {
		try {
			return language.getString(key);
		} catch (MissingResourceException e) {
			System.err.println("Missing resource for key:" + key);
			return key;
		}catch(Exception e){
			System.err.println("Missing resource for key:" + key+e.getMessage());
			return key;
		}
	}
	
	/**
	 * A missing image yields an empty ImageIcon rather than null.
	 */
	public ImageIcon getIcon(final String fileName) {
		URL url = ResourceUtil.class.getClassLoader().getResource(m_IMAGE_PATH + fileName);
		ImageIcon icon = (url == null) ? new ImageIcon() : new ImageIcon (url);
		return icon;
	}
}
