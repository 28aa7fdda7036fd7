/*
 * Keeps a map from subscribers to optional filters and delivers application messages to them after
 * running each message through a SimpleNotificationBuilder bound to the owning application.
 * Broadcast delivery publishes to every subscriber whose filter is null or accepts the built
 * message, logging and skipping any subscriber that throws. syncMessage instead returns the reply
 * of a single matching subscriber. Iteration runs over an entry-set view taken once in the
 * constructor, so later subscribe and unSubscribe calls are reflected in it.
 */
package com.telrito.jmxfw.util;

import com.telrito.jmxfw.msgset.ApplicationMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SimpleNotificationServiceImpl implements NotificationService {
	private HashMap<Subscriber, Filter> subscribers = new HashMap<Subscriber, Filter>();
	/**
	 * Live entry-set view of subscribers, not a copy, so it never needs refreshing after the map
	 * changes.
	 */
	private Set<Map.Entry<Subscriber, Filter>> snapshot;
	private Application app;
	private SimpleNotificationBuilder builder; 

	public SimpleNotificationServiceImpl(Application app) {
		this.app = app;
		builder = new SimpleNotificationBuilder();
		builder.setApplication(app);
		snapshot = subscribers.entrySet();
	}

	/**
	 * A second subscribe for the same subscriber replaces its filter; a null filter means it
	 * receives every broadcast.
	 */
	public void subscribe(Subscriber subscriber, Filter filter) {
		subscribers.put(subscriber, filter);
	}

	public void unSubscribe(Subscriber subscriber) {
		subscribers.remove(subscriber);
	}


	/**
	 * Delivers to the given subscriber only, with no filter check.
	 */
	public void fireNotification(Subscriber subscriber,
			ApplicationMessage notification) {

		try {
			notification = builder.build(notification);
		} catch (Throwable e) {
			app.log1.error("Message SET build error");
			app.log1.error(Application.AppCategory.getExpStack(e));
			// A message that fails to build is dropped without reaching the subscriber.
			return;
		}
		try {
			subscriber.publish(notification);
		} catch (Throwable e) {
			app.log1.error("publish error: " + e.getMessage());
			app.log1.error(Application.AppCategory.getExpStack(e));
		}

	}


	/**
	 * The message is built once and the same wrapper goes to each matching subscriber.
	 */
	public void fireNotification(ApplicationMessage notification) {
		ApplicationMessage wrapper = null;

		try {
			wrapper = builder.build(notification);
		} catch (Throwable e) {
			app.log1.error("Message SET build error");
			app.log1.error(Application.AppCategory.getExpStack(e));
			return;
		}

		Iterator<Map.Entry<Subscriber, Filter>> i = snapshot.iterator();

		while (i.hasNext()) {

			Map.Entry<Subscriber, Filter> entry = i
					.next();

			// A throwing filter or publish is logged inside the loop, so the remaining subscribers
			// are still served.
			if (entry.getValue() == null) {
				try {
					entry.getKey().publish(wrapper);
				} catch (Throwable e) {
					app.log1.error("publish error: " );
					app.log1.error(Application.AppCategory.getExpStack(e));
				}
			} else {
				try {
					if (entry.getValue().isInFilter(wrapper))
						entry.getKey().publish(wrapper);
				} catch (Throwable e) {
					app.log1.error("publish error: " );
					app.log1.error(Application.AppCategory.getExpStack(e));
				}
			}
		}
	}


	/**
	 * Returns the reply of the first accepting subscriber in HashMap order. A null filter accepts
	 * every message. Finding no match throws, and build errors propagate.
	 */
	public ApplicationMessage syncMessage(ApplicationMessage notification)
			throws Exception {
		ApplicationMessage wrapper = null;


		wrapper = builder.build(notification);
		Iterator<Map.Entry<Subscriber, Filter>> i = snapshot.iterator();

		while (i.hasNext()) {

			Map.Entry<Subscriber, Filter> entry = i
					.next();

			if (entry.getValue() == null) {
				return entry.getKey().syncSendMessage(wrapper);
			} else {
				if (entry.getValue().isInFilter(wrapper))
					return entry.getKey().syncSendMessage(wrapper);
			}
		}
		throw new Exception("syncMessage error:"
				+ notification.getMessageType());
	}

}
