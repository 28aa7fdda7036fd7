/*
 * Test task of type Test1Type that is on schedule at every check. clone uses the copy constructor,
 * so the cache holds an instance of the same class.
 */
package com.telrito.schedule;

import com.telrito.schedule.inf.AbsScheduleTask;

class testScheduleTask extends AbsScheduleTask {
	private static final long serialVersionUID = -4698039409865324871L;
	public int TestId = 100;

	testScheduleTask() {
		super();
	}

	public testScheduleTask(testScheduleTask task) {
		super(task);
	}

	public Object clone() {
		testScheduleTask task1 = new testScheduleTask(this);
		return task1;
	}

	public String getTaskType() {
		return "Test1Type";
	}

	public boolean isOnSchedule(long currentTime) {
		return true;
	}
}
