/*
 * One cache entry: the cached task plus the time of its next expected run, computed once when the
 * item is built. compareTo puts enabled tasks ahead of disabled ones, states 1 and 3 ahead of 0
 * and 2, and state 2 ahead of 0. Ties fall to the expected time and then to the task's own
 * compareTo.
 */
package com.telrito.schedule;

import com.telrito.common.util.ToolUtilities;
import com.telrito.schedule.inf.AbsScheduleTask;

class TaskItem implements Comparable<TaskItem> {
    /**
     * expectedTime_的设计是为了减少计算下次执行时间的次数，在TaskItem初始化时统计出第一次运行的时间
     * getNextScheduleTime 不再出来Startime等其他逻辑
     */
	long expectedTime_;
	/**
	 * The constructor does not set this field; TaskCache.updateTask(task) passes it on to addTask,
	 * where 0 means the current time.
	 */
	long lastScheduleTime_;

	/**
	 * @return int
	 */
	int getState() {
		return 0;
	}

	public String toString() {
		return "Task=" + task_.getKey() + " ##state: " + getState() + " ##expectedTime_=" + ToolUtilities.time2String(expectedTime_,true) + "\n";
	}

	AbsScheduleTask task_;

	/**
	 * TaskItem
	 */
	public TaskItem(AbsScheduleTask task, long lastScheduleTime) {
		this.task_ = task;

		// 1.如果是状态3，启动时间在对象生成之前,则在对象生成之后即被执行<br>
		if (3 == task_.getState()) {
			expectedTime_ = task_.getStartTime();
			// For example, a start of 1000 and a last schedule time of 5000 with a type other than
			// 4 give getNextScheduleTime(5000). A type-4 task keeps its past start time and is due
			// on the first scan.
			if(4 != task_.getScheduleType() && task_.getStartTime() < lastScheduleTime  ) {
				//一次执行类似于非scheduletask类型，去掉过期处理
				expectedTime_ = task_.getNextScheduleTime(lastScheduleTime);
			}
		} else {
			expectedTime_ = task_.getNextScheduleTime(lastScheduleTime);
		}
	}

	/**
	 * @param item
	 *            TaskItem
	 * @return int
	 */
	public int compareTo(TaskItem item) {
		if (item == null) {
			return 1;
		}

		// Whether the task is enabled outranks both state and time.
		if (task_.isEnable() != item.task_.isEnable()) {
			if (!task_.isEnable()) {
				return 1;
			} else {
				return -1;
			}
		}

		int runMode1 = task_.getState();
		int runMode2 = item.task_.getState();
		// sort the task by scheduling level- the higher priority one prior

		// expectedTime_ 优先级
		// （1）模式相同
		// （2）模式不同
		// a)：(s,r)--->i <br>
		// b)：(*,*)--->p
		switch (runMode1) {
		case 0:
		case 2:
			if (runMode1 != runMode2) {
				if (runMode2 == 3 || runMode2 == 1) {
					return 1;
				} else if (runMode1 == 0) {
					return 1;
				} else {
					return -1;
				}
			}
			break;
		case 3:
		case 1:
			if (runMode1 != runMode2) {
				if (runMode2 == 0 || runMode2 == 2) {
					return -1;
				}
			}
			break;

		}

		if (expectedTime_ > item.expectedTime_) {
			return 1;
		} else if (expectedTime_ < item.expectedTime_) {
			return -1;
		}
		// A zero result would make the TreeSet treat two items as one and drop the second, so the
		// final tie goes to the tasks' own order.
		return task_.compareTo(item.task_);
	}
}
