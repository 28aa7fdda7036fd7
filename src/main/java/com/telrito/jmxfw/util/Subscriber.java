package com.telrito.jmxfw.util;

import com.telrito.jmxfw.msgset.ApplicationMessage;

/**
 * publish returns nothing, while syncSendMessage returns the reply to its message and may throw.
 */
public interface Subscriber {
	/* subscriber subscribe notification with filter will be called while
	 * service fire the notification
	 * */
	public void publish(ApplicationMessage notif);
	
	/*synchronously send a message and wait for response
	 * */
	public ApplicationMessage syncSendMessage(ApplicationMessage message) throws  Exception;
}
