/*
 * Abstract base for remote progress controllers that show dialogs over a given Swing component.
 * Subclasses supply the progress, range and cancel methods, while this class supplies the four
 * dialog methods. The constructor passes the object to RmiFactory before storing the component.
 */
package com.telrito.common.util.ProgressCtrl;

import com.telrito.jmxfw.util.rmi.RmiFactory;

import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

abstract public class ProgressCtrlImpl extends RemoteObject implements ProgressControllerFEIntf
{
	private static final long serialVersionUID = -157366170790654207L;
	/**
	 * Parent component for the option panes; when it is null, JOptionPane falls back to its
	 * default frame.
	 */
	JComponent _cmp = null;
	
	protected ProgressCtrlImpl(JComponent cmp) throws RemoteException
	{
		RmiFactory.getInstance().UnicastRemoteObject(this);
		this._cmp = cmp;
	}
	public void showMessageDialog(String sMsg, String sTitle, int iMessageType) throws RemoteException {
			JOptionPane.showMessageDialog(_cmp,sMsg,sTitle,iMessageType);
	}
	public void showMessageDialog(String sMsg, String sTitle) throws Exception {
		// The two-argument form shows an information message.
		JOptionPane.showMessageDialog(_cmp,sMsg,sTitle,JOptionPane.INFORMATION_MESSAGE);
	}


	public int showConfirmDialog(String sMsg, String sTitle, int iOperation) throws RemoteException {
		return JOptionPane.showConfirmDialog(_cmp,sMsg,sTitle,iOperation);
	}
	
	public int showConfirmDialog(String sMsg, String sTitle, int iOptionType, int iMessageType)
	throws RemoteException {
		return JOptionPane.showConfirmDialog(_cmp,sMsg,sTitle,iOptionType, iMessageType);
	}
}
