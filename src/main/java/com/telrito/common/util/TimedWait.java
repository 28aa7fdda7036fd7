/*
 * Blocks a thread on a monitor object, itself by default, until a subclass's condition holds, with
 * an optional millisecond limit that ends in TimeoutException. Callers must hold that object's
 * monitor, since wait and notify require it. Another thread calls signal or broadcast after
 * changing the state the condition reads.
 */
package com.telrito.common.util;

public abstract class TimedWait
{
	protected Object object_;
	
	public TimedWait()
	{
		object_ = this;
	}
	
	public TimedWait(Object obj)
	{
		object_ = obj;
	}
	
	public boolean condition()
	{
		return false;
	}
	
    /**
     * Only a null info is checked, through condition(); subclasses override this to handle other
     * info.
     */
    public boolean condition(Object info) {
        if (info == null)
            return condition();
        return false;
    }
	
	public final void timedWait() throws InterruptedException
	{
        timedWait(null);
	}
	public final void timedWait(Object info) throws InterruptedException
	{
		if(condition(info))
			return;
		for(;;)
		{
			object_.wait();
			if(condition(info))
				break;
		}
	}
	public final void timedWait(long msWait) throws InterruptedException,TimeoutException
	{
        timedWait(null, msWait);
	}
	public final void timedWait(Object info, long msWait) throws InterruptedException,TimeoutException
	{
		// A zero limit means waiting with no time limit.
		if(msWait == 0)
		{
			timedWait(info);
			return;
		}
		long start = System.currentTimeMillis();
		if(condition(info))
			return;
		for(long t = msWait;;)
		{
			// A negative msWait reaches here below 1 and times out at once.
			if(t < 1L)
				throw new TimeoutException();
			object_.wait(t);
			if(condition(info))
				break;
			long now = System.currentTimeMillis();
			if(now >= start + msWait)
				throw new TimeoutException();
			// Remaining time is measured from the start, so with msWait 500 a wake-up after 200 ms
			// waits at most 300 more.
			t = start + msWait - now;
		}
	}
	
	public final void signal()
	{
		object_.notify();
	}
	
	public final void broadcast()
	{
		object_.notifyAll();
	}
	
	public Object getLockObject()
    {
		return object_;
	}
}
