/*
 * Maps a sub-task's progress onto a slice of a parent progress controller. The sub-task reports on
 * its own local scale, and the parent sees a value within start..end of its own range. Each
 * sendProcess clamps the local value to 0..local maximum, scales it into the slice and forwards
 * it. Messages, cancel and terminate checks, reset and dialogs pass straight to the parent. When
 * the parent is null, every call does nothing or returns a neutral value. With sendProcess
 * switched off, only the message text goes through.
 */
package com.telrito.common.util.ProgressCtrl;

import com.telrito.common.util.ProgressCtrl.crpc.IProgress;

import crpc.BasicCallback;

import java.rmi.RemoteException;

/**
 * @description:用于显示子服务的进度，它接受等同于XXXProgress的接口，但包含子服务的开始和结束总的进度百分
 * 比信息。将子服务的进度转换到总的进度中后通过总进度发送给最终客户端。
 * 
 * example:
 * class Sample{
 *		//这里为了简化操作，对象变量不包含接口
 *		XXXProgress _XX1,_XX2,_XX3;
 *      public void TotalBuss(IProgress prog){
 *			SubBuss1(new ChildProgress(0,5,prog));
 *          SubBuss2(new ChildProgress(5,10,prog));
 *          _XX3.TotalBuss(new ChildProgress(10,30,prog));
 * 		}
 *      public void SubBuss1(IProgress prog){
 *			prog.setMaximum(100);
 *          .....
 *          prog.sendProcess(10,"",true);
 *          .....
 *          prog.sendProcess(50,"",true);
 *          .....
 *          prog.sendProcess(100,"",true);
 *      }
 * }
 * 
 * 说明：
 *	1、IProgress的消息处理涉及到子对象信息转换到最终客服端的情况是没有实现的。
 *      如果需要可以再进一步,设想使用 stack实现IProgress的内嵌。
 *  2、子服务中如果环行调用prog.sendProcess(10,"",true)，这时如果全部进度为百分制的。
 *      但子服务进度区间在5%-10%,则： calcChildValue2Total 函数 返回值应该为减1，才能
 *      保存严格递增。此处没有实现。
 * 
 */
public class ChildProgress extends BasicCallback implements IProgress<Object>
{
	/**
	 * Parent controller that receives the mapped values; when null, every forwarding method
	 * becomes a no-op.
	 */
	ProgressControllerFEIntf _totalProg;
	/**
	 * Slice of the parent's range; the constructor clamps the start to at least 0 and the end to
	 * at most 100.
	 */
	int _iStart,_iEnd;
	
	int _localMin = 0;
	/**
	 * Local scale used by calcChildValue2Total; it defaults to 100, so a sub-task that never calls
	 * setMaximum reports in percent.
	 */
	int _localMax = 100;
	
	public ChildProgress(int iStartPercent,int iEndPercent,ProgressControllerFEIntf totalProg)
	{
		_iStart = Math.max(0, iStartPercent);
		_iEnd = Math.min(100, iEndPercent);
		_totalProg = totalProg;
		
		//使一些信息和总的消息保持一致
		if ( totalProg instanceof BasicCallback)
		{
			// Copies the parent's timeout and expiry into the inherited BasicCallback fields, so
			// the child carries the same callback settings as its parent.
			__callbackTimout = ((BasicCallback)totalProg).getTimeout();
			__expireTime = ((BasicCallback)totalProg).getExpireTime();
		}
	}
	
	/**
	 * 支持的构造函数，上级当前progress 使用的是数值范围
	 * 以方便本身的百分制进行判断
	 * 
	 * @param start
	 * @param end
	 * @param totalSize
	 * @param totalProg
	 */
	public ChildProgress(int start,int end, int totalSize, ProgressControllerFEIntf totalProg)
	{
		// Converts positions within totalSize to percents by integer division. For example, start
		// 2 and end 5 of totalSize 10 give the slice 20..50, while start 1 of 3 truncates to 33; a
		// totalSize of 0 throws ArithmeticException.
		this(start * 100 / totalSize, end * 100 / totalSize, totalProg);
	}
	
	public int getTotalMaximum() throws RemoteException{
		if(_totalProg==null)return 0;
		return _totalProg.getMaximum();
	}
	
	public int getMaximum() throws RemoteException {
		return getLocalMax();
	}
	
	public int getTotalMinimum() throws RemoteException{
		if(_totalProg==null)return 0;
		return _totalProg.getMinimum();
	}
	
	public int getMinimum() throws RemoteException {
		return _localMin;
	}

	public boolean isCanceled() throws RemoteException {
		if(_totalProg==null)return false;
		return _totalProg.isCanceled();
	}
	
	public boolean isTerminated() throws RemoteException {
		if(_totalProg==null)return false;
		return _totalProg.isTerminated();
	}
	public void reset() throws RemoteException {
		if(_totalProg==null)return;
		_totalProg.reset();
	}
	
	public void setMessage(String sMsg, boolean blNewLine) throws RemoteException {
		if(_totalProg==null)return;
		_totalProg.setMessage(sMsg, blNewLine);
	}

	public void sendProcess(int process, String msg, boolean blNewLine) throws RemoteException {
		if(_totalProg==null)return;
		sendProcess(process, msg, blNewLine, null);
	}
	
	/**
	 * When false, sendProcess forwards only the message and sendStopProcess sends nothing, so the
	 * parent's progress stays where it is.
	 */
	boolean sendProcess = true;
	
	public boolean isSendProcess() {
		return sendProcess;
	}

	public void setSendProcess(boolean sendProcess) {
		this.sendProcess = sendProcess;
	}
	
	public void sendProcess(int process, String msg, boolean blNewLine, Object userObject) throws RemoteException {
		if(_totalProg==null)return;
		if(sendProcess){
			// The value is clamped to 0..the local maximum set by setMaximum before mapping.
			process = Math.min(getLocalMax(), Math.max(0, process));
			int iTotalPos = calcChildValue2Total(process);
			_totalProg.sendProcess(iTotalPos, msg,blNewLine,userObject);
		}else{
			_totalProg.setMessage(msg, blNewLine);
		}
	}

	public void sendStopProcess() throws RemoteException {
		if(_totalProg==null)return;
		if(sendProcess){
			// getChildMax is already on the parent's scale, so it is sent without mapping, moving
			// the parent to the end of this slice.
			_totalProg.sendProcess(getChildMax(),null,false); //将进度设置为子进度的终值
		}
	}

	/**
	 * 子类的实现使用 局部坐标设置，即以0到100为范围
	 */
	public void setMaximum(int value) throws RemoteException
	{
		_localMax = value;
	}
	
	/**
	 * 返回局部的最大值，用于当服务没有设置最大值时获取局部的最大值
	 * 
	 * @return
	 */
	public int getLocalMax()
	{
		return _localMax;
	}

	/**
	 * 子类的实现使用 局部坐标设置，即以0到100为范围
	 */
	public void setMinimum(int value) throws RemoteException
	{
		_localMin = value;
	}

	public int showConfirmDialog(String msg, String title, int operation) throws RemoteException {
		if(_totalProg==null)return 0;
		return  _totalProg.showConfirmDialog(msg, title, operation);
	}
	
	public int showConfirmDialog(String msg, String title, int optionType, int messageType) throws RemoteException {
		if(_totalProg==null)return 0;
		return  _totalProg.showConfirmDialog(msg, title, optionType,messageType);
	}

	public void showMessageDialog(String msg, String title, int messageType) throws RemoteException {
		if(_totalProg==null)return;
		_totalProg.showMessageDialog(msg, title, messageType);
	}

	public void showMessageDialog(String msg, String title) throws Exception {
		if(_totalProg==null)return;
		_totalProg.showMessageDialog(msg, title);
	}

	/**
	 * 将子进度的百分比转换成总的进度百分比
	 * 
	 * @param childValuePercent
	 * @return
	 */
	public int calcChildValue2Total(int childValuePercent) throws RemoteException
	{
		// Scales linearly from 0..local max into start..end. With slice 5..10 and local max 100, a
		// value of 50 gives 5 + 0.5 × 5 = 7.5, which truncates to 7.
		int iSubRange = getChildMax() - getChildMin();
		float childPercent =  (float)childValuePercent/getLocalMax();
		int iTotalValue = (int)(getChildMin() + (childPercent)*iSubRange);
		return iTotalValue;
	}

	public int getChildMin()
	{
		return _iStart;
	}
	public int getChildMax()
	{
		return _iEnd;
	}

	public void sendDataFrame(Object data) {
		// Data frames go through only when the parent also implements IProgress; otherwise they
		// are dropped.
		if(_totalProg instanceof IProgress)
			((IProgress)_totalProg).sendDataFrame(data);
	}
}
