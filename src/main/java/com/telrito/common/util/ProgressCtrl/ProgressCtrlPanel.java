/*
 * Swing panel with a progress bar and a message label that exposes a remote progress controller
 * for workers to drive. The anonymous controller created in the constructor reads the range
 * straight from the bar. Progress, stop and reset calls are routed through GuiUtil.invokeLater by
 * method name to doSendProgress, doSendStopProgress and reset, so those must stay public under
 * those names. Cancellation is a synchronized flag set from outside through setCancel, and
 * termination is never reported.
 */
package com.telrito.common.util.ProgressCtrl;

import com.telrito.client.util.MBox;
import com.telrito.common.util.SrvRes;
import com.telrito.common.util.ToolUtilities;
import com.project.gui.common.GuiUtil;

import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.rmi.RemoteException;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressCtrlPanel extends JPanel
{
	ProgressCtrlImpl _progIntf = null;
	
	public JProgressBar jProg = new JProgressBar();
	public JLabel jLab_Msg = new JLabel("   ");
	
	//是否点击了取消按钮
	boolean _isCancel = false;
	
	public ProgressCtrlPanel()
	{
		try{
			_progIntf = new ProgressCtrlImpl(this){
				public void setMaximum(int iValue) throws RemoteException {
					jProg.setMaximum(iValue);
				}
				public void setMinimum(int iValue) throws RemoteException {
					jProg.setMinimum(iValue);
				}
				public int getMinimum() throws RemoteException {
					return jProg.getMinimum();
				}
				public int getMaximum() throws RemoteException {
					return jProg.getMaximum();
				}
				public void reset() throws RemoteException
				{
					// The method is named as a string, so it must match the public reset below.
					GuiUtil.invokeLater(ProgressCtrlPanel.this,"reset",null);
				}
				public void setMessage(String sMsg, boolean blNewLine) throws RemoteException {
					sendProcess(jProg.getValue(),sMsg,blNewLine);
				}
				public void sendProcess(int iProcess, String sMsg, boolean blNewLine) throws RemoteException {
					sendProcess(iProcess, sMsg, blNewLine, null);
				}
				public void sendProcess(int iProcess, String sMsg, boolean blNewLine, Object userObject) throws RemoteException {
					GuiUtil.invokeLater(ProgressCtrlPanel.this,"doSendProgress",iProcess,sMsg,blNewLine,userObject);					
				}

				public void sendStopProcess() throws RemoteException {
					GuiUtil.invokeLater(ProgressCtrlPanel.this,"doSendStopProgress",null);
			    }
			    public boolean isCanceled() throws RemoteException
			    {
			    	// Reports the panel's cancel flag, which only setCancel and reset change.
			    	return isCancel();
			    }
			    public boolean isTerminated() throws RemoteException
			    {
			    	return false;
			    }
			};
			jbInit();
		}catch(Throwable err)
		{
			// Any failure while building the controller or the layout is handed to ToolUtilities
			// to be rethrown as a runtime exception.
			ToolUtilities.throwRuntimeException(err);
		}
	}
	
	/**
	 * 不要直接使用
	 * 
	 * @param iProcess
	 * @param sMsg
	 * @param blNewLine
	 */
	public void doSendProgress(int iProcess, String sMsg, boolean blNewLine, Object userObject)
	{
		//设置为最新进度
		jProg.setValue(iProcess);
		//处理消息
        if ( sMsg != null )
        {
	        // New-line mode replaces the label text; otherwise the message is appended, so
	        // "Saving" followed by "..." shows "Saving...". A null message leaves the label
	        // unchanged.
	        if ( blNewLine == true )
	                jLab_Msg.setText(sMsg);
	        else
	                jLab_Msg.setText(jLab_Msg.getText()+sMsg);
        }
        //如果结束
        if (iProcess >= jProg.getMaximum())
        {
        	doSendStopProgress();
        }
	}
	/**不要直接使用
     */
    public void doSendStopProgress()
    {
        //如果已被取消
        if(isCancel() == true )
        {
        	// On cancel, the bar goes back to 0..100 at 0 and the cancel flag is cleared before
        	// the canceled text is shown.
        	reset();
        	jLab_Msg.setText( SrvRes.getString("Canceled") );
        }
        else
        {
        	jProg.setValue(jProg.getMaximum());
        	jLab_Msg.setText(SrvRes.getString("Finished") + " ! ");
        }
    }
	public void jbInit()
	{
		Box boxMain = Box.createVerticalBox();
		boxMain.add(jProg);
		boxMain.add( MBox.createHBar(22,jLab_Msg,MBox.HGlue()) );
		
		jProg.addComponentListener(new ComponentAdapter(){
			public void componentResized(ComponentEvent e)
			{
				// Keeps the label's preferred and maximum size equal to the bar's, so the message
				// row tracks the bar's width.
				OnComponentResized(); 
			}
		});
		
		setLayout( new GridLayout(1,1) );
		add(boxMain);
	}
	
	public void OnComponentResized()
	{
		
		jLab_Msg.setMaximumSize(jProg.getSize());
		jLab_Msg.setPreferredSize(jProg.getSize());
	}
	
	public ProgressCtrlImpl getProgressImpl()
	{
		return _progIntf;
	}

	/**返回进度暂，可以用
	 * 
	 * getProgressBar().setForeground(Color.YELLOW);
	 * 等方法设置颜色
	 * 
	 * @return JProgressBar 进度条
	 */
	public JProgressBar getProgressBar()
	{
		return jProg;
	}

	public synchronized void setCancel( boolean blCancel)
	{
		_isCancel = blCancel;
	}
	public synchronized boolean isCancel()
	{
		return _isCancel;
	}

	/**
	 * Synchronized together with the cancel accessors; doSendStopProgress also calls it directly
	 * when a run is canceled.
	 */
	public synchronized void reset()
	{
		//初始化取消按钮
    	setCancel(false);
    	
        // Restores the default 0..100 range, discarding any range a worker set.
        jProg.setMaximum(100);
        jProg.setMinimum(0);
        jProg.setValue(0);
        
        //初始化显示新
        jLab_Msg.setText("");
	}
}
