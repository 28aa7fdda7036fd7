/*
 * Administrative message whose metadata names type MSG_FWAdmin inside an ApplicationMessage
 * container; the second constructor wraps a sub-message.
 */
package com.telrito.jmxfw.msgset;

/**
 * Title: MSG_FWAdmin<p>
 *
 */
public class MSG_FWAdmin extends ApplicationMessage {
    /**
     * MSG_FWAdmin:接口信息
     */
    private static final long serialVersionUID = -1482177662449151258L;

    public MSG_FWAdmin() {
        super();
        // Replaces the default metadata that the ApplicationMessage constructor has just set.
        metaData = new AppMessageMetaData( "MSG_FWAdmin", "com.telrito.jmxfw.msgset.ApplicationMessage" );
    }

    public MSG_FWAdmin( ApplicationMessage subMessage ) {
        this();
        containedMessage = subMessage;
    }
}
