/*
 * Scopes that can be requested from ESIA, each with the name sent on the wire; TELEPHONE goes out
 * as mobile.
 */
package com.e1c.g5rt.server.authmanager.esia.system;

public enum EsiaScope {

	CONTACTS("contacts"),
	EMAIL("email"),
	TELEPHONE("mobile");

	private final String value;

	EsiaScope(final String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
