/*
 * Callback that TaskManager runs, each call on a new thread, when a task's state or run count
 * changes.
 */
package com.telrito.schedule;

import com.telrito.schedule.inf.ScheduleTask;

import java.io.Serializable;

public interface TaskChangeListener extends Serializable {
	public void onChangeTaskState(ScheduleTask task, int newState);

	public void onChangeRuntimes(ScheduleTask task);
}
