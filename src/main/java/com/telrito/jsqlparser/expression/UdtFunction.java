/*
 * Wraps a parsed function together with an optional alias list. getEgerssExpressionList turns the
 * alias names into Column expressions, so count(distinct name,code) can treat distinct(name,code)
 * as a function over the columns name and code.
 */
package com.telrito.jsqlparser.expression;

import com.querydsl.core.types.Ops;
import com.telrito.jsqlparser.schema.Column;

import java.util.List;

/**
 * 用户定义的函数，也可用于支持下列语法
 * select count(distinct name,code) from xxxx 
 *   distinct 转为函数 distinct(name,code)
 */
public class UdtFunction<T> extends FunctionBase<T> {
	private static final long serialVersionUID = 1L;

	private final Function<T> function;


	private AliasList aliasList ; // 属性别名
	
	public UdtFunction(Function<T> function) {
		// Uses the ALIAS operator and takes its result class from the wrapped function.
		super(Ops.ALIAS,function.getClazz());
		this.function = function ;
	}
	
	/**
	 * Returns this so the alias list can be set in a chained call.
	 */
	public UdtFunction<T> setAliasList(AliasList aliasList) {
		this.aliasList = aliasList ;
		return this;
	}
	
	public AliasList getAliasList(){ return aliasList ; }
	public Function<T> getFunction() { return function ; }
	/*** 
	 * 返回别名列表
	 * @return 别名列表, 没有别名时为 null
	 */
	public List<String> getAlissNames(){
		AliasList l = getAliasList();
		return l == null ? null : l.getNames() ;
	}

	@Override
	public Expression<?>[] getEgerssExpressionList() {
		// 把 name,code 转为 Column
		List<String> names = getAlissNames();
		// Without an alias list this returns null, not an empty array. Otherwise each name becomes
		// a Column in the same order; for example, names name and code give two columns.
		if(names == null) return null ;
		Column[] cs = new Column[aliasList.getNames().size()] ;
		for (int i = 0; i < cs.length; i++) {
			cs[i] = new Column(names.get(i)) ;
		}
		return cs ;
	}
	
}
