/*
 * Holds the broker address as mutable static fields and describes the message formats. Each topic
 * name has a table of field rows. Each row is id, attribute name, Y/N required flag, type and
 * note, and the Message_* constants give the column positions. getMQServerLocaltion builds the
 * address from the current fields on every call. Setters therefore affect only connections created
 * after they run.
 */
package com.telrito.common.mq;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * MQ服务器地址及消息主题定义
 */
public final  class OCDCJMSDefination {
 
	public static  String activemqProtol = "tcp://";	
	public static  String activemqHost = "127.0.0.1";
	public static   int activemqPort = 61616;
	/**
	 * Column indexes into each row of the *_Define tables; for example,
	 * gprs_behavior_log_Define[2][Message_Type] is "Number".
	 */
	public static final int Message_id=0, Message_attributeName=1, Message_notnull=2, Message_Type=3, Message_notes=4 ; 
	/**
	 *  sysman wap log ready
	 */ 
	public static final String wap_log_ready = "com.ailk.flowmanagement.test_module.wap_log_ready"; 
	
	public static final String[][] wap_log_ready_Define = { 
		  {"01", "dir"      , "Y", "String"             , "以ftp根目录为起点的wap网关日志所在目录，该目录下所有文件均为当天WAP网关日志"},  
		  {"02", "date"    , "Y", "Date"            , "数据日期"}, 		  
	 	}; 
	
	
	  
	/**
	 * NBS 网络行为综合数据生成完毕  
	 */    
	
	public static final String gprs_behavior_log = "com.ailk.flowmanagement.nbs.gprs_behavior_log";
	
	public static final String[][] gprs_behavior_log_Define = { 
		  {"01", "dir"      , "Y", "String"             , "数据文件存放目录"},  
		  {"02", "chkFile"  , "Y", "String"             , "校验文件文件名称，需要包含文件存放绝对路径"},
		  {"03", "redoflag" , "Y", "Number"             , "重处理标记 0=正常处理 1=重处理"},
	 	}; 
	
	/**
	 * uvba回调消息类型
	 */
	public static final String resynccallnotify = "com.ailk.flowmanagement.ocdc.resynccallnotify";
	public static final String[][] resynccallnotify_Define = { 
		  {"01", "msgid"      , "Y", "String"             , "数据文件存放目录"},  
		  {"02", "status"  , "Y", "Number"             , "<0为 运行中 运行状态 0 运行完毕, >0为错误码"},
		  {"03", "errorMsg" , "N", "String"             , "status>0 存在"},
	 	}; 

	/**
	 * 获取MQ服务器地址
	 */
	public static final String getMQServerLocaltion(){
		return (activemqProtol+activemqHost+":"+activemqPort);
	}
	
	public static synchronized void setActivemqProtol(String activemqProtol){
		OCDCJMSDefination.activemqProtol = activemqProtol;
	}
	
	public static synchronized void setActivemqHost(String activemqHost){
		OCDCJMSDefination.activemqHost = activemqHost;
	}
	
	public static synchronized void  setActivemqPort(int port){
		OCDCJMSDefination.activemqPort = port;
	}
	
	
	/** 
	 * 若连接失败将会抛出异常
	 * @throws JMSException
	 */
	public static void ping() throws JMSException {
		ConnectionFactory connectionFactory = new ActiveMQConnectionFactory(getMQServerLocaltion());
	    Connection connection = null;	   
        try {
			connection = connectionFactory.createConnection();
			connection.start();
		} finally {
			 ToolsUtils.close(connection);
		}        	
	}
	
	/** 
	 *  连接是否正常
	 */
	public static boolean ping2() {
		try {
			  ping();
		} catch (JMSException exp) {
			  return false;
		}
		return true;		
	}
	
		
}
