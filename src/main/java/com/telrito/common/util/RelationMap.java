/*
 * Stores a directed graph of string nodes as two adjacency maps kept in step, one from each source
 * to its direct targets and one from each target to its direct sources, so walks run either way at
 * the same cost. Every public method except addRelation_Unsafe is synchronized on the instance,
 * and methods returning sets or maps hand back copies rather than live sets. Removing a node
 * clears it from both maps and drops keys whose sets become empty.
 */
package com.telrito.common.util;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 有向关系表: 一个源可指向多个目标(如 子类->父类 或 父类->子类).
 * getAllTarget/getAllSource 沿关系递归查找所有可达的目标/源.
 */
public class RelationMap implements Serializable {

    private static final long serialVersionUID = 8140261781356541374L;

    /**
     * Each relation appears in both maps: the target sits in the source's set here, and the source
     * sits in the target's set in _sources.
     */
    private final Map<String, Set<String>> _targets = new HashMap<>();
    private final Map<String, Set<String>> _sources = new HashMap<>();

    /**
     * 加入一条关系, 线程安全; 空源或空目标忽略.
     */
    public synchronized void addRelation(String source, String target) {
        if (source == null || target == null) {
            return;
        }
        addRelation_Unsafe(source, target);
    }

    /**
     * 不加锁也不检查参数地加入一条关系, 用于单线程构建.
     */
    public void addRelation_Unsafe(String source, String target) {
        // LinkedHashSet keeps first-added order and ignores a repeat, so adding A->B twice stores
        // it once.
        _targets.computeIfAbsent(source, k -> new LinkedHashSet<>()).add(target);
        _sources.computeIfAbsent(target, k -> new LinkedHashSet<>()).add(source);
    }

    /**
     * 直接目标, 无关系时返回null.
     */
    public synchronized Set<String> getTarget(String source) {
        Set<String> set = _targets.get(source);
        // A fresh unmodifiable copy: callers cannot change the map, and later additions do not
        // show through.
        return set == null ? null : Collections.unmodifiableSet(new LinkedHashSet<>(set));
    }

    /**
     * 递归获取所有目标(不含自身).
     */
    public synchronized Set<String> getAllTarget(String source) {
        return walk(_targets, source);
    }

    /**
     * 递归获取所有源(不含自身).
     */
    public synchronized Set<String> getAllSource(String target) {
        return walk(_sources, target);
    }

    private static Set<String> walk(Map<String, Set<String>> map, String start) {
        Set<String> ret = new LinkedHashSet<>();
        Deque<String> todo = new ArrayDeque<>();
        // Breadth-first from start, with ret as the visited set, so each node is queued once and
        // cycles end; start itself is never added. Example: A->B, B->C, C->A walked from A gives
        // [B, C]. An unknown start gives an empty set, not null.
        todo.add(start);
        while (!todo.isEmpty()) {
            Set<String> next = map.get(todo.poll());
            if (next == null) continue;
            for (String s : next) {
                if (!s.equals(start) && ret.add(s)) {
                    todo.add(s);
                }
            }
        }
        return ret;
    }

    /**
     * 源的个数.
     */
    public synchronized int size() {
        // Counts nodes with at least one direct target, since emptied keys are removed by unlink.
        return _targets.size();
    }

    /**
     * 直接源, 无关系时返回null (CWsChannelCacheMgr).
     */
    public synchronized Set<String> getSource(String target) {
        Set<String> set = _sources.get(target);
        return set == null ? null : Collections.unmodifiableSet(new LinkedHashSet<>(set));
    }

    /**
     * 是否有 source->target 的直接关系.
     */
    public synchronized boolean isDirRelation(String source, String target) {
        Set<String> set = _targets.get(source);
        return set != null && set.contains(target);
    }

    public synchronized boolean hasTarget(String source) {
        Set<String> set = _targets.get(source);
        return set != null && !set.isEmpty();
    }

    public synchronized boolean hasSource(String target) {
        Set<String> set = _sources.get(target);
        return set != null && !set.isEmpty();
    }

    /**
     * 删除一个节点及其作为源或目标的所有直接关系.
     */
    public synchronized void removeOneNode(String node) {
        Set<String> targets = _targets.remove(node);
        if (targets != null) {
            for (String t : targets) {
                unlink(_sources, t, node);
            }
        }
        Set<String> sources = _sources.remove(node);
        if (sources != null) {
            for (String s : sources) {
                unlink(_targets, s, node);
            }
        }
    }

    private static void unlink(Map<String, Set<String>> map, String key, String value) {
        Set<String> set = map.get(key);
        // The key is dropped only if value was really removed and the set is now empty, so
        // hasTarget, hasSource and size never see empty sets.
        if (set != null && set.remove(value) && set.isEmpty()) {
            map.remove(key);
        }
    }

    /** 源->直接目标 的副本. */
    public synchronized Map<String, Set<String>> getAllSource2Target() {
        return copy(_targets);
    }

    /** 目标->直接源 的副本. */
    public synchronized Map<String, Set<String>> getAllTarget2Source() {
        return copy(_sources);
    }

    private static Map<String, Set<String>> copy(Map<String, Set<String>> map) {
        Map<String, Set<String>> ret = new HashMap<>();
        for (Map.Entry<String, Set<String>> ent : map.entrySet()) {
            // Each set is copied, so the returned map can be changed without touching this object.
            ret.put(ent.getKey(), new LinkedHashSet<>(ent.getValue()));
        }
        return ret;
    }
}
