/*
 * CsonPojo bean that repeats TestBean's instance fields and adds static constants, lists of
 * TestBean and SubBean1, and a Calendar marked @FixedType; TestFlutterCoder passes this class to
 * FlutterPojoCoder.buildPojo and prints what it returns.
 */
package flutter.util.test;

import com.telrito.common.util.ToolBasic;

import cson.core.CsonPojo;

import flutter.coder.annt.FixedType;
import flutter.util.test.bean.SubBean1;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class TestBean2 extends CsonPojo {
	private static final long serialVersionUID = 500286439269440958L;
	static final String TYPE_A = "type_a";
	static final String TYPE_B = "type_b";
	static final String TYPE_C = "type_c";
	/**
	 * The literal holds escaped double quotes and parentheses.
	 */
	static final String TYPE_D = "type_d_(NAME=\"DDD\")";
	/**
	 * These int statics and ENABLE are not final, so their values can change at run time.
	 */
	static int NUM_1 = 1;
	static int NUM_2 = 2;
	static int NUM_3 = 3;

	static boolean ENABLE = false;

	String myName;
	int a = 234;
	Integer aa = -222;
	byte b = 59;
	byte[] bb;
	List<byte[]> lstBytes = ToolBasic.newArrayList("ABCD".getBytes(), "BBB".getBytes());
	Map<String, byte[]> mapBytes;
	String[] ss = { "aaa", "bbb" };
	char c = 'C';
	char[] cc = { 'a', 'b' };
	List<TestOrder> lstOrder;
	List<TestBean> lstTestBean;
	List<SubBean1> lstSubBean1;
	@FixedType
	Calendar calBean = Calendar.getInstance();
}
