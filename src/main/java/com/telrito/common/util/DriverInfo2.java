/*
 * Equality rests on compareTo, which returns 0 for the same instance or matching driverClass and
 * driverClassName, and 1 otherwise, so it serves equality checks rather than ordering.
 */
package com.telrito.common.util;

import java.sql.Driver;

/**
 * 用于保存数据库驱动
 */
class DriverInfo2 implements Comparable<DriverInfo2> {
    Driver driver;
    Class<?> driverClass;
    String driverClassName;

    @Override
    public String toString() {
        return "driver[className=" + this.driverClassName + "," + this.driver + "]";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DriverInfo2) {
            return this.compareTo((DriverInfo2) obj) == 0;
        }
        return false;
    }

    @Override
    public int compareTo(DriverInfo2 obj) {
        if (this == obj) {
            return 0;
        } else if (obj != null) {
            DriverInfo2 other = obj;

            try {
                // Any null class or name gives 1: on the other side through the caught
                // NullPointerException, and on this side because equals(null) is false.
                return other.driverClass.equals(this.driverClass) && other.driverClassName.equals(this.driverClassName) ? 0 : 1;
            } catch (NullPointerException exp) {
                return 1;
            }
        } else {
            return 1;
        }
    }
}
