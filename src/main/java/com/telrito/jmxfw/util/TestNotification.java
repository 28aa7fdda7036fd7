package com.telrito.jmxfw.util;

import com.telrito.jmxfw.msgset.AppMessageMetaData;
import com.telrito.jmxfw.msgset.ApplicationMessage;

/**
 * The test message ServiceControl fires: a text, of type "TestNotification", wrapped in an
 * ApplicationMessage when sent.
 */
public class TestNotification extends ApplicationMessage {
    private static final long serialVersionUID = 3046337529127045361L;

    public static final String TYPE = "TestNotification";

    private final String text;

    public TestNotification(String text) {
        super();
        this.text = text;
        metaData = new AppMessageMetaData(TYPE, "com.telrito.jmxfw.msgset.ApplicationMessage");
        setMessageType(TYPE);
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return TYPE + "[" + text + "]";
    }
}
