/*
 * Single front end to the shared TaskCache. Add, remove and update each lock the cache and store a
 * clone of the caller's task, and construction loads getAllTasks into the cache. It also keeps the
 * change-listener list. changeTaskState updates the cached copy and then notifies every listener.
 * changeTaskRunTimes only notifies. ScheduleThread calls both while it holds the cache lock during
 * a scan.
 */
package com.telrito.schedule;

import com.telrito.common.util.ToolUtilities;
import com.telrito.schedule.inf.AbsScheduleTask;
import com.telrito.schedule.inf.ScheduleTask;
import com.telrito.schedule.inf.TaskManagerInf;
import com.telrito.schedule.inf.TaskMgrException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TaskManager implements TaskManagerInf {

	private static TaskManager instance = null;
	/**
	 * This is the same instance that ScheduleThread locks, so locking it here serializes edits
	 * with a scan.
	 */
	TaskCache taskCacheInstance = TaskCache.getInstance();

	/**
	 * getInstance
	 * 
	 * @return TaskManager
	 */
	public static synchronized TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}

		return instance;
	}

	/**
	 * TaskManager
	 */
	private TaskManager() {
		// Runs once, inside the synchronized getInstance, so the cache is filled before any caller
		// gets the manager.
		initTaskCache();
	}

	/**
	 * 
	 * <p>
	 * Description: 程序启动时加载所有配置的定时任务
	 * </p>
	 */
	void initTaskCache() {
		synchronized (taskCacheInstance) {
			try {
				List<ScheduleTask> taskList = getAllTasks();
				int size = taskList.size();
				for (int i = 0; i < size; i++) {
					// A last schedule time of 0 makes TaskCache.addTask use the current time.
					taskCacheInstance.addTask((AbsScheduleTask) ((AbsScheduleTask) taskList.get(i)).clone(), 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public List<ScheduleTask> getAllTasks() throws TaskMgrException {
		// Returns an empty list, so initTaskCache loads nothing.
		return new ArrayList<ScheduleTask>();
	}

	/**
	 * @see TaskManagerInf
	 */
	@Override
	public String addTask(ScheduleTask task) throws TaskMgrException {
		return addTask(task, 0);
	}

	/**
	 * addTask
	 * 
	 * @param task
	 * @param nLastScheduleTime
	 * @return String
	 */
	public String addTask(ScheduleTask task, long nLastScheduleTime) throws TaskMgrException {
		synchronized (taskCacheInstance) {
			taskCacheInstance.addTask((AbsScheduleTask) ((AbsScheduleTask) task).clone(), nLastScheduleTime);
		}
		// Returns the task's type, not its key.
		return task.getTaskType();
	}

	/**
	 * @param strKey
	 *            java.lang.String
	 */
	@Override
	public void removeTask(String strKey) throws TaskMgrException {
		synchronized (taskCacheInstance) {
			taskCacheInstance.removeTask(strKey);
		}
	}

	/**
	 * @see TaskManagerInf
	 */
	@Override
	public synchronized void updateTask(ScheduleTask task) throws TaskMgrException {
		synchronized (taskCacheInstance) {
			// TaskCache.updateTask re-adds the task with the previous item's last schedule time.
			taskCacheInstance.updateTask((AbsScheduleTask) ((AbsScheduleTask) task).clone());
		}

	}

	public void removeAllTask() {
		// Also clears the running counts kept by the cache.
		taskCacheInstance.clear();
	}

	/**
	 * Notifies every listener, each on its own thread, that the run times of
	 * the task changed.
	 * 
	 * @param task
	 */
	public void changeTaskRunTimes(ScheduleTask task) {
		synchronized (_lstChangeLsnrs) {
			Iterator<TaskChangeListener> it = _lstChangeLsnrs.iterator();
			while (it.hasNext()) {
				TaskChangeListener lsnr = it.next();
				// Each listener gets a new thread for each call. Errors are printed and not passed
				// on, so a listener cannot break the scan that called this.
				new Thread(new ToolUtilities.USRunnable(lsnr, task) {
					public void run() {

						try {
							TaskChangeListener lsnr = (TaskChangeListener) getParam(0);
							ScheduleTask task = (ScheduleTask) getParam(1);
							lsnr.onChangeRuntimes(task);
						} catch (Throwable exp) {
							exp.printStackTrace();
						}
					}
				}).start();

			}
		}
	}

	/**
	 * Updates the task in the cache and notifies every listener, each on its
	 * own thread, of the new state.
	 * 
	 * @param task
	 * @param state
	 */
	public void changeTaskState(ScheduleTask task, final int state) throws TaskMgrException {
		synchronized (taskCacheInstance) {
			// The task is cached as passed; the new state goes only to the listeners and is not
			// set on the task here.
			taskCacheInstance.updateTask((AbsScheduleTask) ((AbsScheduleTask) task).clone());
		}

		synchronized (_lstChangeLsnrs) {
			Iterator<TaskChangeListener> it = _lstChangeLsnrs.iterator();
			while (it.hasNext()) {
				TaskChangeListener lsnr = it.next();
				new Thread(new ToolUtilities.USRunnable(lsnr, task, Integer.valueOf(state)) {
					public void run() {

						try {
							TaskChangeListener lsnr = (TaskChangeListener) getParam(0);
							ScheduleTask task = (ScheduleTask) getParam(1);
							// Reads back the state boxed by Integer.valueOf at construction.
							int state = getInt(2);
							lsnr.onChangeTaskState(task, state);
						} catch (Throwable exp) {
							exp.printStackTrace();
						}
					}
				}).start();

			}
		}
	}

	// ========================================================================
	private LinkedList<TaskChangeListener> _lstChangeLsnrs = new LinkedList<TaskChangeListener>();

	/**
	 * The list has its own lock, so notification can iterate while other threads hold the
	 * manager's lock. A LinkedList allows duplicates, so a listener added twice is notified twice.
	 */
	public synchronized void addTaskChangeListerner(TaskChangeListener lsnr) {
		synchronized (_lstChangeLsnrs) {
			this._lstChangeLsnrs.add(lsnr);
		}
	}

	public synchronized void removeAllTaskChangeListerner() {
		synchronized (_lstChangeLsnrs) {
			this._lstChangeLsnrs.clear();
		}
	}

	public synchronized void removeTaskChangeListerner(TaskChangeListener lsnr) {
		synchronized (_lstChangeLsnrs) {
			// LinkedList.remove drops only the first occurrence of the listener.
			this._lstChangeLsnrs.remove(lsnr);
		}
	}

	// ========================================================================
}
