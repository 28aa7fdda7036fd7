/*
 * Serializable pair of an event type name and a container class name that is attached to each
 * message; both are set only in the constructor and are read back through getType and
 * getContainer.
 */
package com.telrito.jmxfw.msgset;

import java.io.Serializable;

/**
 * Title: AppMessageMetaData<p>
 *
 */
public class AppMessageMetaData implements Serializable {
    /**
     * 元数据的序列化
     */
    private static final long serialVersionUID = -2702562047912669785L;
    private String eventType;
    private String container;

    public AppMessageMetaData( String eventType, String container ) {
        this.eventType = eventType;
        this.container = container;
    }

    public String getType() {
        return eventType;
    }

    public String getContainer() {
        return container;
    }
}
