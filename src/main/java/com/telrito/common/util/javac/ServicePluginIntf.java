/*
 * Lifecycle callbacks: ServicePluginLoader calls startService after creating an instance and
 * destroyService on release.
 */
package com.telrito.common.util.javac;

public interface ServicePluginIntf {
    public void destroyService();

    public void startService();
}
