/*
 * Builds the parts of the client_secret shared by the authorization URL and the token request.
 * These are the timestamp, the bytes to sign, and the URL-safe Base64 signature produced by the
 * security facade.
 */
package com.e1c.g5rt.server.authmanager.esia.communication;

import com.e1c.g5rt.usermanager.api.IEsiaAccountServiceCapabilities;
import com.e1c.g5rt.usermanager.api.IUserManagerEsiaSecurityServiceFacade;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.springframework.util.Base64Utils;

final class EsiaRequestUtils {

	private EsiaRequestUtils() {
		// Static use only
	}

	static String timestamp() {
		// A new formatter on each call, since SimpleDateFormat is not thread-safe. It uses the JVM
		// default zone, and its output ends in an offset such as +0300.
		return new SimpleDateFormat("yyyy.MM.dd HH:mm:ss Z").format(new Date());
	}

	static byte[] buildSigningInput(final String scope, final String clientId, final String state,
			final String timestamp) {
		// The order is fixed as scope, timestamp, clientId, state, with no separators, so callers
		// must send exactly these strings.
		return (scope + timestamp + clientId + state).getBytes(StandardCharsets.UTF_8);
	}

	static String sign(final IUserManagerEsiaSecurityServiceFacade securityFacade, final UUID userId,
			final IEsiaAccountServiceCapabilities accountServiceCapabilities, final byte[] signingInput) {
		// The facade signs with the key chosen by userId and account service type; the raw bytes
		// are then URL-safe Base64 encoded.
		return Base64Utils.encodeToUrlSafeString(securityFacade.sign(userId,
				accountServiceCapabilities.accountServiceType(), signingInput));
	}
}
