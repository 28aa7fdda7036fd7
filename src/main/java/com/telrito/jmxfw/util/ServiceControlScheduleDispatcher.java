/*
 * Sends a schedule message to the service controller or to one of its services each time that
 * target's scheduled interval has passed, then hands control to the next dispatcher in the chain.
 * It remembers when each target last got a schedule message. ServiceControl places it ahead of its
 * queue dispatcher.
 */
package com.telrito.jmxfw.util;

import com.telrito.jmxfw.msgset.ApplicationMessage;
import com.telrito.jmxfw.msgset.MSG_FWSchedule;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * this class is also a dispatcher, but only propritory for Service Controller
 * The main task is for check Application schedule time interval and send the
 * schedule message to the target application
 *
 */

public class ServiceControlScheduleDispatcher
        extends
            AbstractMessageDispatcher {

    /**
     * Last schedule time in ms for the controller and for each service, filled on the first
     * dispatch; services registered after that are never scheduled.
     */
    private Hashtable<Application,Long> timeTable;

    public void dispatch(Application app) throws Exception {
        // Only a ServiceControl is accepted, since the code needs its service list and its
        // targeted fireNotification.
        if (!(app instanceof ServiceControl)) {
            throw new Exception(
                    "ServiceControlScheduleDispather is proprietory to ServiceControl module");
        }
        try {
            ServiceControl sc = (ServiceControl) app;

            if (timeTable == null) {
                timeTable = new Hashtable<Application,Long>();
                // Starting at 0 makes every scheduled target due on the first pass, since the
                // current time minus 0 exceeds any interval.
                timeTable.put(sc, new Long(0L));
                for (Iterator<Application> i = sc.getMbeans().iterator(); i.hasNext();) {
                    Application mbean = i.next();
                    timeTable.put(mbean, new Long(0L));
                }
            }

            for (Enumeration<Application> mbeans = timeTable.keys(); mbeans
                    .hasMoreElements();) {
                Application mbean = mbeans.nextElement();

                long scheduledTime = mbean.getScheduledTime();
                // A zero or negative interval means the target is not scheduled.
                if (scheduledTime <= 0) {
                    continue;
                }

                long lastScheduledTime = timeTable.get(mbean).longValue();
                long elapstime = System.currentTimeMillis();
                // For example, with an interval of 60000 and a last send at 1,000,000: at
                // 1,059,999 the gap is 59,999 and nothing is sent; at 1,060,000 the message goes
                // out and 1,060,000 becomes the new last time.
                if (elapstime - lastScheduledTime >= scheduledTime) {

                    app.log1.info(mbean.getName() + " is on schedule");
                    sc.fireNotification(mbean, new MSG_FWSchedule());
                    app.log1.debug("Sent a schedule message to " + mbean.getName());
                    timeTable.remove(mbean);
                    timeTable.put(mbean, new Long(elapstime));
                }
            }
        } catch (Throwable e) {

       	// Errors are logged and not rethrown, so the rest of the chain still runs.
       	app.log1.error(Application.AppCategory.getExpStack(e));
        }
        // continue to dispatch, this is impletements a chain of responsiblity
        MessageDispatcher dispatcher = null;
        if ((dispatcher = getNext()) != null) {
            dispatcher.dispatch(app);
        }
    }

    /**
     * method syncHandle
     *
     * @param message ApplicationMessage
     * @return ApplicationMessage
     */
    public ApplicationMessage syncHandle(ApplicationMessage message) throws Exception{
        // Synchronous handling is not offered; every call throws.
        throw new Exception("syncHandle not support in ServiceControlScheduleDispatcher");
    }

}
