/*
 * Calls a named method reflectively on a target after waiting for a class loader switch. The
 * constructor captures the loader tag, the target, the method name and the arguments.
 * futureExecute builds the future before running the risky action, so the wait is for a loader
 * newer than the one in place beforehand.
 */
package common.classloader;

import com.telrito.common.util.ToolUtilities;
import com.telrito.ms.tool.CmnUtil;

/**
 * Support for calling function by reflection
 */
public class ReflectFuture extends AbstractClassLoaderFuture
{
    private static final long serialVersionUID = 8113378389842359329L;

    Object   targetObject;
    String   function;
    /**
     * The target and arguments must be serializable because execute copies this object by
     * serialization.
     */
    Object[] params;

    public ReflectFuture(Object targetObject, String function, Object... params)
    {
        this.initTag();
        this.targetObject = targetObject;
        this.function     = function;
        this.params       = params;
    }

    @Override
    public boolean needWait()
    {
        // Unlike InnerFuture, the wait depends on the target's loader rather than this object's.
        return !CmnUtil.isSystemLoader(targetObject);
    }

    @Override
    public Object doExecute() throws Exception
    {
        return ToolUtilities.callFunction(targetObject, function, params);
    }

    public static Object futureExecute(Runnable dangerAction, Object afterAction, String function, Object... params) throws Exception
    {
        ReflectFuture f = new ReflectFuture(afterAction,function,params);
        dangerAction.run();
        return f.execute();
    }

    public static void main(String[] args) throws Exception
    {
        CmnUtil.out(ReflectFuture.futureExecute(()->CmnUtil.out("Do Some Danger Action!"), CmnUtil.class, "getJavaClassPath") );
        Object ret = new ReflectFuture(CmnUtil.class, "getJavaClassPath").execute();
        CmnUtil.out(ret);
    }

}
