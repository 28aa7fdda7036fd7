package com.telrito.common.util;

import java.io.Serializable;
import java.util.Properties;

/**
 * Config属性读写类
 */
public class ConfigProperty implements Serializable{
	private static final long serialVersionUID = 1001936103057436140L;
	/**
	 * property Map
	 */
	protected Properties _localProp;

	/**
	 * ConfigProperty Constructor
	 */
	public ConfigProperty() {
		_localProp = new Properties();
	}

	/**
	 * ConfigProperty Constructor，以other的属性作为默认值
	 */
	public ConfigProperty(ConfigProperty other) {
		// The other's Properties object becomes the live default table. Keys missing here are
		// looked up there, including keys it gains later.
		_localProp = new Properties(other._localProp);
	}

	/**
	 * 获取property
	 *
	 * @param key
	 *            key
	 * @return property - 对应于Key的property
	 */
	public synchronized String getProperty(String key) {
		// Reads and writes lock this instance. Values reached through the defaults table share
		// that lock only if they are read through this method.
		return _localProp.getProperty(key);
	}

	/**
	 * No default is applied, so a missing key gives null.
	 */
	public String getString(String key){
		return this.getProperty(key);
	}

	/**
	 * 获取key对应字符串，在Key没有对应值时返回默认值
	 *
	 * @param key
	 *            key
	 * @param defaultValue
	 *            默认值
	 * @return String - 对应于key的值
	 */
	public String getString(String key, String defaultValue) {
		String ret = getProperty(key);
		if (ret == null) {
			ret = defaultValue;
		}
		return ret;
	}

	/**
	 * 获取key对应值在Key没有对应值时的默认值
	 *
	 * @param key
	 *            键
	 * @param dftValue
	 *            默认值
	 * @return double - 对应于key的值
	 */
	public double getDouble(String key, double dftValue) {
		String strValue = getProperty(key);
		return ToolUtilities.getDouble(strValue, dftValue);
	}

	/**
	 * 获取key对应值在Key没有对应值时的默认值
	 *
	 * @param key
	 *            键
	 * @param defaultValue
	 *            默认值
	 * @return int - 对应于key的值
	 */
	public int getInt(String key, int defaultValue) {
		String strValue = getProperty(key);
		int value = defaultValue;
		if (strValue != null) {
			try {
				// A value that does not parse gives the default silently. Examples are "1.5", "
				// 42" with a space, or "3000000000", which overflows int.
				value = Integer.parseInt(strValue);
			} catch (Exception ignored) {
			}
		}
		return value;
	}

	/**
	 * 获取key对应值在Key没有对应值时的默认值
	 *
	 * @param key
	 *            键
	 * @param defaultValue
	 *            默认值
	 * @return long - 对应于key的值
	 */
	public long getLong(String key, long defaultValue) {
		String strValue = getProperty(key);
		long value = defaultValue;
		if (strValue != null) {
			try {
				value = Long.parseLong(strValue);
			} catch (Exception ignored) {
			}
		}
		return value;
	}

	/**
	 * 获取key对应值在Key没有对应值时的默认值
	 *
	 * @param key
	 *            键
	 * @param defaultValue
	 *            默认值
	 * @return boolean - 对应于key的值
	 */
	public boolean getBoolean(String key, boolean defaultValue) {
		String strValue = getProperty(key);
		boolean value = defaultValue;
		if (strValue != null) {
			// Any present value other than "true" or "yes" (case-insensitive) gives false, not the
			// default. For example, "1" yields false.
			value = strValue.equalsIgnoreCase("true") || strValue.equalsIgnoreCase("yes");
		}
		return value;
	}

	/**
	 * 写入字符串
	 *
	 * @param key
	 *            键
	 * @param value
	 *            值
	 */
	public synchronized void setValue(String key, String value) {
		// Properties rejects a null key or value with NullPointerException.
		_localProp.put(key, value);
	}

	/**
	 * 写入布尔型
	 *
	 * @param key
	 *            键
	 * @param value
	 *            布尔型值
	 */
	public synchronized void setBoolean(String key, boolean value) {
		// Stored as "true" or "false", so getBoolean reads it back unchanged.
		setValue(key, value ? "true" : "false");
	}

	/**
	 * 写入整形
	 *
	 * @param key key
	 * @param value int值
	 */
	public synchronized void setInt(String key, int value) {
		setValue(key, value + "");
	}

	/**
	 * 写入整形
	 *
	 * @param key key
	 * @param value long值
	 */
	public synchronized void setLong(String key, long value) {
		setValue(key, value + "");
	}

	/**
	 * 写入浮点型
	 *
	 * @param key key
	 * @param value double型值
	 */
	public synchronized void setDouble(String key, double value) {
		// Written in Double.toString form, e.g. 1e10 becomes "1.0E10".
		setValue(key, value + "");
	}

	@Override
	public String toString() {
		return ToolBasic.logString(_localProp, false);
	}

}
