/*
 * A session record for a WebSocket client that holds an id, a user alias, an expiry in seconds,
 * and an opaque token and data. The setters for id, token and data return this for chaining, while
 * the alias and expiry setters return void and cannot be chained.
 */
package cell.nio.ws;

import cson.core.CsonPojo;

import flutter.coder.annt.NullSafe;

public class WsSession extends CsonPojo {
	private static final long serialVersionUID = -7303650717796899360L;
	@NullSafe
	String sessionId;
	String userAlias;
	long expirtSecond;

	Object token;
	Object data;

	public WsSession() {
	}

	public String getSessionId() {
		return sessionId;
	}

	public WsSession setSessionId(String sessionId) {
		this.sessionId = sessionId;
		return this;
	}

	public String getUserAlias() {
		return userAlias;
	}

	public void setUserAlias(String userAlias) {
		this.userAlias = userAlias;
	}

	public long getExpirtSecond() {
		return expirtSecond;
	}

	public void setExpirtSecond(long expirtSecond) {
		this.expirtSecond = expirtSecond;
	}

	public Object getToken() {
		return token;
	}

	public WsSession setToken(Object token) {
		this.token = token;
		return this;
	}

	public Object getData() {
		return data;
	}

	public WsSession setData(Object data) {
		this.data = data;
		return this;
	}

}
