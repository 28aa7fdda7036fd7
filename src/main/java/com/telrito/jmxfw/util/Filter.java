/*
 * Contract for subscription filters: criteria are collected through add, messages are tested with
 * isInFilter, and the criteria are exposed as a string.
 */
package com.telrito.jmxfw.util;

import com.telrito.jmxfw.msgset.ApplicationMessage;

public interface Filter
{
    public void add(Object o);

    public boolean isInFilter(ApplicationMessage o)throws Exception;

    public void publish(ApplicationMessage notification);

    public String getCurrentFilterString();

    public void setCurrentFilterString(String s);

}
