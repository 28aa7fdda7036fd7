package com.telrito.common.util;

/**
 * 此对象有一个唯一编号
 */
public interface KeyObject {
    /**
     * 获取编号
     *
     * @return
     */
    String getKey();
}
