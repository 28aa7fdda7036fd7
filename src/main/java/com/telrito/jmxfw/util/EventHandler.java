/*
 * Contract for handlers of application messages: a one-way handleEvent, a reply-returning
 * syncHandleEvent, and a link to the owning Application.
 */
package com.telrito.jmxfw.util;

import com.telrito.jmxfw.msgset.ApplicationMessage;

import java.util.EventListener;

public interface EventHandler extends EventListener
{
    public ApplicationMessage syncHandleEvent(ApplicationMessage event)
            throws Exception;

    public void handleEvent(ApplicationMessage event) throws Exception;

    public void setApplication(Application app);

    public Application getApplication();

}
