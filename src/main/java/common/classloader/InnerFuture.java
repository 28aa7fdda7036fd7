/*
 * Runs a serializable lambda after an action that swaps the class loader. The constructor records
 * the tag before that action runs, so execute waits for a tag newer than the one seen beforehand.
 * The anonymous subclass captures the lambda, which is serialized along with it and called on the
 * deserialized copy.
 */
package common.classloader;

import com.telrito.ms.tool.CmnUtil;

/**
 * Support for any closure function
 */
public abstract class InnerFuture extends AbstractClassLoaderFuture
{
    private static final long serialVersionUID = -528233245428035666L;

    public InnerFuture()
    {
        this.initTag();
    }

    @Override
    public boolean needWait()
    {
        // Waiting depends on this object's own loader; objects from the system loader skip it.
        return !CmnUtil.isSystemLoader(this);
    }

    public static <T> T futureExecute(Runnable dangerAction, SerialSupplier<T> afterAction) throws Exception
    {
        InnerFuture f = new InnerFuture()
        {
            @Override
            protected T doExecute() throws Exception {return afterAction.get();}
        };
        dangerAction.run();
        return (T) f.execute();
    }

    public static void futureExecute(Runnable dangerAction, SerialRunnable afterAction) throws Exception
    {
        InnerFuture f = new InnerFuture()
        {
            @Override
            protected Object doExecute() throws Exception {afterAction.run();return null;}
        };
        dangerAction.run();
        f.execute();
    }

    public static void main(String[] args) throws Exception
    {
        // Prints the message, then returns "test" from the lambda run on the deserialized copy.
        Object ret = InnerFuture.futureExecute(()->CmnUtil.out("Do Some Danger Action!"), ()->{return "test";} );
        CmnUtil.out(ret);

        ret = new InnerFuture()
        {
            @Override
            protected Object doExecute() throws Exception {return "Hello";}
        }.execute();
        CmnUtil.out(ret);
    }

}
