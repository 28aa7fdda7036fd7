package com.telrito.jmxfw.ProcessControl;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Processor Control 远程执行接口
 *
 */
public interface ProcessControlIntf extends Remote {

    /** RMI 服务注册名 */
    static final String SERVICE_PROCESS_CONTROL = "SERVICE_PROCESS_CONTROL";

    /**
     * 进程退出调用
     * @return String 返回提示信息
     * @throws RemoteException RMI 异常
     */
    String exit() throws RemoteException;

}
