/*
 * Jackson target for ESIA person data: the trusted flag, snils and inn, with other properties
 * skipped. Because trusted is a primitive, a missing trusted field reads as false.
 */
package com.e1c.g5rt.server.authmanager.esia.communication.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class EsiaPersonInfo {

	@JsonProperty("trusted")
	private boolean trusted;
	@JsonProperty("snils")
	private String snils;
	@JsonProperty("inn")
	private String inn;

	public boolean isTrusted() {
		return trusted;
	}

	public String getSnils() {
		return snils;
	}

	public String getInn() {
		return inn;
	}
}
