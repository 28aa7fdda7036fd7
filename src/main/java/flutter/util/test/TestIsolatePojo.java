/*
 * CsonPojo bean with public static constants and non-final statics plus instance fields of
 * primitive, boxed, byte-array, list, map and string-array types.
 */
package flutter.util.test;

import com.telrito.common.util.ToolBasic;

import cson.core.CsonPojo;

import java.util.List;
import java.util.Map;

public class TestIsolatePojo extends CsonPojo {
	private static final long serialVersionUID = -1522350702335153395L;
	public static final String TYPE_A = "type_a";
	/**
	 * "final static" and "static final" mean the same in Java, so the reordered modifiers do not
	 * change these constants.
	 */
	public  final static String TYPE_B = "type_b";
	public static final String TYPE_C = "type_c";
	public static  final String TYPE_D = "type_d_(NAME=\"DDD\")";
	/**
	 * These statics are not final, so their values can change at run time.
	 */
	public static int NUM_1 = 1;
	public static int NUM_2 = 2;
	public static int NUM_3 = 3;

	public static boolean ENABLE = false;
	public String myName;
	int a = 234;
	Integer aa = -222;
	byte b = 59;
	byte[] bb;
	List<byte[]> lstBytes = ToolBasic.newArrayList("ABCD".getBytes(), "BBB".getBytes());
	Map<String, byte[]> mapBytes;
	String[] ss = { "aaa", "bbb" };
}
