/*
 * Carries a callback across the connection as its interface name, implementation class name, uuid
 * and timeout, plus an optional map of extra fields. That map stays null until putExtField creates
 * it. setExtFields stores a new HashMap copied from its argument, so later changes to the caller's
 * map do not reach the stub.
 */
package crpc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * What travels in place of a callback: the other side builds a proxy from it.
 */
public class CRpcCallbackStub implements Serializable {
	private static final long serialVersionUID = 6155236462301517387L;

	String interfaceName;
	String implClassName;
	String uuid;
	long timeout;
	HashMap<String, Object> extFields;

	public CRpcCallbackStub() {
	}

	public CRpcCallbackStub(String interfaceName, String implClassName, String uuid, long timeout) {
		this.interfaceName = interfaceName;
		this.implClassName = implClassName;
		this.uuid = uuid;
		this.timeout = timeout;
	}

	public String getInterfaceName() {
		return interfaceName;
	}

	public String getImplCalssName() {
		return implClassName;
	}

	public String getUuid() {
		return uuid;
	}

	public long getTimeout() {
		return timeout;
	}

	public Map<String, Object> getExtFields() {
		return extFields;
	}

	public void setExtFields(Map<String, Object> extFields) {
		// A null argument clears the map; getExtFields then returns null until putExtField creates
		// a new one.
		this.extFields = extFields == null ? null : new HashMap<String, Object>(extFields);
	}

	public void putExtField(String name, Object value) {
		if (extFields == null) {
			extFields = new HashMap<String, Object>();
		}
		extFields.put(name, value);
	}

	@Override
	public String toString() {
		return interfaceName + "[" + implClassName + "] " + uuid;
	}
}
