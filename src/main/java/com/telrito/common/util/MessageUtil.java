/*
 * Loads a resource bundle once, on first use, and returns its messages re-decoded from ISO-8859-1
 * bytes to UTF-8, optionally filled in with MessageFormat arguments. The bundle's locale comes
 * from the system encoding setting in MppContext, not from the JVM's user locale.
 */
package com.telrito.common.util;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class MessageUtil {
    protected String propertiesFile;

    protected ResourceBundle rb;

    public MessageUtil(String propertiesFile) {
        this.propertiesFile = propertiesFile;
    }

    protected void init() {
        if (rb == null) {
            String language = System.getProperty("user.language");
            String country = System.getProperty("user.country");
            // the locale is chosen by the configured system encoding
            String systemEncode = MppContext.getSystemEncoding().toUpperCase();
            // With the default encoding "utf-8", upper-casing gives "UTF-8", so an unconfigured
            // system gets zh_CN; any other value, such as "ISO-8859-1", gets en_US.
            if (systemEncode.equals("GBK") || systemEncode.equals("GB2312") || systemEncode.equals("UTF-8")) {
                language = "zh";
                country = "CN";
            } else {
                language = "en";
                country = "US";
            }

            Locale locale = new Locale(language, country);
            // A missing bundle throws here: the single-argument getMessage catches it, but the
            // varargs getMessage calls init outside its try, so the exception reaches its caller.
            rb = PropertyResourceBundle.getBundle(propertiesFile, locale, Thread.currentThread().getContextClassLoader());

        }
    }

    public String getMessage(String name) {
        try {
            if (rb == null) {
                init();
            }
            return asc2utf(rb.getString(name));
        } catch (Throwable err) {
            // Any failure, such as a missing key or bundle, gives back the key itself.
            return name;
        }
    }

    public String getMessage(String name, String... values) {
        if (rb == null) {
            init();
        }
        // Stays empty if the lookup or the formatting fails, so callers get "" rather than the
        // key.
        String message = "";

        try {
            String properties = asc2utf(rb.getString(name));
            MessageFormat format = new MessageFormat(properties);
            // For example, the pattern "File {0} not found" with the value "a.txt" gives "File
            // a.txt not found".
            message = format.format(values);

        } catch (Exception e) {
        }

        return message;
    }

    /**
     * Re-decode an ISO-8859-1 read string as UTF-8.
     */
    protected String asc2utf(String str) {
        try {
            if (str == null) {
                return "";
            }
            // UTF-8编码的汉字一错就是3个字节
            // combin points of a character
            return new String(str.getBytes("ISO-8859-1"), "UTF-8");

        } catch (UnsupportedEncodingException exp) {
            // Cannot normally happen, since the platform always supports ISO-8859-1 and UTF-8.
            return str;
        }
    }

}
