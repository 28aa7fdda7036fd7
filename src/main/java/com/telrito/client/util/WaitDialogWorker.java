/*
 * SwingWorker base that, on completion, hides whichever wait window it was built with. Each
 * constructor sets one of the three fields and leaves the others null, so finished() hides only
 * that window.
 */
package com.telrito.client.util;

import javax.swing.SwingWorker;

/**
 * 监听框
 */
public abstract class WaitDialogWorker extends SwingWorker {
	WaitDialog m_waitDlg = null;
	protected ImageWaitDialog m_ImgDlg = null;
	SplashWindow m_SWin= null;
	public WaitDialogWorker(SplashWindow dlg){
		m_SWin=dlg;
	}
	public WaitDialogWorker(WaitDialog dlg) {
		this.m_waitDlg = dlg;
	}
	public WaitDialogWorker(ImageWaitDialog win) {
		this.m_ImgDlg = win;
	}
	/** javax.swing.SwingWorker calls done() on the Swing thread when the work ends. */
	@Override
	protected void done() {
		finished();
	}

	/**
	 * 窗体关闭
	 */
	public void finished() {
		if (m_waitDlg != null)
			m_waitDlg.setVisible(false);
		if (m_ImgDlg != null)	
			m_ImgDlg.setVisible(false);
		if (m_SWin !=null)
			m_SWin.setVisible(false);
	}

}
