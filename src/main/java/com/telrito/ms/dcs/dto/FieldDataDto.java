package com.telrito.ms.dcs.dto;

import java.io.Serializable;

/**
 * The value of one form field, of any type.
 */
public class FieldDataDto implements Serializable {
	private static final long serialVersionUID = 3458563416929787446L;

	private Object value;

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
