package com.telrito.schedule;

import com.telrito.schedule.inf.AbsScheduleTask;
import com.telrito.schedule.inf.ScheduleTask;
import com.telrito.schedule.inf.TaskMgrException;

import java.util.ArrayList;

/**
 * Single polling thread. Every _scheduleTime ms it picks the due tasks from the shared TaskCache
 * and posts them to their handlers by task type.
 */
public class ScheduleThread extends Thread {
	/**
	 * constructor
	 */
	ScheduleThread() {
		super("Time Scheduled Thread");
	}

	TaskCache taskCacheInstance = TaskCache.getInstance();

	boolean isRunning = true;
	boolean isPause = false;

	static ScheduleThread thread = null;

	/**
	 * shutdown clears this field, so a later call builds a new thread that has not been started
	 * yet.
	 */
	public static synchronized ScheduleThread getInstance() {
		if (thread == null) {
			thread = new ScheduleThread();
		}
		return thread;
	}

	public synchronized void setEnable(boolean enable) {
		isPause = !enable;
	}

	public synchronized void shutdown() {
		isRunning = false;
		// The interrupt breaks the wait() in run(), which then ends through InterruptedException.
		interrupt();
		thread = null;
	}

	public void run() {
		try {
			while (isRunning) {
				// While paused, the loop still wakes every interval but schedules nothing.
				if (!isPause)
					doSchedule();

				synchronized (this) {
					wait(_scheduleTime);
				}
			}
		} catch (InterruptedException e) {
			System.out.println("Thread quit");
		}
	}

	/**
	 * Takes the due tasks from the task cache, updates their state and run
	 * times, reschedules them and hands the runnable ones to their handlers.
	 */
	protected void doSchedule() {
		ArrayList<AbsScheduleTask> taskList = new ArrayList<AbsScheduleTask>(10);
		long currentTime = System.currentTimeMillis();
		// Tasks are selected under the cache lock, the same lock TaskManager uses. Handlers are
		// called only after it is released.
		synchronized (taskCacheInstance) {
			// The finally block re-adds each task with currentTime as its base, which moves it off
			// the head so the loop can advance.
			while (taskCacheInstance.isFirstInSchedule(currentTime)) {
				// getFirst returns a clone. Changes made here reach the cache only through
				// changeTaskState and updateTask.
				AbsScheduleTask task = taskCacheInstance.getFirst();
				try {
					long startTime = task.getStartTime();
					// A negative start means no lower bound; a negative stop becomes
					// Long.MAX_VALUE, meaning no end.
					if (startTime < 0) {
						startTime = 0;
					}
					long stopTime = task.getStopTime();
					if (stopTime < 0) {
						stopTime = Long.MAX_VALUE;
					}
					// state 2: stopped
					if (stopTime < currentTime) {
						if (task.getState() != 2) {
							// Listeners get the new state as a parameter. The task's own field is
							// set afterwards and reaches the cache in the finally block.
							changeTaskState(task, 2);
							task.setState(2);
						}
					}

					// Once the limit is reached the task is stopped, and listeners are told only
					// once, as in the stop-time branch.
					if (task.isLimitRunTimes() && task.getRunTimes() >= task.getMaxRunTimes()
							&& task.getState() != 2) {
						changeTaskState(task, 2);
						task.setState(2);
					}
					// state 3 is switched to state 1 (running)
					if (task.getState() == 3) {
						changeTaskState(task, 1);
						task.setState(1);
					} else if (task.getState() != 1) {
						// task is not running
						continue;
					}
					// The stop time is exclusive.
					if (startTime > currentTime || stopTime <= currentTime) {
						// task is not in effect time
						continue;
					}

					if (!task.isOnSchedule(currentTime)) {
						continue;
					}

					if (task.isLimitRunTimes()) {
						// The count goes up when the task is picked, before its handler has run
						// it.
						task.increaseRunTimes();
						TaskManager.getInstance().changeTaskRunTimes(task);
					}

					taskList.add(task);

				} catch (Exception e) {
					// A failing task is only logged; finally still re-adds it, so it cannot stall
					// the loop.
					e.printStackTrace();
				} finally {
					taskCacheInstance.updateTask(task, currentTime);
				}
			}
		}

		runTasks(taskList);
	}

	public void runTasks(ArrayList<AbsScheduleTask> taskList) {
		int length = taskList.size();
		for (int i = 0; i < length; i++) {
			AbsScheduleTask onetask = taskList.get(i);
			runTask(onetask);
		}
	}

	private void runTask(AbsScheduleTask task) {
		TaskHandlerFactory.getInstance().postRunTask(task);
	}

	private void changeTaskState(ScheduleTask task, int state) throws TaskMgrException {
		TaskManager.getInstance().changeTaskState(task, state);
	}

	long _scheduleTime = 1000;

	/**
	 * @return long
	 */
	public long getScheduleTime() {
		return _scheduleTime;
	}

	/**
	 * @param scheduleTime
	 *            long, clamped to the range 100 ms .. 1 hour
	 */
	public void setScheduleTime(long scheduleTime) {
		// For example, 50 becomes 100 and 7200000 becomes 3600000.
		if (scheduleTime < 100)
			scheduleTime = 100;
		if (scheduleTime > 3600 * 1000)
			scheduleTime = 3600 * 1000;
		this._scheduleTime = scheduleTime;
	}

}
