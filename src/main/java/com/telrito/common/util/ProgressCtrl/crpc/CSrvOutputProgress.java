/*
 * Stands in for a progress display on the server: positions and messages are printed to standard
 * output, and recent lines are kept in a bounded queue. The business result or exception is stored
 * for later reading. sendProcess is the single path for output, and setMessage reuses the current
 * position. setResult, setException and sendStopProcess mark the run as no longer alive. Cancel is
 * set from outside through setCancel, and the dialog methods have no effect, returning 0 where a
 * value is required.
 */
package com.telrito.common.util.ProgressCtrl.crpc;

import com.telrito.common.util.ToolUtilities;

import crpc.BasicCallback;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 服务端进度实现：进度与消息输出到控制台，并保存业务结果或异常,
 * 通过sendDataFrame接收数据帧作为结果
 */
public class CSrvOutputProgress<T> extends BasicCallback implements IProgress<T> {
    private static final long serialVersionUID = 2526237825932026594L;

    String title;
    boolean showStasticMsg = false;
    String stasticMsg;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStasticMsg() {
        return stasticMsg;
    }

    public void setStasticMsg(String stasticMsg) {
        this.stasticMsg = stasticMsg;
    }

    public boolean isShowStasticMsg() {
        return showStasticMsg;
    }

    public void setShowStasticMsg(boolean showStasticMsg) {
        this.showStasticMsg = showStasticMsg;
    }

    public Map<String, Object> getExtendCfg() {
        return extendCfg;
    }

    public void setExtendCfg(Map<String, Object> extendCfg) {
        this.extendCfg = extendCfg;
    }

    Map<String, Object> extendCfg = new HashMap<>();

    int _min = 0;
    int _max = 100;
    int _pos = 0;

    /**
     * Cleared by setResult_OK, setException and sendStopProcess; reset does not restore it.
     */
    boolean _isAlive = true;


    public boolean isAlive() {
        return _isAlive;
    }

    public void setIsAlive(boolean alive) {
        _isAlive = alive;
    }

    public boolean isPrintTimeStamp() {
        return _printTimeStamp;
    }

    public void setPrintTimeStamp(boolean printTimeStamp) {
        _printTimeStamp = printTimeStamp;
        // The formatter is created once, and only when timestamps are turned on; sendProcess uses
        // it only while the flag is set.
        if (printTimeStamp && sdf == null) {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    }

    /**
     * Queue that drops its head before adding once its size reaches capacity: with capacity 100,
     * the 101st add removes the first line.
     */
    public class CircularFifoQueue<E> extends ConcurrentLinkedQueue<E> {
        private static final long serialVersionUID = -6774315282511940490L;

        private final int capacity;

        public CircularFifoQueue(int capacity) {
            this.capacity = capacity;
        }

        public boolean add(E e) {
            if (size() >= capacity) {
                poll();
            }
            return super.add(e);
        }
    }

    /**
     * 保留最后100行消息
     */
    CircularFifoQueue<String> _keepMsgQueue = new CircularFifoQueue<String>(100);
    String _lastLineMsg;
    /**
     * 业务对象的执行结果
     */
    boolean _resultOK = true;
    /**
     * 业务结果,如果isResultOK则有结果
     */
    T _resultObj;

    /**
     * 可能需要返回一些非结果的信息
     */
    Object _processDetail;

    /**
     * 具体的业务类抛出的异常
     */
    Throwable _exception;

    /**
     * 是否被用户cancel
     */
    boolean _canelByUser;

    /**
     * 是否中断
     */
    boolean _terminateByUser;

    boolean _printTimeStamp = false;

    SimpleDateFormat sdf = null;


    public CSrvOutputProgress() {
    }

    /**
     * @param printTimeStamp 是否每行消息前打上时间戳
     */
    public CSrvOutputProgress(boolean printTimeStamp) {
        setPrintTimeStamp(printTimeStamp);
    }

    public int getPercent() {
        // Percent of the maximum, ignoring the minimum: position 30 with maximum 60 gives 50. A
        // maximum of 0 gives 0 instead of dividing.
        return _max == 0 ? 0 : _pos * 100 / _max;
    }

    /**
     * 业务结果是否正确.
     */
    public boolean isResultOK() {
        return _resultOK;
    }

    public void setResult_OK() {
        this._resultOK = true;
        setIsAlive(false);
    }

    public Throwable getException() {
        return _exception;
    }

    public String getLastLineMessage() {
        return _lastLineMsg;
    }

    /**
     * @return 获取队列中保留的多行消息,读取后清空队列
     */
    public String getKeepMessage() {
        StringBuffer sb = new StringBuffer();
        // Drains the queue, so each kept line is returned once, followed by a newline.
        while (!_keepMsgQueue.isEmpty()) {
            sb.append(_keepMsgQueue.poll()).append("\n");//读取的同时,将数据取走.
        }
        return sb.toString();
    }


    /**
     * 服务端实现需要对Exception进行转换.
     */
    public void setException(Throwable exception) {
        // The exception is converted before it is stored; the run is then marked failed and not
        // alive, and a stop line is printed.
        this._exception = ToolUtilities.convertException2Remote(exception);
        this._resultOK = false;
        setIsAlive(false);
        sendStopProcess();
    }


    public int getMaximum() {
        return _max;
    }

    public int getMinimum() {
        return _min;
    }

    public boolean isCanceled() {
        return this._canelByUser;
    }

    public boolean isTerminated() {
        return this._terminateByUser;
    }

    public void reset() {
        // Restores the range, position and result state; the kept-message queue, the stored
        // exception and the alive flag are left as they are.
        _min = 0;
        _max = 100;
        _pos = 0;
        _lastLineMsg = null;// _keepMsgQueue 不清除
        _processDetail = null;

        _resultOK = true;
        _resultObj = null;
        _canelByUser = false;
        _terminateByUser = false;

    }


    public void setMessage(String sMsg, boolean blNewLine) throws RemoteException {
        this.sendProcess(_pos, sMsg, blNewLine);
    }

    public void sendProcess(int iProcess, String sMsg, boolean blNewLine) {
        this.sendProcess(iProcess, sMsg, blNewLine, null);
    }

    public void sendProcess(int process, String msg, boolean blNewLine, Object userObject) {
        // The position is recorded even when msg is null, so a null message only moves the
        // progress.
        this._pos = process;
        if (msg != null) {
            String timeStamp = "";
            if (this.isPrintTimeStamp()) {
                timeStamp = "[" + sdf.format(new Date(System.currentTimeMillis())) + "]";
            }

            // A new line replaces the last line, while a continued message is appended to it.
            // Either way the whole current line is queued, so "a" with a newline followed by "b"
            // without one queues "a" and then "ab".
            if (blNewLine) {
                _lastLineMsg = timeStamp + msg;
                _keepMsgQueue.add(_lastLineMsg);
                println(_lastLineMsg);
            } else {
                if (_lastLineMsg == null) {
                    _lastLineMsg = "";
                }
                _lastLineMsg += timeStamp + msg;
                _keepMsgQueue.add(_lastLineMsg);
                print(_lastLineMsg);
            }
        }

    }

    /**
     * 正常的信息输出
     */
    public void println(String msg) {
        this.print(msg + "\n");
    }

    /**
     * 正常的信息输出
     */
    public void print(String msg) {
        // The prefix shows the raw position, not getPercent, so with a maximum other than 100 it
        // is not a percentage.
        System.out.print("(" + this._pos + "%)" + msg);
    }

    public void sendStopProcess() {
        this.setIsAlive(false);
        println("Stop Progress");
    }

    public void setMaximum(int value) {
        this._max = value;
    }


    public void setMinimum(int value) {
        this._min = value;
    }

    public int showConfirmDialog(String msg, String title, int operation) {
        return 0;
    }

    public int showConfirmDialog(String msg, String title, int optionType, int messageType) {
        return 0;
    }

    public void showMessageDialog(String msg, String title, int messageType) {
    }

    public void showMessageDialog(String msg, String title) {
    }


    public void setCancel(boolean isCanceld) {
        this._canelByUser = isCanceld;
    }

    /**
     * @return 业务结果的结果对象
     */
    public T getResult() {
        return this._resultObj;
    }

    public void setResult(T resultObj) {
        this._resultObj = resultObj;
        setResult_OK();
    }

    @Override
    public void sendDataFrame(T data) {
        // Stores the frame as the result without touching the OK or alive flags, so each frame
        // replaces the previous one.
        println("Recieve Data : " + data);
        this._resultObj = data;
    }

}
