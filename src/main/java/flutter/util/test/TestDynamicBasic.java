/*
 * CsonPojo bean with public fields holding a DynamicBean1 list, one DynamicBean1 and a plain
 * CsonPojo.
 */
package flutter.util.test;

import cson.core.CsonPojo;

import java.util.List;

@SuppressWarnings("unused")
public class TestDynamicBasic extends CsonPojo {
	private static final long serialVersionUID = 8265177901052478782L;
	public List<DynamicBean1> lstBeans;
	public DynamicBean1 bean;
	public CsonPojo obj;
}
