/*
 * Maps task type names to handler objects that run as threads. Registering a handler starts it.
 * postRunTask looks up the handler by the task's type and passes the task to it, and clearAll
 * shuts every handler down and empties the table. One shared instance is used by ScheduleThread
 * and by callers.
 */
package com.telrito.schedule;

import com.telrito.schedule.inf.AbstractTaskHandler;
import com.telrito.schedule.inf.ScheduleTask;
import com.telrito.schedule.inf.TaskMgrException;

import java.util.Hashtable;
import java.util.Iterator;

public class TaskHandlerFactory {
	Hashtable<String, AbstractTaskHandler> taskType2Handler = new Hashtable<String, AbstractTaskHandler>();
	static TaskHandlerFactory instance = null;

	public static synchronized TaskHandlerFactory getInstance() {
		if (instance == null) {
			instance = new TaskHandlerFactory();
		}
		return instance;
	}

	public void putTaskHandler(String taskType, Class<AbstractTaskHandler> handleClass)
			throws InstantiationException, IllegalAccessException, TaskMgrException {
		// Needs a no-argument constructor that newInstance can reach; the type name is set before
		// the handler is registered.
		AbstractTaskHandler handle = handleClass.newInstance();
		handle.setTypeName(taskType);
		putTaskHandler(taskType, handle);
	}

	public void putTaskHandler(String taskType, AbstractTaskHandler handle) throws TaskMgrException {
		synchronized (taskType2Handler) {
			AbstractTaskHandler handle1 = taskType2Handler.get(taskType);
			// A second handler for the same type is refused with TaskMgrException, and the first
			// one stays in place.
			if (handle1 != null) {
				throw new TaskMgrException(taskType + " has been added in Factory");
			}
			taskType2Handler.put(taskType, handle);
			// A handler that is already running is registered without being started again.
			if (!handle.isAlive()) {
				handle.start();
			}
		}
	}

	public void removeTaskHandler(String taskType) {
		// Removing a handler does not shut it down.
		taskType2Handler.remove(taskType);
	}

	public AbstractTaskHandler getTaskHandler(String taskType) {
		return taskType2Handler.get(taskType);
	}

	public AbstractTaskHandler getTaskHandler(ScheduleTask task) {
		return taskType2Handler.get(task.getTaskType());
	}

	public void postRunTask(ScheduleTask task) {
		AbstractTaskHandler handler = getTaskHandler(task);
		// A task whose type has no handler is dropped without any error.
		if (handler != null) {
			handler.postTask(task);
		}
	}

	/**
	 * clear all the task handle and shutdown the running threads
	 */
	public void clearAll() {
		synchronized (taskType2Handler) {
			// Hashtable methods lock the table itself, so puts and removes wait until this loop
			// and the clear finish.
			Iterator<String> it = taskType2Handler.keySet().iterator();
			while (it.hasNext()) {
				String taskType = it.next();
				AbstractTaskHandler handle1 = taskType2Handler.get(taskType);
				handle1.shutdown();
			}
			taskType2Handler.clear();
		}
	}
}
