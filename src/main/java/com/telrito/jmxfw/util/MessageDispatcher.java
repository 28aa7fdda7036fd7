/*
 * Contract for dispatchers linked into a chain through setNext and getNext; dispatch receives the
 * owning Application and syncHandle returns a reply.
 */
package com.telrito.jmxfw.util;

import com.telrito.jmxfw.msgset.ApplicationMessage;

public interface MessageDispatcher
{
    //调度主程序
    public void dispatch(Application app) throws Exception;

    //设置下一个处理者
    public void setNext(MessageDispatcher dispatcher);

    //获取下一个处理者
    public MessageDispatcher getNext();

    // 同步消息处理
    public ApplicationMessage syncHandle(ApplicationMessage Event) throws
            Exception;
}
