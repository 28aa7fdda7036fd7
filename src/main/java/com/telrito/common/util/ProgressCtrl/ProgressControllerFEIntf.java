/*
 * Remote contract through which a worker drives a progress display and asks its user questions.
 * Implementations here show it in a dialog, in a panel, on the console, or map it onto a slice of
 * a parent controller.
 */
package com.telrito.common.util.ProgressCtrl;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ProgressControllerFEIntf extends Remote,Serializable
{
    /**
     * 
     * @param value
     * @throws RemoteException
     */
    public void setMaximum(int value) throws RemoteException;
    
    public void setMinimum(int value) throws RemoteException;
    public int getMinimum() throws RemoteException;
    public int getMaximum() throws RemoteException;
    public void reset() throws RemoteException;
    /**
     * The process value is in the implementation's own range. blNewLine chooses between starting a
     * new message line and appending to the current one.
     */
    public void sendProcess(int process,String msg,boolean blNewLine)  throws RemoteException;
    /**
     * userObject carries extra data alongside a progress step; null means there is none.
     */
    public void sendProcess(int process,String msg,boolean blNewLine,Object userObject)  throws RemoteException;
    /**用于仅仅要设置新消息且不改变进度
     * 
     * @param sMsg
     * @param blNewLine
     * @throws RemoteException
     */
    public void setMessage(String sMsg, boolean blNewLine) throws RemoteException;
    /**
     * Ends the run; the implementations here either fill and hide the display, print a line, or
     * move a parent to the end of a slice.
     */
    public void sendStopProcess()  throws RemoteException;
    
    /**判断用户是否点击取消按钮
     */
    public boolean isCanceled() throws RemoteException;
    
    /**判断是否由于异常引起的终止
     * 
     * @return
     * @throws RemoteException
     */
    public boolean isTerminated() throws RemoteException;
    
    /**MessageDialog
     */
    public void showMessageDialog(String sMsg,String sTitle,int iMessageType) throws RemoteException;
    public void showMessageDialog(String sMsg,String sTitle) throws Exception;
    
    /**
     * Returns the option the user picked; the console implementation always answers 0.
     */
    public int showConfirmDialog(String sMsg, String sTitle, int iOperation) throws RemoteException;
    
    public int showConfirmDialog(String sMsg, String sTitle, int iOptionType, int iMessageType) throws RemoteException;
}
