/*
 * Runs a demonstration of the scheduler. It registers two handlers by task type, sets a one-second
 * scan interval, adds one task of type Test1Type and starts the schedule thread. It then waits up
 * to five minutes and shuts down the thread and every handler. main must keep this order, since
 * TaskHandlerFactory.postRunTask drops a task whose type has no registered handler.
 */
package com.telrito.schedule;

import com.telrito.schedule.inf.AbstractTaskHandler;
import com.telrito.schedule.inf.ScheduleTask;
import com.telrito.schedule.inf.TaskMgrException;

import java.util.Date;

public class PMTest{

	public static void init() throws TaskMgrException{
		TaskHandlerFactory taskFack = TaskHandlerFactory.getInstance();
		taskFack.putTaskHandler("Test1Type",new AbstractTaskHandler(){
			@Override
			protected void handleTask(ScheduleTask task) {
				Date ll = new Date();
				System.out.println(ll.toLocaleString()+"   --->> Task is running: in " + task.toString());
				// The next run is computed from the current time, so the printed value is the
				// task's next run after now.
				long  expectTime = task.getNextScheduleTime(System.currentTimeMillis());
				System.out.println("next Expected run on: "+new Date(expectTime).toLocaleString());
			}
		});
		
		taskFack.putTaskHandler("TestPeriodTask",new AbstractTaskHandler(){
			@Override
			protected void handleTask(ScheduleTask task) {
				Date ll = new Date();
				System.out.println(ll.toLocaleString()+"   --->> TestPeriodTask is running: in " + task.toString());
				long  expectTime = task.getNextScheduleTime(System.currentTimeMillis());
				System.out.println("next Expected run on: "+new Date(expectTime).toLocaleString());
			}
		});
	}
	
	public static void start() throws TaskMgrException{
		ScheduleThread sc = ScheduleThread.getInstance();
		// setScheduleTime clamps to 100 ms..1 hour; 1000 is inside that range, so the thread waits
		// one second between scans.
		sc.setScheduleTime(1000);
	}
	
	public static void doTest() throws TaskMgrException{
		TaskManager.getInstance();
		// the task the "Test1Type" handler of init() runs
		TaskManager.getInstance().addTask(new testScheduleTask());
		// The thread is started only after the task is in the cache, so the first scan already
		// sees it.
		ScheduleThread.getInstance().start();
	}
	
	public static void waitAndQuit() throws InterruptedException{
		Integer lock = new Integer(1);
		synchronized(lock){
			// lock is local and nothing notifies it, so only the timeout of 5*60*1000 = 300000 ms
			// ends this wait.
			lock.wait(5*60*1000);
		}
		// The schedule thread is told to stop before the handlers are shut down and removed.
		ScheduleThread.getInstance().shutdown();
		TaskHandlerFactory.getInstance().clearAll();
	}
	public static void main(String[] args) throws Exception {
		init();
		start();
		doTest();
		waitAndQuit();
	}
	
	
}
