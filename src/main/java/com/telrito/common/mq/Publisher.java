/*
 * Sends a single text message to a topic. Each call opens its own connection, session and
 * producer, using the broker address current at the time of the call. Everything is closed again
 * before the method returns, whether or not the send succeeded.
 */
package com.telrito.common.mq;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQTextMessage;
import org.apache.activemq.command.ActiveMQTopic;

public class Publisher {
    
    /**
     * Subscribers must already be registered on the topic, because a topic only delivers to
     * consumers active when the message is sent.
     */
    public static void SendMQMessage(String topic,String context) throws JMSException {
    	ConnectionFactory connectionFactory = new ActiveMQConnectionFactory(OCDCJMSDefination.getMQServerLocaltion());
        Connection connection = null;
        MessageProducer messageProducer=null;
        Session session = null;
        try {
            connection = connectionFactory.createConnection();
            connection.start();            
            //Session 接口提供了事务性会话，第一个参数就是控制该会话是否是一个事务级会话
            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            Destination destination = new ActiveMQTopic(topic);
            messageProducer = session.createProducer(destination);
            // The time-to-live comes from ToolsUtils.minu_toMillis(1L); once it passes, the broker
            // may discard the message before it is delivered.
            messageProducer.setTimeToLive(ToolsUtils.minu_toMillis(1L));
            TextMessage textMessage=new ActiveMQTextMessage();
            textMessage.setText(context);
            messageProducer.send(textMessage);           
        } finally {
        	// Closed in reverse order of creation, producer then session then connection; any of
        	// them may still be null if an earlier step threw.
        	ToolsUtils.close(messageProducer);
        	ToolsUtils.close(session);
        	ToolsUtils.close(connection);
        }
    }
    
   
}
