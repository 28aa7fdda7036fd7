/*
 * Closed integer interval with tests for containment and partial overlap, ordered by start and
 * then by end; both bounds default to -1, and the setters do not check that start is at most end.
 */
package com.telrito.common.util;

import java.io.Serializable;

public class IntRange implements Comparable<IntRange>, Serializable {

    int _start = -1;
    int _end = -1;

    public IntRange() {
    }

    public IntRange(int start, int end) {
        setStart(start);
        setEnd(end);
    }

    public int getStart() {
        return _start;
    }

    public void setStart(int _start) {
        this._start = _start;
    }

    public int getEnd() {
        return _end;
    }

    public void setEnd(int _end) {
        this._end = _end;
    }

    /**
     * 是否包含此位置
     *
     * @param pos
     * @return
     */
    public boolean include(int pos) {
        // Both bounds are inclusive, so the range 2 - 5 includes both 2 and 5.
        return getStart() <= pos && pos <= getEnd();
    }

    /**
     * 是否包含此范围
     *
     * @param o
     * @return
     */
    public boolean include(IntRange o) {
        return getStart() <= o.getStart() && getEnd() >= o.getEnd();
    }

    /**
     * 是否有交叉
     *
     * @param o
     * @return
     */
    public boolean isAcross(IntRange o) {
        // True only for partial overlap. For 2 - 5, the range 4 - 8 crosses; 3 - 4 does not
        // because it is contained; 6 - 8 does not because it is disjoint; 1 - 9 does not because
        // neither of its ends falls inside.
        return !include(o) && (include(o.getStart()) || include(o.getEnd()));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof IntRange)) {
            return false;
        }
        return getStart() == ((IntRange) obj).getStart() &&
                getEnd() == ((IntRange) obj).getEnd();
    }

    @Override
    public int hashCode() {
        // Equal bounds give equal hashes, as equals requires; for example, 2 - 5 gives 31 * 2 + 5
        // = 67.
        return 31 * getStart() + getEnd();
    }

    @Override
    public int compareTo(IntRange o) {
        // A null argument makes this range compare greater.
        if (o == null || !(o instanceof IntRange)) {
            return 1;
        }
        if (equals(o)) {
            return 0;
        }
        // Orders by start, then by end; returns -1 when this range sorts before o, otherwise
        // 1.
        if (getStart() < o.getStart() || (getStart() == o.getStart() && getEnd() < o.getEnd())) {
            return -1;
        }
        return 1;
    }

    @Override
    public String toString() {
        return getStart() + " - " + getEnd();
    }
}
