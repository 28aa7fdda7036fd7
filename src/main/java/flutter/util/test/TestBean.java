/*
 * CsonPojo bean covering primitives, a boxed Integer, byte arrays inside a List and a Map, string
 * and char arrays, and nested TestOrder lists; TestCson fills it and serializes it with Gson.
 */
package flutter.util.test;

import com.telrito.common.util.ToolBasic;

import cson.core.CsonPojo;

import java.util.List;
import java.util.Map;

public class TestBean extends CsonPojo {
	private static final long serialVersionUID = -9007199254740992L;
	String myName;
	int a = 234;
	Integer aa = -222;
	byte b = 59;
	byte[] bb;
	/**
	 * Pre-filled with two byte arrays, so this list is non-empty on every new instance.
	 */
	List<byte[]> lstBytes = ToolBasic.newArrayList("ABCD".getBytes(), "BBB".getBytes());
	Map<String, byte[]> mapBytes;
	String[] ss = { "aaa", "bbb" };
	char c = 'C';
	char[] cc = { 'a', 'b' };
	List<TestOrder> lstOrder;
}
