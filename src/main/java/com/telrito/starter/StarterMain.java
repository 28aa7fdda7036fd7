/*
 * Boots the application from conf/starter.xml. The singleton loads and validates the module list
 * once, and start runs the modules in dependency order in two passes. The first pass creates each
 * module's class through its no-argument constructor, calls init, then pushes the item's
 * parameters into MppContext. The second pass creates fresh instances, runs the before hooks
 * registered against each module, then calls start. Static helpers convert between StarterConf and
 * its XML form in both directions.
 */
package com.telrito.starter;

import com.telrito.common.util.MppContext;
import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;
import com.telrito.ms.tool.CmnUtil;

import java.io.IOException;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class StarterMain {
    
    public static final String CONF = "conf/starter.xml";
    
    private static StarterMain _me;
    
    /**
     * Creates the instance on first call under the class lock. If the constructor throws, _me
     * stays null and the next call loads the config again.
     */
    public static synchronized StarterMain getMe() {
        if (_me == null) {
            _me = new StarterMain();
        }
        return _me;
    }
    
    protected StarterConf _conf = null;
    protected String[] _arg = null;
    //当当前是否处于启动过程中
    protected static volatile boolean _starting = false;
    
    public static final String PID_FILE="logs/process_id.txt";
    
    /**
     * Loading and dependency validation happen here, so a missing file or a bad dependency
     * surfaces as a runtime exception from getMe.
     */
    protected StarterMain() {
        try {
            _conf = loadConfig(CONF);
        } catch (Throwable exp) {
            exp.printStackTrace();
            ToolUtilities.throwRuntimeException(exp);
        }
    }
    
    public StarterConf getConf() {
        return _conf;
    }
    
    public String[] getArguments() {
        return _arg;
    }
    
    /**
     * Writes every item in map order, enabled or not, without running the dependency checks.
     */
    public static String saveConfig(StarterConf conf) throws IOException {
        Element rootEle = DocumentHelper.createElement("Root");
        for (StarterItem st : conf.getMapItems().values()) {
            Element stEle = saveItem(st);
            rootEle.add(stEle);
        }
        return ToolUtilities.xmlDom4j2String(rootEle, "UTF-8");
    }

    /**
     * Runs initConfig first, so a dependency error throws here. Only the start sequence is
     * written, which leaves disabled items out.
     */
    public static String saveConfigAdv(StarterConf conf) throws Exception {
        conf.initConfig();
        Element rootEle = DocumentHelper.createElement("Root");
        for (StarterItem st : conf.getStartSequence()) {
            Element stEle = saveItem(st);
            rootEle.add(stEle);
        }
        return ToolUtilities.xmlDom4j2String(rootEle, "UTF-8");
    }

    /**
     * Attribute and child element names mirror loadItem. conf is written only when non-empty, and
     * a parameter's value only when isStringEmpty reports it not empty.
     */
    public static Element saveItem(StarterItem st){
        Element stEle = DocumentHelper.createElement(StarterConf.XML_STARTER);
        stEle.setAttributeValue("key",st.getKey());
        stEle.setAttributeValue("label",st.getLabel());
        stEle.setAttributeValue("desc",st.getDesc());
        stEle.setAttributeValue("class",st.getClassName());
        stEle.setAttributeValue("optional",st.isOptional()+ "");
        if(!CmnUtil.isStringEmpty(st.getConf())){
            stEle.setAttributeValue("conf",st.getConf()+ "");
        }
        stEle.setAttributeValue("enable",st.isEnable()+ "");
        if(st.hasDepend()) {
            for (String s : st.getLstDepend()) {
                Element depEle = DocumentHelper.createElement("depend");
                depEle.setAttributeValue("key", s);
                stEle.add(depEle);
            }
        }
        if(st.hasBefore()) {
            for (String s : st.getLstBefore()) {
                Element befEle = DocumentHelper.createElement("before");
                befEle.setAttributeValue("key", s);
                stEle.add(befEle);
            }
        }
        if(st.hasParams()) {
            for (StarterParam p : st.getLstParams()) {
                Element pEle = DocumentHelper.createElement("param");
                pEle.setAttributeValue("key", p.getKey());
                pEle.setAttributeValue("label", p.getLabel());
                pEle.setAttributeValue("desc", p.getDesc());
                pEle.setAttributeValue("type", p.getType());
                if(!CmnUtil.isStringEmpty(p.getValue(),true)) {
                    pEle.setAttributeValue("value", p.getValue());
                }
                stEle.add(pEle);
            }
        }
        return stEle;
    }

    /**
     * A missing optional attribute reads as false and a missing enable attribute as true. The
     * depend, before and param children are taken in document order.
     */
    public static StarterItem loadItem(Element eleStarter){
        StarterItem item = new StarterItem();
        item.setKey(eleStarter.attributeValue("key"));
        item.setLabel(eleStarter.attributeValue("label"));
        item.setDesc(eleStarter.attributeValue("desc"));
        item.setClassName(eleStarter.attributeValue("class"));
        item.setOptional(ToolUtilities.getBoolean(eleStarter.attributeValue("optional"),false));
        item.setConf(eleStarter.attributeValue("conf"));
        item.setEnable(ToolUtilities.getBoolean(eleStarter.attributeValue("enable"),true));
        for (Object d : eleStarter.elements("depend")) {
            Element eleD = (Element) d;
            item.addDepend(eleD.attributeValue("key"));
        }
        for (Object b : eleStarter.elements("before")) {
            Element eleB = (Element) b;
            item.addBefore(eleB.attributeValue("key"));
        }
        for (Object p : eleStarter.elements("param")) {
            Element eleP = (Element) p;
            StarterParam param = new StarterParam();
            param.setKey(eleP.attributeValue("key"));
            param.setLabel(eleP.attributeValue("label"));
            param.setDesc(eleP.attributeValue("desc"));
            param.setType(eleP.attributeValue("type"));
            param.setValue(eleP.attributeValue("value"));
            item.addParam(param);
        }
        return item;
    }

    /**
     * Only direct children of the root named starter become items. initConfig runs before
     * returning, so a config with a cycle, or with a dependency on a disabled or unknown module,
     * fails to load.
     */
    public static StarterConf loadConfig(String path) throws Exception {
        StarterConf conf = new StarterConf();
        // 强制使用utf-8编码
        Element ele = ToolUtilities.xmlString2Dom4j(ToolUtilities.readFile(path, "UTF-8"));
        for (Object c : ele.elements(StarterConf.XML_STARTER)) {
            if (!(c instanceof Element)) {
                continue;
            }
            Element eleC = (Element) c;
            StarterItem item = loadItem(eleC);
            conf.addItem(item);
        }
        conf.initConfig();
        return conf;
    }

    public void start(String[] args) throws Exception {
        
        // Set before any work and cleared only after the last module starts, so after a failure
        // isStarting keeps returning true.
        _starting = true;
        _arg = args;
        long time = System.currentTimeMillis();
        
        ToolUtilities.saveFileUtf8(PID_FILE, ToolUtilities.getProcessID(),false);
        
        MppContext.init(ToolUtilities.getAbsolutPath("conf/base.conf"));

        // As of the last initConfig, this holds enabled items only, in dependency order.
        List<StarterItem> lstStarter = getConf().getStartSequence();

        // 初始化阶段
        for (StarterItem starterItem : lstStarter) {
            if (!starterItem.isEnable()) {
                continue;
            }
            println("[=== Begin Init Module : " + starterItem.getKeyLabel() + " ===]");
            try {
                CmnUtil.assertNotEmpty(starterItem.getClassName(), "Invalid starter class name");
                Class<?> cls = Class.forName(starterItem.getClassName());
                // Each phase makes its own instance with the no-argument constructor, so fields
                // set during init are not seen by the instance whose start runs later.
                CStarter starter = (CStarter) cls.newInstance();
                starter.init();
                // Runs after init, so init does not see the values this item puts into MppContext.
                starterItem.initParams();
                println("Finish Init Module : " + starterItem.getKeyLabel());
            } catch(Throwable err){
                throw new Exception("Failed to start module : " + starterItem.getKeyLabel(), err);
            }
        }

        // 启动阶段
        for (StarterItem starterItem : lstStarter) {
            println("[=== Begin Start Module : " + starterItem.getKeyLabel() + " ===]");
            try {
                CmnUtil.assertNotEmpty(starterItem.getClassName(), "Invalid starter class name");
                Class<?> cls = Class.forName(starterItem.getClassName());
                CStarter starter = (CStarter) cls.newInstance();
                // Hooks come from modules that listed this one in their before list: for A listing
                // B, a fresh A instance receives B's instance in before, just ahead of B's start.
                // A hook key with no item fails the assertion, and a disabled hook module is
                // skipped.
                List<String> beforeHook = getConf().getBeforeHook(starterItem.getKey());
                if (beforeHook != null) {
                    for (String hook : beforeHook) {
                        StarterItem hookStarter = getConf().getStarter(hook);
                        ToolUtilities.assertNotNull(hookStarter, "Failed to call before hook : " + hook);
                        if (!hookStarter.isEnable()) {
                            continue;
                        }
                        CStarter other = (CStarter) Class.forName(hookStarter.getClassName()).newInstance();
                        other.before(starter);
                    }
                }
                starter.start();
                println("Finish Start Module : " + starterItem.getKeyLabel());
            } catch(Throwable err){
                // Failures from either phase, hooks included, are wrapped with the module's key
                // and label.
                throw new Exception("Failed to start module : " + starterItem.getKeyLabel(), err);
            }

        }

        _starting = false;

        // 打印耗时
        String st = ToolBasic.timeTick2String(System.currentTimeMillis() - time, false);
        String s = "-\n\n|==========================================|";
        s += "\n|========== Finish Startup (" + st + ") !!! =========|";
        s += "\n|==========================================|\n\n";
        println(s);

        
    }
    
    /**
     * The flag is a volatile static, so any thread reads its latest value.
     */
    public static boolean isStarting() {
        return _starting;
    }
    
    /**
     * Starts the singleton rather than this instance. On failure it prints the trace, logs it,
     * waits one second and exits with status 0.
     */
    public void startOrExit(String[] args) {
        try {
            getMe().start(args);
        } catch (Throwable err) {
            err.printStackTrace();
            ToolUtilities.fatal("System", err);
            ToolUtilities.sleep(1000);
            System.exit(0);
        }
    }
    
    // 直接使用System.out输出
    public void println(String s, Object... param) {
        // String.format runs only when arguments are given, so a message that contains % but has
        // no arguments prints as is.
        if (param != null && param.length > 0) {
            s = String.format(s, param);
        }
        System.out.println(s);
    }
    
    public void print(String s, Object... param) {
        if (param != null && param.length > 0) {
            s = String.format(s, param);
        }
        System.out.print(s);
    }

    /**
     * Like startOrExit, but exits without printing the stack trace and without the one-second
     * wait.
     */
    public static void main(String[] args) {
        try {
            getMe().start(args);
        } catch (Throwable exp) {
            ToolUtilities.fatal("System", exp);
            System.exit(0);
        }
    }
}
