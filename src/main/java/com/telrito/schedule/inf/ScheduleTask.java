package com.telrito.schedule.inf;

/**
 * 任务调度的基本单元，是每一项任务在被系统运行时的逻辑抽象。 主要概念包括：
 * <ul>
 * <li>1)调度时机：间隔运行时间，每天运行时间点，每周运行时间点，每月运行时间点</li>
 * <li>2)运行时限：即允许调度的最早和最晚时刻</li>
 * <li>3)任务管理：附带任务状态</li>
 * <li>4)任务检索：每一个任务都有一个标识键</li>
 * </ul>
 * 
 */
public interface ScheduleTask
{
	/*
	 * 运行状态
	 */
	public final static int RUN_STATE = 1;
	/**
	 * SUSPEND_STATE and FINISH_STATE stop the next-time calculation; getNextScheduleTime then
	 * returns Long.MAX_VALUE.
	 */
	public final static int SUSPEND_STATE = 0; // 暂停状态
	/**
	 * Set automatically once the last schedule time reaches the stop time.
	 */
	public final static int FINISH_STATE = 2; // 任务完成状态

	/**
	 * Like RUN_STATE, switching to this from FINISH_STATE resets the run count to 0.
	 */
	public final static int SCHEDULE_STATE = 3;

	/**
	 * 任务是否已完成的标记
	 */
	public final static int NOT_DONE_STATE = 0;
	/**
	 * These completion flags are separate from the run states; their values 0 and 1 coincide with
	 * SUSPEND_STATE and RUN_STATE, so the two sets must not be mixed.
	 */
	public final static int HAVE_FINISHED_STATE = 1;

	/**
	 * 定义相应的调度参数
	 */
	public static final int MONTHLY = 1;
	/**
	 * For MONTHLY and WEEKLY, getDays is a bitmask. Monthly bit 0 is the 1st, so 0x4001 selects
	 * the 1st and 15th. Weekly bit 0 is Sunday, so 0x3E selects Monday to Friday.
	 */
	public static final int WEEKLY = 2;
	/**
	 * Uses only the time of day; the day mask is cleared.
	 */
	public static final int DAILY = 3;
	/**
	 * Uses an interval in ms, at least 5000. AbsScheduleTask also treats any unknown type value
	 * this way.
	 */
	public static final int ANYTIME = 4;

	/*************************************************************************************************************************************************************************
	 * 以下是基本设置及属性
	 ************************************************************************************************************************************************************************/
	/**
	 * 设置任务的名字
	 * 
	 * @param name
	 */
	public void setName(String name);

	/**
	 * 返回该任务的名字，为了便于任务的调试，尽量为所有的Job指定名字
	 * 
	 * @return
	 */
	public String getName();

	/**
	 * 设置任意间隔时间调度(单位ms)
	 * <p>
	 * 以{@code getStartTime}为初始参考时刻
	 * 
	 * @param intevalTime
	 */
	public void setScheduleAnytime(long intevalTime);

	/**
	 * 设置的{@code HH,MM,SS}为每天的绝对时间<br>
	 * HH:0-23; MM,SS:0-59
	 * 
	 * @param HH
	 * @param MM
	 * @param SS
	 */
	public void setScheduleDaily(int HH, int MM, int SS);

	/**
	 * 设置的{@code HH,MM,SS}为每周指定日子的绝对时间<br>
	 * HH:0-23; MM,SS:0-59;<br>
	 * days: 按位表示星期几，第0位为星期天
	 * 
	 * @param days
	 * @param HH
	 * @param MM
	 * @param SS
	 */
	public void setScheduleWeekly(int days, int HH, int MM, int SS);

	/**
	 * 设置的{@code HH,MM,SS}为每月指定日子的绝对时间<br>
	 * HH:0-23; MM,SS:0-59;<br>
	 * days: 按位表示日期，第0位为1号
	 * 
	 * @param days
	 * @param HH
	 * @param MM
	 * @param SS
	 */
	public void setScheduleMonthly(int days, int HH, int MM, int SS);

	/**
	 * 获取每周或者每月的指定的天
	 * 
	 * @return
	 */
	public int getDays();

	/**
	 * 获取调度模式
	 * 
	 * @return
	 */
	public int getScheduleType();

	/**
	 * 获取任务的调度时间，单位为ms；ANYTIME时为间隔时间，其他类型为当天的时刻
	 * 
	 * @return
	 */
	public long getScheduleTime();

	/*************************************************************************************************************************************************************************
	 * 以下是控制接口属性
	 ************************************************************************************************************************************************************************/
	/**
	 * 赋予任务最早开始的时间
	 * 
	 * @param startTime
	 */
	public void setStartTime(long startTime);

	/**
	 * 设置任务的终止时间
	 * 
	 * @param stopTime
	 */
	public void setStopTime(long stopTime);

	/**
	 * 获取任务的最早开始时间
	 * 
	 * @return
	 */
	public long getStartTime();

	/**
	 * 获取任务的终止时间，如果该值小于等于0则不限制
	 * 
	 * @return
	 */
	public long getStopTime();

	/**
	 * 获取下一次任务时间，其中输入的参数为上一次定时任务的指定调度时间。 根据不同调度模式计算出对应的下一次调度时间
	 * 
	 * @param lastScheduleTime
	 * @return
	 */
	public long getNextScheduleTime(long lastScheduleTime);

	/**
	 * 判定该任务是否允许在对应的时间（一般为当前时刻）执行
	 * 
	 * @param currentTime
	 * @return
	 */
	public boolean isOnSchedule(long currentTime);

	/**
	 * 获取任务的标识键
	 * 
	 * @return
	 */
	public String getKey();

	/**
	 * 设定任务的标识键
	 * 
	 * @param taskKey
	 */
	public void setKey(String taskKey);

	/**
	 * 设置任务的状态
	 * 
	 * @param state
	 */
	public void setState(int state);

	/**
	 * 获取任务的状态
	 * 
	 * @return
	 */
	public int getState();

	/**
	 * 获取任务类型，可以随意命名，比如学校的Job类型取名为SchoolJob
	 */
	public String getTaskType();

	/**
	 * 设置最大运行次数，如果为0，则不限制运行次数
	 * 
	 * @param iMaxRunTimes
	 */
	public void setMaxRunTimes(int iMaxRunTimes);

	/**
	 * 是否限制运行次数 只有在setMaxRunTimes(int iMaxRunTimes)设置了>0的数后才有效
	 * 
	 * @return
	 */
	public boolean isLimitRunTimes();

	/**
	 * 获取最大运行次数
	 * 
	 * @return
	 */
	public int getMaxRunTimes();

	/**
	 * 获取已经运行的次数
	 * 
	 * @return
	 */
	public int getRunTimes();

	/**
	 * 设置已经运行的次数
	 * 
	 * @param iRunTimes
	 */
	public void setRunTimes(int iRunTimes);

	/**
	 * 增加一次运行次数
	 * 
	 * @return 返回增加前的次数
	 */
	public int increaseRunTimes();

	/**
	 * 该任务是否允许被调度，默认生成的时候是true
	 * 
	 * @return
	 */
	public boolean isEnable();

	/**
	 * 设置该任务是否允许被调度
	 * 
	 * @param enable
	 */
	public void setEnable(boolean enable);

}
