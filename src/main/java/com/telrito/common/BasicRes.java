/*
 * Looks up localized UI strings from two properties resources, one Chinese and one English,
 * choosing between them by a locale read once from the release information. Each language object
 * is built lazily on first use and cached. Any failure during lookup falls back to returning the
 * key itself, and translateMessage lets progress dialogs use the same lookup.
 */
package com.telrito.common;

import com.telrito.client.util.CNClientUtil;
import com.telrito.client.util.CNLanguage;
import com.telrito.common.util.ProgressCtrl.ProgressDialog;
import com.telrito.common.util.ReleaseInfoParser;

import java.net.URL;
import java.util.Locale;

public class BasicRes implements ProgressDialog.StringTranslator {
	protected String zhProp; // 中文资源属性文件
	protected String enProp; // 英文资源属性文件
	
	protected CNLanguage m_ZH_Language = null;
	protected CNLanguage m_EN_Language = null;
	
	/**
	 * Resolved lazily by getLocale; _defaultLocal is used only when reading the server locale
	 * throws.
	 */
	Locale _local;
	Locale _defaultLocal;
	
	public BasicRes(String zh, String en) {
		this(zh, en, new Locale("zh", "CN"));
	}
	
	public BasicRes(String zh, String en, Locale defaultLocale) {
		zhProp = zh;
		enProp = en;
		// 默认locale
		_defaultLocal = defaultLocale;
	}
	
	public Locale getLocale() {
		if (_local == null) {
			try {
				_local = ReleaseInfoParser.getInstance().getServerLocal();
			} catch (Throwable err) {
				_local = _defaultLocal;
			}
		}
		return _local;
	}
	
	/**
	 * 获取中文语言资源管理对象
	 * 
	 * @return 中文语言资源管理对象
	 * @throws Exception
	 *             获取过程发生的错误
	 */
	public synchronized CNLanguage getChineseProp() throws Exception {
		// Built once under the instance lock; its locale comes from CNClientUtil.getLocale(),
		// independent of getLocale() in this class.
		if (m_ZH_Language == null) {
			m_ZH_Language = new CNLanguage();
			URL url = CNClientUtil.getResourceURL(zhProp);
			if (url == null)
				return null;
			m_ZH_Language.addPropertiesFile(url);
			m_ZH_Language.setLocale(CNClientUtil.getLocale());
		}
		return m_ZH_Language;
	}
	
	/**
	 * 获取英文语言资源管理对象
	 * 
	 * @return 英文语言资源管理对象
	 * @throws Exception
	 *             获取过程发生的错误
	 */
	public synchronized CNLanguage getEnglishProp() throws Exception {
		if (m_EN_Language == null) {
			m_EN_Language = new CNLanguage();
			URL url = CNClientUtil.getResourceURL(enProp);
			if (url == null)
				return null;
			m_EN_Language.addPropertiesFile(url);
			m_EN_Language.setLocale(CNClientUtil.getLocale());
		}
		return m_EN_Language;
	}
	
	public String getString(String sKey) {
		try {
			Locale lc = getLocale();
			// Only the language part counts, so zh_TW also picks Chinese, while a null locale or
			// any other language picks English. Any exception from the lookup, including a null
			// language object, ends in the key itself being returned.
			if (lc != null && lc.getLanguage().equalsIgnoreCase("zh")) {
				return getChineseProp().getString(sKey);
			} else {
				return getEnglishProp().getString(sKey);
			}
		} catch (Exception exp) {
		}
		return sKey;
	}
	
	public String getString(String sKey, Object... params) {
		// The pattern is the translated text, or the key itself when lookup failed, which is then
		// formatted in its place.
		return String.format(getString(sKey), params);
	}
	
	@Override
	public String translateMessage(String sMsg) {
		return getString(sMsg);
	}
	
}
