package com.telrito.schedule.inf;

import java.util.List;

/**
 * 任务管理接口
 */
public interface TaskManagerInf
{
	/**
	 * 获取所有任务
	 * 
	 * @return
	 */
	public List<ScheduleTask> getAllTasks() throws TaskMgrException;

	/**
	 * 向调度器中添加调度任务
	 * 
	 * @param task
	 *            待添加任务
	 */
	public String addTask(ScheduleTask task) throws TaskMgrException;

	/**
	 * 删除指定键的任务
	 * 
	 * @param taskKey
	 *            待删除任务的键
	 */
	public void removeTask(String taskKey) throws TaskMgrException;
	/**
	 * 按_curScheduleTask的值更新对应的任务
	 * 
	 * @param _curScheduleTask
	 *            Job的实体对象
	 * 
	 * @throws TaskMgrException
	 */
	public void updateTask(ScheduleTask _curScheduleTask) throws TaskMgrException;
	/**
	 * 改变指定任务的运行状态
	 * 
	 * @param task
	 *            待修改的任务对象
	 * @param state
	 *            任务的运行状态
	 * @throws TaskMgrException
	 */
	public void changeTaskState(ScheduleTask task, int state) throws TaskMgrException;
}
