/*
 * Holds one page of a query result with an int total count, the page's start offset, and a
 * free-form user object for any extra data the caller wants to pass along. The row list starts
 * null and is created lazily as a Vector on the first addData, or replaced wholesale through
 * setListData. size and hasData both treat a null list as empty.
 */
package com.telrito.common.util.MultiPage;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * <p>Description:分页查询时要用到的数据对象类</p>
 */
public class MultiPageResult<T> implements Serializable{

	private static final long serialVersionUID = 3689221245659319704L;
	
    protected List<T> _listData=null;
    /**
     * Total rows across all pages, set by the producer; it is independent of how many rows
     * _listData holds.
     */
    protected int _iTotalCount = 0;
    /**
     * Offset of this page's first row within the full result.
     */
    protected int _iStartPos = 0;
    
    /**
     * 可以放一些其它特殊的需要传递数据
     */
    protected Object _userObject = null;
    
    /**
     * 默认构造函数
     */
    public MultiPageResult() {
    }

    public List<T> getListData() {
        return _listData;
    }
    public void setListData(List<T> listData) {
        this._listData = listData;
    }
    
    

    /**
     * 返回当前数据的条数，没有数据时返回0
     * @return
     */
    public int size()
    {
    	// Returns 0 rather than throwing when no list has been set or added to.
    	return _listData == null ? 0:_listData.size();
    }
    
    public boolean hasData() {
    	return (getListData() != null && getListData().isEmpty() == false);
    }

    public int getTotalCount() {
        return _iTotalCount;
    }
    public void setTotalCount(int totalCount) {
        this._iTotalCount = totalCount;
    }
    public int getStartPos() {
        return _iStartPos;
    }
    public void setStartPos(int startPos) {
        this._iStartPos = startPos;
    }
    /**
     * Synchronized so that concurrent first adds can't each create their own list; later adds go
     * into the Vector created here.
     */
    public synchronized void addData(T data)
    {
    	if ( _listData == null )
    		_listData = new Vector<T>();
    	_listData.add(data);
    }
    
    /**
     * 可以放一些其它特殊的需要传递数据
     * @return
     */
    public Object getUserObject()
    {
    	return _userObject;
    }
    /**
     * 可以放一些其它特殊的需要传递数据
     */
    public void setUserObject(Object object)
    {
    	this._userObject = object;
    }
}
