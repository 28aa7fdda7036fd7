/*
 * Startup module contract: an optional init, a hook run before another module starts, then start.
 */
package com.telrito.starter;

public interface CStarter {
    // 初始化
    default void init() throws Exception {
        ;
    }
    
    // 在模块启动前执行的Hook
    void before(CStarter other) throws Exception;
    
    // 启动
    void start() throws Exception;
}
