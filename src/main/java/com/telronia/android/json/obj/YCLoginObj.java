package com.telronia.android.json.obj;

/**
 * The answer of a login: its status and session id.
 */
public class YCLoginObj {
	/**
	 * false until setStatus, so a fresh object reads as a failed login.
	 */
	private boolean status;
	private String sessionId;

	public YCLoginObj() {
	}
	public boolean isStatus() {
		return status;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
