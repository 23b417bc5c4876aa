/*
 * Shared wiring for the tests plus a runnable demo. Capabilities points every endpoint at a
 * started server's base URL. context builds a Spring context whose scan picks up EsiaAuthService
 * with the given user manager and signer as beans. signIn plays the browser leg that yields a
 * code. main runs one success and one refusal, then stops the server in finally.
 */
package com.e1c.g5rt.server.authmanager.esia;

import com.e1c.g5rt.esia.EsiaServer;
import com.e1c.g5rt.esia.EsiaServer.Contact;
import com.e1c.g5rt.esia.EsiaServer.Person;
import com.e1c.g5rt.server.authmanager.esia.communication.EsiaAuthService;
import com.e1c.g5rt.server.authmanager.esia.communication.EsiaException;
import com.e1c.g5rt.server.authmanager.esia.system.EsiaScope;
import com.e1c.g5rt.usermanager.api.EsiaSigner;
import com.e1c.g5rt.usermanager.api.IEsiaAccountServiceCapabilities;
import com.e1c.g5rt.usermanager.api.IUserManagerEsiaSecurityServiceFacade;
import com.e1c.g5rt.usermanager.api.IUserManagerFacade;
import com.e1c.g5rt.usermanager.api.InMemoryUserManager;
import com.e1c.g5rt.usermanager.api.InMemoryUserManager.UserList;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.web.util.UriComponentsBuilder;

/** Plays the auth manager web app: signs two persons in through the ESIA stand-in. */
public final class EsiaExample {

	/**
	 * Must equal the client_id the EsiaServer is built with, because its signature check compares
	 * the two.
	 */
	static final String CLIENT_ID = "AUTHMANAGER";
	/**
	 * This URL is never contacted: signIn reads the code from the Location header instead of
	 * following the redirect.
	 */
	static final String REDIRECT_URL = "http://localhost/esia/callback";

	record Capabilities(String clientId, String authorizationEndpoint, String tokenEndpoint, String userinfoEndpoint,
			String accountServiceType) implements IEsiaAccountServiceCapabilities {

		Capabilities(final String esiaUrl) {
			// The paths match the contexts EsiaServer.start registers. The value esia is the key
			// under which user lists store their identification methods.
			this(CLIENT_ID, esiaUrl + "/aas/oauth2/ac", esiaUrl + "/aas/oauth2/te", esiaUrl + "/rs/prns", "esia");
		}
	}

	/** The web app's Spring context, with the user manager's services as its beans. */
	static AnnotationConfigApplicationContext context(final IUserManagerFacade userManager,
			final IUserManagerEsiaSecurityServiceFacade securityService) {
		final var context = new AnnotationConfigApplicationContext();
		// Both beans are registered before scan and refresh, so they already exist when refresh
		// creates the scanned beans that depend on them.
		context.registerBean(IUserManagerFacade.class, () -> userManager);
		context.registerBean(IUserManagerEsiaSecurityServiceFacade.class, () -> securityService);
		context.scan("com.e1c.g5rt.server.authmanager.esia");
		context.refresh();
		return context;
	}

	/** Follows the authorization URL as the browser would, signing in as login, and returns the code. */
	static String signIn(final String authorizationUrl, final String login) throws IOException {
		// login is appended with & because the authorization URL already carries a query; the
		// server signs in the person with that oid.
		final var connection = (HttpURLConnection) new URL(authorizationUrl + "&login=" + login).openConnection();
		// With redirects off, the 302 and its Location header stay readable.
		connection.setInstanceFollowRedirects(false);
		// Any other status becomes an IOException, for example the 400 sent for a bad signature or
		// an unknown login.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_MOVED_TEMP) {
			throw new IOException("ESIA answered " + connection.getResponseCode());
		}
		// Only the code is taken from Location; the returned state is not compared here.
		return UriComponentsBuilder.fromUriString(connection.getHeaderField("Location")).build().getQueryParams()
				.getFirst("code");
	}

	public static void main(final String[] args) throws Exception {
		final var signer = new EsiaSigner();
		final var esia = new EsiaServer(CLIENT_ID, signer.publicKey(), List.of(
				new Person("1000001", true, "112-233-445 95", "500100732259",
						List.of(new Contact("EML", "VERIFIED", "ivanov@example.org"))),
				new Person("1000002", true, "112-233-445 96", "500100732260",
						List.of(new Contact("EML", "NOT_VERIFIED", "petrov@example.org")))));
		final var capabilities = new Capabilities(esia.start());
		final var userManager = new InMemoryUserManager();
		final var userList = new UserList(UUID.randomUUID(), Map.of("esia", Set.of("email", "snils")));
		// Only the first person matches this user by email and snils. The second person's email is
		// also unverified, so the second authentication throws.
		userManager.addUser(userList.id(), Map.of("name", "Ivanov", "email", "ivanov@example.org",
				"snils", "112-233-445 95"));
		try (final var context = context(userManager, signer)) {
			final var service = context.getBean(EsiaAuthService.class);
			final var scopes = List.of(EsiaScope.CONTACTS, EsiaScope.EMAIL);
			final var url = service.buildAuthorizationUrl(scopes, capabilities, userList.id(), REDIRECT_URL);
			System.out.println("Authorization URL: " + url);
			System.out.println("User found: " + service.authenticate(scopes, capabilities, userList, REDIRECT_URL,
					signIn(url, "1000001")));
			try {
				service.authenticate(scopes, capabilities, userList, REDIRECT_URL, signIn(
						service.buildAuthorizationUrl(scopes, capabilities, userList.id(), REDIRECT_URL), "1000002"));
			} catch (final EsiaException e) {
				System.out.println("Second person: " + e.getMessage());
			}
		} finally {
			// Runs after the context has closed, whether or not the demo failed.
			esia.stop();
		}
	}
}
