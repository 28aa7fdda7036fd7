package com.telrito.client.util.CmnEvent;

import com.telrito.common.util.TimeoutException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * evt manager
 *
 */
public class CmnEventQ {

	/*
	 * evnt event-listeners, is <evt-key , <lsnr1, lsnr2, lsnr3>> <br>
	 * all listeners is fired once an event come
	 */
	private Map<String, Vector<CmnEventListener>> _mapEventLsnrs = new TreeMap<String, Vector<CmnEventListener>>();

	/**
	 * is paused?
	 */
	protected boolean _pause = false;

	public synchronized boolean isPause() {
		return _pause;
	}

	public synchronized void setPause(boolean blPause) {
		this._pause = blPause;
		// A paused queue drops fired events rather than holding them; the flag is also handed to
		// the pool.
		_threadPool.setPause(blPause);
	}

	protected CmnThreadPool _threadPool = null;

	public CmnThreadPool getThreadPool() {
		return _threadPool;
	}

	/**
	 * evt runnable
	 * 
	 *
	 */
	class EvtRunnable extends CmnRunnable {

		// listener

		CmnEventListener _lsnr = null;
		CmnEventIntf _evt = null;

		/**
		 * init
		 * 
		 * @param lsnr
		 * @param evt
		 */
		public EvtRunnable(CmnEventListener lsnr, CmnEventIntf evt) {
			this._lsnr = lsnr;
			this._evt = evt;
		}

		@Override
		public void run() {
			// The references are cleared after handling, so a finished runnable reports a null
			// event. If handleEvent throws, they stay set. The boolean result is ignored.
			_lsnr.handleEvent(_evt);
			_lsnr = null;
			_evt = null;
		}

	}

	String _Name = null;

	/**
	 * init
	 * 
	 * @param sName
	 * @param iMaxCosumer
	 */
	public CmnEventQ(String sName, int iMaxCosumer) {
		super();
		this._Name = sName;

		this._threadPool = new CmnThreadPool(sName, 0, iMaxCosumer );
	}

	/**
	 * set the default priority of the pool threads
	 * 
	 * @param threadPriority
	 */
	public void setDefaultThreadPriority(int threadPriority) {
		_threadPool.setDefaultThreadPriority(threadPriority);
	}

	/**
	 * start
	 */
	public void start() {
		_threadPool.start();
	}

	/**
	 * stop
	 */
	public void shutdown(long timeOut) throws TimeoutException {
		_threadPool.shutdownAndWait(timeOut);
	}

	/**
	 * @param eventKey
	 * @param lsnr
	 */
	public synchronized void addListener(String eventKey, CmnEventListener lsnr) {
		addListener( eventKey , lsnr , false) ;
	}

	/**
	 * @param eventKey
	 * @param lsnr
	 */
	public synchronized void addListener(String eventKey, CmnEventListener lsnr
		, boolean blInsertFirst) {
		// A TreeMap with natural ordering rejects a null eventKey with NullPointerException.
		Vector<CmnEventListener> lsnrV = _mapEventLsnrs.get(eventKey);
		if (lsnrV == null) {
			lsnrV = new Vector<CmnEventListener>();
			_mapEventLsnrs.put(eventKey, lsnrV);
		}
		// Inserting first only changes the order in which runnables are handed to the pool, not
		// when each one runs.
		if( blInsertFirst )
			lsnrV.add(0 , lsnr);
		else
			lsnrV.add(lsnr);
	}

	/**
	 * @param eventKey
	 * @param lsnr
	 */
	public synchronized void removeListener(String eventKey,
									 CmnEventListener lsnr) {
		Vector<CmnEventListener> lsnrV = _mapEventLsnrs.get(eventKey);
		if (lsnrV == null)
			return ;
		if (lsnr == null)
			return;

		// Vector.remove drops only the first occurrence, so a listener added twice stays
		// registered once.
		if (lsnrV.contains(lsnr))
			lsnrV.remove(lsnr);

		// Empty vectors are dropped; fireEvent treats a missing key and an empty vector alike.
		if (lsnrV.isEmpty())
			_mapEventLsnrs.remove(eventKey);
	}

	/**
	 * fire evt
	 * 
	 * @param evt
	 * @throws InterruptedException
	 */
	public void fireEvent(CmnEventIntf evt) throws InterruptedException {

		// not enable
		if( isPause() )
			return ;

		// real listeners
		Vector<CmnEventListener> lsnrV = null;
		// The pause check above runs outside this lock, so a setPause racing with a fire may still
		// let one event through. Listeners are copied under the lock so that add or remove during
		// dispatch cannot disturb the loop, and pool submission happens unlocked.
		synchronized (this) {
			Vector<CmnEventListener> lsnrVReal = _mapEventLsnrs.get(evt.getKey());
			if (lsnrVReal == null || lsnrVReal.isEmpty()) {
				lsnrV = null;
			} else {
				// make clone for listeners =================
				lsnrV = new Vector<CmnEventListener>( lsnrVReal );
			}
		}

		// nothing
		if (lsnrV == null || lsnrV.isEmpty() ) {
			return;
		}

		// fire each listenres
		for (CmnEventListener evtLsnr : lsnrV) {
			// Every listener gets the same event object, possibly on different threads at once.
			EvtRunnable runn = this.new EvtRunnable(evtLsnr, evt);
			_threadPool.run(runn);
		}

		return;
	}

	/**
	 * clear all events
	 */
	public void clearAllEvents() {
		this._threadPool.clearAllWaiting();
	}

	/**
	 * @return the events
	 * 
	 * return combined events include running and watting event
	 */
	public List<CmnEventIntf> getAllEvents() {
		List<CmnEventIntf> lstReturn = new ArrayList<CmnEventIntf>();

		List<CmnRunnable> lstRunn = _threadPool.getAllRunnable();

		for (CmnRunnable rnn : lstRunn) {
			if (rnn == null)
				continue;
			if (rnn instanceof EvtRunnable) {
				EvtRunnable runn = (EvtRunnable) rnn;
				// This may add null for a runnable whose run() has already finished.
				lstReturn.add(runn._evt);
			}

		}

		return lstReturn;
	}

	/**
	 * @return the events
	 * 
	 * wait events
	 */
	public List<CmnEventIntf> getAllWaitingEvents() {
		List<CmnEventIntf> lstReturn = new ArrayList<CmnEventIntf>();

		List<CmnRunnable> lstRunn = _threadPool.getWaitingRunnable();

		for (CmnRunnable rnn : lstRunn) {
			if (rnn == null)
				continue;
			if (rnn instanceof EvtRunnable) {
				EvtRunnable runn = (EvtRunnable) rnn;
				lstReturn.add(runn._evt);
			}
		}

		return lstReturn;
	}

	/**
	 * @return the num of events
	 */
	public int getEventCount() {
		return _threadPool.getTotalCount();
	}

	/**
	 * to String
	 */
	public String toString() {
		return this._Name + "[Event Count=" + getEventCount() + "]";
	}

}
