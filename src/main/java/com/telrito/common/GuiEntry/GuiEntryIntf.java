/*
 * Declares the remote calls a GUI client uses to check for upgrades, get the file length and web
 * address, and download the client file in slices. AbstractGuiEntryImpl supplies downloadClient
 * and remoteCallFunction.
 */
package com.telrito.common.GuiEntry;

import com.telrito.common.util.MultiPage.HugeMPageResult;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface GuiEntryIntf extends Remote {

	public static final String SERVICE_GUI_ENTRY = "SERVICE_GUI_ENTRY";

	/** 检测现在的GUI版本是否需要升级 */
	public boolean checkNeedUpgrad(String guiVersion) throws RemoteException;

	/** 获取文件的长度 */
	public long getFileLength() throws RemoteException;

	public String getWebUrl(String sip) throws RemoteException;

	public HugeMPageResult<Byte> downloadClient(int pos, int size) throws Exception;

	public Object remoteCallFunction(String sFuncName, Object... params) throws Exception;

}
