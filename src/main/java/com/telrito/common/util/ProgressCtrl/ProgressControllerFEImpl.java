/*
 * Remote progress controller backed by a ProgressDialog. Callers update it through the interface,
 * and each update is handed to GuiUtil.invokeLater by method name, so the public _do methods do
 * the actual Swing work. The dialog must be attached through setProgressDialog before use. The
 * update paths ignore a missing dialog, but the range, reset, setMessage and isAlive calls read it
 * directly. Non-null user objects sent with progress build up in a list that callers read back
 * through getUserObjects.
 */
package com.telrito.common.util.ProgressCtrl;

import com.telrito.jmxfw.util.rmi.RmiFactory;
import com.project.gui.common.GuiUtil;

import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class ProgressControllerFEImpl extends RemoteObject implements ProgressControllerFEIntf
{

    /**
     * Attached by same-package code through setProgressDialog; null until then.
     */
    ProgressDialog m_ProgDlg = null;
    /**
     * Collects every non-null user object passed with sendProcess, in arrival order; nothing in
     * this class removes entries.
     */
    List m_LstUserObjects = new ArrayList();

    public ProgressControllerFEImpl() throws RemoteException
    {
        // Passes itself to RmiFactory during construction, so subclasses such as
        // DefaultOutputProgress also go through this step.
        RmiFactory.getInstance().UnicastRemoteObject(this);
    }

    void setProgressDialog(ProgressDialog dlg)
    {
        m_ProgDlg = dlg;
    }

    public ProgressDialog getProgressDialog()
    {
        return m_ProgDlg;
    }

    public void sendProcess(int iProcess, String sMsg, boolean blNewLine) throws RemoteException
    {
        sendProcess(iProcess,sMsg, blNewLine, null);
    }
    public void sendProcess(int iProcess, String sMsg, boolean blNewLine,Object userObject) throws RemoteException
    {
    	// The target is named as a string, so renaming _doSendProcess or changing its parameters
    	// breaks this call without any compile error.
    	GuiUtil.invokeLater(this, "_doSendProcess", iProcess, sMsg, blNewLine,userObject);
    }
    /**不要直接使用
     */
    public void _doSendProcess(int iProcess, String sMsg, boolean blNewLine,Object userObject)
    {
        // Updates that arrive after the dialog is missing or terminated are dropped, and so are
        // their user objects.
        if ( m_ProgDlg == null || m_ProgDlg.isTerminated() == true )
            return ;
        if ( userObject != null )
            m_LstUserObjects.add(userObject);

        //处理数值异常
        int iMin = m_ProgDlg.jprogBar.getMinimum();
        int iMax = m_ProgDlg.jprogBar.getMaximum();
        // Clamps to the bar's current range; with 0..100, a value of 130 shows as 100 and -5 shows
        // as 0.
        iProcess = iProcess < iMin ? iMin:iProcess;
        iProcess = iProcess > iMax ? iMax:iProcess;
        m_ProgDlg.setProgress(iProcess, sMsg, blNewLine);
    }
    

    public void setMessage(String sMsg, boolean blNewLine) throws RemoteException
    {
        // Resends the dialog's current progress, so only the message changes.
        sendProcess( m_ProgDlg.getProgress(), sMsg, blNewLine);
    }

    public void sendStopProcess() throws RemoteException
    {
    	GuiUtil.invokeLater(this, "_doSendStopProcess");
    }
    /**不要直接使用
     */
    public void _doSendStopProcess()
    {
        //如果处于无效状态,不进行任何处理
        if(m_ProgDlg == null) return;
        // A canceled or terminated run keeps its last value; only a normal finish fills the bar
        // before the dialog is hidden.
        if ( m_ProgDlg.isCanceled() == false && m_ProgDlg.isTerminated()== false )
            m_ProgDlg.setProgress( m_ProgDlg.jprogBar.getMaximum() );
        m_ProgDlg.hide();

        //清空显示的所有内容
        m_ProgDlg.jTxt_MessageList.setText("");
    }
    /**
     * For GUI code that can't throw RemoteException; a failure is only printed.
     */
    public void sendStopProcessGUI()
    {
        try{
            sendStopProcess();
        }catch(RemoteException exp)
        {
            exp.printStackTrace();
        }
    }

    public boolean isCanceled() throws RemoteException
    {
    	if(m_ProgDlg==null)return false;
        return m_ProgDlg.isCanceled();
    }
    public boolean isTerminated() throws RemoteException
    {
    	if(m_ProgDlg==null)return false;
        return m_ProgDlg.isTerminated();
    }
    public boolean isAlive() throws RemoteException
    {
        // Alive means not canceled, still visible and not terminated; the dialog must already be
        // attached.
        return !m_ProgDlg.isCanceled() && m_ProgDlg.isVisible() && !m_ProgDlg.isTerminated();
    }

    public void setMaximum(int iValue) throws RemoteException
    {
        m_ProgDlg.jprogBar.setMaximum(iValue);
    }

    public void setMinimum(int iValue) throws RemoteException
    {
        m_ProgDlg.jprogBar.setMinimum(iValue);
    }

    public int getMinimum() throws RemoteException
    {
        return m_ProgDlg.jprogBar.getMinimum();
    }

    public int getMaximum() throws RemoteException
    {
        return m_ProgDlg.jprogBar.getMaximum();
    }

    public void reset() throws RemoteException
    {
        m_ProgDlg.reset();
    }

    public List getUserObjects()
    {
        return m_LstUserObjects;
    }
    
    public void showMessageDialog(String sMsg,String sTitle,int iMessageType) throws RemoteException {
    	JOptionPane.showMessageDialog(m_ProgDlg, sMsg, sTitle, iMessageType);
    }
    public void showMessageDialog(String sMsg,String sTitle) throws Exception
    {
    	// Unlike ProgressCtrlImpl, the two-argument form shows an error message.
    	showMessageDialog(sMsg,sTitle, JOptionPane.ERROR_MESSAGE);
    }
    public int showConfirmDialog(String sMsg, String sTitle, int iOptionType) throws RemoteException
    {
    	return JOptionPane.showConfirmDialog(m_ProgDlg, sMsg, sTitle, iOptionType);
    }
    
    public int showConfirmDialog(String sMsg, String sTitle, int iOptionType, int iMessageType) throws RemoteException
    {
    	return JOptionPane.showConfirmDialog(m_ProgDlg, sMsg, sTitle, iOptionType, iMessageType);
    }


    /**
     * Demonstrates a modal dialog without a cancel button, using a translator that passes text
     * through unchanged; the worker thread started here does nothing.
     */
    public static void main(String[] args)
    {
        try{
            ProgressControllerFEImpl progIntf = ProgressCtrlUtil.getInstance().createProgress(null,"Commit data");
            progIntf.getProgressDialog().setCancelButtonVisible( false );
            progIntf.getProgressDialog().setModal(true);
            GuiUtil.centerWindow(progIntf.getProgressDialog());
            ProgressDialog.StringTranslator myTranslator = new ProgressDialog.DefaultStringTranslator(){
                public String translateMessage(String sMsg)
                {
                    return sMsg;
                }
            };
            progIntf.getProgressDialog().setStringTranslator( myTranslator );
            Thread commitThread = new Thread(){
                public void run()
                {
                }
            };
            commitThread.start();
            progIntf.getProgressDialog().show(true);
        }catch(RemoteException exp1){
            exp1.printStackTrace();
        }
    }
}
