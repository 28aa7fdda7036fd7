/*
 * Event type for the GUI event queue; both constructors pass the key and any parameters straight
 * to CmnEvent.
 */
package com.telrito.client.util.EventQ;

import com.telrito.client.util.CmnEvent.CmnEvent;

public class GuiEvent extends CmnEvent{

	private static final long	serialVersionUID	= -2832348710596051934L;

	public GuiEvent(String key) {
		super(key);
	}

	public GuiEvent(String sKey, Object... params) {
		super(sKey, params);
	}

}
