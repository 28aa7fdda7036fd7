package com.telrito.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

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
    public void pmTestRunsItsTask() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            PMTest.init();
            PMTest.start();
            PMTest.doTest();
            for (int i = 0; i < 50 && !buf.toString().contains("Task is running"); i++) {
                Thread.sleep(100);
            }
        } finally {
            System.setOut(out);
        }
        assertTrue(buf.toString(), buf.toString().contains("--->> Task is running"));
    }

    @Test
    public void nextRunFollowsTheSchedule() {
        Calendar c = new GregorianCalendar(2024, Calendar.MARCH, 5, 9, 0, 0);
        testScheduleTask task = new testScheduleTask();
        task.setScheduleDaily(10, 30, 0);
        assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 5, 10, 30, 0).getTimeInMillis(),
                task.getNextScheduleTime(c.getTimeInMillis()));
        c.set(Calendar.HOUR_OF_DAY, 11);
        assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 6, 10, 30, 0).getTimeInMillis(),
                task.getNextScheduleTime(c.getTimeInMillis()));
        // intervals are at least 5 s
        task.setScheduleAnytime(200);
        assertEquals(5000L, task.getScheduleTime());
        task.setStopTime(c.getTimeInMillis());
        assertEquals(Long.MAX_VALUE, task.getNextScheduleTime(c.getTimeInMillis()));
    }
}
