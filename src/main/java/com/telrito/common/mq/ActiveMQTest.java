/*
 * Hand-run program that subscribes to three topics and prints what arrives. It sets the broker
 * host first, taken from the first argument or defaulting to 127.0.0.1. That order matters because
 * Consumer reads the broker address when it is built. Each topic gets its own listener instance
 * and its own session.
 */
package com.telrito.common.mq;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

public class  ActiveMQTest {
  
    public static class  TestStockListener extends AbstractMessageListener {
	
		@Override
		public void onMessage(Message message) {
			try {
				if (message instanceof TextMessage) {
					TextMessage textMessage = (TextMessage) message;
					System.out.println("receive txt Messgae = " + textMessage.getText());
				}else {
					System.out.println("recevie uknow Message from " +message.getJMSReplyTo());
				}
			} catch (JMSException e) {
				e.printStackTrace();
			}
		}

    	
    }
    


    public static void main(String[] args) throws Exception {
    	OCDCJMSDefination.setActivemqHost(args.length > 0 ? args[0] : "127.0.0.1"); // broker host: first argument
    	Consumer  consumer = new Consumer();
    	consumer.registerMsgListerner("com.ailk.flowmanagement.nbs.gprs_behavior_log", new TestStockListener());
    	consumer.registerMsgListerner("com.ailk.flowmanagement.test.wap_log_ready", new TestStockListener());
    	consumer.registerMsgListerner("com.telrito.result.sendMsg", new TestStockListener());
    	// Keeps the main thread alive so listener threads keep receiving; 10000000000 ms is about
    	// 115 days.
    	Thread.sleep(10000000000L);
    }
}
