package com.telrito.client.util.CmnEvent;

/**
 * evt listener
 *
 */
public interface CmnEventListener {
	/**
	 * handle event
	 * 
	 * @param evt
	 * @return true if no problem on events
	 */
	public boolean handleEvent(CmnEventIntf evt);

}
