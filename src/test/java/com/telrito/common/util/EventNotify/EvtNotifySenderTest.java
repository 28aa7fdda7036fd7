/*
 * Exercises the event notification server through its RMI stub: one client registers a listener
 * object for callbacks, another registers through the connector for polling, and a single event
 * fired on the server must reach both. The callback side collects events in a blocking queue. The
 * polling side retries gui_CaptureEvents, which returns null when nothing is pending.
 * Registrations are removed and the receiver reset in finally, so later tests start clean.
 */
package com.telrito.common.util.EventNotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrito.client.util.CmnEvent.CmnEvent;
import com.telrito.jmxfw.util.rmi.RmiFactory;

import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * EvtNotifySender reached through its remote interface: a client registered by callback and one
 * registered by EvtNotifySrvConnecterImpl for polling both get the fired event.
 */
public class EvtNotifySenderTest {

    static class Listener extends RemoteObject implements RmtEventListener {
        private static final long serialVersionUID = 1L;
        /**
         * Events from either fireNotifications overload go into this queue, which the test reads
         * with a timeout.
         */
        final BlockingQueue<CmnEvent> got = new LinkedBlockingQueue<CmnEvent>();

        Listener() throws RemoteException {
            // Exporting through RmiFactory lets the server reach this object by remote calls.
            RmiFactory.getInstance().UnicastRemoteObject(this);
        }

        public void fireNotifications(CmnEvent evt) {
            got.add(evt);
        }

        public void fireNotifications(List<CmnEvent> evts) {
            got.addAll(evts);
        }

        public void ping() {
        }

        public String getGUID() {
            // This GUID is the key the test later passes to unregistListener.
            return "callback-client";
        }
    }

    @Test
    public void deliversByCallbackAndByPolling() throws Exception {
        EvtNotifySender sender = EvtNotifySender.getInstance();
        // toStub gives the remote proxy, so registration goes through the same interface a remote
        // client uses.
        EvtNotifySenderIntf remote = (EvtNotifySenderIntf) RemoteObject.toStub(sender);

        Listener callback = new Listener();
        remote.registListener(callback);
        EvtPollerIntf poller = new EvtNotifySrvConnecterImpl(remote, EvtNotifyReceiver.getInstance(), true).registToServer();
        try {
            // Fired with key "alarm" and the parameters "a1" and 7: the callback copy has "a1" at
            // index 0 and the polled copy has 7 at index 1.
            sender.fireNotification("alarm", "a1", 7);

            CmnEvent evt = callback.got.poll(5, TimeUnit.SECONDS);
            assertEquals("alarm", evt.getKey());
            assertEquals("a1", evt.getParams()[0]);

            List<CmnEvent> polled = null;
            // Polls up to 50 times, 100 ms apart, about five seconds in all, until a non-null list
            // arrives.
            for (int i = 0; i < 50 && polled == null; i++) {
                polled = poller.gui_CaptureEvents();
                Thread.sleep(100);
            }
            assertEquals(1, polled.size());
            assertEquals(7, polled.get(0).getParams()[1]);
            // Once captured, nothing is pending, so the next poll returns null.
            assertTrue(poller.gui_CaptureEvents() == null);
        } finally {
            remote.unregistListener("callback-client");
            remote.unregistListener(EvtNotifyReceiver.getInstance().getMyGUID());
            EvtNotifyReceiver.reset();
        }
    }
}
