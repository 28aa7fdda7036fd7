/*
 * Holds a callback command made of a request id, a CsonPojo payload, a bridge source channel, a
 * timeout and a track id, each reached through a getter and setter. reqId carries @NullSafe, while
 * the channel and timeout fields carry @IgnoreField.
 */
package flutter.rpc;

import com.telrito.ms.tool.CmnUtil;

import cson.core.CsonPojo;

import flutter.coder.annt.IgnoreField;
import flutter.coder.annt.NullSafe;

public class CRpcCallbackCmd extends CsonPojo {
	
	private static final long serialVersionUID = 5268402680266137568L;

	/**
	 * Ten seconds in milliseconds (10*1000 = 10000), used both as the starting timeout and as the
	 * second argument in getTimeout.
	 */
	public static final long DefaultTimeOut = 10*1000;

	@NullSafe
	public long reqId;

	public CsonPojo data;
	
	@IgnoreField
	public int bridgeSrouceChannel;

	/**
	 * Boxed Long, so it can hold null; getTimeout passes it with DefaultTimeOut to CmnUtil.getLong
	 * instead of unboxing it directly.
	 */
	@IgnoreField
	Long timeout = DefaultTimeOut;

	String requireTrackId;

	public long getReqId() {
		return reqId;
	}

	public void setReqId(long reqId) {
		this.reqId = reqId;
	}
	
	public CsonPojo getData() {
		return data;
	}

	public void setData(CsonPojo data) {
		this.data = data;
	}


	public int getBridgeSrouceChannel() {
		return bridgeSrouceChannel;
	}

	public void setBridgeSrouceChannel(int bridgeSrouceChannel) {
		this.bridgeSrouceChannel = bridgeSrouceChannel;
	}

	public long getTimeout() {
		return CmnUtil.getLong(this.timeout, DefaultTimeOut);
	}
	
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public String getRequireTrackId() {
		return requireTrackId;
	}

	/**
	 * Returns this so the call can be chained, unlike the other setters here, which return void.
	 */
	public CRpcCallbackCmd setRequireTrackId(String requireTrackId) {
		this.requireTrackId = requireTrackId;
		return this;
	}

	@Override
	public String toString() {
		// Only the payload is printed; reqId, channel, timeout and track id are left out of the
		// text.
		return "Callback:" + data;
	}

	

}
