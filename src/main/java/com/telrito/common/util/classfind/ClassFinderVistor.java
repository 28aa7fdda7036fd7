/*
 * Filter callbacks that a class search consults: a per-class and a per-name test, plus switches
 * for inner classes, jar searching, interfaces and abstract types.
 */
package com.telrito.common.util.classfind;

public interface ClassFinderVistor {

	public abstract boolean acceptClass(Class<?> clazz);

	public boolean acceptClassName(String className);

	public abstract boolean acceptInnerClass();

	public abstract boolean searchInJars();

	public abstract boolean acceptInterface();

	public abstract boolean acceptAbstract();

	/**
	 * Filter that returns true from every callback; it holds no state, so all instances compare
	 * equal and share one fixed hash code.
	 */
	public static class AcceptAllTester implements ClassFinderVistor {

		@Override
		public boolean acceptClass(Class<?> clazz) {
			return true;
		}

		@Override
		public boolean acceptClassName(String className) {
			return true;
		}

		@Override
		public boolean acceptInnerClass() {
			return true;
		}

		@Override
		public boolean searchInJars() {
			return true;
		}

		@Override
		public boolean acceptInterface() {
			return true;
		}

		@Override
		public boolean acceptAbstract() {
			return true;
		}

		@Override
		public int hashCode() {
			return 1234;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof AcceptAllTester;
		}

	}

}
