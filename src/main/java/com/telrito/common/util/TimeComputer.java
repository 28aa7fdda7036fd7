/*
 * Records a wall-clock timestamp on each tick and reports the gaps between ticks in milliseconds.
 */
package com.telrito.common.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TimeComputer {

	public TimeComputer() {
	}

	private List<Long> times = new ArrayList<Long>();

	public void tick() {
		times.add(System.currentTimeMillis());
	}

	/**
	 * Needs two ticks, otherwise returns 0. Ticks at 100, 250 and 400 give 150 here and 300 from
	 * totalUsedTime.
	 */
	public long lastUsedTime() {
		if (times.size() < 2) {
			return 0;
		}
		int index = times.size() - 1;
		return times.get(index) - times.get(index - 1);
	}

	public long totalUsedTime() {
		if (times.size() < 2) {
			return 0;
		}
		int index = times.size() - 1;
		return times.get(index) - times.get(0);
	}

	public void printTotalUsedTime() {
		System.out.println("Total used time: " + totalUsedTime() + "ms");
	}

	public void printLastUsedTime() {
		System.out.println("Last used time: " + lastUsedTime() + "ms");
	}

	/**
	 * Prints each gap between consecutive ticks, numbered from 1; a single tick prints nothing.
	 */
	public void printUsedTimes() {
		if (times.size() == 0)
			return;
		Iterator<Long> iter = times.iterator();
		long tt = iter.next();
		int i = 1;
		while (iter.hasNext()) {
			long cc = iter.next();
			System.out.println("The " + i + " time: " + (cc - tt) + "ms");
			tt = cc;
			i++;
		}
	}

}
