/*
 * SubBean1 subclass adding beanName, so SubBean1's lstSubBeans refers back to its own subclass.
 */
package flutter.util.test.bean.subsub;

import flutter.util.test.bean.SubBean1;

public class SubSubBean extends SubBean1 {
	private static final long serialVersionUID = 280265253392612775L;
	String beanName;
}
