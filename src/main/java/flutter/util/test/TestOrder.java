/*
 * CsonPojo order bean holding an id, a creation time, item list and map, an eagerly created first
 * item and a Calendar marked @IgnoreField.
 */
package flutter.util.test;

import cson.core.CsonPojo;

import flutter.coder.annt.IgnoreField;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class TestOrder extends CsonPojo {
	private static final long serialVersionUID = -3792890071906231984L;
	String orderID = "sdf";
	int i = 1990;
	long time = System.currentTimeMillis();
	List<TestOrderItem> lstItems;
	/**
	 * Created at construction, so firstItem is non-null on every new order.
	 */
	TestOrderItem firstItem = new TestOrderItem();
	Map<String, TestOrderItem> mapReorder;
	@IgnoreField
	Calendar calDate = Calendar.getInstance();
}
