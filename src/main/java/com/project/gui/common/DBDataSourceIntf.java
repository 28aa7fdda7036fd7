package com.project.gui.common;

import java.util.Arrays;
import java.util.Map;

import com.telrito.common.util.DBType;

/**
 * Where and how to connect to a database: driver, URL, user, password and extra connection
 * properties.
 */
public interface DBDataSourceIntf {
	/** The type names of DBType, in its order. */
	String[] s_SupportDBTypes = Arrays.stream(DBType.values()).map(DBType::getTypeName).toArray(String[]::new);

	String getDriverClass();

	String getUrl();

	String getUserName();

	String getPassword();

	/** Extra connection properties; may be null. */
	Map<String, String> getUserMap();
}
