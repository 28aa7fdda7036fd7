/*
 * Thread-safe counter whose increase wraps back to zero once the count has reached the maximum;
 * every method synchronizes on the instance.
 */
package com.telrito.common.util;

public class IntCounter {
    int _cnt = 0;
    int _max = Integer.MAX_VALUE;

    public synchronized int getCount() {
        return _cnt;
    }

    public synchronized int increase() {
        // With max 3, increases from zero return 1, 2, 3 and then 0.
        if (_cnt >= _max) {
            _cnt = 0;
        } else {
            _cnt++;
        }
        return _cnt;
    }

    public synchronized void setMax(int max) {
        _max = max;
    }

    public synchronized int getMax() {
        return _max;
    }

    public synchronized int decrease() {
        _cnt--;
        return _cnt;
    }

    public synchronized int reset() {
        int i = _cnt;
        _cnt = 0;
        return i;
    }
}
