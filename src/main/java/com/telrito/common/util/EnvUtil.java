/*
 * Keeps a process-wide language and country in a static Properties, falling back to zh and CN when
 * unset, and builds a Locale from them.
 */
package com.telrito.common.util;

import java.util.Locale;
import java.util.Properties;

public class EnvUtil {
    protected static Properties envProperties = new Properties();

    public static Locale getLocale() {
        return new Locale(getLanguage(), getCountry());
    }

    /**
     * Properties rejects null values, so passing null throws NullPointerException.
     */
    public static void setLanguage(String s) {
        envProperties.put("LANGUAGE", s);
    }

    public static void setCountry(String s) {
        envProperties.put("COUNTRY", s);
    }


    public static String getLanguage() {
        Object obj = envProperties.get("LANGUAGE");
        if (obj != null)
            return "" + obj;
        else
            return "zh";
    }

    public static String getCountry() {
        Object obj = envProperties.get("COUNTRY");
        if (obj != null)
            return (obj + "");
        else
            return "CN";
    }

    /**
     * A Locale with an empty country stores "", which getCountry then returns instead of CN.
     */
    public static void setLocale(Locale locale) {
        setLanguage(locale.getLanguage());
        setCountry(locale.getCountry());
    }
}
