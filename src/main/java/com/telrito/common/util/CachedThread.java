/*
 * Keeps a set of PoolRunnable work items in three structures that add and remove update together.
 * A TreeSet holds sortable snapshots, a HashMap links each runnable to its snapshot so remove can
 * find the exact TreeSet element, and a NameCounterMap tracks names for the lookup methods. first
 * returns the runnable whose snapshot sorts lowest. Priority, last work time and serial number are
 * copied when the item is added, so later changes to the runnable do not reorder it. No method
 * here synchronizes.
 */
package com.telrito.common.util;

import com.telrito.jmxfw.util.NameCounterMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class CachedThread {

    class SoredtedPoolRunnable implements Comparable<SoredtedPoolRunnable> {

        /**
         * The default of 10 is overwritten by the constructor in every case.
         */
        int             nice        = 10;
        long            lastWorkTime;
        long            seralNo;
        PoolRunnable work;

        public SoredtedPoolRunnable(PoolRunnable runnable) {
            nice = runnable.getNice();
            lastWorkTime = runnable.getLastWorkTime();
            seralNo = runnable.getSeralNo();
            work = runnable;
        }

        /**
         * Lower nice sorts first, then earlier lastWorkTime, then lower seralNo, then name. For
         * example, nice 5 beats nice 10, and at equal nice, time 100 beats 200. A pair that ties
         * on all four compares as 0, so the TreeSet keeps only the first.
         */
        @Override
        public int compareTo(SoredtedPoolRunnable obj) {
            if (this == obj) {
                return 0;
            }
            if (obj == null) {
                return 1;
            }

            // 比较优先级
            if (nice > obj.nice) {
                return 1;
            }
            if (nice < obj.nice) {
                return -1;
            }

            // 比较工作时间
            if (lastWorkTime > obj.lastWorkTime) {
                return 1;
            }
            if (lastWorkTime < obj.lastWorkTime) {
                return -1;
            }

            // 比较建立时间
            if (seralNo > obj.seralNo) {
                return 1;
            }
            if (seralNo < obj.seralNo) {
                return -1;
            }

            // 比较名字
            return work.getName().compareTo(obj.work.getName());
        }

        public PoolRunnable getWork() {
            return work;
        }

        @Override
        public String toString() {
            return work.toString();
        }
    }

    NameCounterMap nameCounter = new NameCounterMap();
    TreeSet<SoredtedPoolRunnable> SortedworkList = new TreeSet<>();
    /**
     * Needed because the TreeSet holds snapshots, not the runnables themselves.
     */
    HashMap<PoolRunnable, SoredtedPoolRunnable> savedWorkList = new HashMap<>();

    public List<String> enumName(String ThreadGroup) {
        boolean addAll = false;
        // A null or empty group name selects every name.
        if (ThreadGroup == null || ThreadGroup.equals("")) {
            addAll = true;
        }

        ArrayList<String> result = new ArrayList<String>();
        Map<String, Object> keyMap = nameCounter.getKeyMap();
        Iterator<String> it = keyMap.keySet().iterator();
        while (it.hasNext()) {
            String sKey = it.next();
            if (addAll || sKey.startsWith(ThreadGroup)) {
                result.add(sKey);
            } else if (sKey.compareTo(ThreadGroup) > 1) {
                break;
            }
        }

        return result;
    }

    public int enumNameCount(String ThreadGroup) {
        List<String> keyList = enumName(ThreadGroup);
        Map<String, ?> keyMap = nameCounter.getKeyMap();
        Iterator<String> it = keyList.iterator();
        int totalNum = 0;
        while (it.hasNext()) {
            String sKey = it.next();
            Long lCount = (Long) keyMap.get(sKey);
            // Adds up the count stored for each matching name, reading each as a Long.
            totalNum += lCount.intValue();
        }
        return totalNum;
    }

    public boolean isExist(String ThreadName) {
        return nameCounter.getKeyMap().containsKey(ThreadName);
    }

    public boolean contains(PoolRunnable thread) {
        return savedWorkList.keySet().contains(thread);
    }

    public boolean containsInNameThreadSet(PoolRunnable thread) {
        return nameCounter.contains(thread);
    }

    public PoolRunnable findTread(String Thread) {
        return nameCounter.first4Name(Thread);
    }

    public void add(PoolRunnable thread) {
        if(thread!=null) {
            // Duplicate adds are ignored, judged by savedWorkList membership.
            if (!savedWorkList.keySet().contains(thread)) {
                SoredtedPoolRunnable obj = new SoredtedPoolRunnable(thread);
                SortedworkList.add(obj);
                nameCounter.addElement(thread);
                savedWorkList.put(thread, obj);
            }
        }
    }

    public void remove(PoolRunnable obj) {
        if (obj == null) {
            return;
        }
        // The name counter is updated even when the runnable was never added here.
        nameCounter.removeElement(obj);

        if (savedWorkList.containsKey(obj)) {
            SoredtedPoolRunnable sortedWork = savedWorkList.get(obj);
            savedWorkList.remove(obj);

            // TreeSet lookup uses compareTo, which works because the snapshot keeps the fields it
            // had when inserted.
            if (SortedworkList.contains(sortedWork)) {
                SortedworkList.remove(sortedWork);
            }
        }
    }

    public PoolRunnable first() {
        // An empty set returns null instead of letting TreeSet.first throw.
        if (SortedworkList.size() <= 0) {
            return null;
        }
        return SortedworkList.first().getWork();
    }

    public boolean isEmpty() {
        return SortedworkList.isEmpty();
    }

    /**
     * Returns the live set; changes made through it bypass savedWorkList and nameCounter.
     */
    public TreeSet<SoredtedPoolRunnable> getQueue() {
        return SortedworkList;
    }

    public int size() {
        return SortedworkList.size();
    }

    @Override
    public String toString() {
        return SortedworkList.toString();
    }
}
