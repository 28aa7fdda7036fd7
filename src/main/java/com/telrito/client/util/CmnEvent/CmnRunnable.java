package com.telrito.client.util.CmnEvent;

import com.telrito.common.util.KeyObject;
import com.telrito.common.util.SrvRes;
import com.telrito.common.util.ToolUtilities;

import java.util.TreeSet;

/**
 * abstract runnable
 */

public abstract class CmnRunnable implements Runnable, KeyObject, Comparable<CmnRunnable> {

	// if something is important
	// priority is used for comparing or smth
	public static final int PRIORITY_MAX = 100;
	/**
	 * Named points inside the inclusive range 1..100 that verifyPriority enforces.
	 */
	public static final int PRIORITY_HIGH = 75;
	public static final int PRIORITY_NORMAL = 50;
	public static final int PRIORITY_LOW = 25;
	public static final int PRIORITY_MIN = 1;

	Object[] _params = null;

	String _sKey = null;

	// the pool it belong
	CmnThreadPool _pool = null;

	// pool inner priority
	int _priority = PRIORITY_NORMAL;

	// time in pool
	long _inPoolTime = -1;

	// last allocated id
	static long _idx = 0;

	/**
	 * alloc id
	 * 
	 * @return
	 */
	protected static synchronized long allocID() {

		// The id wraps to 0 before it can overflow, so ids are unique only until the wrap.
		if (_idx >= Long.MAX_VALUE - 10) {
			_idx = 0;
		}

		return _idx++;
	}

	/**
	 * constructor with a generated key
	 */
	public CmnRunnable() {
		this._sKey = ToolUtilities.allockUUID();
	}

	/**
	 * constructor
	 * 
	 * @param sKey
	 */
	public CmnRunnable(String sKey) {
		this._sKey = sKey;
	}

	/**
	 * construct
	 * 
	 * @param sKey
	 * @param params
	 */
	public CmnRunnable(String sKey, Object... params) {
		this(sKey);
		this._params = params;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return _sKey;
	}

	/**
	 * info of target pool
	 * 
	 * @return
	 */
	public CmnThreadPoolInfo getPoolInfo() {
		// Returns null until setPool attaches the runnable to a pool.
		if (this._pool == null)
			return null;

		CmnThreadPoolInfo info = new CmnThreadPoolInfo();
		info.setPoolName(this._pool.getName());
		info.setPoolLabel(this._pool.getLabel());
		info.setPoolSize(this._pool.getMax());

		// get info
		int iRanking = this._pool.getPoolRanking(this.getKey());
		int iWaiting = this._pool.getWaitingCount();

		info.setPoolWaiting(iWaiting);
		info.setPoolRanking(iRanking);

		return info;
	}

	/**
	 * set the pool
	 * 
	 * @param pool
	 */
	public void setPool(CmnThreadPool pool) {
		this._pool = pool;
	}

	/**
	 * @return the priority
	 */
	public int getPriority() {
		return _priority;
	}

	/**
	 * @param priority the priority to set
	 */
	public void setPriority(int priority) {
		verifyPriority(priority);

		this._priority = priority;
	}

	/**
	 * @return the inPoolTime
	 */
	public long getInpoolTime() {
		return _inPoolTime;
	}

	/**
	 * @param time the inPoolTime to set
	 */
	public void setInpoolTime(long time) {
		this._inPoolTime = time;
	}

	@Override
	public int compareTo(CmnRunnable o) {
		// The sign is negated so that CmnQueue, which pops index 0 of its ascending sort, takes
		// first the item compareNormal ranks greatest.
		return -1 * compareNormal(o );
	}

	/**
	 * ---- normal order normal [ near head ] & equals & sub-class overwirte
	 * 
	 * @param o
	 * @return
	 */
	public int compareNormal(CmnRunnable o ) {
		// A null argument always ranks below this runnable.
		if (o == null)
			return 1;

		int iPrt = ToolUtilities.compareInt(this.getPriority(), o.getPriority());
		if (iPrt != 0)
			return iPrt;

		// Ties on priority fall to in-pool time, then key, each in reversed sense. A runnable
		// never given a time keeps -1.
		iPrt = -1 * ToolUtilities.compareLong(this.getInpoolTime(), o.getInpoolTime());
		if (iPrt != 0)
			return iPrt ;

		return  -1 * ToolUtilities.compareString(this.getKey(), o.getKey());
	}

	/**
	 * @return the params
	 */
	public Object[] getParams() {
		return _params;
	}

	/**
	 * get parameter on specific position
	 * 
	 * @param index
	 * @return
	 */
	public Object getParam(int index) {
		if (_params == null)
			return null;

		if (_params.length < index + 1)
			return null;

		return _params[index];
	}

	/**
	 * get int value
	 * 
	 * @param index
	 * @return
	 */
	public int getInt(int index) {
		// Unlike CmnEvent there is no conversion: a missing parameter throws NullPointerException
		// on unboxing, and a different type throws ClassCastException.
		return (Integer) getParam(index);
	}

	/**
	 * get long value
	 * 
	 * @param index
	 * @return
	 */
	public long getLong(int index) {
		return (Long) getParam(index);
	}

	/**
	 * get float value
	 * 
	 * @param index
	 * @return
	 */
	public float getFloat(int index) {
		return (Float) getParam(index);
	}

	/**
	 * get double value
	 * 
	 * @param index
	 * @return
	 */
	public double getDouble(int index) {
		return (Double) getParam(index);
	}

	/**
	 * get boolean value
	 * 
	 * @param index
	 * @return
	 */
	public boolean getBoolean(int index) {
		return (Boolean) getParam(index);
	}

	/**
	 * get string value
	 * 
	 * @param index
	 * @return
	 */
	public String getString(int index) {
		// Returns null for a missing parameter rather than "".
		return (String) getParam(index);
	}

	/**
	 * verify priority
	 * 
	 * @param priority
	 */
	public static void verifyPriority(int priority) {
		// Both bounds are inclusive: 1 and 100 pass, while 0 and 101 throw.
		if (priority >= PRIORITY_MIN && priority <= PRIORITY_MAX)
			return;

		throw new RuntimeException(
			SrvRes.getString("Priority must be in range of") + " : " + PRIORITY_MIN + " - " + PRIORITY_MAX);
	}
	
	/**
	 * overwritable
	 */
	public void afterKill(){
		
	}

	@Override
	public String toString() {
		return getKey() + "(" + getPriority() + ")";
	}

	/**
	 * equal if same key
	 * @param obj
	 * @return
	 */
	public boolean equals(CmnRunnable obj )
	{
		// This overloads rather than overrides Object.equals, so collections such as
		// CmnQueue.remove and contains match by identity. A null argument throws
		// NullPointerException.
		if( this == obj )
			return true ;
		
		return ToolUtilities.isStringEqual( this.getKey() , obj.getKey() );
	}
	
	public static void main(String[] args) {
		// Generates a million keys and throws on the first repeat, dumping all keys seen so far.
		TreeSet<String> test= new TreeSet<String>() ;
		
		for( int i=0 ;i<1000000; i++)
		{
			CmnRunnable t = new CmnRunnable() {
				@Override
				public void run() {
				}
			} ;
			
			if( test.contains( t.getKey()) )
			{
				throw new RuntimeException( "new : " + t.getKey() + "\n----------- Tree Set -----------\n" +  ToolUtilities.logString(test, true) );
			}
			test.add( t.getKey()) ;
		}
		
    }

}
