/*
 * Builds an object graph whose root reaches a non-Serializable UnserialPojo through nested lists
 * and a field, then tries to serialize it. If serialization throws, it prints the trace, passes
 * the graph to ToolBasic.parseUnserializableObject and exits.
 */
package common.test;

import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;
import com.telrito.ms.tool.CmnUtil;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class TestSerialPojo implements Serializable {

	/**
	 * Returns this so an addition can be chained inside an expression, as main does.
	 */
	public TestSerialPojo addList(Object o) {
		lst.add(o);
		return this;
	}

	/**
	 * Static, so it belongs to no instance's serialized state.
	 */
	static UnserialPojo pojo;
	List lst = new LinkedList();
	UnserialPojo child1;

	public static void main(String[] args) throws Exception {
		new TestSerialPojo();
		new TestSerialPojo();
		pojo = new UnserialPojo();

		TestSerialPojo o3 = new TestSerialPojo();
		o3.lst.add(new UnserialPojo());

		TestSerialPojo o4 = new TestSerialPojo();
		o4.lst.add(o3);

		TestSerialPojo o5 = new TestSerialPojo();
		o5.child1 = new UnserialPojo();

		TestSerialPojo o6 = new TestSerialPojo();
		// Path from the root: o6.lst, an unnamed instance, its lst, o5, then o5.child1.
		o6.lst.add(new TestSerialPojo().addList(o5));

		Object testPojo = o6;
		try {

			byte[] bt = ToolUtilities.serialize((Serializable) testPojo);
			CmnUtil.out("BYTES=" + ToolUtilities.memSize2String(bt.length));
		} catch (Throwable err) {
			err.printStackTrace();
			CmnUtil.err("\n=================== PARSE =======================\n");
			ToolBasic.parseUnserializableObject(testPojo);
			System.exit(0);
		}
	}

}
