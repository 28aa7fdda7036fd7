/*
 * Holds the startup modules by key and derives two views from them: a reverse map of before hooks
 * and a start order that respects dependencies. initConfig must run after the items are added and
 * before either view is read, because both getters return null until then. Each analysis rebuilds
 * its view from mapItems alone, so it can be rerun after changes.
 */
package com.telrito.starter;

import com.telrito.common.util.ToolUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class StarterConf implements Serializable {
    private static final long serialVersionUID = -3554329129161091839L;
    
    public static final String XML_STARTER="starter";
    
    /**
     * Maps module key to item; addItem replaces an earlier item that has the same key.
     */
    protected Map<String, StarterItem> mapItems;
    protected List<StarterItem> lstStartSequence;        // 启动顺序
    /**
     * Reverses each item's before list. For item A whose before list is [B], B maps to [A], and
     * StarterMain then calls A's before with B's starter just ahead of B's start.
     */
    protected Map<String, List<String>> mapBeforeHook;        // 钩子表
    
    public void initConfig() throws Exception {
        analyzeBeforeHooks();
        analyzeStartSequence();
    }
    
    public List<StarterItem> getStartSequence() {
        return lstStartSequence;
    }
    
    public Map<String, StarterItem> getMapItems() {
        return mapItems;
    }
    
    public StarterItem getStarter(String key) {
        return mapItems == null ? null : mapItems.get(key);
    }
    
    public List<String> getBeforeHook(String currentStarter) {
        return mapBeforeHook == null ? null : mapBeforeHook.get(currentStarter);
    }
    
    public void setMapItems(Map<String, StarterItem> mapItems) {
        this.mapItems = mapItems;
    }
    
    
    public void addItem(StarterItem item) {
        if (mapItems == null) {
            mapItems = new HashMap<>();
        }
        mapItems.put(item.getKey(), item);
    }
    
    /**
     * If there are no items, this leaves an empty map rather than null.
     */
    public void analyzeBeforeHooks() {
        mapBeforeHook = new HashMap<>();
        if (mapItems == null) {
            return;
        }
        for (StarterItem item : mapItems.values()) {
            if (item.getLstBefore() != null) {
                for (String beforeHook : item.getLstBefore()) {
                    ToolUtilities.putMapList(mapBeforeHook, beforeHook, item.getKey(), true);
                }
            }
        }
    }

    /**
     * The order holds enabled items only. Items with no dependencies come first, in HashMap
     * iteration order. Each later pass places any item whose dependencies are all placed already.
     * A dependency on a disabled module throws at once. A dependency on a key that was never added
     * is never found, so a pass makes no progress and the loop throws.
     */
    public void analyzeStartSequence() throws Exception {
        lstStartSequence = new ArrayList<>();
        if (mapItems == null) {
            return;
        }
        HashSet<String> setDisable = new HashSet<>();
        List<StarterItem> lstDep = new LinkedList<>();
        for (StarterItem item : mapItems.values()) {
            if (!item.isEnable()) {
                setDisable.add(item.getKey());
                continue;
            }
            if (ToolUtilities.isObjectEmpty(item.getLstDepend())) {
                lstStartSequence.add(item);
            } else {
                lstDep.add(item);
            }
        }

        // 若一轮下来没有模块能排入, 说明依赖配置有误
        int leftSize = lstDep.size();
        // Each pass must place at least one item. A cycle, such as A depending on B and B on A,
        // leaves the size unchanged and ends in the exception below.
        while (!lstDep.isEmpty()) {
            Iterator<StarterItem> it = lstDep.iterator();
            while (it.hasNext()) {
                StarterItem item = it.next();
                int insertPos = 0;
                boolean foundAll = true;
                for (String depend : item.getLstDepend()) {
                    if (setDisable.contains(depend)) {
                        throw new Exception("Can not depend on disabled module : " + item.getKeyLabel() + " -> " + depend);
                    }
                    boolean found = false;
                    // The item goes right after the latest of its dependencies, not at the end.
                    // With sequence [A, B] and C depending only on A, insertPos becomes 1 and the
                    // result is [A, C, B].
                    for (int pos = lstStartSequence.size() - 1; pos >= 0; pos--) {
                        StarterItem o = lstStartSequence.get(pos);
                        if (ToolUtilities.isStringEqual(o.getKey(), depend)) {
                            insertPos = Math.max(insertPos, pos + 1);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        foundAll = false;
                        break;
                    }
                }
                if (foundAll) {
                    // Later items shift, but positions are looked up again for every item, so
                    // lookups stay correct; it.remove keeps the item from being placed twice.
                    lstStartSequence.add(insertPos, item);
                    it.remove();
                }
            }
            if (!lstDep.isEmpty() && lstDep.size() == leftSize) {
                throw new Exception("Something error in depend config of : " + ToolUtilities.logString(lstDep, false));
            }
            leftSize = lstDep.size();
        }
    }
    
    
}
