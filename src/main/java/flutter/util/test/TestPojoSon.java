/*
 * Middle inheritance level: extends TestPojoParent and adds a public sonName.
 */
package flutter.util.test;

import flutter.util.test.parent.TestPojoParent;

public class TestPojoSon extends TestPojoParent {
	public String sonName;

}
