/*
 * Serializable contract that builds an ApplicationMessage from a given message, with access to the
 * owning Application.
 */
package com.telrito.jmxfw.util;

import com.telrito.jmxfw.msgset.ApplicationMessage;

import java.io.Serializable;

public interface NotificationBuilder extends Serializable
{

    public ApplicationMessage build(ApplicationMessage message)
            throws Exception;

    public void setApplication(Application app);

}
