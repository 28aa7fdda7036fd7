/*
 * Serializable CsonPojo bean with public defaults, a self-referencing child list, TestOrder links
 * and a generic CsonPojo slot; Bean1Son extends it.
 */
package flutter.util.test;

import cson.core.CsonPojo;

import java.util.List;

@SuppressWarnings("unused")
public class DynamicBean1 extends CsonPojo {
	private static final long serialVersionUID = 7592780629642020636L;
	public char[] f1 = { 'a', 'b' };
	public String f2 = "test";
	public int a = 2;

	public List<DynamicBean1> lstChild;
	TestOrder order;
	List<TestOrder> lstOrders;
	/**
	 * Typed as the base class CsonPojo, so any CsonPojo subclass instance can be held here.
	 */
	CsonPojo dynamicObject;
}
