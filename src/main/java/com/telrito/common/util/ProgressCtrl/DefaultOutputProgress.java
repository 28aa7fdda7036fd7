/*
 * Writes progress to standard output instead of showing a dialog. It reports a fixed 0..100 range,
 * ignores the range setters and reset, and never reports cancel or termination. Every dialog
 * request becomes a printed line, and confirm dialogs always answer 0. Its constructor still runs
 * the parent constructor, which hands the object to RmiFactory.
 */
package com.telrito.common.util.ProgressCtrl;

import java.rmi.RemoteException;

/**
 * @description:用控制台跟踪进度的对象
 */
public class DefaultOutputProgress extends ProgressControllerFEImpl
{
	public DefaultOutputProgress() throws RemoteException{
	}

	public int getMaximum() throws RemoteException {
		return 100;
	}

	public int getMinimum() throws RemoteException {
		return 0;
	}

	public boolean isCanceled() throws RemoteException {
		return false;
	}
	public boolean isTerminated() throws RemoteException {
		return false;
	}
	public void reset() throws RemoteException {
	}

	public void sendProcess(int process, String msg,boolean blNewLine) throws RemoteException {
		sendProcess(process, msg, blNewLine, null);
	}
	public void sendProcess(int process, String msg,boolean blNewLine,Object userObject) throws RemoteException {
		// A new-line call starts a fresh line prefixed with the value, so 40 and "load" print
		// "(40%) load"; otherwise the message is appended to the current line.
		if ( blNewLine )
			print("\n(" + process + "%) " + msg );
		else
			print(msg);
	}

	public void sendStopProcess() throws RemoteException {
		println("Stop Progress");
	}

	public void setMessage(String sMsg, boolean blNewLine) throws RemoteException {
		if ( blNewLine )
			print("\n " + sMsg );
		else
			print(sMsg);
	}

	public void setMaximum(int value) throws RemoteException {
	}

	public void setMinimum(int value) throws RemoteException {
	}

	public int showConfirmDialog(String msg, String title, int operation) throws RemoteException {
		println(msg);
		return 0;
	}
	
	public int showConfirmDialog(String msg, String title, int optionType, int messageType) throws RemoteException {
		println(msg);
		return 0;
	}

	public void showMessageDialog(String msg, String title, int messageType) throws RemoteException {
		println(msg);
	}

	public void showMessageDialog(String msg, String title) throws Exception {
		println(msg);
	}
	
	public void println(String msg)
	{
		print(msg+"\n");
	}
	
	/**
	 * All output funnels through this method, so a subclass can redirect it by overriding this one
	 * method.
	 */
	public void print(String msg)
	{
		System.out.print(msg);
	}
}
