package com.telrito.dfc.mgr.javaDev;

/**
 * 插件加载监听: 新版本插件加载完成后被通知.
 */
public interface PluginAgentListener {

    /**
     * @param newTagID 新加载插件的版本标签
     */
    public void afterPluginLoaded(long newTagID);
}
