/*
 * Paged query result kept in AbstractModel fields: the current page, the total count and the list
 * of rows, each under its own key constant.
 */
package com.telrito.common;

import java.util.List;

/**
 * @Description 和List<?>相比，只是提供了DataList类，用于显示一些显示分页和总数的参数。
 **/
public class DataList extends AbstractModel {
	private static final long serialVersionUID = -3040653508592817852L;
	
	public static final String TOTAL_COUNT = "TOTAL_COUNT";
	public static final String DATA_LIST = "DATA_LIST";
	public static final String CURR_PAGE = "CURR_PAGE";
	
	public boolean setCurrPage(int v) {
		// The int is boxed to Integer, so getCurrPage returns it without parsing.
		return setValue(CURR_PAGE, v);
	}
	
	public Integer getCurrPage() {
		return getInt(CURR_PAGE);
	}
	
	public boolean setTotalCount(int v) {
		return setValue(TOTAL_COUNT, v);
	}
	
	public Integer getTotalCount() {
		return getInt(TOTAL_COUNT);
	}
	
	public void setDataList(List<?> dataList) {
		setValue(DATA_LIST, dataList);
	}
	
	public List<?> getDataList() {
		return (List<?>) getValue(DATA_LIST);
	}
	
}
