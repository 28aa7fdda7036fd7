/*
 * Interface for an initializer that supplies a registration table; it counts as enabled unless
 * isEnable is overridden.
 */
package com.telrito.common.util.javac;

public interface GlobalPluginIniter {
	public static final String PACKAGE_INITER = "global.plugin.initer";
	default public boolean isEnable() {
		return true;
	}
	public String[][] getRegistTable();
}
