/*
 * A base thread that runs the subclass's work, then calls worker.notifyEnd with itself and any
 * exception before setting end, whether work returned or threw. An Error is wrapped for the
 * notification and still rethrown. kill only clears the flag that isValid returns.
 */
package com.telrito.common.util;

public abstract class ParallelRunner extends Thread {
	
	protected ParallelWorker worker;
	protected boolean valid = true;
	protected boolean end = false;

	public ParallelRunner(ParallelWorker worker) {
		this.worker = worker;
	}
	
	public boolean isEnd() {
		return end;
	}
	
	public synchronized boolean isValid() {
		return valid;
	}	
	
	public synchronized void kill() {
		this.valid = false;
	}
	
	@Override
	public void run() {
		Exception t = null;
		try {
			work();
		}catch (Exception e) {
			t = e;
		}catch (Error e) {
			t = new Exception(e);
			throw e;
		}finally {
			worker.notifyEnd(this, t);
			end = true;
		}
	}
	
	protected abstract void work() throws Exception;


}
