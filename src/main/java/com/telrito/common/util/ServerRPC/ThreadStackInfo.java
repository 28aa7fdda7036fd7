/*
 * Serializable snapshot of one thread, taken in the constructor: its id, name, group, state and
 * stack trace, a map from every live thread's id to a name(id) label, and a runtime object
 * supplied by the caller. ServerRPCIntf returns instances of it from its thread-stack methods, and
 * toString prints the name, the state and the stack.
 */
package com.telrito.common.util.ServerRPC;

import com.telrito.common.util.ToolUtilities;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 指定线程的堆栈缓存信息
 */
public class ThreadStackInfo implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps serialized snapshots readable on both ends of an RMI call
	 * while the fields stay the same.
	 */
	private static final long serialVersionUID = 3997733656288133868L;

	//线程ID
	Long m_lThreadId = null;
	
	//线程名称
	String m_sThreadName = null;
	
	//线程组名称
	String m_sThreadGroup = null;
		
	//线程状态
	Thread.State m_State = null;
	
	//线程堆栈上执行的每个点
	StackTraceElement[] m_lstStackElement = null;
	
	//所有线程Map<thr id,名称>
	Map<Long, String> m_AllThreadName = null;

	//运行时数据对象
	Object m_ObjRuntimeData = null;
	
	public ThreadStackInfo(Thread thr, Object runtimeObject)
	{
		setThreadId(thr.getId());
		setThreadName(thr.getName());
		ThreadGroup thrGroup = thr.getThreadGroup();
		// A thread that has died has no group, so a null group is stored as a null name.
		setThreadGroup(thrGroup == null ? null : thrGroup.getName());
		setListStackElement(thr.getStackTrace());
		setState(thr.getState());
		
    	// Thread.getAllStackTraces lists every live thread. The map is created on first use, and
    	// TreeMap orders it by id; for example, ids 12, 1 and 5 iterate as 1, 5, 12, with labels
    	// such as main(1).
    	Iterator<Thread> itThr = Thread.getAllStackTraces().keySet().iterator();
		for (; itThr.hasNext();) {
			Thread thread = itThr.next();
			String sThreadName = thread.getName() + "(" + thread.getId() + ")";
			if (m_AllThreadName == null) 
				m_AllThreadName = new TreeMap<Long, String>();
			m_AllThreadName.put(new Long(thread.getId()), sThreadName);
		}
		setRuntimeObject(runtimeObject);
	}

	public String getThreadGroup()
	{
	    return m_sThreadGroup;
	}

	public void setThreadGroup(String threadGroup)
	{
	    m_sThreadGroup = threadGroup;
	}

	public Thread.State getState()
	{
	    return m_State;
	}

	public void setState(Thread.State state)
	{
	    m_State = state;
	}

	public long getThreadId()
	{
	    return m_lThreadId;
	}

	public void setThreadId(long threadId)
	{
	    m_lThreadId = new Long(threadId);
	}

	public String getThreadName()
	{
	    return m_sThreadName;
	}

	public void setThreadName(String threadName)
	{
	    m_sThreadName = threadName;
	}

	public StackTraceElement[] getListStackElement()
	{
	    return m_lstStackElement;
	}

	public void setListStackElement(StackTraceElement[] stackElement)
	{
	    m_lstStackElement = stackElement;
	}

	public Map<Long ,String> getAllThreadName()
	{
	    return m_AllThreadName;
	}

	public void setAllThreadName(Map<Long ,String> allThreadName)
	{
	    m_AllThreadName = allThreadName;
	}

	public void setRuntimeObject(Object obj)
	{
		m_ObjRuntimeData = obj;
	}
	
    public Object getRuntimeObject()
    {
        return m_ObjRuntimeData;
    }
	
	@Override
	public String toString()
	{
		return getThreadName() + " " + "(" + getState() + ")\n" + ToolUtilities.printThreadStacks(getListStackElement());
	}
}
