/*
 * Contract behind ClassFactory's loaders, version tag, class-info query and object creation.
 * Implementations also receive basic and model loader replacements, which ClassFactory.setMe uses
 * to pass the previous basic loader on.
 */
package com.telrito.common.util.javac;

public interface ClassFactoryIntf extends BasicLoaderChangeListener {

    /**
     * 基本的ClassLoader，包含BAP中的系统Jar包及驱动包, 向此ClassLoaderl添加的Jar包可用于数据模型
     * 
     * @return
     */
    public LvClassLoader getBasicClassLoader();

    /**
     * 最新的ClassLoader，包含最新数据模型
     * 
     * @return
     */
    public LvClassLoader getValidClassLoader();

    /**
     * 新建ClassLoader，ClassLoader的Parent为最新的ClassLoader
     * 
     * @return
     */
    public LvClassLoader newValidClassLoader();

    /**
     * 获取ClassLoader版本ID
     * 
     * @return
     */
    public long getClassLoaderTag();

    /**
     * 获取类代理
     * 
     * @return
     */
    public ClassInfoQuery getClassInfoLoader();

    /**
     * ClassFactory calls the name-based overloads with names already rewritten through its plugin
     * maps.
     */
    public <T> T newInstance(Class<T> clazz) throws Exception;

    public Object newInstance(String className) throws Exception;

    public <T> T newInstance(Class<T> clazz, Object... params) throws Exception;

    public Object newInstance(String className, Object... params) throws Exception;

}
