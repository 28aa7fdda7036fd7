/*
 * Enum with four lowercase constants: abc, efg, aaa, bbb.
 */
package flutter.util.test;

public enum TestEnum1 {
	abc, efg, aaa, bbb;

}
