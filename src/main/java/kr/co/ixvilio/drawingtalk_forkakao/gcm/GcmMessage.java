/*
 * Wraps a push payload under the field aps. The Jackson annotation on the getter leaves aps out of
 * the JSON when it is null.
 */
package kr.co.ixvilio.drawingtalk_forkakao.gcm;

import com.eltarix.baasio.entity.push.BaasioMessage;

import org.codehaus.jackson.map.annotate.JsonSerialize;

public class GcmMessage {
	public BaasioMessage.Payload aps;

	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	public BaasioMessage.Payload getAps() {
		return aps;
	}

	public void setAps(BaasioMessage.Payload aps) {
		this.aps = aps;
	}
}
