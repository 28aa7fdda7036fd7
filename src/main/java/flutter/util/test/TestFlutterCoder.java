/*
 * Prints what FlutterPojoCoder.buildPojo returns for TestBean2, then prints the coder's external
 * classes to the error stream when there are any.
 */
package flutter.util.test;

import com.telrito.ms.tool.CmnUtil;

import flutter.coder.FlutterPojoCoder;

public class TestFlutterCoder {

	public static void main(String[] args) throws Exception {

		FlutterPojoCoder c = new FlutterPojoCoder();
		CmnUtil.out(c.buildPojo(TestBean2.class));
		if (!c.getExternalClasses().isEmpty()) {
			CmnUtil.err(c.getExternalClasses());
		}
	}

}
