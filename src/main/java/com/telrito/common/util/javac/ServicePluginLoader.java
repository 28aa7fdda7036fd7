/*
 * Holds one cached plugin instance under a ReentrantLock. The constructor seeds the cache with the
 * given default object and remembers that object's class. getPluginObject returns the cached
 * instance, or builds a new one through ClassFactory and starts it. clearCachePlugin destroys the
 * cached instance and drops it, so the next get rebuilds it. Start and destroy calls only reach
 * objects that implement ServicePluginIntf.
 */
package com.telrito.common.util.javac;

import com.telrito.common.util.ToolUtilities;

import java.util.concurrent.locks.ReentrantLock;

public class ServicePluginLoader {
    public static final String LOG = "Service Plugin Loader";
    /**
     * Guards _cachePlugin so concurrent get and clear calls never create or destroy the same
     * instance twice.
     */
    ReentrantLock _lock = new ReentrantLock();
    Class _pluginClass;
    Object _cachePlugin;

    public ServicePluginLoader(Object defaultPlugin) {
        this._pluginClass = defaultPlugin.getClass();
        this._cachePlugin = defaultPlugin;
    }

    public Class getPluginClass() {
        return this._pluginClass;
    }

    /**
     * Calls destroyService and clears the field, so getPluginObject creates and starts a new
     * instance.
     */
    public void clearCachePlugin() {
        this._lock.lock();
        try {
            if (this._cachePlugin != null)
                releaseOldPlugin(this._cachePlugin);
            this._cachePlugin = null;
        } finally {
            this._lock.unlock();
        }
    }

    public Object getPluginObject() {
        this._lock.lock();
        try {
            if (this._cachePlugin != null)
                return this._cachePlugin;
            this._cachePlugin = ClassFactory.newInstance(this._pluginClass);
            startService(this._cachePlugin);
        } catch (Throwable err) {
            try {
                this._cachePlugin = this._pluginClass.newInstance();
            } catch (Exception exp) {
                ToolUtilities.throwRuntimeException(exp);
            }
            ToolUtilities.error(LOG, err);
        } finally {
            this._lock.unlock();
        }
        return this._cachePlugin;
    }

    public void releaseOldPlugin(Object orgPlugin) {
        if (orgPlugin instanceof ServicePluginIntf)
            ((ServicePluginIntf) orgPlugin).destroyService();
    }


    public void startService(Object newPlugin) {
        if (newPlugin instanceof ServicePluginIntf)
            ((ServicePluginIntf) newPlugin).startService();
    }
}
