/*
 * JMX management interface for Application: it combines the service lifecycle, subscriber and
 * notification-service roles with log level, message interval, scheduled time and timeout
 * attributes.
 */
package com.telrito.jmxfw.util;

public interface ApplicationMBean extends ServiceMBean,Subscriber,NotificationService
{
    public abstract  void setLogLever(String lever);

    public abstract  String  getLogLever();

    public void setMessageTimeInterval(long interval);

    public long getMessageTimeInterval();

    public void setScheduledTime(long interval);

    public long getScheduledTime();


    public void setApplicationTimeout(long interval);

    public long getApplicationTimeout();



}
