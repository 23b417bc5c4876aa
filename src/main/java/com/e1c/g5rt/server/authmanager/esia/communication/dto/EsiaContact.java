/*
 * Jackson target for one ESIA contact. It reads its type, its value and its verification status,
 * which comes from the JSON property vrfStu, and skips unknown properties.
 */
package com.e1c.g5rt.server.authmanager.esia.communication.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class EsiaContact {

	@JsonProperty("type")
	private String type;
	@JsonProperty("value")
	private String value;
	@JsonProperty("vrfStu")
	private String verificationStatus;

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public String getVerificationStatus() {
		return verificationStatus;
	}
}
