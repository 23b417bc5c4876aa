/*
 * Builds the space-separated scope parameter with openid always first, then each scope's value in
 * list order. For example, [CONTACTS, TELEPHONE] gives "openid contacts mobile", and an empty list
 * gives just "openid".
 */
package com.e1c.g5rt.server.authmanager.esia.system;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.stereotype.Component;

@Component("AuthManager.Esia.ScopeBuilder")
public final class ScopeBuilder {

	private static final String OPENID = "openid";

	public String buildScope(final List<EsiaScope> scopes) {
		return Stream.concat(Stream.of(OPENID), scopes.stream().map(EsiaScope::getValue))
				.collect(Collectors.joining(" "));
	}
}
