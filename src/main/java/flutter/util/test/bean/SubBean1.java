/*
 * CsonPojo bean that nests SubSubBean, which itself extends this class, along with TestOrder
 * links, an enum and a text field marked @DefaultGetter.
 */
package flutter.util.test.bean;

import cson.core.CsonPojo;

import flutter.coder.annt.DefaultGetter;
import flutter.util.test.TestOrder;
import flutter.util.test.bean.subsub.SubSubBean;

import java.util.List;

public class SubBean1 extends CsonPojo {
	private static final long serialVersionUID = -3857577001006659580L;
	String name;
	@DefaultGetter("'Default_Value'")
	String text;
	byte[] bytes;
	List<SubSubBean> lstSubBeans;
	TestOrder order;
	List<TestOrder> lstOrders;
	TestFlutterEnum testEnum;
}
