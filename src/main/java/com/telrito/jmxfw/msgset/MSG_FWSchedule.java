/*
 * Schedule message whose metadata names type MSG_FWSchedule with MSG_FWAdmin as its container.
 */
package com.telrito.jmxfw.msgset;

/**
 * Title: MSG_FWSchedule<p>
 */
public class MSG_FWSchedule extends ApplicationMessage {

    /**
     * 消息调度的序列化
     */
    private static final long serialVersionUID = 285178045091499339L;

    /**
     * 构造函数
     */
    public MSG_FWSchedule() {
        super();
        // Replaces the default metadata that the ApplicationMessage constructor has just set.
        metaData = new AppMessageMetaData("MSG_FWSchedule",
                "com.telrito.jmxfw.msgset.MSG_FWAdmin");
    }

    /**
     * Any MSG_FWSchedule equals any other one, whatever its contents; null and other types are
     * unequal.
     */
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof MSG_FWSchedule) {
            result = true;
        }
        return result;
    }
}
