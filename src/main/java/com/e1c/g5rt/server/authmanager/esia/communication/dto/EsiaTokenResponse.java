/*
 * Jackson target for an ESIA token response that keeps only access_token. Any other property in
 * the JSON, such as token_type or state, is skipped.
 */
package com.e1c.g5rt.server.authmanager.esia.communication.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class EsiaTokenResponse {

	@JsonProperty("access_token")
	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}
}
