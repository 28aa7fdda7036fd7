package com.telrito.common.util.cjson;

public interface CJsonCompatibilityIntf
{
    /**
     * -是否忽略无法创建实例（没有有效的无参构造函数）的类
     *
     * @return
     */
    boolean ignoreInvalidConstructor();

    void setIgnoreInvalidConstructor(boolean ignore);

    /**
     * @return true : <br/>
     * 从json恢复对象的过程中，遇到和指定类型不匹配的字段时，选择忽略
     */
    boolean ignoreUncompatibleField();

    /**
     * @param ignore true : <br/>
     *               从json恢复对象的过程中，遇到和指定类型不匹配的字段时，选择忽略
     */
    void setIgnoreUncompatibleField(boolean ignore);
}
