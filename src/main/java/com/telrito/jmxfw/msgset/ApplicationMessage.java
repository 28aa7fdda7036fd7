/*
 * Base message type: each instance gets a serial number from a shared static counter and carries
 * metadata, an optional wrapped message, a source and a type string. compareTo orders messages by
 * nice value, then by the time stamped with setRequestTime, then by serial number, so smaller
 * values sort first. Subclasses replace the metadata and may override equals.
 */
package com.telrito.jmxfw.msgset;

import java.io.Serializable;

/**
 * Title: ApplicationMessage<p>
 *
 */
public class ApplicationMessage implements Serializable, Comparable<ApplicationMessage> {

    /**
     * 消息序列化
     */
    private static final long serialVersionUID = -602965392833554019L;
    protected AppMessageMetaData metaData;
    protected ApplicationMessage containedMessage;
    /**
     * LogMessage sets this to true in its constructor; every other message keeps false.
     */
    boolean isLog = false;
    private Object source;
    public String  strMessageType;
    /**
     * Default priority is 10; a smaller value sorts earlier in compareTo.
     */
    int nice = 10;

    /**
     * 获取消息的乐观系数
     * @return int 消息的乐观系数
     */
    public int getNice() {
        return nice;
    }

    /**
     * 设置消息的乐观系数
     * @param nice int 乐观系数
     */
    public void setNice(int nice) {
        this.nice = nice;
    }
    long seralNo = 0;
    static final long MaxNO = Long.MAX_VALUE;
    /**
     * Shared by all instances and advanced under the class lock in autoGenerateNO; the first
     * message created gets Long.MIN_VALUE and the next gets Long.MIN_VALUE + 1.
     */
    static long currentNO = Long.MIN_VALUE;
    /**
     * Stays 0 until setRequestTime is called, so an unstamped message sorts before a stamped one
     * with the same nice value.
     */
    long currentReqTime = 0;

    /**
     * 自动生成请求号
     * @return long 自动生成的请求号
     */
    static synchronized long autoGenerateNO(){
        // When the counter reaches Long.MAX_VALUE it restarts at Long.MIN_VALUE and returns that,
        // so Long.MAX_VALUE itself is never handed out.
        if ( currentNO >= MaxNO){
            currentNO = Long.MIN_VALUE;
        }
        return currentNO++;
    }

    /**
     * 设置请求时间
     */
    public void setRequestTime() {
        currentReqTime = System.currentTimeMillis() ;
    }

    public int compareTo(ApplicationMessage msg) {
        // A null argument ranks this message after it.
        if (msg == null)
            return 1;
        if (getNice() > msg.getNice())
            return 1;
        if (getNice() < msg.getNice())
            return -1;
        if (currentReqTime > msg.currentReqTime)
            return 1;
        if (currentReqTime < msg.currentReqTime)
            return -1;

        // Serial numbers break the last tie: until the counter wraps, an earlier-created message
        // has the smaller number and sorts first.
        if (seralNo == msg.seralNo) {
            return 0;
        }
        else if (seralNo > msg.seralNo) {
            return 1;
        }
        return -1;
    }

    /**
     * Sets default metadata with type ApplicationMessage and no container; the subclass
     * constructors call this and then replace metaData with their own.
     */
    protected ApplicationMessage() {
        metaData = new AppMessageMetaData( "ApplicationMessage", null );
        containedMessage = null;
        seralNo = autoGenerateNO();
    }

    /**
     * Builds a fresh message, with its own serial number, that wraps ce.
     */
    public ApplicationMessage( ApplicationMessage ce ) {
        this();
        containedMessage = ce;
    }

    /**
     * 获取消息的调用者
     * @return Object 消息的调用者
     */
    public Object getSource() {
        return source;
    }

    /**
     * 获取消息的类型
     * @return String 消息的类型
     */
    public String getMessageType() {
        return strMessageType;
    }

    /**
     *  获取消息的原始数据
     * @return AppMessageMetaData 消息的原始数据
     */
    public AppMessageMetaData getMetaData() {
        return metaData;
    }

    /**
     * 获取包含的消息
     * @return ApplicationMessage 包含的消息
     */
    public ApplicationMessage getContainedMessage() {
        return containedMessage;
    }

    /**
     *设置消息的调用者
     * @param source Object 消息的调用者
     */
    public void setSource( Object source ) {
        this.source = source;
    }

    /**
     * 设置消息的类型
     * @param strMessageType String 消息的类型
     */
    public void setMessageType( String strMessageType ) {
        this.strMessageType = strMessageType;
    }

    /**
     * 设置消息的原始数据
     * @param metaData AppMessageMetaData 消息的原始数据
     */
    public void setMetaData( AppMessageMetaData metaData ) {
        this.metaData = metaData;
    }

    /**
     * 包含一个消息
     * @param containedMessage ApplicationMessage 包含的消息
     */
    public void setContainedMessage( ApplicationMessage containedMessage ) {
        this.containedMessage = containedMessage;
    }

    /**
     * Two different objects are equal only when both wrap a message, their metadata types match
     * and the wrapped messages are equal; if either side wraps nothing, only the same object
     * counts as equal.
     */
    public boolean equals( Object o ) {
        boolean result = false;
        if ( o instanceof ApplicationMessage ) {
            ApplicationMessage message = ( ApplicationMessage ) o;
            if ( getContainedMessage() != null && message.getContainedMessage() != null ) {
                if ( getMetaData().getType().equals( message.getMetaData().getType() ) ) {
                    result = getContainedMessage().equals( message.getContainedMessage() );
                }
            } else if ( this == o ) {
                result = true;
            }
        }
        return result;
    }

    public int hashCode() {
        // getMessageType returns null until setMessageType is called; such messages hash to 0.
        String type = getMessageType();
        return ( type == null ? 0 : type.hashCode() );
    }

    /**
     * 判断是否是日志消息
     * @return boolean true：是 false：否
     */
    public boolean isLog() {
        return isLog;
    }

}
