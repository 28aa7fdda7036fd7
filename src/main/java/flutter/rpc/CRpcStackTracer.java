/*
 * Groups trace rows under a track id. Both appendRows overloads end in setTraceRows with the
 * result of ToolBasic.combineLists over the current rows and the new ones, so the field is
 * reassigned rather than appended to here. The varargs form first wraps its rows in a new linked
 * list.
 */
package flutter.rpc;

import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;

import cson.core.CsonPojo;

import java.util.List;

public class CRpcStackTracer extends CsonPojo {

	private static final long serialVersionUID = 3158409650065101603L;

	String trackId;

	List<CRpcTraceRow> traceRows;

	public String getTrackId() {
		return trackId;
	}

	public CRpcStackTracer setTrackId(String trackId) {
		this.trackId = trackId;
		return this;
	}

	public List<CRpcTraceRow> getTraceRows() {
		return traceRows;
	}

	public CRpcStackTracer setTraceRows(List<CRpcTraceRow> traceRows) {
		this.traceRows = traceRows;
		return this;
	}

	public CRpcStackTracer appendRows(List<CRpcTraceRow> rows) {
		return setTraceRows(ToolBasic.combineLists(traceRows, rows));
	}

	public CRpcStackTracer appendRows(CRpcTraceRow... rows) {
		return appendRows(ToolUtilities.newLinkedList(rows));
	}

	@Override
	public String toString() {
		// Starts with the track id, which prints as "null" when unset, then a colon and the rows
		// as rendered by ToolUtilities.logString.
		return getTrackId() + ":" + ToolUtilities.logString(traceRows, 100, true);
	}
}
