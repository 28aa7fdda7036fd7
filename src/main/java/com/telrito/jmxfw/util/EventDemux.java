/*
 * Routes a message to the handler registered for its inner message's type. handleEvent and
 * syncHandleEvent both look up getContainedMessage().getMetaData().getType() in routeMap and pass
 * the contained message, not the wrapper, to the handler. An unregistered type raises an Exception
 * that names it; handler exceptions are printed and rethrown unchanged.
 */
package com.telrito.jmxfw.util;

import com.telrito.jmxfw.msgset.ApplicationMessage;

import java.util.HashMap;

public class EventDemux extends AbstractEventHandler
{
    /**
     * Holds one handler per type; registering an existing type replaces the earlier handler.
     */
    private HashMap<String, EventHandler> routeMap = new HashMap<String, EventHandler>();

    public ApplicationMessage syncHandleEvent(ApplicationMessage event) throws
            Exception
    {
        EventHandler handler = null;
        handler = routeMap.get(event.getContainedMessage()
                                              .getMetaData().getType());
        if (null == handler)
            throw new Exception("Cannot find sync handler for event: " +
                                event.getContainedMessage().getMetaData().
                                getType());
        try
        {
            return handler.syncHandleEvent(event.getContainedMessage());
        } catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    public void handleEvent(ApplicationMessage event) throws Exception
    {
        EventHandler handler = null;
        handler = routeMap.get(event.getContainedMessage()
                                              .getMetaData().getType());
        if (null == handler)
            throw new Exception("Cannot find handler for event: " +
                                event.getContainedMessage().getMetaData().
                                getType());

        // Logs the wrapper's type, which can differ from the contained type used for routing.
        app.log1.debug("demux message type "+event.getMetaData().getType());
         try
         {
             handler.handleEvent(event.getContainedMessage());
         } catch (Exception e)
         {
             e.printStackTrace();
             throw e;
         }
     }

     public void registerHandler(String eventType, EventHandler handler)
     {
         this.routeMap.put(eventType, handler);
     }

     /**
      * Removing a type that is not registered does nothing.
      */
     public void deRegstierHandler(String eventType)
     {
         this.routeMap.remove(eventType);
     }
}
