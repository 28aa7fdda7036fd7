/*
 * TestBean subclass adding one string field that defaults to "son".
 */
package flutter.util.test;

public class TestBeanSon extends TestBean {
	private static final long serialVersionUID = 1571420384672765467L;
	String fieldOfSon = "son";
}
