/*
 * Worker thread that takes queued tasks one at a time and hands each to the subclass's handleTask.
 * postTask pushes under the queue's lock and skips a task the queue already contains.
 */
package com.telrito.schedule.inf;

import com.telrito.common.util.SimpleMessageQueue;

/**
 * 任务处理线程
 * <ul>
 * <li>投递的任务先放入缓冲队列，再逐个交给handleTask处理</li>
 * <li>子类可以通过实现handleTask对不同的任务使用不同的处理策略</li>
 * </ul>
 * 
 */
public abstract class AbstractTaskHandler extends Thread
{

	/**
	 * 任务缓冲队列
	 */
	protected SimpleMessageQueue<ScheduleTask> taskReqQueue = new SimpleMessageQueue<ScheduleTask>();

	/**
	 * 关联的任务类型名字
	 */
	protected String TypeName;

	public void setTypeName(String _typeName)
	{
		TypeName = _typeName;
	}
	protected boolean isRunning = true;

	public void postTask(ScheduleTask req)
	{
		synchronized (this.taskReqQueue)
		{
			if(!taskReqQueue.contains(req))
			{
				this.taskReqQueue.push(req);
			}
		}

	}

	public void shutdown()
	{
		// run checks this flag before each pop and also stops when pop returns null; the interrupt
		// goes out after the flag is cleared.
		isRunning = false;
		interrupt();
	}

	@Override
	public void run()
	{
		while (isRunning)
		{
			ScheduleTask req = this.taskReqQueue.pop();
			if(req == null)
				break;// 队列没有返回任务时退出
			this.handleTask(req);
		}
	}

	protected abstract void handleTask(ScheduleTask _task);
}
