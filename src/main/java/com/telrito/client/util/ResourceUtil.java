/*
 * A lazily created singleton that loads a locale-specific language file from the classpath into a
 * CNLanguage and answers key lookups through getValue.
 */
package com.telrito.client.util;

import java.net.URL;
import java.util.Locale;

public class ResourceUtil
{
	private CNLanguage language = null;
	private static ResourceUtil instance = null;

	private ResourceUtil()
	{
		try
		{
			init();
		}
		catch (NoSuchFieldException ex)
		{
			ex.printStackTrace();
		}
	}

	public static synchronized ResourceUtil getInstance()
	{
		if (instance == null)
			instance = new ResourceUtil();
		return instance;
	}

	private void init() throws NoSuchFieldException
	{
		Locale locale = CNCmnClientUtil.getLocale();
		// For example, locale en_US gives conf/omc_i/pmLanguage/pm_en_US.properties.
		String lang = "pm_" + locale.getLanguage() + "_" + locale.getCountry() + ".properties";
		String langFile = "conf/omc_i/pmLanguage/" + lang;

		URL url = getClass().getClassLoader().getResource(langFile);

		if (url == null)
		{
			throw new NoSuchFieldException("the language file not found:" + langFile);
		}
		language = new CNLanguage(url);
	}

	public String getValue(String key)
	{
		// If the file was not found, the constructor only printed the exception and this field
		// stays null, so every key is returned unchanged.
		if (language == null)
			return key;
		return language.getString(key);
	}
}
