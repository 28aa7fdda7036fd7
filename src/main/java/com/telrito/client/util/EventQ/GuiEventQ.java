/*
 * Keyed publish/subscribe hub for GUI events: listeners sit in ordered chains per string key, and
 * events are either dispatched at once on the caller's thread or queued first-in first-out. A
 * dispatcher thread started by the constructor waits on Lock when idle and passes each queued
 * event to GuiUtil.invokeLater with the name of _dispatchEvent. With auto-clear on, a second
 * thread sweeps periodically and drops listeners whose bound component fails the visibility check
 * on five sweeps in a row. Pausing discards new events rather than holding them.
 */
package com.telrito.client.util.EventQ;

import com.telrito.client.util.CmnEvent.CmnEvent;
import com.telrito.common.util.Pair;
import com.telrito.common.util.ToolUtilities;
import com.project.gui.common.GuiUtil;

import java.awt.Component;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class GuiEventQ implements GuiEventQIntf {

	/**
	 * Milliseconds the clear watcher sleeps between sweeps.
	 */
	public final static int _Auto_Clear_Interval	= 30000;
	/**
	 * Every add goes into a chain created if needed, and removeListener deletes a key once its
	 * chain empties.
	 */
	private Map<String, Vector<GuiEventListener>>	_mapEventLsnrs	= new TreeMap<String, Vector<GuiEventListener>>();
	private Vector<GuiEvent>	_EventQ			= new Vector<GuiEvent>();
	private boolean					_pause				= false;
	/**
	 * Monitor the dispatcher waits on; fireEvent, clearAllEvents and terminate notify it.
	 */
	private String					Lock				= "";

	class MyThread extends Thread {
		boolean	_terminate	= false;

		public MyThread(String sName) {
			super(sName);
		}

		/**
		 * Also wakes a dispatcher blocked in Lock.wait, so it sees the flag without waiting out
		 * its two-second timeout.
		 */
		public synchronized void terminate() {
			_terminate = true;
			synchronized (Lock) {
				Lock.notifyAll();
			}
		}

		public synchronized boolean isTryTerminate() {
			return _terminate;
		}
	}

	MyThread _EventThread = new MyThread("GuiEventDispatcher") {
		public void run() {
			while (true) {
				if (isTryTerminate() == true) {
					break;
				}
				// An event added between this check and the wait has its notify missed, so the
				// timeout bounds that delay to two seconds.
				if (_EventQ.isEmpty()) {
					synchronized (Lock) {
						try {
							Lock.wait(2000);
						} catch (InterruptedException exp) {
							exp.printStackTrace();
						}
					}

				}

				if (_EventQ.isEmpty()) {
					continue;
				}

				// Null when clearAllEvents emptied the queue after the check above.
				final GuiEvent evt = popEvent();
				if (evt == null) {
					continue;
				}

				// _dispatchEvent is named as a string here, so the compiler will not catch a
				// rename.
				GuiUtil.invokeLater(GuiEventQ.this, "_dispatchEvent", evt);
				ToolUtilities.sleep(1);
			}
		};
	};
	MyThread _ClearThread = new MyThread("GuiEventClearWatcher") {
		public void run() {
			while (true) {
				if (isTryTerminate() == true) {
					break;
				}
				// Sweeps before sleeping, so the terminate flag is only seen after each sleep
				// returns.
				clearInvalidLsnr();
				ToolUtilities.sleep(_Auto_Clear_Interval);
			}
		};
	};
	String _Name = "";

	/**
	 * The delegated constructor has already started the threads, so they are renamed while
	 * running.
	 */
	public GuiEventQ(String sName, boolean isClearInvalidLsnr) {
		this(isClearInvalidLsnr);
		_Name = sName;
		_EventThread.setName("EventDispatcher_for_" + sName);
		_ClearThread.setName("EventClearWatcher_for_" + sName);
	}

	boolean	_isAutoClearInvalidLsnrs	= true;

	public GuiEventQ(boolean isClearInvalidLsnr) {
		_isAutoClearInvalidLsnrs = isClearInvalidLsnr;
		_EventThread.setPriority(Thread.MAX_PRIORITY);
		_EventThread.start();

		// The clear watcher runs only with auto-clear on; the dispatcher always starts.
		if (_isAutoClearInvalidLsnrs) {
			_ClearThread.setPriority(Thread.MAX_PRIORITY);
			_ClearThread.start();
		}
	}

	public boolean isAutoClearInvalidLsnr() {
		return _isAutoClearInvalidLsnrs;
	}

	public boolean isPause() {
		return _pause;
	}

	public void setPause(boolean blPause) {
		_pause = blPause;
	}

	private void fireEvent(GuiEvent evt) {
		if (isPause()) {
			return;
		}
		// Reached only when not paused; the notify wakes an idle dispatcher at once.
		_EventQ.add(evt);
		synchronized (Lock) {
			Lock.notifyAll();
		}
	}

	public List<GuiEvent> getAllEvents() {
		return new ArrayList<GuiEvent>(_EventQ);
	}

	public void clearAllEvents() {
		_EventQ.clear();
		synchronized (Lock) {
			Lock.notify();
		}
	}

	private GuiEvent popEvent() {
		// Holding the Vector's own lock makes the empty check and head removal one step.
		synchronized (_EventQ) {
			return _EventQ.isEmpty() ? null : _EventQ.remove(0);
		}
	}

	/**
	 * Add A New Listener To The Head Of The Listeners-Chain
	 * 
	 * @param key
	 * @param lsnr
	 */
	public synchronized void insertFirstListener(String key, GuiEventListener lsnr) {
		addListener(key, lsnr, true);
	}

	/**
	 * Add Listener To Tail Of The Listeners-Chain
	 * 
	 * @param key1
	 * @param key2
	 * @param lsnr
	 */
	public synchronized void addListener(String key1, String key2, GuiEventListener lsnr) {
		addListener(CmnEvent.combinKey(key1, key2), lsnr);
	}

	/**
	 * Add Listener To Tail Of The Listeners-Chain
	 * 
	 * @param key
	 * @param lsnr
	 */
	public synchronized void addListener(String key, GuiEventListener lsnr) {
		addListener(key, lsnr, false);
	}

	/**
	 * Wraps a component and a method name; the component is also the bound component used for
	 * replacement and visibility checks.
	 */
	class GuiLsnr extends GuiEventListener {
		Component	_guiCmp;
		String		_sFunction;

		public GuiLsnr(Component guiCmp, String sFunction) {
			_guiCmp = guiCmp;
			_sFunction = sFunction;
		}

		@Override
		public Component getBindComponent() {
			return _guiCmp;
		}

		@Override
		public boolean handleEvent(GuiEvent evt) {
			try {
				// The call's result becomes a boolean defaulting to false; failures are rethrown
				// unchecked, with the handler's own exception as cause when it threw.
				return ToolUtilities.getBoolean(ToolUtilities.callFunction(_guiCmp, _sFunction, evt), false);
			} catch (InvocationTargetException invokErr) {
				throw new RuntimeException(invokErr.getCause());
			} catch (Exception exp) {
				throw new RuntimeException(exp);
			}
		}
	}

	/**
	 * Add GUI Component's Function As A Listener
	 * 
	 * @param key
	 * @param guiCmp
	 * @param sFunction
	 */
	public void addListener(String key, Component guiCmp, String sFunction) {
		GuiLsnr lsnr = new GuiLsnr(guiCmp, sFunction);
		addListener(key, lsnr);
	}

	/**
	 * Add GUI Component's Function As A Listener
	 * 
	 * @param key1
	 * @param key2
	 * @param guiCmp
	 * @param sFunction
	 */
	public synchronized void addListener(String key1, String key2, Component guiCmp, String sFunction) {
		GuiLsnr lsnr = new GuiLsnr(guiCmp, sFunction);
		addListener(CmnEvent.combinKey(key1, key2), lsnr);
	}

	/**
	 * Add A Listener
	 * 
	 * @param key
	 * @param lsnr
	 * @param blFirst
	 *          - True : Add In HEAD Of Listeners-Chain, False : Add IN Tail Of
	 *          Listeners-Chain
	 */
	public synchronized void addListener(String key, GuiEventListener lsnr, boolean blFirst) {

		Vector<GuiEventListener> lsnrV = _mapEventLsnrs.get(key);
		if (lsnrV == null) {
			lsnrV = new Vector<GuiEventListener>();
			_mapEventLsnrs.put(key, lsnrV);
		}

		// Keeps at most one listener per bound component, compared by identity (two null
		// components also match). E.g. adding B(P) with blFirst false to [A(P), C(Q)] gives [C(Q),
		// B(P)].
		Iterator<GuiEventListener> itlsn = lsnrV.iterator();
		while (itlsn.hasNext()) {
			GuiEventListener oldLsnr = itlsn.next();
			if (oldLsnr.getBindComponent() == lsnr.getBindComponent()) {
				itlsn.remove();
			}
		}

		if (blFirst) {
			lsnrV.add(0, lsnr);
		} else {
			lsnrV.add(lsnr);
		}

	}

	public synchronized void removeListener(String key1, String key2, GuiEventListener lsnr) {
		removeListener(CmnEvent.combinKey(key1, key2), lsnr);
	}

	public synchronized void removeListener(String key, GuiEventListener lsnr) {
		Vector<GuiEventListener> lsnrV = _mapEventLsnrs.get(key);
		if (lsnrV == null) {
			return;
		}
		if (lsnr == null) {
			return;
		}

		if (lsnrV.contains(lsnr)) {
			lsnrV.remove(lsnr);
		}

		if (lsnrV.isEmpty()) {
			_mapEventLsnrs.remove(key);
		}
	}

	protected void autoRemoveInvalidLsnr(String key, GuiEventListener lsnr) {
		if (!lsnr.isGarbigLsnr()) {
			return;
		}
		removeListener(key, lsnr);
		if (ToolUtilities.isDebug()) {
			System.err.println("AUTO Remove Lsnr : KEY=\"" + key + "\", LSNR=" + lsnr);
		}
	}

	/**
	 * Copies the chain under the queue's lock, so handlers may add or remove listeners during
	 * dispatch. Every valid listener runs in chain order, whatever handleEvent returns. Invalid
	 * ones are skipped here but removed only by the sweep.
	 */
	public void _dispatchEvent(GuiEvent evt) {
		Vector<GuiEventListener> lsnrV = null;
		synchronized (this) {
			Vector<GuiEventListener> lsnrVReal = _mapEventLsnrs.get(evt.getKey());
			if (lsnrVReal == null || lsnrVReal.isEmpty()) {
				return;
			}
			lsnrV = new Vector<GuiEventListener>(lsnrVReal);
		}

		if (lsnrV == null || lsnrV.isEmpty()) {
			return;
		}

		Iterator<GuiEventListener> it = lsnrV.iterator();

		while (it.hasNext()) {
			GuiEventListener evtLsnrs = it.next();

			if (checkLsnrValid(evtLsnrs) == false) {
				continue;
			}

			// An exception from a handler leaves this method, so later listeners in the copy do
			// not run.
			evtLsnrs.handleEvent(evt);
		}

	}

	public synchronized void removeListenerOfComponent(Component cmp) {

		List<Pair> lstDelete = new ArrayList<Pair>();

		// Pairs are collected first and removed afterwards because removeListener may delete map
		// entries while this entry iterator is open.
		Iterator<Map.Entry<String, Vector<GuiEventListener>>> itEnt = _mapEventLsnrs.entrySet().iterator();
		while (itEnt.hasNext()) {
			Map.Entry<String, Vector<GuiEventListener>> entry = itEnt.next();
			String key = entry.getKey();
			Vector<GuiEventListener> lsnrs = entry.getValue();

			Iterator<GuiEventListener> itLsnr = lsnrs.iterator();
			while (itLsnr.hasNext()) {
				GuiEventListener lsnr = itLsnr.next();
				if (lsnr.getBindComponent() == null) {
					continue;
				}
				if (lsnr.getBindComponent() == cmp) {
					lstDelete.add(new Pair(key, lsnr));
				}
			}
		}

		Iterator<Pair> it = lstDelete.iterator();
		while (it.hasNext()) {
			Pair pair = it.next();

			String skey = (String) pair.getKey();
			GuiEventListener lsnr = (GuiEventListener) pair.getValue();

			removeListener(skey, lsnr);
		}
	}

	/**
	 * Each invalid listener gets a strike and each valid one is reset, so removal needs five
	 * failing sweeps in a row and one passing sweep restarts the count; removal waits for the
	 * second loop, as in removeListenerOfComponent.
	 */
	protected synchronized void clearInvalidLsnr() {
		List<Pair> lstDelete = new ArrayList<Pair>();

		Iterator<Map.Entry<String, Vector<GuiEventListener>>> itEnt = _mapEventLsnrs.entrySet().iterator();
		while (itEnt.hasNext()) {
			Map.Entry<String, Vector<GuiEventListener>> entry = itEnt.next();
			String key = entry.getKey();
			Vector<GuiEventListener> lsnrs = entry.getValue();

			Iterator<GuiEventListener> itLsnr = lsnrs.iterator();
			while (itLsnr.hasNext()) {
				GuiEventListener lsnr = itLsnr.next();
				if (checkLsnrValid(lsnr) == false) {
					lsnr.increaseDisableCount();
					lstDelete.add(new Pair(key, lsnr));
				} else {
					lsnr.resetDisableCount();
				}
			}
		}

		Iterator<Pair> it = lstDelete.iterator();
		while (it.hasNext()) {
			Pair pair = it.next();

			String skey = (String) pair.getKey();
			GuiEventListener lsnr = (GuiEventListener) pair.getValue();
			if (lsnr.isGarbigLsnr()) {
				autoRemoveInvalidLsnr(skey, lsnr);
			}
		}
	}

	protected boolean checkLsnrValid(GuiEventListener lsnr) {
		// With auto-clear off, dispatch never skips a listener and sweeps never strike one.
		if (this.isAutoClearInvalidLsnr() == false) {
			return true;
		}

		Component cmp = lsnr.getBindComponent();

		if (cmp == null) {
			return false;
		}
		if (isComponentVisible(cmp) == false) {
			return false;
		}
		return true;
	}

	/**
	 * Needs a non-null cmp. Recurses up the parents: each level must be visible, except one whose
	 * simple class name is TabbedDockView, and the top must be a Window. E.g. a visible panel in a
	 * visible frame passes; after removal from the frame it has no parent and fails.
	 */
	public static boolean isComponentVisible(Component cmp) {

		if (cmp.isVisible() == false) {
			if (ToolUtilities.compareString(cmp.getClass().getSimpleName(), "TabbedDockView") != 0) {
				return false;
			}
		}
		Component parent = cmp.getParent();
		if (parent == null) {
			if (cmp instanceof Window) {
				return true;
			} else {
				return false;
			}
		}

		boolean blValid = isComponentVisible(parent);

		return blValid;

	}

	public void fireAsyncEvent2(String sKey1, String sKey2, Object... params) {
		fireAsyncEvent(CmnEvent.combinKey(sKey1, sKey2), params);
	}

	public void fireAsyncEvent(String sKey, Object... params) {
		fireAsyncEvent(new GuiEvent(sKey, params));
	}

	public void fireAsyncEvent(GuiEvent evt) {
		fireEvent(evt);
	}

	public void fireSyncEvent2(String sKey1, String sKey2, Object... params) {
		fireSyncEvent(CmnEvent.combinKey(sKey1, sKey2), params);
	}

	public void fireSyncEvent(String sKey, Object... params) {
		fireSyncEvent(new GuiEvent(sKey, params));
	}

	public void fireSyncEvent(GuiEvent evt) {
		if (isPause()) {
			return;
		}
		// Runs on the caller's thread, bypassing the queue.
		_dispatchEvent(evt);
	}

	public void shutdown() {
		// Pending events are cleared first; each loop keeps setting the flag until its thread
		// exits, which for the clear watcher happens only after its current sleep.
		this.clearAllEvents();
		while (_EventThread.isAlive()) {
			_EventThread.terminate();
		}
		while (_ClearThread.isAlive()) {
			_ClearThread.terminate();
		}
	}

}
