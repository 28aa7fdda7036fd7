/*
 * Message queue that keeps log messages ahead of ordinary ones. push inserts each log message at
 * lastLogPos, just after the earlier logs, and appends any other message at the tail after waiting
 * on the not-full condition. pop lowers the counter for each log message it removes. A null push
 * is appended without that wait and wakes consumers.
 */
package com.telrito.jmxfw.util;

import com.telrito.common.util.SimpleMessageQueue;
import com.telrito.jmxfw.msgset.ApplicationMessage;

/**
 * 向消息队列插数据
 */
public class AppSimpleMessageQueue extends SimpleMessageQueue<ApplicationMessage>
{

    /**
     * Number of leading log messages; e.g. with [L1, M1] it is 1, and pushing L2 inserts at index
     * 1, giving [L1, L2, M1].
     */
    int lastLogPos = 0;

    public void push(ApplicationMessage v)
    {
        synchronized (this)
        {
            if (v == null)
            {
                this.queue.add(v);
                this.notEmptyCondition_.broadcast();
                return;
            }
            if (v.isLog())
            {
                if (lastLogPos < 0)
                {
                    lastLogPos = 0;
                }
                this.queue.add(lastLogPos++, v);
            } else
            {

                try
                {
                    // If interrupted while waiting for space, the message is still queued and the
                    // thread's interrupt status is restored.
                    this.notFullCondition_.timedWait();
                } catch (InterruptedException ee)
                {
                    Thread.currentThread().interrupt();
                }

                this.queue.add(v);
            }
            this.notEmptyCondition_.broadcast();
        }
    }

    public ApplicationMessage pop()
    {
        synchronized (this)
        {
            ApplicationMessage appMsg = super.pop();
            if (appMsg == null)
                return appMsg;
            if(appMsg.isLog()) {
                lastLogPos--;
            }
            return appMsg;
        }
    }
}
