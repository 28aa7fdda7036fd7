/*
 * Holds the scheduled tasks as TaskItem entries in a TreeSet ordered by TaskItem.compareTo, plus a
 * map from task key to the same item so a task can be found or removed by key. Adding always
 * removes the old item for that key first, so each key has at most one item. ScheduleThread reads
 * due items with isFirstInSchedule and getFirst, and re-adds them with updateTask(task, time). The
 * methods do not lock anything themselves; TaskManager and ScheduleThread lock the shared instance
 * around their calls.
 */
package com.telrito.schedule;

import com.telrito.schedule.inf.AbsScheduleTask;

import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class TaskCache {
	/**
	 * first() is the item that sorts first by TaskItem.compareTo; m_RefMap holds the same item
	 * objects under their keys.
	 */
	protected TreeSet<TaskItem> m_ItemSet = new TreeSet<TaskItem>();
	protected TreeMap<String, TaskItem> m_RefMap = new TreeMap<String, TaskItem>();
	/**
	 * Counts are written only for keys present in m_RefMap. removeTask leaves them in place, and
	 * only clear drops them.
	 */
	protected TreeMap<String, Integer> m_TaskMap = new TreeMap<String, Integer>();

	/**
	 * @return int
	 */
	public int getSize() {
		return m_ItemSet.size();
	}

	public Set<String> getKeySet() {
		return m_RefMap.keySet();
	}

	public void addTaskRunningNum(String taskKey, int instanceRunningNum) {
		// A negative count is stored as zero, and an unknown key is ignored.
		if (instanceRunningNum < 0) {
			instanceRunningNum = 0;
		}
		if (m_RefMap.containsKey(taskKey)) {
			m_TaskMap.put(taskKey, new Integer(instanceRunningNum));
		}
	}

	/**
	 * @param instanceRunningNum
	 *            - 0 (正数时表示向上增加，负数时表示向下调整)
	 */
	public void updateTaskRunningNum(String taskKey, int instanceRunningNum) {
		// Missing keys start from 0; for example, an old count of 2 adjusted by -5 gives -3, which
		// is stored as 0.
		int oldNum = getTaskRunningNum(taskKey);
		int newNum = oldNum + instanceRunningNum;
		if (newNum < 0) {
			newNum = 0;
		}
		if (m_RefMap.containsKey(taskKey)) {
			m_TaskMap.put(taskKey, new Integer(newNum));
		}
	}

	public Integer getTaskRunningNum(String taskKey) {
		Integer number = m_TaskMap.get(taskKey);
		if (number == null) {
			number = new Integer(0);
		}
		return number;
	}

	/**
	 * @param taskKey
	 * @return AbsScheduleTask
	 */
	public AbsScheduleTask getTask(String taskKey) {
		TaskItem item = m_RefMap.get(taskKey);
		if (item == null) {
			return null;
		}
		return item.task_;
	}

	/**
	 * @param taskKey
	 */
	public boolean removeTask(String taskKey) {
		TaskItem item = m_RefMap.get(taskKey);
		if (item == null) {
			return false;
		}

		// Both structures drop the item so the key map and the sorted set stay in step.
		m_RefMap.remove(taskKey);
		m_ItemSet.remove(item);
		return true;
	}

	public void updateTask(AbsScheduleTask task) {
		String taskKey = task.getKey();

		// The old item's last schedule time is kept so the re-added item computes its expected
		// time from the same base.
		TaskItem item = m_RefMap.get(taskKey);

		removeTask(taskKey);

		addTask(task, item.lastScheduleTime_);
	}

	public void clear() {
		m_ItemSet.clear();
		m_RefMap.clear();
		m_TaskMap.clear();
	}

	@SuppressWarnings("unchecked")
	public Object clone() {
		TaskCache cloneObject = null;
		try {
			cloneObject = new TaskCache();
		} catch (Exception e) {
			return null;
		}

		// TreeSet.clone and TreeMap.clone are shallow, so the copy shares the TaskItem objects
		// with this cache.
		cloneObject.m_ItemSet = (TreeSet<TaskItem>) m_ItemSet.clone();
		cloneObject.m_RefMap = (TreeMap<String, TaskItem>) m_RefMap.clone();
		cloneObject.m_TaskMap = (TreeMap<String, Integer>) m_TaskMap.clone();

		return cloneObject;
	}

	/**
	 * @return boolean
	 */
	public boolean isFirstInSchedule(long currentTime) {

		if (m_ItemSet.size() == 0) {
			return false;
		}

		TaskItem item = m_ItemSet.first();
		// Only the first item in sort order is checked, so the ScheduleThread loop stops at the
		// first item that is not yet due.
		return (item.expectedTime_ <= currentTime);
	}

	public AbsScheduleTask getFirst() {

		if (m_ItemSet.size() == 0) {
			return null;
		}

		AbsScheduleTask task = m_ItemSet.first().task_;
		if (task != null) {
			// The caller gets the task's clone, not the cached object, and its changes reach the
			// cache only when passed back through updateTask.
			task = (AbsScheduleTask) task.clone();
		}

		return task;
	}

	public AbsScheduleTask popFirst() {
		// TreeSet.first throws NoSuchElementException on an empty cache, unlike getFirst, which
		// returns null; the cached object itself is returned.
		TaskItem item = m_ItemSet.first();

		removeTask(item.task_.getKey());

		return item.task_;
	}

	/**
	 * @param taskID
	 * @return boolean
	 */
	public boolean contains(int taskID) {
		// Keys are compared as the decimal text of the ID, so 42 matches the key "42".
		return getKeySet().contains(String.valueOf(taskID));
	}

	/**
	 * Re-adds the task only if it is already in the cache.
	 * 
	 * @param task
	 * @param lastScheduleTime
	 */
	public void updateTask(AbsScheduleTask task, long lastScheduleTime) {
		// ScheduleThread calls this in a finally block, so a task that was removed while being
		// processed is not brought back.
		if (m_RefMap.containsKey(task.getKey())) {
			addTask(task, lastScheduleTime);
		} else {
			// Do not add.
		}
	}

	/**
	 * add the task
	 * 
	 * @param task
	 * @param lastScheduleTime
	 */
	public void addTask(AbsScheduleTask task, long lastScheduleTime) {

		if (task == null || task.getKey() == null) {
			return;
		}

		// A last schedule time of 0 stands for the current time.
		if (lastScheduleTime == 0) {
			lastScheduleTime = System.currentTimeMillis();
		}

		// Any older item for the key is removed first; otherwise a changed state or time would
		// leave two items for one key in the set.
		removeTask(task.getKey());
		AbsScheduleTask cloneTask = (AbsScheduleTask) task.clone();
		TaskItem item = new TaskItem(cloneTask, lastScheduleTime);
		m_ItemSet.add(item);
		m_RefMap.put(task.getKey(), item);
	}

	static TaskCache instance = null;

	public static synchronized TaskCache getInstance() {
		if (instance == null) {
			instance = new TaskCache();
		}
		return instance;
	}
}
