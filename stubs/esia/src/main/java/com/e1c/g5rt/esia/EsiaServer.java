// Stand-in for ESIA, the identity provider: its authorization and token endpoints and its person REST API,
// for one client system and the persons it is given, served on loopback.
package com.e1c.g5rt.esia;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class EsiaServer {

	/** A contact of a person: type EML or MBT, its verification status and value. */
	public record Contact(String type, String vrfStu, String value) {
	}

	public record Person(String oid, boolean trusted, String snils, String inn, List<Contact> contacts) {
	}

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final String clientId;
	private final PublicKey clientKey;
	private final Map<String, Person> persons;
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	private HttpServer server;

	/** Registers the client system by its client_id and the public key of its signer. */
	public EsiaServer(final String clientId, final PublicKey clientKey, final List<Person> persons) {
		this.clientId = clientId;
		this.clientKey = clientKey;
		this.persons = persons.stream().collect(Collectors.toMap(Person::oid, Function.identity()));
	}

	/** Starts on a free port and returns the base URL. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/aas/oauth2/ac", this::authorize);
		server.createContext("/aas/oauth2/te", this::token);
		server.createContext("/rs/prns/", this::person);
		server.start();
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Signs in the person that the login parameter names, in place of ESIA's login form. */
	private void authorize(final HttpExchange exchange) throws IOException {
		final var params = params(exchange.getRequestURI().getRawQuery());
		if (!signed(params) || !persons.containsKey(params.get("login")) || params.get("redirect_uri") == null) {
			send(exchange, 400, null);
			return;
		}
		final var code = UUID.randomUUID().toString();
		codes.put(code, params.get("login"));
		exchange.getResponseHeaders().add("Location", params.get("redirect_uri") + "?code=" + code + "&state="
				+ URLEncoder.encode(params.get("state"), UTF_8));
		send(exchange, 302, null);
	}

	private void token(final HttpExchange exchange) throws IOException {
		final var params = params(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
		// A token is issued only for a signed request with a code that was issued and not yet
		// used. grant_type and redirect_uri are never checked in this stub, unlike ESIA, which as
		// an OAuth 2.0 server requires both when a code is exchanged.
		final var oid = signed(params) ? codes.remove(params.get("code")) : null;
		if (oid == null) {
			send(exchange, 400, null);
			return;
		}
		final var encoder = Base64.getUrlEncoder().withoutPadding();
		final var payload = MAPPER.createObjectNode().put("urn:esia:sbj_id", oid).put("scope", params.get("scope"));
		// The token here is an unsigned JWT with alg none, whereas ESIA's access tokens carry
		// ESIA's own signature.
		final var token = encoder.encodeToString("{\"alg\":\"none\"}".getBytes(UTF_8)) + "."
				+ encoder.encodeToString(MAPPER.writeValueAsBytes(payload)) + "."
				+ encoder.encodeToString(UUID.randomUUID().toString().getBytes(UTF_8));
		tokens.put(token, oid);
		send(exchange, 200, MAPPER.createObjectNode().put("access_token", token).put("token_type", "Bearer")
				.put("expires_in", 3600).put("state", params.get("state")));
	}

	/** GET /rs/prns/{oid} and /rs/prns/{oid}/ctts, for a token issued for that oid. */
	private void person(final HttpExchange exchange) throws IOException {
		final var path = exchange.getRequestURI().getPath().substring("/rs/prns/".length()).split("/");
		final var authorization = exchange.getRequestHeaders().getFirst("Authorization");
		final var token = authorization == null ? "" : authorization.replaceFirst("^Bearer ", "");
		if (!path[0].equals(tokens.get(token))) {
			send(exchange, 401, null);
			return;
		}
		final var person = persons.get(path[0]);
		if (path.length == 1) {
			send(exchange, 200, MAPPER.createObjectNode().put("trusted", person.trusted())
					.put("snils", person.snils()).put("inn", person.inn()));
		} else {
			send(exchange, 200, MAPPER.createObjectNode().put("size", person.contacts().size())
					.set("elements", MAPPER.valueToTree(person.contacts())));
		}
	}

	/** Checks client_id and the client_secret over scope+timestamp+client_id+state. */
	private boolean signed(final Map<String, String> params) {
		try {
			// This stub checks client_secret as a raw SHA256withRSA signature. ESIA instead takes
			// client_secret as a PKCS#7 detached signature over the same four values.
			final var signature = Signature.getInstance("SHA256withRSA");
			signature.initVerify(clientKey);
			signature.update((params.get("scope") + params.get("timestamp") + params.get("client_id")
					+ params.get("state")).getBytes(UTF_8));
			return clientId.equals(params.get("client_id"))
					&& signature.verify(Base64.getUrlDecoder().decode(params.getOrDefault("client_secret", "")));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return false;
		}
	}

	private static Map<String, String> params(final String query) {
		final var params = new HashMap<String, String>();
		for (final var pair : query == null ? new String[0] : query.split("&")) {
			final var nameValue = pair.split("=", 2);
			params.put(URLDecoder.decode(nameValue[0], UTF_8),
					nameValue.length > 1 ? URLDecoder.decode(nameValue[1], UTF_8) : "");
		}
		return params;
	}

	private static void send(final HttpExchange exchange, final int status, final Object body) throws IOException {
		final var bytes = body == null ? new byte[0] : MAPPER.writeValueAsBytes(body);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
