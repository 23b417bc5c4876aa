/*
 * Reads the claims in the payload segment of a dot-separated access token as a string map, for
 * authenticate to take the subject id. Jackson parse errors are wrapped in EsiaException.
 */
package com.e1c.g5rt.server.authmanager.esia.communication;

import static com.e1c.g5rt.server.authmanager.esia.IMessageList.MESSAGES;

import com.e1c.annotations.Nullable;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;
import org.springframework.util.Base64Utils;

@Component("AuthManager.Esia.EsiaTokenParser")
final class EsiaTokenParser {

	/**
	 * UNWRAP_SINGLE_VALUE_ARRAYS lets a one-element array claim such as ["x"] fit the String value
	 * type. An object claim or a longer array fails as an IOException and ends in EsiaException.
	 */
	private static final ObjectMapper mapper = new ObjectMapper()
			.enable(DeserializationFeature.UNWRAP_SINGLE_VALUE_ARRAYS)
			.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
	/**
	 * Middle of the three parts: header.payload.signature.
	 */
	private static final int PAYLOAD_INDEX = 1;

	public Map<String, String> parsePayload(final @Nullable String token) {
		try {
			Map<String, String> res;
			if (token == null) {
				// A null token gives an empty immutable map, so a claim lookup returns null.
				res = Map.of();
			} else {
				// A token with no dot has no part at this index and throws
				// ArrayIndexOutOfBoundsException, which the IOException handler does not catch.
				var tokenParts = token.split("[.]");
				res = mapper.readValue(Base64Utils.decodeFromUrlSafeString(tokenParts[PAYLOAD_INDEX]),
						new TypeReference<HashMap<String, String>>() {
						});
			}
			return res;
		} catch (IOException e) {
			// Keeps the parser error as the cause behind a generic communication message.
			throw new EsiaException(MESSAGES.esia_communication_error(), e);
		}
	}
}
