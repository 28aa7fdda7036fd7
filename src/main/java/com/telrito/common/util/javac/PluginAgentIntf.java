/*
 * Defines an agent that reports plugin tags, lists the plugin jars for a tag, downloads jar
 * contents keyed by name, and supplies a class-info loader. exportPublishPlugin throws
 * NoServiceSupportException unless an implementation overrides it.
 */
package com.telrito.common.util.javac;

import bap.plugin.CPluginExportPackage;
import bap.plugin.CPluginProjectDto;

import com.telrito.nio.crpc.NoServiceSupportException;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface PluginAgentIntf {
    public long getPluginTag() throws Exception;

    public long getCurrentPluginTag();

    public List<String> getPluginJars(long cmnTag) throws IOException;

    public Map<String, byte[]> downloadPlugin(boolean isInput, Collection<String> jars) throws Exception;

    public CodeUtil.BasiceClassInfoLoader getClassInfoLoader();

    public default CPluginProjectDto exportPublishPlugin(CPluginExportPackage pack, boolean needInvokeSerice) throws Exception {
        throw new NoServiceSupportException("Plugin Export Publish Service");
    }
}
