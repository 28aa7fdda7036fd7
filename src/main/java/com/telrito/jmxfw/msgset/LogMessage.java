/*
 * Message that carries a log4j level and text, is marked as a log message through isLog, and
 * writes itself to a given Category when writeLog is called.
 */
package com.telrito.jmxfw.msgset;

import org.apache.log4j.Category;
import org.apache.log4j.Level;

/**
 * Title: LogMessage<p>
 *
 */
public class LogMessage extends ApplicationMessage {
    /**
     * 日志的序列化
     */
    private static final long serialVersionUID = 649583049799817534L;
    Level Lever1_;
    String logMessage_;

    /**
     * 构造函数
     * @param Lever1 Level 日志的级别
     * @param message String 日志的消息
     */
    public LogMessage(Level Lever1, String message) {
        isLog = true;
        logMessage_ = message;
        Lever1_ = Lever1;

    }

    /**
     * 记录消息
     * @param log Category
     */
    public void writeLog(Category log) {
        // A null category makes writeLog do nothing.
        if (log == null) {
            return;
        }
        // Levels are matched by reference against the log4j constants; any other level, including
        // DEBUG, TRACE or null, is written at debug.
        if (Lever1_ == Level.FATAL) {
            log.fatal(logMessage_);
        } else if (Lever1_ == Level.ERROR) {
            log.error(logMessage_);
        } else if (Lever1_ == Level.WARN) {
            log.warn(logMessage_);
        } else if (Lever1_ == Level.INFO) {
            log.info(logMessage_);
        } else
            log.debug(logMessage_);
    }

}
