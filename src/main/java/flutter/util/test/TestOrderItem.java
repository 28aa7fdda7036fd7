/*
 * CsonPojo line-item bean with price values, pre-filled int and long arrays, image byte arrays and
 * a Calendar marked @FixedType.
 */
package flutter.util.test;

import cson.core.CsonPojo;

import flutter.coder.annt.FixedType;

import java.util.Calendar;
import java.util.List;

public class TestOrderItem extends CsonPojo {
	private static final long serialVersionUID = 2273512396920358342L;
	long priceLong = 123L;
	double price = 123.123;
	String sku = "SKU";
	int[] ii = { 1, 2, 3, 4 };
	long[] ll = { 3L, 2L, 1L, 0L };
	byte[] img;
	List<byte[]> lstImages;
	@FixedType
	Calendar dateTime;

}
