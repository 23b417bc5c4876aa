/*
 * Maps contact kinds to the type codes in contact records; authenticate and the validator compare
 * getType() against getValue().
 */
package com.e1c.g5rt.server.authmanager.esia.communication;

public enum EsiaContactType {

	EMAIL("EML"),
	PHONE("MBT"),
	HOME_PHONE("PHN");

	private final String value;

	EsiaContactType(final String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
