/*
 * Fixed names used as keys into the service registry; SYSMAN_RMI_SERVICE is also the name the
 * factory binds itself under in getInstance and main.
 */
package com.telrito.common.intf.constdef;

/**
 * 内部RMI SERVICE名称定义 不要对外部暴漏次接口
 */
public interface ServiceName { // 区分大小写
	public static final String SYSMAN_RMI_SERVICE  = "SYSMAN_RMI_SERVICE";
	public static final String TRANSFORMTASK_MGR = "TRANSFORMTASK_MGR";
	public static final String TOPO_MGR = "TOPO_MGR";
	public static final String ETL_MGR = "ETL_MGR";
	public static final String LOG_MGR = "LOG_MGR";
	public static final String ALARM_MGR = "ALARM_MGR";
	public static final String DEAMON_MGR = "DEAMON_MGR";
	public static final String DEAMON_SLAVE = "DEAMON_SLAVE";
}
