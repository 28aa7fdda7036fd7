/*
 * Records one trace step: a start time tag, an end time, a message, a detail string and an
 * arbitrary extend object. Every setter returns this, so a row can be built in one chained
 * expression.
 */
package flutter.rpc;

import com.telrito.common.util.ToolBasic;

import cson.core.CsonPojo;

public class CRpcTraceRow extends CsonPojo{


	private static final long serialVersionUID = -3104436479120794710L;


	Long timeTag;

	Long endTime;

	String msg;

	String detail;

	Object extend;


	public Long getTimeTag() {
		return timeTag;
	}

	public CRpcTraceRow setTimeTag(Long timeTag) {
		this.timeTag = timeTag;
		return this;
	}

	public Long getEndTime() {
		return endTime;
	}

	public CRpcTraceRow setEndTime(Long endTime) {
		this.endTime = endTime;
		return this;
	}

	public String getMsg() {
		return msg;
	}

	public CRpcTraceRow setMsg(String msg) {
		this.msg = msg;
		return this;
	}

	public String getDetail() {
		return detail;
	}

	public CRpcTraceRow setDetail(String detail) {
		this.detail = detail;
		return this;
	}

	public Object getExtend() {
		return extend;
	}

	public CRpcTraceRow setExtend(Object extend) {
		this.extend = extend;
		return this;
	}

	@Override
	public String toString() {
		// Both times are boxed Longs and may be null; without this check the subtraction below
		// would unbox null and throw NullPointerException.
		if(getTimeTag() == null || getEndTime()==null)
			return "Unknown Time : " + getMsg();
		// Duration is end minus start; for example, timeTag 1000 and endTime 1250 print "(250ms)"
		// after the formatted start time.
		return ToolBasic.time2String(getTimeTag(), true)+ "("+String.valueOf(getEndTime()-getTimeTag()).toString()+"ms) : "+ getMsg();
	}
}
