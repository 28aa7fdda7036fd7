/*
 * Static helpers around a progress controller: they build a modal progress dialog owned by the
 * caller's window, forward progress, message, dialog and cancel calls to a controller, and run a
 * named method in the background. startProgressDialog makes a controller and passes it as the
 * first argument of the method it starts and waits on. asynCallFunction runs callProgFunction on
 * another thread, which puts a SrvProgressImpl first in the argument list and stores the result or
 * the error there. startPollingServerProgress then copies that object's percent and messages into
 * a GUI controller every 200 ms. The send and show helpers check for cancel first, so a user's
 * cancel reaches the worker as UserCancelOperation.
 */
package com.telrito.common.util.ProgressCtrl;

import com.telrito.client.util.CNClientUtil;
import com.telrito.common.util.ProgressCtrl.rpc.CRpcProgressImpl;
import com.telrito.common.util.ResourceUtil;
import com.telrito.common.util.SrvRes;
import com.telrito.common.util.ToolUtilities;
import com.project.gui.common.GuiUtil;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public class ProgressCtrlUtil {

    /**
     * Created lazily by getInstance; the instance holds no fields of its own, so every caller
     * shares one stateless object.
     */
    private static ProgressCtrlUtil instance = null;
    /**
     * Set once when the class is initialized; the locale's country picks which Chinese properties
     * file is primary, and the en_US file and image folder are the same in both branches.
     */
    public static ResourceUtil s_Resource = null;
    static
    {
        // The country code is compared ignoring case, so "tw" and "TW" both pick the zh_TW file;
        // every other country, including an empty one, gets zh_CN.
        if (CNClientUtil.getLocale().getCountry().equalsIgnoreCase("TW"))
        {
            s_Resource = new ResourceUtil(
                    "com/project/gui/common/util/ProgressCtrl/ProgressCtrl_zh_TW.properties",
                    "com/project/gui/common/util/ProgressCtrl/ProgressCtrl_en_US.properties",
                    "com/project/gui/common/util/ProgressCtrl/image/", CNClientUtil.getLocale());
        }
        else
        {
            s_Resource = new ResourceUtil(
                    "com/project/gui/common/util/ProgressCtrl/ProgressCtrl_zh_CN.properties",
                    "com/project/gui/common/util/ProgressCtrl/ProgressCtrl_en_US.properties",
                    "com/project/gui/common/util/ProgressCtrl/image/", CNClientUtil.getLocale());
        }
    }

    /**
     * 单例模式
     * @return ProgressCtrlUtil
     */
    public synchronized static ProgressCtrlUtil getInstance()  //synchronized有在同一时刻只有一个线程才能访问该方法
    {
        // The method is synchronized, so two threads making the first call at once still get the
        // same single instance.
        if (instance == null)
        {
            instance = new ProgressCtrlUtil();

        }
        return instance;
    }

    /**
     * 单例模式
     */
    protected ProgressCtrlUtil()
    {
    }

    /**
     * Wraps the checked RemoteException of the two-argument overload in a RuntimeException, so
     * callers of this overload need no throws clause.
     */
    public ProgressControllerFEImpl createProgress(java.awt.Component cmpParent, String sTitle, boolean blShowDetailInfo) {
        try {
            ProgressControllerFEImpl intf = createProgress(cmpParent, sTitle);
            // Passing false hides only the message list of the dialog, so only the progress itself
            // is shown.
            intf.getProgressDialog().jTxt_MessageList.setVisible(blShowDetailInfo);
            return intf;
        }
        catch (Exception exp) {
            throw new RuntimeException(exp);
        }
    }

    /**
     * 创建一个操作进括的接口
     * @param cmpParent Component 哪一个父窗口?
     * @param sTitle String 显示标题
     * @throws RemoteException RPC连接异常
     * @return ProgressControllerFEImpl
     */
    public ProgressControllerFEImpl createProgress(java.awt.Component cmpParent, String sTitle) throws java.rmi.RemoteException {
        // Builds the dialog through the one-argument overload, then sets its title.
        ProgressControllerFEImpl intf = createProgress(cmpParent);
        intf.getProgressDialog().setTitle(sTitle);
        return intf;
    }

    /**
     * 创建一个操作进括的接口
     * @param cmpParent Component 哪一个父窗口?
     * @throws RemoteException RPC连接异常
     * @return ProgressControllerFEImpl
     */
    public ProgressControllerFEImpl createProgress(java.awt.Component cmpParent) throws java.rmi.RemoteException {
        ProgressDialog progDialog = null;                               //创建进度窗
        if (cmpParent != null)
        {
            // A component that is neither a Frame nor a Dialog, such as a button, is replaced by
            // its enclosing window, so the dialog gets a proper owner.
            if (!(cmpParent instanceof java.awt.Frame) && !(cmpParent instanceof Dialog))
            {
                cmpParent = GuiUtil.getWindowForComponent(cmpParent);
            }
        }

        // A null parent, given or resolved, yields a dialog with no owner.
        if (cmpParent == null)
        {
            progDialog = new ProgressDialog();
        }
        else if (cmpParent instanceof Dialog)
        {
            progDialog = new ProgressDialog( (Dialog) cmpParent);
        }
        else if (cmpParent instanceof Frame)
        {
            progDialog = new ProgressDialog( (Frame) cmpParent);
        }

        // Modal, so while the dialog is visible it blocks input to the other windows of the
        // application.
        progDialog.setModal(true);

        // The controller wraps the dialog; callers reach the dialog later through
        // getProgressDialog.
        ProgressControllerFEImpl ProgCtrller = new ProgressControllerFEImpl();
        ProgCtrller.setProgressDialog(progDialog);

        GuiUtil.centerWindow(progDialog);
        return ProgCtrller;
    }

    /**
     * Defers sendProcess through GuiUtil.invokeLater by method name and argument list, so renaming
     * sendProcess or changing its four parameters breaks this call with no compiler error.
     */
    public static void guiSendProcess(ProgressControllerFEIntf progIntf, int iProcess, String sMsg, boolean blNewLine)
    {
        GuiUtil.invokeLater(ProgressCtrlUtil.class,
                            "sendProcess",
                            progIntf, iProcess, sMsg, blNewLine);
    }

    /**
     * A null controller makes this a no-op; any Throwable, including RemoteException, comes back
     * as an unchecked RuntimeException.
     */
    public static void sendProcess(ProgressControllerFEIntf progIntf, int iProcess, String sMsg, boolean blNewLine)
    {
        if (progIntf == null)
        {
            return;
        }
        try
        {
            progIntf.sendProcess(iProcess, sMsg, blNewLine);
        }
        catch (Throwable exp)
        {

            throw new RuntimeException(exp);
        }
    }

    public static void setMessage(ProgressControllerFEIntf progIntf, String sMsg, boolean blNewLine)
    {
        if (progIntf == null)
        {
            return;
        }
        try
        {
            progIntf.setMessage(sMsg, blNewLine);
        }
        catch (Throwable exp)
        {

            throw new RuntimeException(exp);
        }
    }

    /**
     * With no controller the operation counts as not canceled, so code run without a dialog always
     * keeps going.
     */
    public static boolean isCancel(ProgressControllerFEIntf progIntf)
    {
        if (progIntf == null)
        {
            return false;
        }

        try
        {
            return progIntf.isCanceled();
        }
        catch (Throwable exp)
        {
            throw new RuntimeException(exp);
        }
    }


    /**
     * 判断操作是否要终止
     * @param progIntf ProgressControllerFEIntf
     * @return boolean
     */

    public static boolean isTerminated(ProgressControllerFEIntf progIntf)
    {
        // As with isCancel, null means not terminated; the polling loop stops as soon as this
        // returns true.
        if (progIntf == null)
        {
            return false;
        }
        try {
            return progIntf.isTerminated();
        }
        catch (Throwable exp)
        {
            throw new RuntimeException(exp);
        }
    }


    /**
     * 用户取消操作时抛出的异常
     */
    public static class UserCancelOperation extends RuntimeException {
        /**
         * The message is looked up through SrvRes with the English text as the key.
         */
        public UserCancelOperation() {
            super(SrvRes.getString("User canceled operation"));
        }
    }

    /**
     * 判断操作是否被取消,如果在操作当中产生了取消点击，则抛异常
     * @param prog ProgressControllerFEIntf
     */
    public static void assertCancel(ProgressControllerFEIntf prog) {
        // A null controller never throws, because isCancel returns false for it.
        if (isCancel(prog)) {
            throw new UserCancelOperation();
        }
    }

    /**
     * Same deferred call as the four-argument version; the extra userObject makes the name resolve
     * to the five-parameter sendProcess overload.
     */
    public static void guiSendProcess(ProgressControllerFEIntf progIntf, int iProcess, String sMsg, boolean blNewLine,
                                                  Object userObject)
    {
        GuiUtil.invokeLater(ProgressCtrlUtil.class,
                            "sendProcess",
                            progIntf, iProcess, sMsg, blNewLine, userObject);
    }


    /**
     * Declares RemoteException, but every Throwable is wrapped in a RuntimeException, so no
     * checked exception actually leaves this method.
     */
    public static void sendProcess(ProgressControllerFEIntf progIntf, int iProcess, String sMsg, boolean blNewLine,
                                               Object userObject) throws RemoteException
    {
        if (progIntf == null)
        {
            return;
        }
        try
        {
            progIntf.sendProcess(iProcess, sMsg, blNewLine, userObject);
        }
        catch (Throwable exp)
        {
            throw new RuntimeException(exp);
        }
    }

    public static void guiSendStopProcess(ProgressControllerFEIntf progIntf)
    {
        // Defers sendStopProcess by name, so that method's name and single parameter must stay as
        // they are.
        GuiUtil.invokeLater(ProgressCtrlUtil.class, "sendStopProcess", progIntf);
    }

    public static void sendStopProcess(ProgressControllerFEIntf progIntf)
    {
        if (progIntf == null)
        {
            return;
        }
        try
        {
            progIntf.sendStopProcess();
        }
        catch (Throwable exp)
        {
            throw new RuntimeException(exp);
        }
    }

    public static void guiSendFinishProcess(ProgressControllerFEIntf progIntf)
    {
        GuiUtil.invokeLater(ProgressCtrlUtil.class, "sendFinishProcess", progIntf);
    }

    /**
     * Finishing means moving the progress to the controller's maximum with an empty message on a
     * new line and then stopping; with a maximum of 100 it sends sendProcess(100, "", true) and
     * then sendStopProcess.
     */
    public static void sendFinishProcess(ProgressControllerFEIntf progIntf)
    {
        if (progIntf == null)
        {
            return;
        }
        try
        {
            progIntf.sendProcess(progIntf.getMaximum(), "", true);
            sendStopProcess(progIntf);
        }
        catch (Throwable exp)
        {

            throw new RuntimeException(exp);
        }
    }

    /**
     * Resets the controller; null is ignored and failures are wrapped in RuntimeException.
     */
    public static void resetProcess(ProgressControllerFEIntf progIntf)
    {
        if (progIntf == null)
        {
            return;
        }
        try
        {
            progIntf.reset();
        }
        catch (Throwable exp)
        {

            throw new RuntimeException(exp);
        }
    }

    /**
     * Only RemoteException is wrapped here, unlike the other helpers, so any other runtime
     * exception from setMaximum propagates as it is.
     */
    public static void setMaximum(ProgressControllerFEIntf progIntf, int iValue)
    {
        if (progIntf == null)
        {
            return;
        }
        try
        {
            progIntf.setMaximum(iValue);
        }
        catch (RemoteException exp)
        {
            throw new RuntimeException(exp);
        }
    }

    /**
     * 启动一进度对话框,并等待操作结束返回结果
     * @param parent Component
     * @param titile String
     * @param objInstance Object
     * @param sFunctionName String
     * @param args Object[]
     * @throws Exception
     * @return Object
     */
    public static Object startProgressDialog(Component parent, String titile, Object objInstance, String sFunctionName,
                                             Object ... args) throws Exception {
        // The title goes to the dialog; the parent is resolved to its window as in createProgress.
        ProgressControllerFEImpl prgCtrl  = ProgressCtrlUtil.getInstance().createProgress(parent, titile);
        java.util.List lstParams = new ArrayList();
        lstParams.add(prgCtrl);         // 被调用方法的第一个参数一定要是ProgressControllerFEIntf progIntf
        // Null or empty args leave the controller as the only argument of the called method.
        if (! ToolUtilities.isObjectEmpty(args)) {
            for (Object obj : args) {
                lstParams.add(obj);
            }
        }
        // Runs the named method on objInstance with the controller first, waits for it to end and
        // returns its result.
        return prgCtrl.getProgressDialog().startWorkAndWait(objInstance, sFunctionName, ToolUtilities.list2Array(lstParams));
    }

    /**
     * 轮询服务器端给的进度百分比
     * @param srvProg SrvProgressIntf
     * @param guiProg ProgressControllerFEIntf
     * @return Object
     */
    public static Object startPollingServerProgress(SrvProgressIntf srvProg, ProgressControllerFEIntf guiProg) throws Exception
    {
        // Stops the GUI progress by default once polling ends.
        return startPollingServerProgress(srvProg, guiProg, true);
    }

    /**
     * 轮询服务器端给的进度百分比
     * @param srvProg SrvProgressIntf
     * @param guiProg ProgressControllerFEIntf
     * @param setStop boolean
     * @return Object
     */
    public static Object startPollingServerProgress(SrvProgressIntf srvProg, ProgressControllerFEIntf guiProg,
        boolean setStop) throws Exception {
        // Starts as null, so the first message the server reports counts as a change and is sent
        // on a new line.
        String sLastLine = null;
        try {
            while (srvProg.isAlive()) {
                int iProcess = srvProg.getPercent();
                String sCurrLine = srvProg.getLastLineMessage();
                // A changed line is shown on a new line; an unchanged one only updates the percent
                // with an empty message. The lines "A", "A", "B" send "A", then "", then "B".
                if (! ToolUtilities.isStringEqual(sCurrLine, sLastLine)) {
                    sLastLine = sCurrLine;
                    sendProcess(guiProg, iProcess, sLastLine, true);
                }
                else {
                    sendProcess(guiProg, iProcess, "", false);
                }
                // The dialog's cancel flag is copied to the server object on every pass, so a
                // click reaches the worker within about one poll interval.
                if (guiProg != null) {
                    srvProg.setCancel(guiProg.isCanceled());
                }
                // Termination makes polling return null without reading any result; the finally
                // block still runs.
                if (isTerminated(guiProg)) {
                    return null;
                }
                // The loop polls every 200 milliseconds for as long as the server object stays
                // alive.
                ToolUtilities.sleep(200);
            }

            //返回异步线程的结果
            if (srvProg.isResultOK()) {
                // Once the loop ends, a good result is returned; otherwise an Exception is
                // rethrown as it is, any other Throwable is wrapped in an Exception, and a missing
                // exception becomes "Unknown Error".
                return srvProg.getResult();
            }
            else if (srvProg.getException() instanceof Exception) {
                throw (Exception) srvProg.getException();
            }
            else if (srvProg.getException() != null) {
                throw new Exception(srvProg.getException());
            }
            else {
                throw new Exception("Unknown Error");
            }
        }
        finally {
            // Runs on every exit path (normal return, termination or thrown error), so the dialog
            // is stopped whenever setStop is true.
            if (setStop) {
                sendStopProcess(guiProg);
            }
        }
    }

    /**
     * 异步调用
     * @param instance Object
     * @param sFuncName String         把具体要执行的方法名传递给它，在callProgFunction中通过反射调用
     * @param params Object[]
     * @throws RemoteException
     * @return SrvProgressIntf
     */
    public static SrvProgressIntf asynCallFunction(Object instance, String sFuncName, Object ... params) throws RemoteException {
        SrvProgressImpl srvProg = new SrvProgressImpl();
        // The object is marked alive before the background call starts, so a poller that begins at
        // once does not see it as finished before the work has run.
        srvProg.setIsAlive(true);
        // callProgFunction is called by name on another thread, so its name and parameter order
        // (instance, method name, progress object, params) must match this call.
        ToolUtilities.asynCallFunction(ProgressCtrlUtil.class, "callProgFunction", instance, sFuncName, srvProg,params);
        return srvProg;
    }

    //在异步线程中执行，结果或异常写入prog
    public static void callProgFunction(Object instance, String sFuncNmae, SrvProgressImpl prog, Object ... params)
    {
        try {
            // The target method gets the progress object as its first argument, followed by params
            // in order.
            List lst = new ArrayList();
            lst.add(prog);
            if (! ToolUtilities.isObjectEmpty(params)) {
                for (Object param : params) {
                    lst.add(param);
                }
            }
            Object result = ToolUtilities.callFunction(instance, sFuncNmae, ToolUtilities.list2Array(lst));
            // The result is stored before the alive flag is cleared in finally, so a poller that
            // sees the work end can read the result.
            prog.setResult(result);
        }
        catch (Throwable err) {
            // Any Throwable is stored rather than thrown, because no caller waits on this thread;
            // startPollingServerProgress rethrows it.
            prog.setException(err);
        }
        finally {
            // Cleared only after the result or exception is stored; clearing it first would let
            // the poller find neither a result nor an error.
            prog.setIsAlive(false);
            // Moves the progress object to its maximum and stops it, whether the call succeeded or
            // failed.
            sendFinishProcess(prog);
        }
    }

    public static void setException(Throwable err, ProgressControllerFEIntf prog)
    {
        // Only SrvProgressImpl and CRpcProgressImpl can hold an error; for other controller types
        // or null the error is dropped. In both cases it is first converted to its remote form.
        if (prog != null) {
            if (prog instanceof SrvProgressImpl) {
                ((SrvProgressImpl) prog).setException(ToolUtilities.convertException2Remote(err));        //将异常转为远程异常
            }
            else if (prog instanceof CRpcProgressImpl) {
                ((CRpcProgressImpl) prog).setException(ToolUtilities.convertException2Remote(err));
            }
        }
    }

    public static void stop(ProgressControllerFEIntf progIntf)
    {
        sendStopProcess(progIntf);
    }

    /**
     * Swallows every failure, including UserCancelOperation, so a cancel or broken connection
     * never interrupts the caller here.
     */
    public static void forceSend(ProgressControllerFEIntf progIntf, int iProcess, String sMsg)
    {
        try {
            send(progIntf, iProcess, sMsg);
        } catch (Throwable e) {
            // 忽略发送失败
        }
    }

    public static void send(ProgressControllerFEIntf progIntf, int iProcess, String sMsg) throws RemoteException {
        send(progIntf, iProcess, sMsg, true);
    }

    /**
     * Checks for cancel first, so a cancel click makes the next send throw UserCancelOperation in
     * the worker.
     */
    public static void send(ProgressControllerFEIntf progIntf, int iProcess, String sMsg, boolean blNewLine) throws RemoteException {
        assertCancel(progIntf);
        sendProcess(progIntf, iProcess, sMsg, blNewLine);
    }

    public static void send(ProgressControllerFEIntf progIntf, int iProcess, String sMsg,
                                        boolean blNewLine, Object userObject) throws RemoteException
    {
        assertCancel(progIntf);
        sendProcess(progIntf, iProcess, sMsg, blNewLine, userObject);
    }

    public static void finish(ProgressControllerFEIntf prog) {
        sendFinishProcess(prog);
    }


    /**
     * 显示一般提示使用者消息的对画框
     * @param sMsg String 显示的消息
     * @param sTitle String 显示的标题
     * @param iMessageType int 消息的类型
     * @throws RemoteException
     */
    public static void showMessageDialog(ProgressControllerFEIntf progIntf,String sMsg, String sTitle, int iMessageType) throws RemoteException {
        // The cancel check comes before the null check, which is harmless because a null
        // controller never counts as canceled.
        assertCancel(progIntf);
        if (progIntf == null)
        {
            return;
        }
        try
        {
            progIntf.showMessageDialog(sMsg, sTitle, iMessageType);
        }
        catch (Throwable exp)
        {
            throw new RuntimeException(exp);
        }
    }

    /**
     * 显示提示使用者消息的对画框
     * @param sMsg String 显示的消息内容
     * @param sTitle String 显示的标题
     * @throws Exception
     */
    public static void showMessageDialog(ProgressControllerFEIntf progIntf, String sMsg, String sTitle) throws Exception
    {
        assertCancel(progIntf);
        if (progIntf == null)
        {
            return;
        }
        try
        {
            progIntf.showMessageDialog(sMsg, sTitle);
        }
        catch (Throwable exp)
        {
            throw new RuntimeException(exp);
        }
    }

    /**
     * 显示一确认对话框
     * @param sMsg String 显示的消息内容
     * @param sTitle String 显示的标题
     * @param iOperation int 对话框的选项
     * @throws RemoteException
     * @return int 用户点击的按钮；progIntf为null时返回0
     */
    public static int showConfirmDialog(ProgressControllerFEIntf progIntf, String sMsg , String sTitle , int iOperation) throws RemoteException
    {
        assertCancel(progIntf);
        // Without a controller no dialog is shown and 0 is returned as the chosen button.
        if (progIntf == null)
        {
            return 0;
        }
        try
        {
            return progIntf.showConfirmDialog(sMsg , sTitle , iOperation );
        }
        catch (Throwable exp)
        {
            throw new RuntimeException(exp);
        }

    }


    /**
     * 显示一确认对话框
     * @param progIntf
     * @param sMsg
     * @param sTitle
     * @param iOptionType 选项类型，如 JOptionPane.OK_CANCEL_OPTION
     * @param iMessageType 消息类型，如 JOptionPane.INFORMATION_MESSAGE
     * @return 用户点击的按钮；progIntf为null时返回0
     * @throws RemoteException
     */
    public static int showConfirmDialog(ProgressControllerFEIntf progIntf, String sMsg , String sTitle , int iOptionType, int iMessageType) throws RemoteException
    {
        assertCancel(progIntf);
        if (progIntf == null)
        {
            return 0;
        }
        try
        {
            // The option and message types are passed through unchanged, as with the four-argument
            // overload, and the button the user chose is returned.
            return progIntf.showConfirmDialog(sMsg , sTitle , iOptionType, iMessageType);
        }
        catch (Throwable exp)
        {
            throw new RuntimeException(exp);
        }
    }

}
