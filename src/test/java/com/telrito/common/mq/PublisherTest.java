/*
 * Starts an in-memory ActiveMQ broker on a free loopback port and points OCDCJMSDefination at it.
 * It then checks that a text published by Publisher reaches a listener that Consumer registered on
 * the same destination name. It also checks that ping2 is true while the broker runs and false
 * once it has stopped, so the broker must be stopped before the final assertion.
 */
package com.telrito.common.mq;

import static org.junit.Assert.*;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

import org.apache.activemq.broker.BrokerService;
import org.junit.Test;

/** Publisher/Consumer/OCDCJMSDefination against an embedded ActiveMQ broker on 127.0.0.1. */
public class PublisherTest {

	@Test
	public void messageReachesListenerAndPingFollowsBroker() throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		// Port 0 lets the OS pick a free port, and the real port is read back from the connector
		// URI, which only works after start.
		broker.addConnector("tcp://127.0.0.1:0");
		broker.start();
		int port = broker.getTransportConnectors().get(0).getConnectUri().getPort();
		OCDCJMSDefination.setActivemqHost("127.0.0.1");
		OCDCJMSDefination.setActivemqPort(port);
		BlockingQueue<String> got = new ArrayBlockingQueue<>(4);
		Consumer consumer = new Consumer();
		try {
			consumer.registerMsgListerner("com.telrito.result.sendMsg", new AbstractMessageListener() {
				@Override
				public void onMessage(Message message) {
					try {
						got.add(((TextMessage) message).getText());
					} catch (JMSException e) {
						got.add("error " + e);
					}
				}
			});
			Publisher.SendMQMessage("com.telrito.result.sendMsg", "hello topic");
			// poll returns null after 10 s, so a lost message fails the comparison instead of
			// hanging the test.
			assertEquals("hello topic", got.poll(10, TimeUnit.SECONDS));
			OCDCJMSDefination.ping();
			assertTrue(OCDCJMSDefination.ping2());
		} finally {
			consumer.close();
			broker.stop();
			broker.waitUntilStopped();
		}
		assertFalse(OCDCJMSDefination.ping2());
	}
}
