/*
 * Shows a Swing dialog with a waiting icon, a one-line message, a percent progress bar, a log of
 * recent messages and a Cancel button, and runs a target method on another thread while the dialog
 * is up. Callers report through setProgress, which passes each message through the current
 * StringTranslator before showing it. The bar's change listener rewrites its percent text. Cancel,
 * once confirmed, disables the controls, sets a flag that callers read through isCanceled, and
 * starts a timer thread that later offers to close the window. startWork and startWorkAndWait find
 * the target method by reflection, run it off the calling thread and return its result, a cancel
 * marker or its exception.
 */
package com.telrito.common.util.ProgressCtrl;

import com.telrito.common.util.ToolUtilities;
import com.project.gui.common.GuiUtil;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 进度监控对话框
 */
public class ProgressDialog extends JDialog implements ActionListener, ChangeListener {
	private static final long serialVersionUID = 4593488148268339384L;
	
	protected JProgressBar jprogBar = new JProgressBar();
	protected JLabel jImg_Waiting = new JLabel(ProgressCtrlUtil.s_Resource.getIcon("waiting.gif"));
	protected JLabel jTxt_Message = new JLabel();
	protected JTextArea jTxt_MessageList = new JTextArea();

	JScrollPane jScr_TextArea = new JScrollPane(jTxt_MessageList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	
	protected JButton jBtn_Canceled = new JButton(ProgressCtrlUtil.s_Resource.getString("Cancel")); 	
	
	/**
	 * Volatile so that a write made by the Cancel path is seen by other threads that poll
	 * isCanceled.
	 */
	private volatile boolean m_blCanceled = false;
	/**
	 * Set to true only by TimeOutThread when the user agrees to close the window; clearVariable
	 * sets it back to false.
	 */
	private boolean m_blIsTerminated = false;
	
	/**
	 * Milliseconds that TimeOutThread sleeps before each prompt, so the default asks every 30
	 * seconds.
	 */
	private int m_iCancelTimeOut = 30000;
	
	/**
	 * Undoes what setCanceled changed so the same dialog can be reused; progress and text are left
	 * for reset to clear.
	 */
	public void clearVariable(){
		m_blCanceled = false;
		m_blIsTerminated = false;
		jprogBar.setEnabled(true);
		jTxt_MessageList.setEnabled(true);
		jBtn_Canceled.setEnabled(true);
		setCursor(Cursor.getDefaultCursor());
	}
	public boolean isTerminated() {
		return m_blIsTerminated;
	}

	public void setCancelButtonVisible(boolean blVisible){
		jBtn_Canceled.setVisible(blVisible);
	}
	
	/**
	 * Maps every non-null message given to setProgress before it is shown; the default looks the
	 * message up in ProgressCtrlUtil.s_Resource.
	 */
	public interface StringTranslator{
		 String translateMessage(String sMsg);
	}
	
	public static class DefaultStringTranslator implements StringTranslator{
		@Override
		public String translateMessage(String sMsg) {
			return ProgressCtrlUtil.s_Resource.getString(sMsg);
		}
	} 
	
	private StringTranslator m_StringTranslator = new DefaultStringTranslator();  
	
	public ProgressDialog() throws HeadlessException {
		super();
		init();
	}
	
	public ProgressDialog(Dialog owner) throws HeadlessException {
		super(owner);
		init();
	}

	public ProgressDialog(java.awt.Dialog owner, boolean modal) throws HeadlessException {
		super(owner, modal);
		init();
	}

	public ProgressDialog(java.awt.Frame owner) throws HeadlessException {
		super(owner);
		init();
	}

	public ProgressDialog(java.awt.Frame owner, boolean modal) throws HeadlessException {
		super(owner, modal);
		init();
	}

	public ProgressDialog(java.awt.Dialog owner, String title) throws HeadlessException {
		super(owner, title);
		init();
	}

	public ProgressDialog(Dialog owner, String title, boolean modal) throws HeadlessException {
		super(owner, title, modal);
		init();
	}

	public ProgressDialog(Frame owner, String title) throws HeadlessException {
		super(owner, title);
		init();
	}

	public ProgressDialog(Frame owner, String title, boolean modal) throws HeadlessException {
		super(owner, title, modal);
		init();
	}

	public ProgressDialog(Dialog owner, String title, boolean modal, GraphicsConfiguration gc) throws HeadlessException {
		super(owner, title, modal, gc);
		init();
	}

	public ProgressDialog(Frame owner, String title, boolean modal, GraphicsConfiguration gc) {
		super(owner, title, modal, gc);
		init();
	}
	
	/**
	 * Called by every constructor. DO_NOTHING_ON_CLOSE makes the window's close box do nothing, so
	 * only code hides the dialog. pack runs after jbInit so the size fits the built components.
	 */
	public void init(){
		jbInit();
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		pack();
	}

	/**
	 * Stacks the rows in a vertical box. The label and bar rows have a maximum height of 22 or 25
	 * pixels, and the log row has no cap, so extra height goes to the log.
	 */
	public void jbInit(){

		jTxt_Message.setMaximumSize(new Dimension(3000, 22));
		
		Box hBoxInfoLabel = Box.createHorizontalBox();
		
		hBoxInfoLabel.add(Box.createHorizontalStrut(10));
		hBoxInfoLabel.add(jImg_Waiting);
		hBoxInfoLabel.add(jTxt_Message);
		hBoxInfoLabel.add(Box.createHorizontalGlue());
		hBoxInfoLabel.setMaximumSize(new Dimension(3000, 22));
		
		jprogBar.setMinimum(0);
		jprogBar.setMaximum(100);
		// Registering here makes stateChanged refresh the percent text on every bar value change.
		jprogBar.addChangeListener(this);
		jprogBar.setMaximumSize(new Dimension(3000, 25));
		jprogBar.setStringPainted(true);
		Box hBoxProgBar = Box.createHorizontalBox();
		hBoxProgBar.add(Box.createHorizontalStrut(10));
		hBoxProgBar.add(jprogBar);
		hBoxProgBar.add(Box.createHorizontalStrut(10));
		hBoxProgBar.setMaximumSize(new Dimension(3000, 22));

		jTxt_MessageList.setAutoscrolls(true);
		jTxt_MessageList.setEditable(false);
		jScr_TextArea.setPreferredSize(new Dimension(480,170));
		Box hBoxTextArea = Box.createHorizontalBox();
		hBoxTextArea.add(Box.createHorizontalStrut(10));
		hBoxTextArea.add(jScr_TextArea);
		hBoxTextArea.add(Box.createHorizontalStrut(10));
		
		Box hBoxButton = Box.createHorizontalBox();
		hBoxButton.add(Box.createHorizontalGlue());
		hBoxButton.add(jBtn_Canceled);
		hBoxButton.add(Box.createHorizontalGlue());
		jBtn_Canceled.addActionListener(this);
		
		Box vBoxMain = Box.createVerticalBox();
			vBoxMain.add(Box.createVerticalStrut(20));
			vBoxMain.add(hBoxInfoLabel);
			vBoxMain.add(Box.createHorizontalGlue());
			vBoxMain.add(Box.createVerticalStrut(5));
			vBoxMain.add(hBoxProgBar);
			vBoxMain.add(Box.createVerticalStrut(10));
			vBoxMain.add(hBoxTextArea);
			vBoxMain.add(Box.createVerticalStrut(10));
			vBoxMain.add(hBoxButton);
			vBoxMain.add(Box.createVerticalStrut(15));
		this.getContentPane().add(vBoxMain);
	}

	/**
	 * Scales a value to a percent of the bar's maximum, not of the min-to-max range; for example,
	 * maximum 200 and value 50 give 25. A maximum of 0 is treated as 1 so the division never
	 * divides by zero.
	 */
	public int calcProgress(int iValue){
		int iMax = jprogBar.getMaximum();
		
		iMax = (iMax == 0)?1:iMax;
		
		return (iValue * 100) / iMax;
	}
	
	public int getProgress(){
		return jprogBar.getValue();
	}
	
	/**
	 * The bar always moves, even when sMsg is null. With blNewLine the label is replaced by the
	 * new message; without it the message is appended to the label. A message that is blank after
	 * trimming leaves the log unchanged.
	 */
	public void setProgress(int iProgress, String sMsg, boolean blNewLine){
		jprogBar.setValue(iProgress);
		
		if (sMsg == null)
			return;

		sMsg = getStringTranslator().translateMessage(sMsg);
		
		if (blNewLine)
			jTxt_Message.setText("\n" + sMsg);
		
		else
			jTxt_Message.setText(jTxt_Message.getText() + sMsg);
		
		if (!sMsg.trim().equals("")){
			if (jTxt_MessageList.getText().trim().equals("")) {
				jTxt_MessageList.setText(sMsg);
			} else {				
				String sText = jTxt_MessageList.getText();
				try {
					String sNewText = "";
					int iPos, i = 0;
					
					int iLastPos = sText.length();
					
					// 只保留最后 10 行
					while (i < 10 && iLastPos > 0) {
						iPos = sText.lastIndexOf('\n', iLastPos - 1);
						if (iPos >= 0)
							sNewText = sText.substring(iPos, iLastPos) + sNewText;
						else {
							sNewText = sText.substring(0, iLastPos) + sNewText;
							break;
						}
						iLastPos = iPos;
						i++;
					}
					
					// The new message starts its own line only when blNewLine is set; otherwise it
					// joins the last kept line.
					jTxt_MessageList.setText(sNewText + (blNewLine ? "\n" : "")
							+ sMsg);
				} catch (Throwable e) {
				}
			}
			
			// Moves the selection to the start of the last line (or to the end of a one-line log)
			// so the scroll pane follows the newest message.
			String sText = jTxt_MessageList.getText().trim();
			
			int iLength = sText.lastIndexOf("\n");
			
			if (iLength >= 0)
				jTxt_MessageList.select(iLength + 1, iLength + 2);
			else {
				iLength = sText.length();
				jTxt_MessageList.select(iLength - 1, iLength - 1);
			}
		}
	}
	
	/**
	 * Clears the bar and both texts but leaves the cancel and terminate flags as they are.
	 */
	public void reset(){
		setProgress(jprogBar.getMinimum());
		jTxt_Message.setText("");
		jTxt_MessageList.setText("");
	}
	
	public void setProgress(int iProgress){
		setProgress(iProgress, null,false);
	}
	
	public boolean isCanceled(){
		return m_blCanceled;
	}
	
	/**
	 * Started by setCanceled. After each timeout it locks the dialog and stops if the window was
	 * terminated or is hidden. Otherwise it asks the user, where 0 means Yes; Yes marks the dialog
	 * terminated, hides it and ends the thread, while No waits another timeout. An interrupt
	 * during sleep is printed and the loop goes on.
	 */
	class TimeOutThread extends Thread {
		public void run(){
			while(true)
				try {
					Thread.sleep(getCancelTimeOut());
					synchronized (ProgressDialog.this) {
						if (ProgressDialog.this == null || isTerminated() || !ProgressDialog.this.isVisible())
							return;
						
						if(0 == JOptionPane.showConfirmDialog(ProgressDialog.this, ProgressCtrlUtil.s_Resource.getString("Cancel operation is time out. Do you want to close this window?"), ProgressCtrlUtil.s_Resource.getString("Warning"), JOptionPane.YES_NO_OPTION)){
							m_blIsTerminated = true;
							ProgressDialog.this.hide();
							interrupt();
							return;
						}  
					}
				} catch (InterruptedException exp) {
					exp.printStackTrace();
				}
		}
	}
	
	/**
	 * Each call starts a new TimeOutThread. The wait cursor stays until clearVariable restores the
	 * default.
	 */
	public void setCanceled() {
		jprogBar.setEnabled(false);
		jTxt_MessageList.setEnabled(false);
		jBtn_Canceled.setEnabled(false);
		
		m_blCanceled = true;

		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		TimeOutThread timeChecker = new TimeOutThread();
		timeChecker.start();
	}
	
	/**
	 * Only events from the Cancel button count, and only answer 0 (Yes) cancels.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == jBtn_Canceled) {
			if (0 == JOptionPane.showConfirmDialog(this, ProgressCtrlUtil.s_Resource.getString("Current operation will be terminated. Are you sure?"), ProgressCtrlUtil.s_Resource.getString("Warning"), JOptionPane.YES_NO_OPTION)) {
				setCanceled();
			}
		}
	}
	
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == jprogBar) {
			// Produces text such as "25%" from calcProgress.
			String sPercent = calcProgress(jprogBar.getValue()) + "%";
			jprogBar.setString(sPercent);
		}
	}
	
	public int getCancelTimeOut() {
		return m_iCancelTimeOut;
	}
	public void setCancelTimeOut(int cancelTimeOut) {
		m_iCancelTimeOut = cancelTimeOut;
	}
	public StringTranslator getStringTranslator() {
		return m_StringTranslator;
	}
	public void setStringTranslator(StringTranslator stringTranslator) {
		m_StringTranslator = stringTranslator;
	}
	
	public Object startWork( Component parent, Object objInstance, String sFunctionName) throws Exception{
		// Null types and arguments become empty arrays in realStartWork, so this matches only a
		// method with no parameters.
		return startWork(parent, objInstance, sFunctionName,null,null);
	}
	
	//取消的时候无法知道返回值，定义一下特殊的空 出来
	public static final CancelObject CANCEL_OBJECT = new CancelObject();
	
	/**
	 * Marker returned by startWork when the canceled flag is set once show returns, since the
	 * worker has no result yet.
	 */
	public static class CancelObject{
		
	}
	public static boolean isCancelObject(Object obj){
		return obj != null && obj instanceof CancelObject;
	}
	
	/**
	 * 后台执行
	 *  
	 * 在异步线程中调用 objInstance 的 sFunctionName(args)，显示对话框并等待其完成，
	 * 执行中抛出的异常会在这里重新抛出。
	 * */
	public Object startWorkAndWait( Object objInstance, String sFunctionName, Object... args) throws Exception {
		// The call thread starts before setVisible. For a modal dialog, setVisible blocks until
		// the finally block in _callFunc hides it, and the loop then polls every 100 ms until the
		// thread ends.
		ToolUtilities.AnsyncCallThread thread  = ToolUtilities.asynCallFunction(this, "_callFunc", objInstance, sFunctionName, args);
		 
		this.setVisible(true);
		
		do{
			ToolUtilities.sleep(100);
		}while (thread.isAlive());
		
        //处理返回值
        if ( thread.getResult() != null  ){
            if (thread.getResult() instanceof Exception) {
                throw (Exception)thread.getResult();
            }else if(thread.getResult() instanceof Throwable){
                throw new RuntimeException((Throwable)thread.getResult());
            }
        }
 
		return thread.getResult();
	}
	
	
	/**
	 * Runs on the call thread and returns the target's result or the Throwable it threw. The
	 * finally block asks GuiUtil.invokeLater to call setVisible(false) on every path, which lets
	 * startWorkAndWait continue.
	 */
	public Object _callFunc( Object objInstance, String sFunctionName, Object... args ) {
    	try {
    		return ToolUtilities.callFunction(objInstance, sFunctionName, args);
        }
        catch( Throwable e ){
            return e;
        }
        finally {
        	GuiUtil.invokeLater(this, "setVisible", false); 
        }
    }
	
	/**
	 * Centers the dialog, starts the worker (which waits 100 ms first), then calls show, which
	 * blocks while a modal dialog is visible. If the canceled flag is set by then, it returns
	 * CANCEL_OBJECT without waiting. Otherwise it polls every 10 ms and returns the worker's
	 * result, which can be an Exception caught by realStartWork.
	 */
	public Object startWork( Component parent, Object objInstance, String sFunctionName, Class[] parameterTypes, Object[] args) throws Exception{
		ThreadWork worker = new ThreadWork(objInstance, sFunctionName, parameterTypes, args);
		
		GuiUtil.centerWindow(this);
		worker.start();

		this.show();
		if(this.isCanceled())
			return CANCEL_OBJECT;
		
		while (worker.isAlive()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException exp) {
				exp.printStackTrace();
			}
		}

		return worker.getReturnObject();
	}

	/**
	 * The thread is named "Prog_" plus the method name. objReturn is written by run and read after
	 * isAlive returns false, and thread termination makes that write visible to the reader.
	 */
	static class ThreadWork extends Thread{
		Object methodInstance;
		String methodName;
		Class[] parameterTypes;
		Object[] args;
		
		private Object objReturn;
		
		public ThreadWork(Object methodInstance, String methodName, Class[] parameterTypes, Object[] args){
			super(("Prog_" + methodName));  

			this.methodInstance = methodInstance;
			this.methodName = methodName;
			
			this.parameterTypes = parameterTypes;
			this.args = args;
		}	

		public void run(){
			try{  
				// An interrupt during the 100 ms wait is printed, and the call still goes ahead.
				sleep(100);
			} catch (InterruptedException exp) {
				exp.printStackTrace();
			}

			objReturn = realStartWork(methodInstance, methodName, parameterTypes, args);
		}

		public Object getReturnObject(){
			return objReturn;
		}
	}
	
	protected static Object realStartWork(Object methodInstance, String methodName){
		return realStartWork(methodInstance, methodName, new Class[]{}, new Object[] {});
	}
	
	
	/**
	 * Null arrays become empty. Only methods declared on the instance's own class are searched,
	 * not inherited ones. A method matches when its name equals methodName ignoring case, its
	 * parameter count is equal, and each declared type is assignable from the given type, so
	 * doWork(Object) matches {String.class}. The first match in getDeclaredMethods order wins.
	 */
	protected static Object realStartWork(Object methodInstance, String methodName, Class[] parameterTypes, Object[] args){
		if(parameterTypes == null)
			parameterTypes = new Class[]{};

		if(args == null)
			args = new Object[]{};

		try {
			Method[] methods = methodInstance.getClass().getDeclaredMethods();  
			Method method = null;

			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equalsIgnoreCase(methodName)) {

					Class[] paramTypes = methods[i].getParameterTypes();

					if(paramTypes.length != parameterTypes.length)
						continue;

					boolean bMatch = true;
					for(int j = 0; j < paramTypes.length; j++){
						if(!paramTypes[j].isAssignableFrom(parameterTypes[j])){
							bMatch = false;
							break;
						}
					}

					if(bMatch){
						method = methods[i];
						break;
					}
				}
			}

			// This exception, like every exception from the invoke below, is caught and returned
			// rather than thrown.
			if (method == null)
				throw new Exception("Can't find function : " + methodName);
			
			// Allows private and other inaccessible matching methods to be invoked.
			method.setAccessible(true);  

			Class cls = method.getReturnType();

			if(cls != null)
				return method.invoke(methodInstance, args);

			return method.invoke(methodInstance, args);
		} catch (Exception e) {
			e.printStackTrace();
			return e;
		}
	}
}
