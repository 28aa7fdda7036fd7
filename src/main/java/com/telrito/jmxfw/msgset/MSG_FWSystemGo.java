/*
 * System-go message whose metadata names type MSG_FWSystemGo with MSG_FWAdmin as its container.
 */
package com.telrito.jmxfw.msgset;

/**
 * Title: MSG_FWSystemGo<p>
 *
 */
public class MSG_FWSystemGo extends ApplicationMessage {
    /**
     * 系统执行的序列化
     */
    private static final long serialVersionUID = -7033241398241128280L;

    public MSG_FWSystemGo() {
        super();
        metaData = new AppMessageMetaData( "MSG_FWSystemGo", "com.telrito.jmxfw.msgset.MSG_FWAdmin" );
    }

    /**
     * Any MSG_FWSystemGo equals any other one, whatever its contents; null and other types are
     * unequal.
     */
    public boolean equals( Object o ) {
        boolean result = false;
        if ( o instanceof MSG_FWSystemGo ) {
            result = true;
        }
        return result;
    }
}
