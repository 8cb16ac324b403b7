/*
 * Stand-in for the push SDK's BaasioMessage (com.eltarix.baasio.entity.push.BaasioMessage).
 * Only Payload is used: the APNs-style "aps" object of a push message, {"aps":{"alert":"..."}},
 * as a Jackson 1.x bean.
 */
package com.eltarix.baasio.entity.push;

public class BaasioMessage {

	public static class Payload {
		private String alert;

		public String getAlert() {
			return alert;
		}

		public void setAlert(String alert) {
			this.alert = alert;
		}
	}
}
