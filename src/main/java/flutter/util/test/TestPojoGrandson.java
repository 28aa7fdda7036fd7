/*
 * Third inheritance level: adds grandsonName on top of TestPojoSon and TestPojoParent.
 */
package flutter.util.test;

public class TestPojoGrandson extends TestPojoSon {

	private static final long serialVersionUID = 5110073333609279024L;
	String grandsonName;

}
