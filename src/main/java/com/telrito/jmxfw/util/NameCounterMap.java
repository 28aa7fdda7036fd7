/*
 * Groups PoolRunnable objects by getName in a TreeMap from name to LinkedList, so names iterate in
 * sorted order. addElement creates a list on first use, and removeElement drops a name once its
 * list is empty, which keeps every key mapped to a non-empty list. Counts come from list sizes,
 * and there is no locking.
 */
package com.telrito.jmxfw.util;

import com.telrito.common.util.PoolRunnable;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NameCounterMap
{
    private TreeMap<String, Object> m_mapKey2ThreadList = new
            TreeMap<String, Object>();

    public NameCounterMap()
    {
    }

    public String toString()
    {
        return this.m_mapKey2ThreadList.toString();
    }

    /**
     * Returns the backing map itself, so changes made through it alter this object.
     */
    public Map<String, Object> getKeyMap()
    {
        return m_mapKey2ThreadList;
    }

    /**
     * Duplicates are kept; each add raises getCount for that name by one.
     */
    public void addElement(PoolRunnable thread)
    {
        List<PoolRunnable> threadList;
        String sKey = thread.getName();

        if (this.m_mapKey2ThreadList.containsKey(sKey))
        {
            threadList = (List) this.m_mapKey2ThreadList.get(sKey);
            threadList.add(thread);
        } else
        {
            threadList = new LinkedList<>();
            threadList.add(thread);
            this.m_mapKey2ThreadList.put(sKey, threadList);
        }
    }

    public void removeElement(PoolRunnable thread)
    {
        List<PoolRunnable> threadList;
        String sKey = thread.getName();

        if (!this.m_mapKey2ThreadList.containsKey(sKey))
        {
            return;
        }

        threadList = (List) this.m_mapKey2ThreadList.get(sKey);
        // Removes only the first equal entry, so a runnable added twice remains once.
        threadList.remove(thread);
        if (threadList.size() == 0)
            this.m_mapKey2ThreadList.remove(sKey);
    }

    public long getCount(String sKey)
    {
        if (!this.m_mapKey2ThreadList.containsKey(sKey))
        {
            return 0;
        } else
        {
            return ( ( (List) this.m_mapKey2ThreadList.get(sKey)).size());
        }
    }

    /**
     * Returns the earliest-added runnable still present under the name, or null.
     */
    public PoolRunnable first4Name(String sKey)
    {
        List<PoolRunnable> threadList = (List) this.m_mapKey2ThreadList.get(sKey);
        if (threadList == null || threadList.size() == 0)
            return null;

        return threadList.get(0);
    }

    /**
     * Sums the sizes of all lists; e.g. {a=[x, y], b=[z]} gives 3, whereas getCount("a") gives 2.
     */
    public int size()
    {
        List<PoolRunnable> threadList;
        int totalSize = 0;

        String sKey;
        for (Iterator<String> it = this.m_mapKey2ThreadList.keySet().iterator(); it.hasNext(); )
        {
            sKey = it.next();
            threadList = (List) this.m_mapKey2ThreadList.get(sKey);
            totalSize += threadList.size();
        }

        return totalSize;
    }

    public boolean contains(PoolRunnable thread)
    {
        if (thread == null)
            return false;

        String sKey = thread.getName();

        // A null or empty name is reported absent even if such a key is stored.
        if (sKey == null || sKey.length() == 0)
            return false;

        List<PoolRunnable> threadList = (List) this.m_mapKey2ThreadList.get(sKey);

        if (threadList == null)
            return false;

        return threadList.contains(thread);
    }


}
