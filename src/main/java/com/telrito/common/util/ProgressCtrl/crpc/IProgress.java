/*
 * Joins the remote callback and frontend progress interfaces, adding a typed data-frame channel.
 */
package com.telrito.common.util.ProgressCtrl.crpc;

import com.telrito.common.util.ProgressCtrl.ProgressControllerFEIntf;

import crpc.CRpcCallbackIntf;

public interface IProgress<T> extends CRpcCallbackIntf, ProgressControllerFEIntf {
    void sendDataFrame(T t);
}
