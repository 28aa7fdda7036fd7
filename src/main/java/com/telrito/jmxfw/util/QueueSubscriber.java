/*
 * A subscriber that is also a message queue of T.
 */
package com.telrito.jmxfw.util;

import com.telrito.common.util.MessageQueue;

public interface QueueSubscriber<T> extends Subscriber,MessageQueue<T>
{

}
