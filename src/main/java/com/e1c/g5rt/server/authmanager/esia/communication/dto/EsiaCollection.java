/*
 * Jackson target for an ESIA collection response, which reads the size and the elements list and
 * skips any other JSON property.
 */
package com.e1c.g5rt.server.authmanager.esia.communication.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class EsiaCollection<T> {

	@JsonProperty("size")
	private int size;
	@JsonProperty("elements")
	private List<T> elements;

	public int getSize() {
		return size;
	}

	public List<T> getElements() {
		return elements;
	}
}
