/*
 * Describes one tracked operation inside a run log: its names, start and end times, running and
 * error state, error text and trace, a system flag, and hooks to set the running state and to
 * dispose of it. RunLogFormater reads these members to build its status and trace lines.
 */
package com.telrito.common.util.ServerRPC;

import java.io.Serializable;

public interface RunningExeIntf extends Serializable
{

    /**
     * 获取名称
     */
    public String getExeName();

    /**
     * 获取描述
     */
    public String getExeDescription();

    /**
     * 获取用于显示的名称文本
     */
    public String getExeNameText();

    /**
     * 获取开始和结束时间
     */
    public long getStartTime();
    
    public long getEndTime();

    /**
     * 操作的状态
     */
    public boolean isRunning();

    /**
     * 操作异常.
     */
    public boolean isError();

    /**
     * 错误信息
     */
    public String getError();

	/**
	 * 日志轨迹
	 */
    public String getTrace();
    
    /**
     * 日志轨迹(参数控制是否输出时间)
     */
    public String getTrace(boolean withTraceTime);
    
    /**
     * 是否是系统提供或运行部分的操作记录
     */
    public boolean isSystem();
	
	/**
	 * 销毁自身
	 */
	public void destroySelf();
	
	/**
	 * 设置运行状态
	 */
	public void setRunning(boolean running);
}
