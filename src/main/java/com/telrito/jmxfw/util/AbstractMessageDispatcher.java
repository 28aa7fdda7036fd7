/*
 * Base for chained message dispatchers: it stores the successor passed to setNext and returns it
 * from getNext. dispatch and syncHandle are left to subclasses, and nothing here calls the
 * successor.
 */
package com.telrito.jmxfw.util;

import com.telrito.jmxfw.msgset.ApplicationMessage;

public abstract class AbstractMessageDispatcher implements MessageDispatcher
{
    private MessageDispatcher nextDispatcher;

    public abstract void dispatch(Application app) throws Exception;

    public void setNext(MessageDispatcher dispatcher)
    {
        this.nextDispatcher = dispatcher;
    }

    public MessageDispatcher getNext()
    {
        return this.nextDispatcher;
    }

    public abstract ApplicationMessage syncHandle(ApplicationMessage am)
            throws Exception;
}
