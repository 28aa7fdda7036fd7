/*
 * Root CsonPojo of the TestPojoSon and TestPojoGrandson chain, holding parentName.
 */
package flutter.util.test.parent;

import cson.core.CsonPojo;

public class TestPojoParent extends CsonPojo {
	private static final long serialVersionUID = 9007199254740992L;
	String parentName;

}
