/*
 * Remote RMI contract for a server-side run. Callers read its status, times, names, current line,
 * result, runtime-data dirty flag, thread stacks, thread pool info and extend info, and they drive
 * it with pause, resume and terminate. A waiter is attached with setWaiter. Every method declares
 * RemoteException because calls cross the RMI boundary.
 */
package com.telrito.common.util.ServerRPC;

import com.telrito.client.util.CmnEvent.CmnThreadPoolInfo;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;

/**
 * 服务端RPC远程接口，可通过setWaiter(waiter)设置等待者
 */
public interface ServerRPCIntf extends Remote,Serializable
{
	//终止最大等待超时时间(ms)
	long DEFAULT_TERMINATE_TIMEDOUT = 60 * 1000;

	//状态
	String STATUS_INITED = "STATUS_INITED"; //初始化
	/**
	 * Each STATUS_ value is a plain string equal to its own constant name, so status values are
	 * compared by content.
	 */
	String STATUS_TERMINATING = "STATUS_TERMINATING"; //正在中止
	String STATUS_RESUME = "STATUS_RESUME"; //运行时
	String STATUS_PAUSE = "STATUS_PAUSE"; //暂停
	String STATUS_STOPPED = "STATUS_STOPPED"; //已停止

	public void setWaiter(RPCWaiterIntf waiter)throws RemoteException;
	
	/**
	 * 当前等待者状态
	 */
	public String getWaiterStatus()throws RemoteException;
	
	/**
	 * RPC当前环境信息
	 */
	public RpcEnvInfo getEnvInfo()throws RemoteException;
	
	/**
	 * 该RPC开始时间
	 */
	public long getStartTime()throws RemoteException;
	
	/**
	 * 该RPC终止时间
	 */
	public long getEndTime()throws RemoteException;
	
	/**
	 * exeName
	 */
	public String getName()throws RemoteException;
	
	/**
	 * 当前处理的类名称
	 */
	public String getClassName()throws RemoteException;
	
	/**
	 * 清除rtdata脏标志位
	 */
	public void clearRuntimeDirtyFlag()throws RemoteException;
	
	/**
	 *  检测rtdata脏标志位
	 */
	public boolean isRuntimeDataDirty()throws RemoteException;
	
	/**
	 * RPC最终执行结果
	 */
	public Object getResult()throws RemoteException;
	
	/**
	 * RPC当前处理到的行
	 */
	public String getCurrentLine()throws RemoteException;
	
	/**
	 * RPC当前处理到的行的ResourceUuid
	 */
	public String getResourceUuid()throws RemoteException;
	
	/**
	 * 获取并返回最终RC内容(仅供gui统计显示使用)
	 */
	public Object gui_getFinalRC(String keyName)throws RemoteException;
	
	/**
	 * 获取并返回最终RC内容keyname set(仅供gui统计显示使用)
	 */
	public Set<String> gui_getFinalRcKeys()throws RemoteException;
	
	/**
	 * Counterpart of getResult, which returns the final outcome of the run.
	 */
	public void setResult(Object result)throws RemoteException;
	
	/**
	 * 获取线程Id列表
	 */
	public Set<Long> getThreadIds() throws RemoteException;
	
	
	/**
	 * 获取指定线程Id的线程堆栈
	 */
	public ThreadStackInfo getThreadStackInfo(long thrId) throws RemoteException;
	
	/**
	 * 获取当前线程堆栈
	 */
	public Map<Long,ThreadStackInfo> getThreadStacks() throws RemoteException;
	
	/**
	 * Returns the RunLog that RunLogFormater turns into display text.
	 */
	public RunLog getRunningExeClone()throws RemoteException;
	
	/**
	 * The return type is only Serializable, so any serializable value can come back over RMI.
	 */
	public Serializable getRunningDpiAndClone()throws RemoteException;
	
	/**
	 * 获取线程池信息
	 */
	public CmnThreadPoolInfo getThreadPoolInfo()throws RemoteException;
	
	/**
	 * 设置扩展信息
	 */
	public void setExtendInfo(String nameStr, String info)throws RemoteException;
	/**
	 * Takes the same name and info arguments as setExtendInfo. getExtendInfo returns the
	 * name-to-text map that RunLogFormater.formatExtendInfo renders as headed blocks.
	 */
	public void addExtendInfo(String nameStr, String info)throws RemoteException;

    public Map<String,String> getExtendInfo()throws RemoteException;
    
    /**
     * 实际任务开始执行时间
     */
    public long getStartExecuteTime()throws RemoteException;
    
    /**
     * 实际任务终止执行时间
     */
    public long getEndExecuteTime()throws RemoteException;
    
    
    /**
	 * 控制类动作
	 */	
	public void pause()throws RemoteException;
	public void resume()throws RemoteException;
	public void terminate()throws RemoteException;
	
	public boolean isPause()throws RemoteException;
	public boolean isRunning()throws RemoteException;
	public boolean isSystem()throws RemoteException;
	
	//是否已终止
	public boolean isTerminated()throws RemoteException;
	/**
	 * Paired with destroyThis, which takes a flag to ignore the kill-delay timeout.
	 */
	public boolean isKillDelayTimeOut()throws RemoteException;
	
	//当前是否正在准备执行
	public boolean isPrepareRunning()throws RemoteException;
	
	//服务端对自己的销毁动作
	public void destroyThis(boolean ignoreKillDelayTimeOut) throws RemoteException;
}
