/*
 * Plugin agent with no plugins: both tag methods return -1, every lookup and download returns
 * null, and adding or removing a listener does nothing.
 */
package com.telrito.common.util.javac;

import com.telrito.dfc.mgr.javaDev.PluginAgentListener;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DefaultPluginAgent implements PluginAgentIntf {

	@Override
	public long getPluginTag() {
		return -1;
	}
	@Override
	public long getCurrentPluginTag() {
		return -1;
	}

	/**
	 * Callers get null rather than an empty map, so the result must be null-checked before use.
	 */
	@Override
	public Map<String, byte[]> downloadPlugin(boolean onlyPublic, Collection<String> excludeNames) throws Exception {
		return null;
	}

	@Override
	public CodeUtil.BasiceClassInfoLoader getClassInfoLoader() {
		return null;
	}


	public void addListner(PluginAgentListener lsnr) {

	}

	public void removeListner(PluginAgentListener lsnr) {

	}

	public Vector<PluginAgentListener> getListners() {
		return null;
	}


	@Override
	public List<String> getPluginJars(long tagID) throws IOException {
		return null;
	}


}
