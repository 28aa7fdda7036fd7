/*
 * Looks up localized strings by key in an ordered list of property bundles, re-decoding found
 * values from ISO-8859-1 bytes into the charset for the current locale and caching them in a
 * per-instance Properties. Constructors load one bundle from a classpath path, stream or URL, and
 * init appends the shared neVersionRs behind it. addPropertiesFile appends more bundles, and
 * lookups take the first bundle holding the key. The locale is one static field shared by every
 * instance: the static initializer sets it at class load, and any constructor or setLocale call
 * that takes a Locale replaces it for all instances.
 */
package com.telrito.client.util;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Element;

import com.telrito.common.util.Utils;

/**
 * <p>
 * Title: 多语言转换类
 * </p>
 * <p>
 * Description: 可以转换出8859_1编码的字符串为对应语言环境的字符串
 * </p>
 */

public class CNLanguage {
    /**
     * <p>
     * Description:保存属性文件的容器
     * </p>
     */
    private Vector<PropertyResourceBundle> rsList = new Vector<PropertyResourceBundle>(5, 5);
    /**
     * <p>
     * Description: 为提高效率，使用缓冲的属性列表
     * </p>
     */
    private Properties langProps = new Properties();
    /**
     * <p>
     * Description:当前Locale
     * </p>
     */
    private static Locale locale = Locale.getDefault();

    private String recordName = "omc_i:";

    /**
     * Shared bundle that init appends after each instance's own file; getStringFromRsList skips
     * null entries, so a null here is tolerated.
     */
    private static PropertyResourceBundle neVersionRs;

    public CNLanguage() {
        init(null);
    }

    /**
     * Builds a classpath name from path, prefix and the static locale: path "com/x/common", prefix
     * "common" and locale zh_CN give "com/x/common/common_zh_CN.properties". A missing resource
     * yields a null stream, which init accepts.
     */
    public CNLanguage(String path, String preFileName) {
        if (!path.endsWith("/")) {
            path += "/";
        }

        String propertiesUrl = path + preFileName + "_" + locale + ".properties";

        propertiesUrl = path + preFileName + "_" + locale + ".properties";
        init(CNLanguage.class.getClassLoader().getResourceAsStream(propertiesUrl));
    }

    /**
     * Replaces the shared static locale before building the name, which affects every existing
     * instance; a null loc is rejected before anything changes.
     */
    public CNLanguage(String path, String preFileName, Locale loc) {
        if (loc == null) {
            throw new IllegalArgumentException("Parameters Locale can not be null! Please using constructor new CNLanguage(String, String)");
        }
        locale = loc;
        if (!path.endsWith("/")) {
            path += "/";
        }

        String propertiesUrl = path + preFileName + "_" + locale + ".properties";

        propertiesUrl = path + preFileName + "_" + locale + ".properties";
        init(CNLanguage.class.getClassLoader().getResourceAsStream(propertiesUrl));
    }

    /**
     * 用属性文件流构造, 使用系统默认Locale
     *
     * @param in
     *            InputStream
     */
    public CNLanguage(InputStream in) {
        this(CNClientUtil.getLocale(), in);
    }

    public CNLanguage(URL url) {
        this(CNClientUtil.getLocale(), url);
    }

    /**
     * 用属性文件流构造, 指定Locale
     *
     * @param in
     *            InputStream
     */
    public CNLanguage(Locale local, InputStream in) {
        locale = local;
        init(in);
    }

    /**
     * 用指定的URL构造语言对象
     *
     * @param local
     *            Locale
     * @param urlStr
     *            String
     */
    public CNLanguage(Locale local, String urlStr) {
        // If the string is not a valid URL or cannot be opened, the error is only printed and init
        // never runs, leaving rsList empty so every lookup falls back to the key.
        try {
            locale = local;
            URL url = new URL(urlStr);
            init(url.openStream());
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * 用指定的URL构造语言对象
     *
     * @param local
     *            Locale
     * @param langUrl
     *            URL
     */
    public CNLanguage(Locale local, URL langUrl) {
        locale = local;
        try {
            init(langUrl.openStream());
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

	/**
	 * Reads Language and Country from the Server element of an XML document when one is present;
	 * otherwise, or on any exception, the locale comes from CNClientUtil.
	 */
	private static void initLocale() {
		String address = CNCmnClientUtil.getBEHost();

		System.out.println("server ip:" + address);

		Document doc = null;
		try {

			if (doc != null) {

				System.out.println("create locale");
				Element rootElement = doc.getRootElement().element("Server");
				/**
				 * 取得Language属性值.
				 */
				String sLang = rootElement.elementTextTrim("Language");
				/**
				 * 取得Country属性值.
				 */
				String sCountry = rootElement.elementTextTrim("Country").trim();

				locale = new Locale(sLang, sCountry);

			} else {
				locale = CNClientUtil.getLocale();
			}
		} catch (Exception e) {
			locale = CNClientUtil.getLocale();
		}
	}
    /**
     * 设置当前的国际化Locale
     */
    public void setLocale(Locale local) {
        locale = local;
    }

    static {
        // Runs once at class load, after the static locale initializer, so its result replaces
        // Locale.getDefault().
        initLocale();
    }

    /**
     * 初始化本地国际化资源插入流
     */
    private void init(InputStream in) {
        // The instance's own bundle goes in before neVersionRs so its keys win in
        // getStringFromRsList; the stream is closed in finally even when parsing fails.
        try {
            if (in != null) {
                PropertyResourceBundle rs = new PropertyResourceBundle(in);
                rsList.add(rs);
            }
            rsList.add(neVersionRs);
        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            Utils.close(in);
        }
    }

    /**
     * <p>
     * Description:根据Locale获得相应的编码
     * </p>
     *
     * @param local
     *            Locale
     * @return String
     */
    public static String getEncoding(Locale local) {
        // zh_TW gives BIG5, any other zh gives GBK, ja gives JIS and en gives 8859_1; any other
        // language falls back to the JVM's file.encoding property.
        String encoding = "8859_1";
        String lang = local.getLanguage();
        if (lang.equalsIgnoreCase("zh")) {
            if (local.getCountry().equalsIgnoreCase("TW")) {
                encoding = "BIG5";
            } else {
                encoding = "GBK";
            }
        } else if (lang.equalsIgnoreCase("ja")) {
            encoding = "JIS";
        } else if (lang.equalsIgnoreCase("en")) {
            encoding = "8859_1";
        } else {
            encoding = System.getProperty("file.encoding");
        }
        return encoding;

    }

    /**
     * <p>
     * Description:获得当前Locale
     * </p>
     *
     * @return Locale
     */
    public Locale getCurrentLocale() {
        // This is the static locale field, so it drives decoding in getString.
        return locale;
    }

    /**
     * 根据key获得其对应的字符串,如果在列表中没有，则返回key
     *
     * @param key
     *            String
     * @param chachUnexist
     *            boolean true 表示将此key值放入langProps中 false 表示不放入langProps中
     * @return String
     */
    public String getString(String key, boolean chachUnexist) {
        if (key == null) {
            return key;
        }
        try {
            String ret = langProps.getProperty(key);
            ret = getStringFromRsList(key);
            if (ret == null || ret.trim().equals("")) {
                throw new Exception();
            }
            // Turns each char back into one ISO-8859-1 byte and decodes the bytes with the
            // locale's charset, so under zh_CN a pair of Latin-1 chars holding one GBK byte pair
            // becomes one Chinese character.
            ret = new String(ret.getBytes("ISO-8859-1"), getEncoding(getCurrentLocale()));
            langProps.put(key, ret);
            return ret;
        } catch (Exception err) {
            // Any failure, whether a missing key, a blank value or an unsupported charset, returns
            // the key itself; with chachUnexist true the key is also cached as its own value.
            recordIllegalKeyToFile(key);
            if (chachUnexist) {
                langProps.put(key, key);
            }
            return key;
        }
    }

    /**
     * 根据key获得其对应的字符串,如果在列表中没有，则返回key
     *
     * @param key
     *            String
     * @return String
     */
    public String getString(String key) {
        return getString(key, true);
    }

    /**
     * 获取key对应的字符串，返回值如果是null或者空字符串，则自动将此key值放入langProps中去
     *
     * @param key
     *            String
     * @return String
     */
    public String getRawString(String key) {
        // 先从langProps中查找，如果没有，则自动从各属性文件中循环获得
        String ret = langProps.getProperty(key);
        // Cached entries are returned as stored; values read here skip the charset re-decoding
        // that getString applies.
        if (ret != null) {
            return ret;
        }
        ret = getStringFromRsList(key);
        // A missing or blank value is replaced by the key, so an absent "opt.Ok" returns "opt.Ok"
        // and is cached that way.
        if (ret == null || ret.trim().equals("")) {
            recordIllegalKeyToFile(key);
            langProps.put(key, key);
            ret = key;
        }
        langProps.put(key, ret);
        return ret;
    }

    /**
     * 从属性文件中获取key对应的字符串
     *
     * @param key
     *            String
     * @return String
     */
    private String getStringFromRsList(String key) {
        // Walks bundles in insertion order and returns the first hit, skipping null entries and
        // bundles that throw MissingResourceException; null means no bundle has the key.
        for (int i = 0; i < rsList.size(); i++) {
            PropertyResourceBundle rs = rsList.get(i);
            if (rs != null) {
                try {
                    String ret = rs.getString(key);
                    return ret;
                } catch (MissingResourceException missEx) {
                }
            }
        }
        return null;
    }

    /**
     * <p>
     * Description:增加一个属性文件
     * </p>
     *
     * @param url
     *            URL
     */
    public void addPropertiesFile(URL url) {
        // Appends at the end, so this bundle only supplies keys no earlier bundle holds; open or
        // parse errors are printed and leave the list unchanged.
        InputStream in = null;
        try {
            in = url.openStream();
            PropertyResourceBundle rs = new PropertyResourceBundle(in);
            rsList.add(rs);
        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            Utils.close(in);
        }
    }

    public void setRecordName(String name) {
        // Null or blank names are ignored; "alarm" is stored as "alarm:".
        if (name == null || name.trim().equals("")) {
            return;
        }
        this.recordName = name + ":";

    }

    private void recordIllegalKeyToFile(String key) {
    }
}
