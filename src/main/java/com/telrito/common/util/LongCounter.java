/*
 * Synchronized long counter whose increase wraps to zero after reaching _max; reset returns
 * nothing.
 */
package com.telrito.common.util;

public class LongCounter {
    long _cnt = 0;
    long _max = Long.MAX_VALUE;

    public synchronized long getCount() {
        return _cnt;
    }

    public synchronized long increase() {
        // With max 2, increases from zero give 1, 2 and then 0.
        if (_cnt >= _max) {
            _cnt = 0;
        } else {
            _cnt++;
        }
        return _cnt;
    }

    public synchronized void setMax(long max) {
        _max = max;
    }

    public synchronized long getMax() {
        return _max;
    }

    public synchronized long decrease() {
        _cnt--;
        return _cnt;
    }

    public synchronized void reset() {
        _cnt = 0;
    }
}
