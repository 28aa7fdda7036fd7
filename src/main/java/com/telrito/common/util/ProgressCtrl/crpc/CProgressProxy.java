/*
 * Carries backend progress calls to a frontend progress controller that is registered as a remote
 * callback. Every IProgress method delegates one-to-one to the stored controller through getProg.
 * The two build factories supply the only part that varies, sendDataFrame: one discards data
 * frames, and the other hands them to a Consumer under a lock. The constructor sets the callback
 * lifetimes before it stores the controller.
 */
package com.telrito.common.util.ProgressCtrl.crpc;

import cmn.util.AutoLock;

import com.telrito.common.util.ProgressCtrl.ProgressControllerFEIntf;
import com.telrito.nio.crpc.CallbackUtil;

import crpc.BasicCallback;

import java.rmi.RemoteException;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

/**
 * 进度条过程中前后端通信代理类
 *
 */
public abstract class CProgressProxy<T> extends BasicCallback implements IProgress<T> {
    private static final long serialVersionUID = -8399811687355660565L;

    /**
     * Transient, so Java serialization of the proxy leaves it out; every delegating method goes
     * through this reference.
     */
    transient ProgressControllerFEIntf _guiProg;

    /**
     * 对于已存在Progressbar不添加回调的实现
     */
    public static CProgressProxy build(ProgressControllerFEIntf guiProg) {
        // Raw-typed anonymous subclass whose sendDataFrame ignores its argument, for callers that
        // only need progress and messages.
        CProgressProxy proxy = new CProgressProxy(guiProg) {
            @Override
            public void sendDataFrame(Object data) {
                //什么也不干,没有回调
            }
        };

        return proxy;
    }

    /**
     * 数据帧消息通过consumer回调
     */
    public static <T> CProgressProxy<T> build(ProgressControllerFEIntf guiProg, Consumer<T> consumer) {
        // 用锁让数据帧回调串行化
        ReentrantLock lockSendDataFrame = new ReentrantLock();
        // The lock is created once per built proxy, so frames for this proxy reach the consumer
        // one at a time even when callbacks arrive on several threads. Proxies from separate build
        // calls do not block each other.
        CProgressProxy proxy = new CProgressProxy<T>(guiProg) {
            @Override
            public void sendDataFrame(T data) {
                //这里有多线程，必须同步
                try (AutoLock lc = AutoLock.lock(lockSendDataFrame)) {
                    // The try-with-resources block holds the lock only for the consumer call.
                    consumer.accept(data);
                }
            }
        };
        return proxy;
    }

    /**
     * @param guiProg 此对象由前端调用时注册到后台，用于后台向前端发送消息
     */
    public CProgressProxy(ProgressControllerFEIntf guiProg) {
        // Sets an expiry of 24 × 3600 × 1000 = 86,400,000 ms, which is one day; the callback proxy
        // timeout below is one hour.
        this.setExpireTime(24 * 3600 * 1000L);
        try {
            CallbackUtil.setCallbackProxyTimeout(this, 3600000L);// 1小时
        } catch (Exception exp) {
            // A failure to set the timeout is only printed; construction continues and the
            // controller is still stored.
            exp.printStackTrace();
        }
        _guiProg = guiProg;

    }

    public ProgressControllerFEIntf getProg() {
        return _guiProg;
    }

    @Override
    public void setMaximum(int iValue) throws RemoteException {
        getProg().setMaximum(iValue);
    }

    @Override
    public void setMinimum(int iValue) throws RemoteException {
        getProg().setMinimum(iValue);
    }

    @Override
    public int getMinimum() throws RemoteException {
        return getProg().getMinimum();
    }

    @Override
    public int getMaximum() throws RemoteException {
        return getProg().getMaximum();
    }

    @Override
    public void reset() throws RemoteException {
        getProg().reset();
    }

    @Override
    public void sendProcess(int iProcess, String sMsg, boolean blNewLine) throws RemoteException {
        getProg().sendProcess(iProcess, sMsg, blNewLine);
    }

    @Override
    public void sendProcess(int iProcess, String sMsg, boolean blNewLine, Object userObject) throws RemoteException {
        getProg().sendProcess(iProcess, sMsg, blNewLine, userObject);
    }

    @Override
    public void setMessage(String sMsg, boolean blNewLine) throws RemoteException {
        getProg().setMessage(sMsg, blNewLine);
    }

    @Override
    public void sendStopProcess() throws RemoteException {
        getProg().sendStopProcess();
    }

    @Override
    public boolean isCanceled() throws RemoteException {

        return getProg().isCanceled();
    }

    @Override
    public boolean isTerminated() throws RemoteException {
        return getProg().isTerminated();
    }

    @Override
    public void showMessageDialog(String sMsg, String sTitle, int iMessageType) throws RemoteException {
        getProg().showMessageDialog(sMsg, sTitle, iMessageType);
    }

    @Override
    public void showMessageDialog(String sMsg, String sTitle) throws Exception {
        getProg().showMessageDialog(sMsg, sTitle);
    }

    @Override
    public int showConfirmDialog(String sMsg, String sTitle, int iOperation) throws RemoteException {
        return getProg().showConfirmDialog(sMsg, sTitle, iOperation);
    }

    @Override
    public int showConfirmDialog(String sMsg, String sTitle, int iOptionType, int iMessageType) throws RemoteException {
        return getProg().showConfirmDialog(sMsg, sTitle, iOptionType, iMessageType);
    }

}
