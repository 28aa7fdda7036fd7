package com.telrito.jmxfw.util;

import com.telrito.common.util.MessageQueue;
import com.telrito.jmxfw.msgset.ApplicationMessage;
import com.telrito.jmxfw.msgset.LogMessage;

/**
 *
 * Dispatches the queued messages of an application until the queue is
 * empty or the application leaves the started state
 *
 */

public class SimpleMessageDispatcher
        extends
            AbstractMessageDispatcher {

    /**
     * The last application dispatched. syncHandle reads it, so calling syncHandle before the first
     * dispatch throws NullPointerException.
     */
    private Application app = null;

    public void dispatch(Application app) throws Exception {

        this.app = app;
        MessageQueue<ApplicationMessage> queue = app.getMessageQueue();
        Object ref = null;
        ApplicationMessage message = null;
        // Drains the queue while the application is STARTED and returns as soon as pop gives null,
        // so the caller decides when to dispatch again.
        while (app.getState() == Application.STARTED) {
            // leave the loop when the queue is empty; errors are logged and
            // the loop goes on
            try {
                if ((ref = queue.pop()) != null) {
                    message = (ApplicationMessage) ref;
                    // Log messages are written to the application's log and never reach the event
                    // demux.
                    if(message.isLog()){
                        ((LogMessage)ref).writeLog(app.log1);
                        continue;
                    }

                    app.getEventDemux().handleEvent(message);

                } else
                    break;

            } catch (Throwable te) {
			app.log1.
			       error(Application.AppCategory.getExpStack(te));

            }

        }
    }

    /**
     * method syncHandle
     *
     * @param message ApplicationMessage
     * @return ApplicationMessage
     */
    public ApplicationMessage syncHandle(ApplicationMessage message) throws Exception{
        return app.getEventDemux().syncHandleEvent(message);
    }

}
