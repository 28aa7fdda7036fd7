/*
 * Carries one remote method invocation: call id, method hash, target instance and arguments. The
 * first constructor builds an outgoing call with plain args, which writeObject passes through the
 * filter's prepareWrite. readObject uses the second constructor, which parks the still-filtered
 * payload in result with deCompressed false. afterRead then runs prepareRead to turn that payload
 * into args. Method name and error are not written, so calls read from a stream have both null.
 */
package com.telrito.lightrmi.call;

import com.telrito.lightrmi.handler.io.IProtocolFilter;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class RemoteCall extends IRemoteMessage {
    final long callId;
    final long methodIdHash;

    final RemoteInstance remoteInstance;

    Object[] args = null;
    /**
     * Holds the filtered payload between readObject and afterRead, and is cleared once args are
     * restored.
     */
    Object result;

    /**
     * True once args hold plain arguments; afterRead acts only while it is false.
     */
    transient volatile boolean deCompressed;

    final String methodName;
    final Exception e;

    public Exception getErrorMessage() {
        return e;
    }

    public RemoteCall(final RemoteInstance remoteInstance, String methodName, final long methodIdHash, final Object[] args,
                      final long callId) {

        this.remoteInstance = remoteInstance;
        this.methodIdHash = methodIdHash;
        this.args = args;
        this.result = null;
        this.callId = callId;
        this.deCompressed = true;
        this.methodName = methodName;
        this.e = null;
    }

    public RemoteCall(final RemoteInstance remoteInstance, String methodName, final long methodIdHash, final Object result,
                      final long callId, Exception e) {

        this.remoteInstance = remoteInstance;
        this.methodIdHash = methodIdHash;
        this.args = null;
        this.result = result;
        this.callId = callId;
        this.deCompressed = false;
        this.methodName = methodName;
        this.e = e;
    }

    public Object[] getArgs() {
        return this.args;
    }

    public long getCallID() {
        return this.callId;
    }

    public long getMethodIDHash() {
        return this.methodIdHash;
    }

    public RemoteInstance getRemoteInstance() {
        return this.remoteInstance;
    }

    @Override
    public String toString() {
        StringBuffer r = new StringBuffer();

        r.append(this.remoteInstance).append(" ## ").append("||").append(this.methodIdHash);
        // callId and args are appended with no separator, and args prints as an array reference,
        // not its elements.
        r.append(this.callId).append(this.args);
        r.append("<--").append(this.callId);
        return r.toString();
    }

    // ************* IO *********************
    @Override
    public void writeObject(ObjectOutput out, IProtocolFilter handler) throws IOException {
        // Field order must match readObject: tag, callId, hash, instance, payload.
        // IRemoteMessage.readObject consumes the tag before RemoteCall.readObject runs.
        out.write(Call);
        out.writeLong(this.callId);
        out.writeLong(this.methodIdHash);
        this.remoteInstance.writeObject(out);
        out.writeObject(handler.prepareWrite(this.args));
    }

    public static RemoteCall readObject(ObjectInput in) throws IOException, ClassNotFoundException {
        long callId = in.readLong();
        long methodIdHash = in.readLong();

        RemoteInstance remoteInstance = RemoteInstance.readObject(in);
        // This is still the filtered form of the args; it becomes args only in afterRead.
        Object result = in.readObject();

        String methodName = null;
        Exception e = null;

        return new RemoteCall(remoteInstance, methodName, methodIdHash, result, callId, e);
    }

    @Override
    public void afterRead(IProtocolFilter handler) throws IOException, ClassNotFoundException {
        if (!this.deCompressed) {
            // The cast throws ClassCastException if prepareRead yields anything other than an
            // Object[].
            this.args = (Object[]) handler.prepareRead(this.result);
            this.result = null;
            this.deCompressed = true;
        }
    }

}
