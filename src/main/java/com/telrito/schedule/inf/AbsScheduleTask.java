/*
 * Base for schedulable tasks: it holds a task's key, name, state, enable flag, run counters, start
 * and stop bounds and one schedule of four kinds, and it turns a previous run time into the next
 * run time. Each setScheduleXxx method picks the kind and fills _scheduleType, _days and
 * _scheduleTime together, and getNextScheduleTime reads all three. ANYTIME keeps an interval in
 * _scheduleTime; the other kinds keep a time of day in ms since midnight. getNextScheduleTime also
 * moves the task to FINISH_STATE once the stop time is reached, and setState clears the run count
 * when a finished task is started again. Subclasses supply clone, for which the copy constructor
 * copies every field, and getTaskType.
 */
package com.telrito.schedule.inf;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 1)任务状态：RUN_STATE:运行 SUSPEND_STATE:暂停 FINISH_STATE:完成 SCHEDULE_STATE:调度<br>
 * 2)处于FINISH_STATE或SUSPEND_STATE的任务不再计算下一个调度时间<br>
 * 3)根据不同调度策略来计算下一个调度时间，超过终止时间时自动更改任务状态为FINISH_STATE,具体参见{@link #getNextScheduleTime(long) }<br>
 * 
 */
abstract public class AbsScheduleTask implements ScheduleTask, Comparable<AbsScheduleTask>, Serializable, Cloneable
{
	private static final long serialVersionUID = -6100585736913953634L;
    /**
     * One of the ScheduleTask state constants; FINISH_STATE and SUSPEND_STATE make
     * getNextScheduleTime return Long.MAX_VALUE.
     */
    protected int _state;
    /**
     * Long.MIN_VALUE means no lower bound and, in ANYTIME mode, no start grid; a _stopTime of 0 or
     * less, or Long.MAX_VALUE, means no upper bound.
     */
    protected long _startTime;
    protected long _stopTime;
    protected String _strTaskKey;

    /**
     * ANYTIME: interval in ms; DAILY, WEEKLY, MONTHLY: time of day in ms since midnight, split
     * back into hours, minutes and seconds by the getters below.
     */
    protected long _scheduleTime;
    /**
     * Bit mask of chosen days: for WEEKLY bit 0 is Sunday up to bit 6 Saturday, for MONTHLY bit 0
     * is the 1st up to bit 30 the 31st; set to 0 for DAILY and ANYTIME.
     */
    protected int _days;
    protected int _scheduleType;
    // 已运行次数
    protected int _runTimes;
    // 最大运行次数
    protected int _maxRunTimes;
    // 是否允许被调度
	protected boolean _enable;
	
	

	@Override
	public boolean isEnable()
	{
		return _enable;
	}

	@Override
	public void setEnable(boolean enable)
	{
		_enable = enable;
	}

	@Override
	public int getRunTimes()
	{
		return _runTimes;
	}

	/**
	 * Called by setState when a finished task is put back into RUN_STATE or SCHEDULE_STATE.
	 */
	protected void resetRunTimes()
	{
		setRunTimes(0);
	}

	@Override
	public void setRunTimes(int iRunTimes)
	{
		_runTimes = iRunTimes;
	}

	@Override
	public int increaseRunTimes()
	{
		// Post-increment: returns the count before this run, so the first call returns 0 and
		// leaves 1.
		return _runTimes++;
	}

	@Override
	public void setMaxRunTimes(int iMaxRunTimes)
	{
		_maxRunTimes = iMaxRunTimes;
	}

	@Override
	public boolean isLimitRunTimes()
	{
		// A max of 0 or less means unlimited; only positive values turn the limit on.
		return _maxRunTimes > 0;
	}

	@Override
	public int getMaxRunTimes()
	{
		return _maxRunTimes;
	}

	/**
	 * Indexed by the WEEKLY bit number, so index 0 names Sunday to match bit 0 of _days; toString
	 * reads it.
	 */
	public static final String[] WeekString = { "Sunday", "Monday", "Tuesday", "Wensday", "Thursday", "Friday", "Sataday" };
	protected String _name = "defaultTask";

	@Override
	public String getName()
	{
		return _name;
	}

	@Override
	public void setName(String name)
	{
		// Null or empty input falls back to the default, so this setter never leaves the name null
		// or empty.
		if(name == null || name.length() == 0)
			_name = "defaultTask";
		else
			_name = name;
	}

	/**
	 * Defaults: no start or stop bound, run state, enabled, ANYTIME every 60 s, no run limit.
	 */
	protected AbsScheduleTask()
	{
		_state = RUN_STATE;
		_startTime = Long.MIN_VALUE;
		_stopTime = Long.MAX_VALUE;
		_strTaskKey = "";

		_scheduleTime = 60000L; // 默认一分钟运行一次
		_days = 0;
		_scheduleType = ANYTIME;
		_runTimes = 0;
		_maxRunTimes = 0;
		_enable = true;
	}

	/**
	 * Copies every field, including state and run count, for subclasses implementing clone; the
	 * String fields are shared, as Strings are immutable.
	 */
	protected AbsScheduleTask(AbsScheduleTask o)
	{
		_state = o._state;
		_startTime = o._startTime;
		_stopTime = o._stopTime;
		_strTaskKey = o._strTaskKey;
		_name = o._name;
		_enable = o._enable;

		_scheduleTime = o._scheduleTime;
		_days = o._days;
		_scheduleType = o._scheduleType;
		_runTimes = o._runTimes;
		_maxRunTimes = o._maxRunTimes;

	}

	@Override
	public int compareTo(AbsScheduleTask o)
	{
		if(this == o)
			return 0;
		if(o == null)
			return 1;
		// Ordering is by key alone, so tasks with equal keys compare as 0 even when other fields
		// differ; a null argument sorts before this task.
		return this.getKey().compareTo(o.getKey());
	}

	@Override
	abstract public Object clone();

	@Override
	public int getState()
	{
		return _state;
	}

	@Override
	public void setState(int state)
	{
		// 从FINISH_STATE切换到RUN_STATE或SCHEDULE_STATE时将清0运行次数，准备下一次运行
		if((_state == FINISH_STATE) && (state == RUN_STATE || state == SCHEDULE_STATE))
			resetRunTimes();

		_state = state;
	}

	/**
	 * 取得调度时间中的小时
	 * 
	 * @return
	 */
	public int getHourForSchedule()
	{
		// Whole hours of the stored time: for 3665000 ms this gives 1, and the minute and second
		// getters below take 65000 / 60000 = 1 and 5000 / 1000 = 5 from the remainders.
		return (int) (_scheduleTime / (3600 * 1000));
	}

	/**
	 * 得到任务的调度时间（单位ms）
	 * 
	 * @return
	 */
	@Override
	public long getScheduleTime()
	{
		return _scheduleTime;
	}

	/**
	 * 取得调度时间中的分钟
	 * 
	 * @return
	 */
	public int getMintersForSchedule()
	{
		return (int) (_scheduleTime % (3600 * 1000) / (60 * 1000));
	}

	/**
	 * 取得调度时间中的秒
	 * 
	 * @return
	 */
	public int getSecondForSchedule()
	{
		return (int) (_scheduleTime % (60 * 1000) / 1000);
	}

	/**
	 * 按时、分、秒设置调度时间
	 * 
	 * @param HH
	 * @param MM
	 * @param SS
	 */
	protected void setTimeForSchedule(int HH, int MM, int SS)
	{
		// The modulo wraps out-of-range values, so 25:61:05 becomes 1:1:5 and is stored as
		// ((1*60+1)*60+5)*1000 = 3665000 ms; the largest result, 86399000, still fits in an int.
		HH = HH % 24;
		MM = MM % 60;
		SS = SS % 60;
		_scheduleTime = (((HH * 60) + MM) * 60 + SS) * 1000;
	}

	@Override
	public void setScheduleAnytime(long intevalTime)
	{
		// Interval mode ignores _days; the 5-second floor below also keeps the modulo in
		// getNextScheduleTime from dividing by zero for intervals set here.
		_scheduleType = ANYTIME;
		_days = 0;
		if(intevalTime < 5000L) // 间隔最小为5秒
		{
			intevalTime = 5000L;
		}
		_scheduleTime = intevalTime;
	}

	@Override
	public void setScheduleDaily(int HH, int MM, int SS)
	{
		_scheduleType = DAILY;
		_days = 0;
		setTimeForSchedule(HH, MM, SS);
	}

	@Override
	public void setScheduleWeekly(int days, int HH, int MM, int SS)
	{
		_scheduleType = WEEKLY;
		// days is stored as given; getNextScheduleTime only tests bits 0 to 6.
		_days = days;
		setTimeForSchedule(HH, MM, SS);
	}

	@Override
	public void setScheduleMonthly(int days, int HH, int MM, int SS)
	{
		_scheduleType = MONTHLY;
		// The empty check in getNextScheduleTime masks off bit 31, and the day scan tests only
		// bits 0 to 30.
		_days = days;
		setTimeForSchedule(HH, MM, SS);
	}

	@Override
	public int getDays()
	{
		return _days;
	}

	@Override
	public int getScheduleType()
	{
		return _scheduleType;
	}

	@Override
	public long getStartTime()
	{
		return _startTime;
	}

	@Override
	public long getNextScheduleTime(long lastScheduleTime)
	{
		// 初始化必备的参数

		if(lastScheduleTime < _startTime)
		{
			// Times before the start bound are pulled up to it, so no result falls before the
			// start and the ANYTIME remainder below is never negative.
			lastScheduleTime = _startTime;
		}

		// A stop time of 0 or less means no bound; reaching the bound marks the task finished as a
		// side effect of this query, and the state check then returns Long.MAX_VALUE as "never".
		long stopTime = (_stopTime <= 0) ? Long.MAX_VALUE : _stopTime;
		if(lastScheduleTime >= stopTime)
			setState(FINISH_STATE);

		int stateOfTask = getState();
		if(stateOfTask == FINISH_STATE || stateOfTask == SUSPEND_STATE)
			return Long.MAX_VALUE;

		// Calendar fields use the default time zone, so the DAILY, WEEKLY and MONTHLY results are
		// local wall-clock times.
		Calendar date = new GregorianCalendar();
		date.setTimeInMillis(lastScheduleTime);

		// 得到该月最小/大天
		int minDayOfMon = date.getActualMinimum(Calendar.DAY_OF_MONTH);
		int maxDayOfMon = date.getActualMaximum(Calendar.DAY_OF_MONTH);

		// 初始化参数
		int hour = getHourForSchedule();
		int minute = getMintersForSchedule();
		int second = getSecondForSchedule();
		int days = getDays();

		// 初始化日历用的参数
		int yearLastSchedule = date.get(Calendar.YEAR);
		int monthLastSchedule = date.get(Calendar.MONTH);
		int dayLastSchedule = date.get(Calendar.DAY_OF_MONTH);
		int monthMax = date.getActualMaximum(Calendar.MONTH);
		int monthMin = date.getActualMinimum(Calendar.MONTH);
		// Month length and months per year, used below to wrap the day and month counters by hand.
		int daysOfMonth = maxDayOfMon - minDayOfMon + 1;
		int monthesOfYear = monthMax - monthMin + 1;
		switch (_scheduleType)
		{
			case MONTHLY:
			{
				// 如果days位为0，表明不调度
				if((days & Integer.MAX_VALUE) == 0)
				{
					return Long.MAX_VALUE;
				}
				while (true)
				{
					// i runs one past the month length so a bit can match in the following month.
					// Example: last at 10:00 on the 30th of a 31-day month, only bit 0 set, time
					// 08:00: i=0 and 1 test bits 29 and 30, i=2 normalises to the 1st of the next
					// month and returns 08:00 there.
					for(int i = 0; i <= daysOfMonth; i++)
					{
						// The lenient calendar turns the day offset into a real date:
						// Jan 30 plus 3 gives Feb 2. December rolls into January of the next year.
						Calendar dayExpect = new GregorianCalendar(yearLastSchedule, monthLastSchedule, dayLastSchedule + i);
						int year = dayExpect.get(Calendar.YEAR);
						int month = dayExpect.get(Calendar.MONTH);
						int day = dayExpect.get(Calendar.DAY_OF_MONTH);
						if((days & (1 << (day - minDayOfMon))) != 0)
						{
							Calendar dateExpect = new GregorianCalendar(year, month, day, hour, minute, second); // 月份从0开始
							long expectTime = dateExpect.getTimeInMillis();
							if(lastScheduleTime < expectTime)
								return expectTime;
						}
					}
					// No match in this span: move the base forward by one month length and scan
					// again; the loop ends only by returning.
					dayLastSchedule += daysOfMonth;
				}
			}
			case WEEKLY:
			{
				int minDayOfWeek = date.getActualMinimum(Calendar.DAY_OF_WEEK);
				int maxDayOfWeek = date.getActualMaximum(Calendar.DAY_OF_WEEK);
				int dayLastScheduleInWeek = date.get(Calendar.DAY_OF_WEEK);

				// 如果days位为0，表明不调度
				if((days & 0x007F) == 0)
					return Long.MAX_VALUE;

				// DAY_OF_WEEK runs from 1 (Sunday) to 7, so bit dayInWeek - 1 of days is tested; i
				// goes up to 7 so the same weekday a week later is also tried.
				int daysOfWeek = maxDayOfWeek - minDayOfWeek + 1;
				while (true)
				{
					for(int i = 0; i <= daysOfWeek; i++)
					{
						int year = yearLastSchedule;
						int month = monthLastSchedule;
						int day = dayLastSchedule + i;
						int dayInWeek = dayLastScheduleInWeek + i;
						if(dayInWeek > maxDayOfWeek) // 星期天为每周的第一天
							dayInWeek -= daysOfWeek;
						// Example: last on a Friday, the 30th of a 31-day month, only the Monday
						// bit set: i=2 wraps to day 1 of the next month and to Sunday, i=3 gives
						// Monday the 2nd.
						if(day > maxDayOfMon)
						{
							month++;
							day -= daysOfMonth;
						}
						if(month > monthMax)
						{
							year++;
							month -= monthesOfYear;
						}
						if((days & (1 << (dayInWeek - minDayOfWeek))) != 0)
						{
							Calendar dateExpect = new GregorianCalendar(year, month, day, hour, minute, second); // 月份从0开始
							long expectTime = dateExpect.getTimeInMillis();
							if(lastScheduleTime < expectTime)
								return expectTime;
						}
					}
					dayLastSchedule += daysOfWeek;
				}
			}
			case DAILY:
			{
				// 首先获取当天的时间，如果已经大于，就获取下一天的
				int year = yearLastSchedule;
				int month = monthLastSchedule;
				int day = dayLastSchedule;
				Calendar dateExpect = new GregorianCalendar(year, month, day, hour, minute, second); // 月份从0开始
				long expectTime = dateExpect.getTimeInMillis();
				if(lastScheduleTime < expectTime)
					return expectTime;
				// Today's time has passed, so move one day on, wrapping the month and the year.
				day += 1;
				if(day > maxDayOfMon)
				{
					month++;
					day -= daysOfMonth;
				}
				if(month > monthMax)
				{
					year++;
					month -= monthesOfYear;
				}
				// Example: time 08:00, last at 09:00 on the month's last day: today's slot has
				// passed, so day becomes 1 of the next month and 08:00 there is returned.
				dateExpect = new GregorianCalendar(year, month, day, hour, minute, second); // 月份从0开始
				expectTime = dateExpect.getTimeInMillis();
				return expectTime;
			}
			default:
			{
				// Counts intervals from startTime when one was set by snapping last down onto that
				// grid. Example: start 00:00, 15-minute interval, last 10:07: remainder 7 min, so
				// 10:00 + 15 min = 10:15; without a start the result is last + interval.
				long scheudleTime = getScheduleTime();
				long startTime = getStartTime();
				if(startTime != Long.MIN_VALUE)
					lastScheduleTime -= (lastScheduleTime - startTime) % scheudleTime;
				return lastScheduleTime + scheudleTime;
			}
		}
	}

	@Override
	public String toString()
	{
		switch (_scheduleType)
		{
			case MONTHLY:
			{
				String Type = "MONTHLY";
				String Value = "days[";
				boolean isFirstOne = true;
				for(int i = 0; i < 31; i++)
				{
					// Bit i is printed as day i + 1.
					if((_days & (1 << i)) != 0)
					{
						if(isFirstOne)
							isFirstOne = false;
						else
							Value += ",";
						Value += (i + 1);
					}
				}
				Value += "]  on ";
				Value += getHourForSchedule();
				Value += ":" + getMintersForSchedule();
				Value += ":" + getSecondForSchedule();
				return "Name = " + getName() + " -->Type=" + Type + "  and  schedule on " + Value;
			}
			case WEEKLY:
			{
				String Type = "WEEKLY";
				String Value = "Weeks[";
				boolean isFirstOne = true;
				for(int i = 0; i < 7; i++)
				{
					if((_days & (1 << i)) != 0)
					{
						if(isFirstOne)
							isFirstOne = false;
						else
							Value += ",";
						Value += AbsScheduleTask.WeekString[i];
					}
				}
				Value += "]  on ";
				Value += getHourForSchedule();
				Value += ":" + getMintersForSchedule();
				Value += ":" + getSecondForSchedule();
				return "Name = " + getName() + " -->Type=" + Type + "  and  schedule on " + Value;
			}
			case DAILY:
			{
				String Type = "DAILY";
				String Value = "EveryDay ";
				Value += " on ";
				Value += getHourForSchedule();
				Value += ":" + getMintersForSchedule();
				Value += ":" + getSecondForSchedule();
				return "Name = " + getName() + " -->Type=" + Type + "  and  schedule on " + Value;
			}
			default:
			{
				String Type = "ANYTIME";
				String Value = "";
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Shows the interval and the current wall-clock time when formatting, not a next
				// run time.
				Value += " schedule on  " + getScheduleTime() + " ms and at [" + format.format(new Date()) + "]";
				return "Name = " + getName() + " -->Type=" + Type + "  and  schedule on " + Value;
			}
		}
	}

	@Override
	public void setStartTime(long startTime)
	{
		_startTime = startTime;
	}

	/**
	 * 获取任务的终止时间
	 * 
	 * @return
	 */
	@Override
	public long getStopTime()
	{
		return _stopTime;
	}

	/**
	 * 设置任务的终止时间，如果该值小于等于0则不限制；否则过期后自动设置该任务状态为FINISH_STATE
	 * 
	 * @param stopTime
	 */
	@Override
	public void setStopTime(long stopTime)
	{
		_stopTime = stopTime;
	}

	@Override
	public String getKey()
	{
		return _strTaskKey;
	}

	@Override
	public void setKey(String taskKey)
	{
		_strTaskKey = taskKey;
	}

	/**
	 * 默认总是允许调度
	 */
	@Override
	public boolean isOnSchedule(long currentTime)
	{
		// Always true here; subclasses can override to refuse runs at given times.
		return true;
	}

	public static void main(String[] args)
	{
		// Demo: an anonymous subclass with a start at midnight and a 15-minute interval prints
		// 0:15:0 first, the interval read as a time of day; asking for the slot after 23:45 that
		// day snaps onto the start grid and yields the next midnight.
		AbsScheduleTask scheduleTask1 = new AbsScheduleTask()
		{

			private static final long serialVersionUID = -7442741979658104990L;

			@Override
			public Object clone()
			{
				return null;
			}

			@Override
			public String getTaskType()
			{
				return null;
			}
		};
		GregorianCalendar calendar = new GregorianCalendar(2008, 11, 31, 0, 0, 0);
		scheduleTask1.setStartTime(calendar.getTimeInMillis());
		scheduleTask1.setScheduleAnytime(15 * 60 * 1000);
		System.out.println(scheduleTask1.getHourForSchedule() + ":" + scheduleTask1.getMintersForSchedule() + ":" + scheduleTask1.getSecondForSchedule());

		long currentTime = System.currentTimeMillis();
		calendar.setTimeInMillis(currentTime);
		System.out.println(calendar.getTime().toLocaleString());
		calendar = new GregorianCalendar(2008, 11, 31, 23, 45, 0);
		long expectTime = scheduleTask1.getNextScheduleTime(calendar.getTimeInMillis());
		System.out.println(new Date(expectTime).toLocaleString());
		System.out.println(scheduleTask1.toString());
	}
}
