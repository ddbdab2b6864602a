/*
 * Data holder for one new-message notice parsed from JSON. d keeps the inner message as an
 * unparsed JSON string, and aps holds the alert text.
 */
package com.brivelin.jyyclient.bean;

/**
 * /sub 长轮询返回的新消息，与推送的消息相同：
 * {"d": "{\"id\":消息id,\"st\":显示类型,\"type\":类型名}", "aps": {"alert": "提示文字"}}
 */
public class NotifySubBean {
	private String d;
	private Aps aps;

	public String getD() {
		return d;
	}

	public void setD(String d) {
		this.d = d;
	}

	public Aps getAps() {
		return aps;
	}

	public void setAps(Aps aps) {
		this.aps = aps;
	}

	@Override
	public String toString() {
		// aps can be null, so toString prints a null alert instead of failing.
		return "NotifySubBean [d=" + d + ", alert=" + (aps == null ? null : aps.getAlert()) + "]";
	}

	public static class Aps {
		private String alert;

		public String getAlert() {
			return alert;
		}

		public void setAlert(String alert) {
			this.alert = alert;
		}
	}
}
