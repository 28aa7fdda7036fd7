/*
 * Publish/subscribe contract: subscribers register with a filter, fireNotification sends a message
 * to the subscribers or to one given subscriber, and syncMessage returns a reply.
 */
package com.telrito.jmxfw.util;

import com.telrito.jmxfw.msgset.ApplicationMessage;

public interface NotificationService
{
    public void subscribe(Subscriber subscriber, Filter filter);

    public void unSubscribe(Subscriber subscriber);

    public void fireNotification(ApplicationMessage message);

    public ApplicationMessage syncMessage(ApplicationMessage notification)
            throws java.lang.Exception;


    public void fireNotification(Subscriber subscriber,
                                 ApplicationMessage message);
}
