/*
 * Describes one startup module as read from the starter XML: its key, the class implementing
 * CStarter, its enable flag, the keys it depends on, the keys whose start it hooks, and its
 * parameters. The dependency, hook and parameter lists stay null until the first add call creates
 * them. During the init pass, initParams copies the enable flag and parameter values into
 * MppContext.
 */
package com.telrito.starter;

import com.telrito.common.util.MppContext;
import com.telrito.ms.tool.CmnUtil;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class StarterItem implements Serializable {
    private static final long serialVersionUID = -7839469817839994764L;
    public String key;                // 唯一键值
    public String label;    // 说明
    public String desc;        // 说明
    public String className;        // 模块启动方法的实现类
    /**
     * These defaults match loadItem, where a missing optional attribute reads as false and a
     * missing enable attribute as true.
     */
    public boolean isOptional = false;
    public boolean isEnable = true;
    /**
     * Names an MppContext boolean that initParams sets to this item's enable flag; when empty,
     * nothing is set.
     */
    public String conf;
    public List<String> lstDepend;    // 依赖模块
    public List<String> lstBefore; // 在当前模块完成启动前, 进行的操作
    List<StarterParam> lstParams;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Joins key and label for messages; toString and the startup error messages use this form.
     */
    public String getKeyLabel() {
        return CmnUtil.getNameAndLabel(getKey(), getLabel());
    }

    public String getLabelOrKey() {
        return CmnUtil.getLabelOrName(getKey(), getLabel());
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public boolean isOptional() {
        return isOptional;
    }

    public void setOptional(boolean isOptional) {
        this.isOptional = isOptional;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public List<String> getLstDepend() {
        return lstDepend;
    }

    public void setLstDepend(List<String> lstDepend) {
        this.lstDepend = lstDepend;
    }

    public boolean hasDepend() {
        return !CmnUtil.isObjectEmpty(lstDepend);
    }

    /**
     * Duplicates are kept, in a LinkedList created on first use.
     */
    public void addDepend(String depend) {
        if (this.lstDepend == null) {
            lstDepend = new LinkedList<>();
        }
        lstDepend.add(depend);
    }

    public void addBefore(String before) {
        if (this.lstBefore == null) {
            this.lstBefore = new LinkedList<>();
        }
        lstBefore.add(before);
    }

    public List<String> getLstBefore() {
        return lstBefore;
    }

    public void setLstBefore(List<String> lstBefore) {
        this.lstBefore = lstBefore;
    }

    public boolean hasBefore() {
        return !CmnUtil.isObjectEmpty(lstBefore);
    }

    public List<StarterParam> getLstParams() {
        return lstParams;
    }

    public void setLstParams(List<StarterParam> lstParams) {
        this.lstParams = lstParams;
    }

    /**
     * StarterMain calls this after the module's own init. Parameters whose value is null are not
     * written, and password parameters are written through getPassword instead of the raw value.
     */
    public void initParams() throws Exception {
        if(!CmnUtil.isStringEmpty(getConf())){
            MppContext.setBoolean(getConf(),isEnable());
        }
        if (lstParams != null) {
            for (StarterParam p : lstParams) {
                if (p.getValue() != null) {
                    if (p.isPassword()) {
                        MppContext.setProperty(p.getKey(), p.getPassword());
                    } else {
                        MppContext.setProperty(p.getKey(), p.getValue());
                    }
                }
            }
        }
    }

    public boolean hasParams() {
        return !CmnUtil.isObjectEmpty(lstParams);
    }

    public void addParam(StarterParam param) {
        if (this.lstParams == null) {
            lstParams = new LinkedList<>();
        }
        lstParams.add(param);
    }

    @Override
    public String toString() {
        return getKeyLabel();
    }

    public String getConf() {
        return conf;
    }

    public void setConf(String conf) {
        this.conf = conf;
    }
}
