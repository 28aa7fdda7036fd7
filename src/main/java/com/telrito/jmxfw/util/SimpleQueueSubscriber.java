/*
 * Adapts a MessageQueue into a subscriber: published messages are pushed onto the queue, the queue
 * operations pass straight through, and synchronous requests bypass the queue and go to the
 * message dispatcher of the queue's application.
 */
package com.telrito.jmxfw.util;

import com.telrito.common.util.MessageQueue;
import com.telrito.jmxfw.msgset.ApplicationMessage;

public class SimpleQueueSubscriber implements QueueSubscriber<ApplicationMessage> {
	
	private MessageQueue<ApplicationMessage> queue;
	
	public SimpleQueueSubscriber(MessageQueue<ApplicationMessage> queue) {
		this.queue = queue;
	}

	public void publish(ApplicationMessage notif) {
		push(notif);
	}

	/**
	 * The dispatcher is reached through the application held by the queue, so one must be set
	 * there before this is called.
	 */
	public ApplicationMessage syncSendMessage(ApplicationMessage message)
			throws  Exception {
		return this.getApplication().getMessageDispatcher().syncHandle(message);
	}

	public void push(ApplicationMessage notif) {
		queue.push(notif);
	}

	public ApplicationMessage pop() {
		return queue.pop();
	}

	public ApplicationMessage peekFirst() {
		return queue.peekFirst();
	}

	public int getSize() {
		return queue.getSize();
	}

	public void clear() {
		queue.clear();
	}

	public boolean contains(ApplicationMessage o) {
		return queue.contains(o);
	}

	public void setMaxSize(int size) {
		queue.setMaxSize(size);
	}

	public int getMaxSize() {
		return queue.getMaxSize();
	}

	public void remove(ApplicationMessage o) {
		queue.remove(o);
	}

	/**
	 * The application is stored on the queue, not in this object, so getApplication and
	 * syncSendMessage see whatever the queue holds.
	 */
	public void setApplication(Application app) {
		queue.setApplication(app);
	}

	public Application getApplication() {
		return queue.getApplication();
	}	
	
}
