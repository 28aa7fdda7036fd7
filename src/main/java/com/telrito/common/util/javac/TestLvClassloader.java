/*
 * Concurrency check: it copies every cached class byte array from a ClassFactory loader into a
 * fresh LvClassLoader. Ten threads then load the same class name from that loader at once, and
 * each thread prints any throwable it gets.
 */
package com.telrito.common.util.javac;

import java.util.Map;

public class TestLvClassloader {

	public static void main(String[] args) throws Exception {
		LvClassLoader loader = ClassFactory.newValidClassLoader();
		LvClassLoader loader2 = new LvClassLoader();
		for (Map.Entry<String, byte[]> ent : loader.getCachedClassData().entrySet()) {
			loader2.addClassByte(ent.getKey(), ent.getValue());
		}
		for (int i = 0; i < 10; i++) {
			new Thread() {
				@Override
				public void run() {
					try {
						loader2.loadClass("dao.md.BBDDDasdfsd");
					} catch (Throwable err) {
						err.printStackTrace();
					}
				}
			}.start();
		}
	}

}
