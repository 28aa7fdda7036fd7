/*
 * Base for queue listeners: subclasses handle events and name their bound component. A
 * synchronized strike counter, raised and reset by GuiEventQ's sweep, marks the listener for
 * removal.
 */
package com.telrito.client.util.EventQ;

import java.awt.Component;

public abstract class GuiEventListener {
	int	_iDisableCnt	= 0;
	final static int	MAX_DISABLE_COUNT	= 5;

	public GuiEventListener() {
	}
	
	public abstract boolean handleEvent(com.telrito.client.util.EventQ.GuiEvent evt);

	public abstract Component getBindComponent();

	public synchronized int getDisableCount() {
		return _iDisableCnt;
	}

	public synchronized void resetDisableCount() {
		_iDisableCnt = 0;
	}

	public synchronized void setDisableCount(int iDisableCnt) {
		_iDisableCnt = iDisableCnt;
	}

	public synchronized void increaseDisableCount() {
		_iDisableCnt++;
	}

	/**
	 * True once the count reaches five, so counts 0 to 4 keep the listener.
	 */
	public synchronized boolean isGarbigLsnr() {
		return _iDisableCnt >= MAX_DISABLE_COUNT;
	}
}
