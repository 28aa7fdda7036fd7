/*
 * Base for pool tasks: each instance takes a serial number from a lock-guarded static counter when
 * built, derives a default name from it, and carries a priority in 1..10, a last-work timestamp,
 * an opaque property object and the boolean outcome of its last run. run delegates to run0 and
 * stores what it returns in result.
 */
package com.telrito.common.util;

import java.util.concurrent.locks.ReentrantLock;

public abstract class AbsPoolRunnable implements PoolRunnable {
  static final String PoolName = "PoolRunnable_";
  volatile String name;
  public static final int MIN_PRIORITY = 1;
  public static final int NORM_PRIORITY = 5;
  public static final int MAX_PRIORITY = 10;
  int nice = NORM_PRIORITY;
  volatile long lastWorkTime = 0;
  long seralNo = 0;

  /**
   * Upper bound of the counter; when the increment reaches it the counter restarts at 1, so serial
   * numbers run from 1 to MaxNO - 1 and repeat after a wrap.
   */
  static final long MaxNO = (1L << 61) - 1;
  static ReentrantLock loke__ = new ReentrantLock();
  static long currentNO = 0;

  /**
   * All instances share currentNO, so the lock keeps concurrent constructors from reading the same
   * value; e.g. at currentNO = MaxNO - 1 the next call yields 1, not MaxNO.
   */
  static long autoGenerateNO() {
    loke__.lock();
    try {
      currentNO++;
      if (currentNO >= MaxNO)
        currentNO = 1;
      return currentNO;
    } finally {
      loke__.unlock();
    }
  }

  @Override
  public long getLastWorkTime() {
    return lastWorkTime;
  }

  @Override
  public long getSeralNo() {
    return seralNo;
  }


  void autoSetNO() {
    seralNo = autoGenerateNO();
  }

  // 更新最后一次工作时间
  public void generateLastWorkTime() {
    lastWorkTime = System.currentTimeMillis();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;

    if (o == null || !(o instanceof AbsPoolRunnable))
      return false;

    AbsPoolRunnable obj = (AbsPoolRunnable) o;
    return this.getNice() == obj.getNice() && this.lastWorkTime == obj.lastWorkTime
        && this.seralNo == obj.seralNo;
  }

  @Override
  public int getNice() {
    return nice;
  }

  @Override
  public void setNice(int nice) {
    if (nice > MAX_PRIORITY || nice < MIN_PRIORITY)
      throw new IllegalArgumentException();

    this.nice = nice;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void setName(String name) {
    if (name == null)
      this.name = AbsPoolRunnable.PoolName + seralNo;
    else
      this.name = name;
  }

  public AbsPoolRunnable() {
    this(null);
  }

  public AbsPoolRunnable(String name) {
    // The serial number must be set before setName, because a null name becomes "PoolRunnable_"
    // plus seralNo; e.g. serial 7 gives "PoolRunnable_7".
    autoSetNO();
    setName(name);
    generateLastWorkTime();
  }

  @Override
  public String toString() {
    return "Nice=" + this.getNice() + "|" + this.getName() + "(" + seralNo + ")";
  }

  volatile Object prop = null;

  @Override
  public Object getProperties() {
    return prop;
  }

  @Override
  public void setProperties(Object o) {
    prop = o;
  }

  volatile boolean result;

  @Override
  public boolean getResult() {
    return result;
  }

  @Override
  public void run() {
    try {
      result = run0();
    } catch (InterruptedException e) {
      // interrupted: the run counts as failed and the interrupt status is restored
      result = false;
      Thread.currentThread().interrupt();
    }
  }

}
