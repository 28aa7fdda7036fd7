/*
 * Typed view over JPojoData for fields test to test4. Each getter casts the stored value, so a
 * value of another type under that name throws ClassCastException when read; each setter forwards
 * to setValue.
 */
package com.telrito.common.pojo;

public class MyPojo extends JPojoData {

	public String getTest() {
		return (String) getValue("test");
	}

	public void setTest(String value) {
		setValue("test", value);
	}

	public Boolean getTest2() {
		return (Boolean) getValue("test2");
	}

	public void setTest2(Boolean value) {
		setValue("test2", value);
	}

	public Long getTest3() {
		return (Long) getValue("test3");
	}

	public void setTest3(Long value) {
		setValue("test3", value);
	}

	public Integer getTest4() {
		return (Integer) getValue("test4");
	}

	public void setTest4(Integer value) {
		setValue("test4", value);
	}

}
