package com.telrito.common.util.rmiCmd;

import java.rmi.Remote;

/**
 * rmi命令响应接口
 * 
 *
 */
public interface RmiCmdRecieverIntf extends Remote {
}
