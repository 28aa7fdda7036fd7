/*
 * run() starts work() on a second thread and then shows dlg. That thread waits until dlg is
 * visible before disposing it, even if work() throws.
 */
package com.telrito.client.util;

public abstract class WorkingThread extends Thread {
	public ImageWaitDialog dlg = null;
	
	public WorkingThread(ImageWaitDialog dlg) {
		this.dlg = dlg;
	}

	public abstract void work();
	public void run(){
		new Thread(){
			public void run(){
				try {
				work();
				} finally {
				// 等待对话框显示后再关闭
				while(!dlg.isVisible()){
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}						
				}
				dlg.dispose();				
				}
			}
		}.start();
		dlg.setVisible(true);	
	}	
}
