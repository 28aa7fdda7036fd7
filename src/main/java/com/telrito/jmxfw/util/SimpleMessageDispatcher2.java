package com.telrito.jmxfw.util;

import com.telrito.common.util.MessageQueue;
import com.telrito.jmxfw.msgset.ApplicationMessage;
import com.telrito.jmxfw.msgset.LogMessage;

/**
 *
 * Dispatches the queued messages of an application while it is started;
 * when the queue is empty it waits up to the message time interval
 * before checking again
 *
 */

public class SimpleMessageDispatcher2
        extends
            AbstractMessageDispatcher {

    /**
     * This private lock serves only as a timed sleep. Nothing in this class notifies it, so each
     * wait lasts the full interval.
     */
    private Long lock = new Long(1);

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
        // Returns only when the application leaves STARTED or pop gives null although the size was
        // positive.
        while (app.getState() == Application.STARTED) {
            // errors are logged and the loop goes on
            try {
                if (queue.getSize() <= 0) {
                    synchronized (lock) {
                        try {
                            // With an interval of zero or less, the loop spins without waiting
                            // while the queue is empty.
                            if (app.getMessageTimeInterval() > 0)
                                lock.wait(app.getMessageTimeInterval());
                        } catch (InterruptedException _ex) {
                        }
                    }

                } else {
                    if ((ref = queue.pop()) != null) {
                        message = (ApplicationMessage) ref;
                        // Log messages are written to the application's log and never reach the
                        // event demux.
                        if(message.isLog()){
                            ((LogMessage)ref).writeLog(app.log1);
                            continue;
                        }

                        app.getEventDemux().handleEvent(message);
                    } else
                        break;
                }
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
