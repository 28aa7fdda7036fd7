/*
 * Subscribes listeners to topics over one shared broker connection. The connection is opened and
 * started in the constructor, so a listener begins receiving as soon as registerMsgListerner
 * attaches it. Each registration creates its own non-transacted, auto-acknowledge session. The
 * listener gets that session, and the session is returned so the caller can close just that
 * subscription.
 */
package com.telrito.common.mq;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

public class Consumer {

	Connection connection = null;
	
	public Consumer() throws JMSException {
		ConnectionFactory connectionFactory = 
				new ActiveMQConnectionFactory(OCDCJMSDefination.getMQServerLocaltion());
	    connection = connectionFactory.createConnection();
        connection.start();
	}
	/**
	 * 同一个Consumer 可以注册不同的topic,也可以注册多个同一个的topic 
	 */
	public Session registerMsgListerner(String topic,AbstractMessageListener msgListerner)throws JMSException{
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		// Set before setMessageListener, so the listener already holds its session when the first
		// message arrives.
		msgListerner.setSession(session);
		// A plain topic subscriber, not a durable one, so messages published before this line or
		// while disconnected are not received.
		MessageConsumer  messageConsumer = session.createConsumer(session.createTopic(topic));
		messageConsumer.setMessageListener(msgListerner);
		return session;
	}
	
	/**
	 * Hands the one shared connection to ToolsUtils.close, which ends every subscription made
	 * through this consumer.
	 */
	public void close(){
		ToolsUtils.close(connection);
	}
	/**
	 * @return the connection
	 */
	public Connection getConnection() {
		return connection;
	}
 
}
