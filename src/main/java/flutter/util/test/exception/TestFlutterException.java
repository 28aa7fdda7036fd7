/*
 * FeException subclass that carries a TestBean in the public field errorBean.
 */
package flutter.util.test.exception;

import flutter.rpc.FeException;
import flutter.util.test.TestBean;

public class TestFlutterException extends FeException {
	private static final long serialVersionUID = -6104525290467482771L;
	public TestBean errorBean;
}
