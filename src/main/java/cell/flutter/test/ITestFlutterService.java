package cell.flutter.test;

import cell.ServiceCellIntf;

import flutter.coder.annt.NullReturn;
import flutter.util.test.TestBean;
import flutter.util.test.TestOrder;
import flutter.util.test.TestOrderItem;
import flutter.util.test.bean.TestFlutterEnum;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test service for the Dart generator (FlutterBuilder, FlutterProxyCoder), served by
 * CTestFlutterService: pojo, list, map, enum, nullable and void returns. No arrays and only String map
 * keys, as the generator requires.
 */
public interface ITestFlutterService extends ServiceCellIntf, ITestBasic1, ITestBasic2 {

	public static final String SERVICE_VERSION = "1.0";

	default TestBean getBean(String name) {
		return new TestBean();
	}

	default List<TestOrder> listOrders(String orderID, int count) {
		List<TestOrder> lst = new java.util.ArrayList<>();
		for (int i = 0; i < count; i++) {
			lst.add(new TestOrder());
		}
		return lst;
	}

	default Map<String, TestOrderItem> mapItems(TestOrder order) {
		Map<String, TestOrderItem> map = new LinkedHashMap<>();
		map.put("item", new TestOrderItem());
		return map;
	}

	default TestFlutterEnum getEnumType(String name) {
		return TestFlutterEnum.valueOf(name);
	}

	@NullReturn
	default String findName(long id) {
		return null;
	}

	default void saveBean(TestBean bean, boolean overwrite) {
	}
}
