/*
 * Reads JVM system properties and converts them to typed values, returning the caller's default
 * when the key is unset or the text doesn't parse. Every typed getter goes through
 * getProperty(key), which reads the property directly. The getProperty overloads with primitive
 * defaults only delegate to the matching typed getter, and setProperty writes or clears the
 * entries that the getters then see.
 */
package com.telrito.common.util;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * System.Property 工具类，获取System系统属性的值，无需考虑其类型 <br>
 */
public class SysPropTools {
	
    /**
     * Unlike the typed getters, this returns null when the key is unset. As with
     * System.getProperty, a null key throws NullPointerException and an empty key throws
     * IllegalArgumentException.
     */
    public static String getProperty(String key){
        return System.getProperty(key);
    }
    
    public static String getProperty(String key, String defaultValue){
        // Catches SecurityException so that a denied read yields the default instead of
        // propagating.
        try {
            return System.getProperty(key, defaultValue);
        } catch (SecurityException se) {
            return defaultValue;
        }
    }

    public static String getString(String key){
        return System.getProperty(key);
    }
    
    public static String getString(String key, String defaultValue){
        try {
            return System.getProperty(key, defaultValue);
        } catch (SecurityException se) {
            return defaultValue;
        }
    }

    public static boolean getProperty(String key, boolean defaultValue) {
        // Resolves to the primitive getBoolean overload because no boxing is needed; the byte,
        // int, long, float and double delegates below resolve the same way.
        return getBoolean(key, defaultValue);
    }

    public static byte getProperty(String key, byte defaultValue) {
        return getByte(key, defaultValue);
    }

    public static int getProperty(String key, int defaultValue) {
        return getInt(key, defaultValue);
    }

    public static long getProperty(String key, long defaultValue) {
        return getLong(key, defaultValue);
    }

    public static float getProperty(String key, float defaultValue) {
        return getFloat(key, defaultValue);
    }

    public static double getProperty(String key, double defaultValue) {
        return getDouble(key, defaultValue);
    }

	/**
	 * A null value removes the key, so later typed getters fall back to their defaults. Any other
	 * object is stored as String.valueOf, e.g. 5 becomes "5" and getInt then returns 5.
	 */
	public static void setProperty(String key, Object value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, String.valueOf(value));
		}
	}

	
	public static Boolean getBoolean(String key) {
		return getBoolean(key, false);
	}
	
	/**
	 * Boolean.valueOf never returns null here: a present value gives true only for "true" in any
	 * case and false for anything else, and the default is used only when the key is absent.
	 */
	public static Boolean getBoolean(String key, Boolean defaultValue) {
		String val = getProperty(key);
		return val!=null ? Boolean.valueOf(val) : defaultValue;
	}


	/**
	 * Unlike the other single-argument getters, this one has no delegate and returns null on
	 * absent or unparsable text.
	 */
	public static Byte getByte(String key) {
		String val = getProperty(key);
		if(val != null){
			try{
				return Byte.valueOf(val);
			}catch(Exception e){
			}
		}
		return null;
	}

	public static byte getByte(String key, Byte defaultValue) {
		String val = getProperty(key);
		if(val != null){
			try{
				return Byte.parseByte(val);
			}catch(Exception e){
			}
		}
		return defaultValue;
	}


	public static Short getShort(String key) {
		// The cast selects the boxed overload, so an absent or bad value yields null rather than a
		// primitive default.
		return getShort(key, (Short)null);
	}
	
	public static Short getShort(String key, Short defaultValue) {
		String val = getProperty(key);
		if(val != null){
			try{
				return Short.valueOf(val);
			}catch(Exception e){
				return defaultValue;
			}
		}
		return defaultValue;
	}


	public static Integer getInt(String key) {
		return getInt(key, (Integer)null);
	}
	
	public static Integer getInt(String key, Integer defaultValue) {
		String val = getProperty(key);
		if(val != null){
			try{
				// Integer parsing rejects surrounding whitespace, so " 5" falls back to the
				// default, whereas the float and double parsers trim the text and accept " 2.5 ".
				return Integer.valueOf(val);
			}catch(Exception e){
				return defaultValue;
			}
		}
		return defaultValue;
	}


	public static Float getFloat(String key) {
		return getFloat(key, (Float)null);
	}
	
	public static Float getFloat(String key, Float defaultValue) {
		String val = getProperty(key);
		if(val != null){
			try{
				return Float.valueOf(val);
			}catch(Exception e){
				return defaultValue;
			}
		}
		return defaultValue;
	}


	public static Double getDouble(String key) {
		return getDouble(key, (Double)null);
	}
	
	public static Double getDouble(String key, Double defaultValue) {
		String val = getProperty(key);
		if(val != null){
			try{
				return Double.valueOf(val);
			}catch(Exception e){
				return defaultValue;
			}
		}
		return defaultValue;
	}


	public static long getLong(String key, long defaultValue) {
		String val = getProperty(key);
		if(val != null){
			try{
				return Long.parseLong(val);
			}catch(Exception e){
				return defaultValue;
			}
		}
		return defaultValue;
	}


	public static boolean getBoolean(String key, boolean defaultValue) {
		String val = getProperty(key);
		if(val != null){
			try{
				// parseBoolean never throws, so a present value such as "yes" returns false, not
				// the default.
				return Boolean.parseBoolean(val);
			}catch(Exception e){
				return defaultValue;
			}
		}
		return defaultValue;
	}


	public static byte getByte(String key, byte defaultValue) {
		String val = getProperty(key);
		if(val != null){
			try{
				return Byte.parseByte(val);
			}catch(Exception e){
				return defaultValue;
			}
		}
		return defaultValue;
	}


	public static short getShort(String key, short defaultValue) {
		String val = getProperty(key);
		if(val != null){
			try{
				return Short.parseShort(val);
			}catch(Exception e){
				return defaultValue;
			}
		}
		return defaultValue;
	}


	public static int getInt(String key, int defaultValue) {
		String val = getProperty(key);
		if(val != null){
			try{
				return Integer.parseInt(val);
			}catch(Exception e){
				return defaultValue;
			}
		}
		return defaultValue;
	}

	
	public static float getFloat(String key, float defaultValue) {
		String val = getProperty(key);
		if(val != null){
			try{
				return Float.parseFloat(val);
			}catch(Exception e){
				return defaultValue;
			}
		}
		return defaultValue;
	}


	public static double getDouble(String key, double defaultValue) {
		String val = getProperty(key);
		if(val != null){
			try{
				return Double.parseDouble(val);
			}catch(Exception e){
				return defaultValue;
			}
		}
		return defaultValue;
	}

	
	public static Long getLong(String key) {
		return getLong(key, (Long)null);
	}
	
	public static Long getLong(String key, Long defaultValue) {
		String val = getProperty(key);
		if(val != null){
			try{
				return Long.valueOf(val);
			}catch(Exception e){
				return defaultValue;
			}
		}
		return defaultValue;
	}

	
	public static BigDecimal getBigDecimal(String key) {
		// The cast picks the BigDecimal overload; a bare null would be ambiguous among the
		// reference-typed overloads.
		return getBigDecimal(key, (BigDecimal)null);
	}
	
	public static BigDecimal getBigDecimal(String key, long defaultValue) {
		String val = getProperty(key);
		if(val != null){
			try{
				return new BigDecimal(val);
			}catch(Exception e){
			}
		}
		return new BigDecimal(defaultValue);
	}

	
	public static BigDecimal getBigDecimal(String key, double defaultValue) {
		String val = getProperty(key);
		if(val != null){
			try{
				return new BigDecimal(val);
			}catch(Exception e){
			}
		}
		// new BigDecimal(double) takes the exact binary value, so a default of 0.1 comes back as
		// 0.1000000000000000055511151231257827021181583404541015625.
		return new BigDecimal(defaultValue);
	}
	
	public static BigDecimal getBigDecimal(String key, BigInteger defaultValue) {
		String val = getProperty(key);
		if(val != null){
			try{
				return new BigDecimal(val);
			}catch(Exception e){
			}
		}
		return defaultValue==null ? null : new BigDecimal(defaultValue);
	}
	
	public static BigDecimal getBigDecimal(String key, Number defaultValue) {
		String val = getProperty(key);
		if(val != null){
			try{
				return new BigDecimal(val);
			}catch(Exception e){
			}
		}
		// The Number default passes through doubleValue, so a Long above 2^53 loses its low bits:
		// 9007199254740993 becomes 9007199254740992. A null default gives null.
		return defaultValue==null ? null : new BigDecimal(defaultValue.doubleValue());
	}
	
	public static BigDecimal getBigDecimal(String key, BigDecimal defaultValue) {
		String val = getProperty(key);
		if(val != null){
			try{
				return new BigDecimal(val);
			}catch(Exception e){
				return defaultValue;
			}
		}
		return defaultValue;
	}
	
	public static BigInteger getBigInteger(String key) {
		return getBigInteger(key, (BigInteger)null);
	}
	
	public static BigInteger getBigInteger(String key, long defaultValue) {
		String val = getProperty(key);
		if(val != null){
			try{
				return new BigInteger(val);
			}catch(Exception e){
			}
		}
		return BigInteger.valueOf(defaultValue);
	}
	
	
	public static BigInteger getBigInteger(String key, Number defaultValue) {
		String val = getProperty(key);
		if(val != null){
			try{
				return new BigInteger(val);
			}catch(Exception e){
			}
		}
		// longValue truncates fractional defaults, so a Double of 2.9 becomes 2; a null default
		// gives null.
		return defaultValue==null ? null : BigInteger.valueOf(defaultValue.longValue());
	}

	
	public static BigInteger getBigInteger(String key, BigInteger defaultValue) {
		String val = getProperty(key);
		if(val != null){
			try{
				return new BigInteger(val);
			}catch(Exception e){
				return defaultValue;
			}
		}
		return defaultValue;
	}

}
