/*
 * Maps a sub-task's local progress range onto a fixed slice of a shared total progress controller,
 * and forwards everything else to that controller unchanged. Positions sent through sendProcess
 * are clamped to 0..local maximum, scaled into the slice between start and end by
 * calcChildValue2Total, and then passed on. Messages, dialogs, and cancel and terminate queries go
 * straight through. When the total controller is null, forwarding calls do nothing and queries
 * return 0 or false.
 */
package com.telrito.common.util.ProgressCtrl.crpc;

import com.telrito.common.util.ProgressCtrl.ProgressControllerFEIntf;

import crpc.BasicCallback;

import java.rmi.RemoteException;

/**
 * 远程总进度控制器的某个子进度控制器,负责向总进度控制器发送进度,
 * 子进度控制器其实就是总进度的一个可视窗口,所有的消息均原样转发给总进度.
 * 有一个特殊之处,就是本身作为一个进度控制器对本地来说是0-100,而实际需要转换成高层次的进度时,
 * 需要转换
 */
public class CChildProgress extends BasicCallback implements IProgress {

    /**
     * Receiver of all forwarded calls; when it is null, every forwarding method does nothing.
     */
    ProgressControllerFEIntf _totalProg;
    /**
     * Slice of the total progress that this child owns, kept within 0..100 by the constructor.
     */
    int _iStart;
    int _iEnd;


    int _localMin = 0;

    // 默认的子进度控制器内部范围为0-100
    int _localMax = 100;

    /**
     * @param iStart   本进度在总进度中的起始位置
     * @param iEnd     本进度在总进度中的终止位置
     * @param totalPrg 可视化进度类
     */
    public CChildProgress(int iStart, int iEnd, ProgressControllerFEIntf totalPrg) {
        // Start is raised to at least 0 and end is lowered to at most 100; the two are not checked
        // against each other.
        _iStart = Math.max(0, iStart);
        _iEnd = Math.min(100, iEnd);
        _totalProg = totalPrg;
    }

    public CChildProgress(int start, int end, int totalSize, ProgressControllerFEIntf totalPrg) {
        // Converts item positions out of totalSize into whole percentages with integer division:
        // start 1, end 3 and totalSize 4 give 25 and 75. A totalSize of 0 throws
        // ArithmeticException.
        this(start * 100 / totalSize, end * 100 / totalSize, totalPrg);
    }


    public int getTotalMaximum() throws RemoteException {
        if (_totalProg == null) return 0;
        return _totalProg.getMaximum();
    }

    /**
     * Reports the local range, not the total one, so callers driving this child count against its
     * own maximum.
     */
    public int getMaximum() throws RemoteException {
        return getLocalMax();
    }

    public int getTotalMinimum() throws RemoteException {
        if (_totalProg == null) return 0;
        return _totalProg.getMinimum();
    }

    public int getMinimum() throws RemoteException {
        return _localMin;
    }


    public boolean isCanceled() throws RemoteException {
        if (_totalProg == null) return false;
        return _totalProg.isCanceled();
    }


    public boolean isTerminated() throws RemoteException {
        if (_totalProg == null) return false;
        return _totalProg.isTerminated();
    }


    public void reset() throws RemoteException {
        if (_totalProg == null) return;
        _totalProg.reset();
    }


    public void setMessage(String sMsg, boolean blNewLine) throws RemoteException {
        if (_totalProg == null) return;
        _totalProg.setMessage(sMsg, blNewLine);
    }


    public void sendProcess(int iProcess, String sMsg, boolean blNewLine) throws RemoteException {
        if (_totalProg == null) return;
        this.sendProcess(iProcess, sMsg, blNewLine, null);
    }

    boolean sendProcess = true;//是否发送子进度到总进度

    public boolean isSendProcess() {
        return sendProcess;
    }

    public void setSendProcess(boolean sendProcess) {
        this.sendProcess = sendProcess;
    }

    public void sendProcess(int iProcess, String sMsg, boolean blNewLine, Object userObject) throws RemoteException {
        if (_totalProg == null) return;

        // When sending is switched off, the position is dropped and only the message reaches the
        // total controller.
        if (sendProcess) {
            // 更新进度发送消息
            iProcess = Math.min(getLocalMax(), Math.max(0, iProcess));
            int iTotalPos = calcChildValue2Total(iProcess);
            _totalProg.sendProcess(iTotalPos, sMsg, blNewLine, userObject);
        } else {
            //保留消息发送
            _totalProg.setMessage(sMsg, blNewLine);
        }
    }

    public void sendDataFrame(Object data) {

    }

    public void sendStopProcess() throws RemoteException {
        if (_totalProg == null) return;
        // Moves the total straight to the end of this slice with no message, so a child that
        // finishes early still fills its share.
        if (sendProcess)
            _totalProg.sendProcess(getChildMax(), null, false);
    }


    public void setMaximum(int value) throws RemoteException {
        _localMax = value;
    }

    public int getLocalMax() {
        return _localMax;
    }

    public void setMinimum(int value) throws RemoteException {
        _localMin = value;
    }


    public int showConfirmDialog(java.lang.String msg, java.lang.String title, int operation) throws RemoteException {
        if (_totalProg == null) return 0;
        return _totalProg.showConfirmDialog(msg, title, operation);
    }


    public int showConfirmDialog(String msg, String title, int optionType, int messageType) throws RemoteException {
        if (_totalProg == null) return 0;
        return _totalProg.showConfirmDialog(msg, title, optionType, messageType);
    }


    public void showMessageDialog(String msg, String title, int messageType) throws RemoteException {
        if (_totalProg == null) return;
        _totalProg.showMessageDialog(msg, title, messageType);
    }

    public void showMessageDialog(String msg, String title) throws Exception {
        if (_totalProg == null) return;
        _totalProg.showMessageDialog(msg, title);
    }


    /**
     * 由子进度的相对位置,计算到总进度的绝对位置
     */
    public int calcChildValue2Total(int iProcess) throws RemoteException {
        // Scales linearly by the local maximum only: start 20, end 60, local maximum 100 and value
        // 50 give 20 + 0.5 × 40 = 40. The float result is truncated toward zero.
        int iSubRange = getChildMax() - getChildMin();
        float childProcessRate = (float) iProcess / getLocalMax();
        int iTotalProcess = (int) (getChildMin() + (childProcessRate * iSubRange));
        return iTotalProcess;
    }

    public int getChildMin() {
        return _iStart;
    }

    public int getChildMax() {
        return _iEnd;
    }

}
