/*
 * Defers work until ClassFactory's class loader has been replaced, then runs it against classes
 * from the new loader. initTag records the current loader tag, and loopWait polls until the tag
 * grows past it. execute then serializes this object, deserializes it through ClassFactory and
 * reflectively calls doExecute on the copy.
 */
package common.classloader;

import com.telrito.common.util.TimeoutException;
import com.telrito.common.util.ToolUtilities;
import com.telrito.common.util.javac.ClassFactory;

import java.io.Serializable;

public abstract class AbstractClassLoaderFuture implements Serializable
{
    private static final long serialVersionUID = -3517896719949816077L;

    /**
     * Two minutes in milliseconds: 2*60*1000 = 120000.
     */
    public long timeout = 2*60*1000;

    protected long initialTag;

    protected void initTag()
    {
        try { this.initialTag = ClassFactory.getClassLoaderTag();} catch (Exception exp){ToolUtilities.throwRuntimeException(exp);}
    }

    /**
     * set the condition that need to wait
     */
    public abstract boolean needWait();

    public void loopWait() throws Exception
    {
        // A negative recorded tag skips waiting entirely.
        if (this.initialTag < 0) return;
        if (this.needWait() == false)
            return;

        long time = System.currentTimeMillis();
        // Polls every 50 ms and throws TimeoutException once more than timeout ms pass without a
        // newer tag.
        while (ClassFactory.getClassLoaderTag() <= initialTag)
        {
            if (System.currentTimeMillis() - time > timeout)
                throw new TimeoutException("Timed out to wait for switching Class Loader");
            ToolUtilities.sleep(50);
        }
    }

    protected abstract Object doExecute() throws Exception;

    public Object execute() throws Exception
    {
        this.loopWait();
        byte[] bt = ToolUtilities.serializeEx(this);
        Object newThis = ClassFactory.unserialize(bt);
        return ToolUtilities.callFunction(newThis,"doExecute");
    }

}
