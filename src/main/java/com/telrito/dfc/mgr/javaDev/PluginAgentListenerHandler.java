/*
 * Keeps a list of plugin-loaded listeners, with no nulls or duplicate entries, and notifies each
 * of them of a new tag. Dispatch walks a copy of the list, so a listener may add or remove
 * listeners during the event. Such changes take effect from the next dispatch.
 */
package com.telrito.dfc.mgr.javaDev;

import java.util.Vector;

import com.telrito.common.util.ToolUtilities;

/**
 * 插件监听器的持有者, 负责注册与事件分发.
 */
public class PluginAgentListenerHandler {

    public static final String LOG = "Plugin Listener";

    private final Vector<PluginAgentListener> _listners = new Vector<PluginAgentListener>();

    public void addListner(PluginAgentListener lsnr) {
        // contains uses equals, so registering the same listener twice keeps one entry.
        if (lsnr != null && !_listners.contains(lsnr)) {
            _listners.add(lsnr);
        }
    }

    public void removeListner(PluginAgentListener lsnr) {
        _listners.remove(lsnr);
    }

    /**
     * 返回原引用对象.
     */
    public Vector<PluginAgentListener> getListners() {
        return _listners;
    }

    public Vector<PluginAgentListener> getListnersCopy() {
        return new Vector<PluginAgentListener>(_listners);
    }

    /**
     * 逐个通知监听器; 一个监听器失败不影响其余监听器.
     */
    public void dispatchAfterLoaded(long newTagID) {
        // Iterating a snapshot keeps a listener that removes itself from disturbing this loop.
        for (PluginAgentListener lsnr : getListnersCopy()) {
            try {
                lsnr.afterPluginLoaded(newTagID);
            } catch (Throwable err) {
                // Catching Throwable means even an Error from one listener is logged and the loop
                // goes on to the rest.
                ToolUtilities.error(LOG, "Failed to dispatch plugin loaded event to " + lsnr, err);
            }
        }
    }
}
