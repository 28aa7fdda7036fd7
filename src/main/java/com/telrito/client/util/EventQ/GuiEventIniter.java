/*
 * Declares one no-argument hook, initGuiEventLsnr, for implementers to register their GUI event
 * listeners.
 */
package com.telrito.client.util.EventQ;

public interface GuiEventIniter {
	public void initGuiEventLsnr();
}
