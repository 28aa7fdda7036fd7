/*
 * A modal Swing progress dialog with a waiting label, a progress bar that shows a percent, a short
 * message log and a cancel button. startWork and startRpcWork run the job on a new thread while
 * the calling thread blocks in the modal dialog. The job reports through sendProcess and
 * sendStopProcess, which post to the GUI thread by method name. Cancelling only sets a volatile
 * flag that the job has to poll through isCanceled or isAlive. It also starts a thread that keeps
 * offering to close the dialog until the job stops or the user accepts.
 */
package com.telrito.common.util.ProgressCtrl.crpc;

import com.telrito.common.util.Pair;
import com.telrito.common.util.ProgressCtrl.ProgressControllerFEIntf;
import com.telrito.common.util.ProgressCtrl.ProgressCtrlUtil;
import com.telrito.common.util.ToolUtilities;
import com.telrito.ms.tool.CmnUtil;
import com.telrito.nio.crpc.CRpcAdapter;
import com.project.gui.common.GuiResource;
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
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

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

public class IProgressDialog extends JDialog implements ProgressControllerFEIntf, ActionListener, ChangeListener {

	/**
	 * Clears both flags and re-enables the controls that setCanceled disabled, so the dialog can
	 * be reused after a cancel; progress and texts are left as they are, which reset clears.
	 */
	public void clearVariable(){
		m_blCanceled = false;
		m_blIsTerminated = false;
		jBtn_Canceled.setEnabled(true);
		jprogBar.setEnabled(true);
		jTxt_MessageList.setEnabled(true);
		setCursor(Cursor.getDefaultCursor());
	}

	public void setCancelButtonVisible(boolean v) {
		jBtn_Canceled.setVisible(v);
	}

	/**
	 * Uses the message as a key into the shared ProgressCtrlUtil resource and returns the
	 * looked-up text.
	 */
	public static class DefaultStringTranslator implements StringTranslator{
		public String translateMessage(String sMsg){
			return ProgressCtrlUtil.s_Resource.getString(sMsg);
		}
	}
	
	public IProgressDialog() throws HeadlessException {
		super();
		init();
	}

	public IProgressDialog(Dialog owner) throws HeadlessException {
		super(owner);
		init();
	}

	public IProgressDialog(Dialog owner, boolean modal) throws HeadlessException {
		super(owner, modal);
		init();
	}

	public IProgressDialog(Frame owner) throws HeadlessException {
		super(owner);
		init();
	}

	public IProgressDialog(Frame owner, boolean modal) throws HeadlessException {
		super(owner, modal);
		init();
	}

	public IProgressDialog(Dialog owner, String title) throws HeadlessException {
		super(owner, title);
		init();
	}

	public IProgressDialog(Dialog owner, String title, boolean modal) throws HeadlessException {
		super(owner, title, modal);
		init();
	}

	public IProgressDialog(Frame owner, String title) throws HeadlessException {
		super(owner, title);
		init();
	}

	public IProgressDialog(Frame owner, String title, boolean modal) throws HeadlessException {
		super(owner, title, modal);
		init();
	}

	public IProgressDialog(Dialog owner, String title, boolean modal, GraphicsConfiguration gc) throws HeadlessException {
		super(owner, title, modal, gc);
		init();
	}

	public IProgressDialog(Frame owner, String title, boolean modal, GraphicsConfiguration gc) {
		super(owner, title, modal, gc);
		init();
	}

	/**
	 * Each non-null user object passed to sendProcess is appended here in arrival order; nothing
	 * in this class clears the list, and getUserObjects hands out this same instance.
	 */
	List m_LstUserObjects = new ArrayList();


	protected JProgressBar jprogBar;

	protected JLabel jImg_Waiting;

	protected JLabel jTxt_Message;

	protected JTextArea jTxt_MessageList;

	JScrollPane jScr_TextArea;

	protected JButton jBtn_Canceled;

	/**
	 * Volatile because it is written on the GUI thread and read by the worker thread through
	 * isCanceled and isAlive.
	 */
	private volatile boolean m_blCanceled = false;

	/**
	 * Set when the user accepts the cancel-timeout prompt; from then on _doSendProcess drops
	 * updates and the timeout thread stops asking.
	 */
	private volatile boolean m_blIsTerminated = false;
	
	/**
	 * Milliseconds between cancel-timeout prompts; the default 30000 is 30 seconds.
	 */
	private int m_iCancelTimeOut = 30000;


	public void init() {
		jbInit();
		// With the close button disabled, the dialog is hidden only by sendStopProcess or by the
		// timeout prompt.
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		pack();
	}

	public void jbInit() {
		jprogBar = new JProgressBar();

		jImg_Waiting = new JLabel(ProgressCtrlUtil.s_Resource.getIcon("waiting.gif"));
		jTxt_Message = new JLabel();

		jTxt_MessageList = new JTextArea();

		jScr_TextArea = new JScrollPane(jTxt_MessageList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jBtn_Canceled = new JButton(ProgressCtrlUtil.s_Resource.getString("Cancel"));

		// The height caps of 22 and 25 keep the label and bar rows from stretching in the vertical
		// box, so extra height goes to the text area; the width of 3000 still lets them widen.
		jTxt_Message.setMaximumSize(new Dimension(3000, 22));

		Box hBoxInfoLabel = Box.createHorizontalBox();
		hBoxInfoLabel.add(Box.createHorizontalStrut(10));
		hBoxInfoLabel.add(jImg_Waiting);
		hBoxInfoLabel.add(jTxt_Message);
		hBoxInfoLabel.add(Box.createHorizontalGlue());
		hBoxInfoLabel.setMaximumSize(new Dimension(3000, 22));

		jprogBar.setMinimum(0);
		jprogBar.setMaximum(100);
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
		jScr_TextArea.setPreferredSize(new Dimension(480, 170));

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

		getContentPane().add(vBoxMain);
	}

	/**
	 * Divides by the bar maximum only, ignoring the minimum; a maximum of 0 becomes 1 to avoid
	 * division by zero. Example: maximum 200, value 50 gives 50*100/200 = 25.
	 */
	public int calcProgress(int iValue) {
		int iMax = jprogBar.getMaximum();
		iMax = (0 == iMax) ? 1 : iMax;
		return iValue * 100 / iMax;
	}

	public int getProgress() {
		return jprogBar.getValue();
	}

	@SuppressWarnings("deprecation")
	public void setProgress(int iProgress, String sMsg, boolean blNewLine) {

		// The bar value is updated even when there is no message.
		jprogBar.setValue(iProgress);

		if (null == sMsg)
			return;

		// With blNewLine the label text is replaced by the message; otherwise the message is
		// appended to what the label already shows.
		if (blNewLine)
			jTxt_Message.setText("\n" + sMsg);
		else
			jTxt_Message.setText(jTxt_Message.getText() + sMsg);

		// Blank messages still reach the label but are not added to the log.
		if (!sMsg.trim().equals("")) {
			if (jTxt_MessageList.getText().trim().equals(""))
				jTxt_MessageList.setText(sMsg);
			else {
				String sText = jTxt_MessageList.getText();
				try {
					// keep at most the last 10 line-started segments of the existing text
					String sNewText = "";
					int iLastPos = sText.length();
					// Walks back over at most 10 newlines, prepending each segment that starts at
					// one. Any text before the first kept newline is dropped, including a first
					// line that has no leading newline. Example: "a\nb\nc" keeps "\nc" then "\nb",
					// finds no further newline, and yields "\nb\nc".
					for(int i=0;i<10&&iLastPos>0;i++){
						int iPos = sText.lastIndexOf('\n', iLastPos - 1);
						if (iPos < 0)
							break;
						sNewText = sText.substring(iPos, iLastPos) + sNewText;
						iLastPos = iPos;
					}
					// Without blNewLine the message joins the last kept line directly.
					jTxt_MessageList.setText(sNewText + (blNewLine ? "\n" : "") +  sMsg);
				} catch (Throwable e) { /* Ignore */ }
			}

			// Selecting the character after the last newline moves the caret there, which scrolls
			// the log to its newest line; a single-line log gets an empty selection near its end.
			String sText = jTxt_MessageList.getText().trim();
			int iLength = 0;
			iLength = sText.lastIndexOf("\n");
			if (iLength >= 0)
				jTxt_MessageList.select(iLength + 1, iLength + 2);
			else {
				iLength = sText.length();
				jTxt_MessageList.select(iLength - 1, iLength - 1);
			}
		}
	}
	
	/**
	 * Only the bar and the texts are reset; the cancel and terminated flags need clearVariable.
	 */
	public void reset() {
		setProgress(jprogBar.getMinimum());
		jTxt_Message.setText("");
		jTxt_MessageList.setText(""); 
	}

	public void setProgress(int iProgress) {
		setProgress(iProgress, null, false);
	}

	public boolean isCanceled() {
		return m_blCanceled;
	}

	/**
	 * After every sleep it rereads the timeout, locks on the dialog and quits if the dialog is
	 * hidden or terminated. Otherwise it asks the user; answering No keeps the loop going for
	 * another period, and answering Yes terminates and hides the dialog.
	 */
	class TimeOutThread extends Thread {
		public void run() {
			while (true) {
				try {
					Thread.sleep(getCancelTimeOut());
					synchronized (IProgressDialog.this){
						if (IProgressDialog.this == null || IProgressDialog.this.isTerminated() || !IProgressDialog.this.isVisible())
							return;
						if (0 == JOptionPane.showConfirmDialog(IProgressDialog.this, ProgressCtrlUtil.s_Resource.getString("Cancel operation is time out. Do you want to close this window?"), ProgressCtrlUtil.s_Resource.getString("Warning"), JOptionPane.YES_NO_OPTION)) {
							m_blIsTerminated = true;
							IProgressDialog.this.hide();
							interrupt();
							return;
						}
					}
				} catch (InterruptedException exp) {
					exp.printStackTrace();
				}
			}
		}
	}

	/**
	 * The running job is not stopped here; it has to notice the flag itself. Each call starts
	 * another timeout thread.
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

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == jBtn_Canceled) {
			// Option 0 is Yes; cancelling needs the user's confirmation.
			if (0 == JOptionPane.showConfirmDialog(this, ProgressCtrlUtil.s_Resource.getString("Current operation will be terminated. Are you sure?"),
					ProgressCtrlUtil.s_Resource.getString("Warning"), JOptionPane.YES_NO_OPTION))
				setCanceled();
		}
	}

	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == jprogBar) {
			// Example: with range 0..100 and value 42 the bar shows "42%".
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


	public interface StringTranslator {
		public String translateMessage(String sMsg);
	}
	
	/**
	 * A shared marker instance. isCancelObject tests the type, so any CancelObject instance
	 * matches, and null does not.
	 */
	public static final CancelObject CANCEL_OBJECT = new CancelObject();
	
	public static class  CancelObject { }
	
	public static boolean isCancelObject(Object obj) {
		return obj !=null && obj instanceof CancelObject;
	}
	
	/**
	 * The job runs on a new thread while setVisible blocks the caller in the modal dialog until
	 * something hides it. A job that succeeds must call sendStopProcess itself; only a failing job
	 * hides the dialog automatically. After the dialog closes, the caller still polls every 100 ms
	 * until the thread ends, then rethrows any error the job raised.
	 */
	public <T> T startWork(Supplier<T> func) throws Exception {		
		Pair<T, Throwable> result = new Pair();
		Thread thread = new Thread(){
			public void run() {
				try {
					result.left =  func.get();
				} catch (Throwable err) {
					result.right = err;
					sendStopProcessGUI();
				}
			}
		};
		thread.start();
		
		this.setModal(true);
		this.setVisible(true);
		
		while(thread.isAlive()) {
			ToolUtilities.sleep(100);
		}
		this.setVisible(false);
		
		if(result.right !=null) {
			CmnUtil.throwException(result.right);
		}
		
		return result.left;
	}
	
	/**
	 * Works like the Supplier variant but returns no result.
	 */
	public void startWork(Runnable runn) throws Exception {		
		Pair<Object, Throwable> result = new Pair();
		Thread thread = new Thread(){
			public void run() {
				try {
					runn.run();
				} catch (Throwable err) {
					result.right = err;
					sendStopProcessGUI();
				}
			}
		};
		thread.start();
		
		this.setModal(true);
		this.setVisible(true);
		
		while(thread.isAlive()) {
			ToolUtilities.sleep(100);
		}
		this.setVisible(false);
		
		if(result.right !=null) {
			CmnUtil.throwException(result.right);
		}
		
	}

	/**
	 * Builds a CProgressProxy over this dialog and sets a temporary RPC timeout in milliseconds,
	 * for example 60 seconds becomes 60000, only when the value is positive. Any error is rethrown
	 * unchecked, so startWork stops the dialog and passes the error back to the caller.
	 */
	public <R> R startRpcWork(int rpcTimeoutSecond, Function<CProgressProxy, R> runn)  throws Exception {
		return startWork(() -> {
			try {
				CProgressProxy progProxy = CProgressProxy.build(IProgressDialog.this);
				if(rpcTimeoutSecond>0) {
					CRpcAdapter.setTempTimeout(rpcTimeoutSecond * 1000);
				}
				return runn.apply(progProxy);
			}catch(Throwable err) {
				return ToolUtilities.throwRuntimeException(err);
			}
		});
	}
	
	public static IProgressDialog create(Component parent, String title) {
		IProgressDialog progDialog = null;
		
		// A parent that is neither a Frame nor a Dialog is replaced by the window that contains
		// it; a null parent produces a dialog without an owner.
		if(parent!=null && !(parent instanceof Frame ||parent instanceof Dialog)) {
			parent = GuiUtil.getWindowForComponent(parent);
		}
		
		if(parent==null) {
			progDialog = new IProgressDialog();
		}else if(parent instanceof Dialog) {
			progDialog = new IProgressDialog((Dialog)parent);
		}else if(parent instanceof Frame) {
			progDialog = new IProgressDialog((Frame)parent);
		}
		progDialog.setIconImage(GuiResource.getImage("obj_time.gif"));
		progDialog.setTitle(title);
		progDialog.pack();
		GuiUtil.centerWindow(progDialog);
		
		return progDialog;
	}

	public void sendProcess(int iProcess, String sMsg, boolean blNewLine) throws RemoteException {
		sendProcess(iProcess, sMsg, blNewLine, null);
	}
	public void sendProcess(int iProcess, String sMsg, boolean blNewLine, Object userObject) throws RemoteException {
		// The GUI-thread target is named by the string "_doSendProcess" with these four arguments,
		// so that method's name and parameters must stay in step with this call.
		GuiUtil.invokeLater(this, "_doSendProcess", iProcess, sMsg, blNewLine, userObject);
	}

	/**
	 * Runs on the GUI thread. The value is clamped to the bar range, for example 130 becomes 100
	 * and -5 becomes 0 on the range 0..100.
	 */
	public void _doSendProcess(int iProcess, String sMsg, boolean blNewLine, Object userObject) {
		if (isTerminated())
			return;

		if (null != userObject)
			m_LstUserObjects.add(userObject);

		int iMin = jprogBar.getMinimum();
		int iMax = jprogBar.getMaximum();
		iProcess = iProcess < iMin ? iMin : iProcess;
		iProcess = iProcess > iMax ? iMax: iProcess;

		setProgress(iProcess, sMsg, blNewLine);
	}

	/**
	 * Keeps the current bar value and only adds text.
	 */
	public void setMessage(String sMsg, boolean bNewLine) throws RemoteException {
		sendProcess(getProgress(), sMsg, bNewLine);
	}

	public void sendStopProcess() throws RemoteException {
		GuiUtil.invokeLater(this, "_doSendStopProcess");
	}

	/**
	 * The bar jumps to its maximum only on normal completion, not after a cancel or a timeout
	 * close. The log is cleared, but the label keeps its text.
	 */
	public void _doSendStopProcess() {

		if (!isCanceled() && !isTerminated())
			setProgress(jprogBar.getMaximum());
		hide();
		jTxt_MessageList.setText("");
	}
	
	/**
	 * Swallows the RemoteException so a caller such as startWork's error path can stop the dialog
	 * without declaring it.
	 */
	public void sendStopProcessGUI() {
		try {
			sendStopProcess();
		} catch (RemoteException exp) {
			exp.printStackTrace();
		}

	}

	public boolean isTerminated() {
		return m_blIsTerminated;
	}

	/**
	 * A job should keep going only while it is not cancelled, the dialog is visible and the dialog
	 * is not terminated.
	 */
	public boolean isAlive() throws RemoteException {
		return !isCanceled() && isVisible() && !isTerminated();
	}

	/**
	 * The maximum is also the divisor that calcProgress uses for the percent text.
	 */
	public void setMaximum(int iValue) throws RemoteException {
		jprogBar.setMaximum(iValue);
	}

	public void setMinimum(int iValue) throws RemoteException {
		jprogBar.setMinimum(iValue);
	}

	public int getMinimum() throws RemoteException {
		return jprogBar.getMinimum();
	}

	public int getMaximum() throws RemoteException {
		return jprogBar.getMaximum();
	}

	public java.util.List getUserObjects() {
		return m_LstUserObjects;
	}

	
	/**
	 * The message box is owned by this progress dialog, so it appears over the dialog.
	 */
	public void showMessageDialog(String sMsg, String sTitle, int iMessageType) throws RemoteException {
		JOptionPane.showMessageDialog(this, sMsg, sTitle, iMessageType);
	}

	public void showMessageDialog(String sMsg, String sTitle) throws Exception {
		showMessageDialog(sMsg, sTitle, JOptionPane.ERROR_MESSAGE);
	}

	public int showConfirmDialog(String sMsg, String sTitle, int iOptionType) throws RemoteException{
		return JOptionPane.showConfirmDialog(this, sMsg, sTitle, iOptionType);
	}
	
	public int showConfirmDialog(String sMsg, String sTitle, int iOptionType, int iMessageType) throws RemoteException {
		return JOptionPane.showConfirmDialog(this, sMsg, sTitle, iOptionType, iMessageType);
	}

}
