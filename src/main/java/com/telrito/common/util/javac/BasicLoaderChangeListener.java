package com.telrito.common.util.javac;

/**
 * 当类加载器被替换时接收通知的接口，
 * 实现者可在此处理加载器重置带来的影响
 */
public interface BasicLoaderChangeListener {
	/**
	 * 模型加载器被替换为新的加载器时调用
	 * 如果需要有关当前的加载器，可以在代码中做记录 
	 */
	void replaceModelLoader(LvClassLoader loader);

	/**
	 * 目的是将一些静态的变量，资源的拥有者，清空或者重置
	 * 如果实现这个接口，请做好清空或者非法状态指定 
	 */
	void replaceBasicLoader(LvClassLoader loader) throws Exception;
}
