/*
 * Base for JMS listeners that keeps the session they were registered on;
 * Consumer.registerMsgListerner fills it in before attaching the listener.
 */
package com.telrito.common.mq;

import javax.jms.MessageListener;
import javax.jms.Session;

public abstract class AbstractMessageListener implements MessageListener{
	Session session = null;
	public AbstractMessageListener() { super();  }	
	public AbstractMessageListener(Session session) {
		super();
		this.session = session;
	}
	public void setSession(Session session){
		this.session = session;
	} 
}
