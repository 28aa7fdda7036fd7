/*
 * Holds a JDBC driver with its class and class name. equals defers to compareTo, which returns 0
 * for the same object or when both class and name match. Anything else gives 1, including null
 * arguments or fields.
 */
package com.telrito.common.util;

import java.sql.Driver;

class DriverInfo implements Comparable<DriverInfo> {
	Driver driver;
	Class<?> driverClass;
	String driverClassName;

	public String toString() {
		return "driver[className=" + this.driverClassName + "," + this.driver + "]";
	}

	public boolean equals(Object obj) {
		if (obj instanceof DriverInfo) {
			return this.compareTo((DriverInfo) obj) == 0;
		}
		return false;
	}

	@Override
	public int compareTo(DriverInfo obj) {
		if (this == obj) {
			return 0;
		} else if (obj != null) {
			DriverInfo other = obj;

			try {
				return other.driverClass.equals(this.driverClass) && other.driverClassName.equals(this.driverClassName)
						? 0
						: 1;
			} catch (NullPointerException exp) {
				return 1;
			}
		} else {
			return 1;
		}
	}
}
