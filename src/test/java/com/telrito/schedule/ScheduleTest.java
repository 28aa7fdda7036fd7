/*
 * Checks the scheduler in three ways: a handler registered by task type runs when ScheduleThread
 * reaches the task's next run time; PMTest's setup leaves a task and its handler in place; and
 * next-run times come out right for daily, monthly, weekly, interval and stopped schedules. The
 * @After method shuts the thread down and clears handlers and tasks, because these singletons
 * would otherwise carry state into the next test.
 */
package com.telrito.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrito.schedule.inf.AbsScheduleTask;
import com.telrito.schedule.inf.AbstractTaskHandler;
import com.telrito.schedule.inf.ScheduleTask;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class ScheduleTest {

    @After
    public void stop() {
        ScheduleThread.getInstance().shutdown();
        TaskHandlerFactory.getInstance().clearAll();
        TaskManager.getInstance().removeAllTask();
    }

    @Test
    public void taskManagerRunsTheTaskOnItsSchedule() throws Exception {
        final CountDownLatch ran = new CountDownLatch(1);
        // The handler is keyed by task type; the test passes only if the task below is dispatched
        // to it and counts the latch down.
        TaskHandlerFactory.getInstance().putTaskHandler("Test1Type", new AbstractTaskHandler() {
            protected void handleTask(ScheduleTask task) {
                ran.countDown();
            }
        });
        testScheduleTask task = new testScheduleTask();
        task.setScheduleAnytime(5000);
        // on the 5 s grid anchored here, the next run is 300 ms away
        task.setStartTime(System.currentTimeMillis() - 4700);
        TaskManager.getInstance().addTask(task);
        ScheduleThread.getInstance().setScheduleTime(100);
        ScheduleThread.getInstance().start();
        // Waits up to 3 s, ten times the 300 ms lead, so a slow poll still lands in time.
        assertTrue(ran.await(3, TimeUnit.SECONDS));
    }

    @Test
    public void pmTestSchedulesItsTaskForItsHandler() throws Exception {
        PMTest.init();
        PMTest.start();
        PMTest.doTest();
        AbsScheduleTask task = TaskCache.getInstance().getFirst();
        assertEquals("Test1Type", task.getTaskType());
        assertTrue(TaskHandlerFactory.getInstance().getTaskHandler(task) != null);
        assertTrue(ScheduleThread.getInstance().isAlive());
    }

    @Test
    public void nextRunFollowsTheSchedule() {
        // At 9:00 the daily 10:30 run is the same day; after moving to 11:00 it becomes 10:30 on 6
        // March.
        Calendar c = new GregorianCalendar(2024, Calendar.MARCH, 5, 9, 0, 0);
        testScheduleTask task = new testScheduleTask();
        task.setScheduleDaily(10, 30, 0);
        assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 5, 10, 30, 0).getTimeInMillis(),
                task.getNextScheduleTime(c.getTimeInMillis()));
        c.set(Calendar.HOUR_OF_DAY, 11);
        assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 6, 10, 30, 0).getTimeInMillis(),
                task.getNextScheduleTime(c.getTimeInMillis()));
        // day 31 after January 31 is March 31, not a rolled-over February 31
        task.setScheduleMonthly(1 << 30, 10, 30, 0);
        assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 31, 10, 30, 0).getTimeInMillis(),
                task.getNextScheduleTime(new GregorianCalendar(2024, Calendar.JANUARY, 31, 11, 0, 0).getTimeInMillis()));
        // The assertion expects the weekly mask 1 << 4 to read back as Thursday in toString.
        task.setScheduleWeekly(1 << 4, 10, 30, 0);
        assertTrue(task.toString(), task.toString().contains("Weeks[Thursday]"));
        // intervals are at least 5 s
        task.setScheduleAnytime(200);
        assertEquals(5000L, task.getScheduleTime());
        // Stop time is 11:00 on 5 March; asking from that same moment gives Long.MAX_VALUE,
        // meaning no further run.
        task.setStopTime(c.getTimeInMillis());
        assertEquals(Long.MAX_VALUE, task.getNextScheduleTime(c.getTimeInMillis()));
    }
}
