/*
 * CsonPojo subclass that inherits every DynamicBean1 field and adds two default strings and an
 * enum set to FlutterTestEnum.A.
 */
package flutter.util.test;

import flutter.util.test.folder.FlutterTestEnum;

public class Bean1Son extends DynamicBean1 {
	private static final long serialVersionUID = -1326111450429240912L;
	String fson = "fson";
	String fson2 = "Field of Son2";
	FlutterTestEnum enum1 = FlutterTestEnum.A;
}
