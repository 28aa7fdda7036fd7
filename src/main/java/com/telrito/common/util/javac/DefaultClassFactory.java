/*
 * Creates objects by resolving class names through a replaceable chain of class loaders. _loader
 * is the loader that every newInstance call uses, and _basicLoader sits beneath it.
 * replaceBasicLoader swaps _basicLoader: it destroys the previous one, rewires _loader onto the
 * new one and copies its tag, reparses class info, and then fires
 * ClassFactory.CallBack_ReloadClass. Both loaders start out as empty loaders over
 * CmnUtil.getSystemLoader().
 */
package com.telrito.common.util.javac;

import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;
import com.telrito.ms.tool.CmnUtil;

import java.lang.reflect.Constructor;

public class DefaultClassFactory implements ClassFactoryIntf {
	private LvClassLoader _basicLoader = newDefaultBasicLoader();
	private LvClassLoader _loader = newDefaultBasicLoader();
	private CodeUtil.BasiceClassInfoLoader _infoLoader = new CodeUtil.BasiceClassInfoLoader();

	public DefaultClassFactory() {
		_loader = newDefaultBasicLoader();
		_infoLoader.parseClassLoader(this.getValidClassLoader());
	}

	public LvClassLoader newDefaultBasicLoader() {
		return new LvClassLoader(CmnUtil.getSystemLoader()).setName("Default Factory Empty Basic");
	}

	/**
	 * The order matters: the old basic loader is destroyed before the new one is installed, and
	 * the reload callback runs last, so it sees the rewired loader and the refreshed class info.
	 */
	public synchronized void replaceBasicLoader(LvClassLoader loader) throws Exception {
		if (_basicLoader != null) {
			LvClassLoader.destroyClassLoader(_basicLoader);
		}
		this._basicLoader = loader;
		this._loader.replaceBasic(_basicLoader);
		this._loader.setTag(_basicLoader.getTag());
		_infoLoader.parseClassLoader(this.getValidClassLoader());

		ClassFactory.CallBack_ReloadClass(this);
	}

	// 用于更换代码模板类加载器
	public void replaceModelLoader(LvClassLoader daoLoader) {
		this._basicLoader.replaceBasic(daoLoader);
	}

	public synchronized LvClassLoader getBasicClassLoader() {
		return this._basicLoader;
	}

	public synchronized LvClassLoader getValidClassLoader() {
		return this._loader;
	}

	@Override
	public long getClassLoaderTag() {
		return this._loader.getTag();
	}

	@Override
	public LvClassLoader newValidClassLoader() {
		return new LvClassLoader(_loader);
	}

	@Override
	public <T> T newInstance(Class<T> clazz) throws Exception {
		return (T) newInstance(clazz.getName());
	}

	@Override
	public Object newInstance(String className) throws Exception {
		ClassLoader loader = this.getValidClassLoader();
		Class clazz = loader.loadClass(className);
		return ToolBasic.newObject(clazz);
	}

	@Override
	public <T> T newInstance(Class<T> clazz, Object... params) throws Exception {
		return (T) newInstance(clazz.getName(), params);
	}

	@Override
	public Object newInstance(String className, Object... params) throws Exception {
		ClassLoader loader = this.getValidClassLoader();
		Class clazz = loader.loadClass(className);
		// ToolUtilities.getBestConstructor picks the constructor matching params, and the same
		// array is then passed as the arguments.
		Constructor cc = ToolUtilities.getBestConstructor(clazz, params);
		Object obj = cc.newInstance(params);
		return obj;
	}

	@Override
	public ClassInfoQuery getClassInfoLoader() {
		return CodeUtil.getInstance();
	}

}
