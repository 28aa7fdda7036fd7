package com.caucho.hessian.io;

import java.io.IOException;

/**
 * Interface for hessian object writing.
 *
 */
public interface Serializer {

	Object[] NULL_ARGS = new Object[0];

    /**
     * Writes the content of the object.
     */
    void writeObject(Object obj, AbstractHessianOutput out)
            throws IOException;

	void defaultWrite(AbstractHessianOutput out, Object object, boolean readName, boolean protocol) throws IOException;

}
