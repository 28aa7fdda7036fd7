/*
 * Contract of five getters that each DBType constant implements.
 */
package com.telrito.common.util;

/**
 * 描述：数据库类型
 */
public interface DBTypeIntf {

	int getType();

	String getTypeName();

	String getDriver();

	String getUrl();
	
	String getDriverKey();
}
