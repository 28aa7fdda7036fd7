package com.telrito.ms.dcs.dto;

import java.util.HashMap;

/**
 * The values of a form, by field name.
 */
public class FormDataDto extends HashMap<String, FieldDataDto> {
	private static final long serialVersionUID = -2235003557613046226L;
}
