/*
 * Declares the two ways to post a GuiEvent; GuiEventQ queues async events and dispatches sync ones
 * immediately.
 */
package com.telrito.client.util.EventQ;

public interface GuiEventQIntf {
	public void fireAsyncEvent(GuiEvent evt);
	public void fireSyncEvent(GuiEvent evt);
}
