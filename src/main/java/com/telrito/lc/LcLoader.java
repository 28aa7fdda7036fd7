/*
 * Reads a DES-encrypted properties file named license.lc through LcUtil and offers typed lookups
 * on it, including an expiry check built on those lookups. Call loadProps before reading. Until it
 * succeeds, prop stays null and every getter returns null or the default it was given. The main
 * method writes a sample encrypted file with LcUtil.saveProp.
 */
package com.telrito.lc;

import com.telrito.common.util.ToolUtilities;

import java.io.IOException;
import java.util.Properties;

public class LcLoader {

    public static String KEY_EXPIRED_TIME = "KEY_EXPIRED_TIME";

    public static String FILE_EXT = "lc";

    public static String FILE_NAME = "license." + FILE_EXT;

    /**
     * Stays null until loadProps succeeds, so the getters test it and return defaults for an
     * unloaded license instead of throwing.
     */
    private Properties prop = null;

    public LcLoader() {
    }

    public void loadProps() throws IOException, Exception {
        this.prop = LcUtil.loadProps(FILE_NAME);
    }

    public String getString(String key) {
        if (this.prop == null) {
            return null;
        }
        return this.prop.getProperty(key);
    }

    public int getInt(String key, int dftValue) {
        if (this.prop == null) {
            return dftValue;
        }

        return ToolUtilities.getInteger(this.prop.getProperty(key), dftValue);
    }

    public long getLong(String key, long dftValue) {
        if (this.prop == null) {
            return dftValue;
        }

        return ToolUtilities.getLong(this.prop.getProperty(key), dftValue);
    }

    public boolean getBoolean(String key, boolean dftValue) {
        if (this.prop == null) {
            return dftValue;
        }
        return ToolUtilities.getBoolean(this.prop.getProperty(key), dftValue);
    }

    public long getExpiredTime() {
        // With nothing loaded this yields -1, which is the default passed to getLong.
        return getLong(KEY_EXPIRED_TIME, -1);
    }

    public boolean isExpired() {
        // Compares against the current epoch milliseconds, so an unloaded license (expiry -1)
        // always counts as expired.
        return System.currentTimeMillis() >= getExpiredTime();
    }

    public static void main(String[] args) {
        Properties prop = new Properties();
        prop.put("key1", "100");
        prop.put("key2", "true");
        prop.put("key3", "false");
        prop.put("key4", "\\sldfkkf\\skdfk\\");
        try {
            LcUtil.saveProp(FILE_NAME, prop);

            System.out.println(prop);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
}
