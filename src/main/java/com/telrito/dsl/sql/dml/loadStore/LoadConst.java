package com.telrito.dsl.sql.dml.loadStore;

/**
 * load/store 常量值相关
 */
public interface LoadConst {
	/**
	 * 默认的字段分隔符（逗号）
	 */
	Character DEFAULT_FIELDS = ',';
	/**
	 * 默认转义字段
	 */
	Character DEFAULT_ESCAPED = '\\';// 加载默认的转义字符\
	/**
	 * 默认换行符
	 */
	Character DEFAULT_LINES = '\n';
}
