/*
 * Lifecycle contract for a service: init, start, stop and destroy, plus standby and hot start.
 */
package com.telrito.jmxfw.util;

public interface Service
{
    // 系统初始化
    void init() throws Exception;

    // 系统启动
    void start() throws Exception;

    // 系统停止
    void stop();

    // 系统卸载
    void destroy();

    void standBy() throws Exception;

    void hotStart() throws Exception;

}
