/*
 * Holds one page of a query result together with the total row count and the page's start offset,
 * both kept as long so counts beyond the int range fit. The row list starts null. addData creates
 * it lazily as a Vector, while setListData replaces it with whatever list the caller gives.
 */
package com.telrito.common.util.MultiPage;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * <p>Description:分页查询大结果集时使用的数据对象类
 * 本类与MultiPageResult的区别仅仅是总数,起始位置类型
 * 为long。</p>
 */
public class HugeMPageResult<T> implements Serializable{

	private static final long serialVersionUID = 3689221245659319704L;
	
    protected List<T> _listData=null;
    protected long _iTotalCount = 0;
    protected long _iStartPos = 0;
    
    /**
     * 默认构造函数
     */
    public HugeMPageResult() {
    }

    public List<T> getListData() {
        return _listData;
    }
    public void setListData(List<T> listData) {
        this._listData = listData;
    }

    /**
     * True only when a list is set and has at least one element; a null list counts as no data.
     */
    public boolean hasData() {
    	return (getListData() != null && getListData().isEmpty() == false);
    }

    public long getTotalCount() {
        return _iTotalCount;
    }
    public void setTotalCount(long totalCount) {
        this._iTotalCount = totalCount;
    }
    public long getStartPos() {
        return _iStartPos;
    }
    public void setStartPos(long startPos) {
        this._iStartPos = startPos;
    }
    /**
     * Synchronized so that two threads adding the first element can't each create a separate list;
     * setListData is not synchronized and can still swap the list.
     */
    public synchronized void addData(T data)
    {
    	if ( _listData == null )
    		_listData = new Vector<T>();
    	_listData.add(data);
    }
    
}
