/*
 * Tests EsiaAuthService end to end against a loopback EsiaServer and an in-memory user manager,
 * both built once in start and shut down in stop. The helper authenticate makes each case a full
 * round trip: a signed authorization URL, a sign-in that yields a code, then the code exchange and
 * the user lookup. The four persons give a trusted one with a verified email and an unverified
 * phone, an untrusted one, one without contacts, and one whose only email is unverified.
 */
package com.e1c.g5rt.server.authmanager.esia;

import static com.e1c.g5rt.server.authmanager.esia.EsiaExample.REDIRECT_URL;
import static com.e1c.g5rt.server.authmanager.esia.IMessageList.MESSAGES;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.e1c.g5rt.esia.EsiaServer;
import com.e1c.g5rt.esia.EsiaServer.Contact;
import com.e1c.g5rt.esia.EsiaServer.Person;
import com.e1c.g5rt.server.authmanager.esia.EsiaExample.Capabilities;
import com.e1c.g5rt.server.authmanager.esia.communication.EsiaAuthService;
import com.e1c.g5rt.server.authmanager.esia.communication.EsiaException;
import com.e1c.g5rt.server.authmanager.esia.system.EsiaScope;
import com.e1c.g5rt.usermanager.api.EsiaSigner;
import com.e1c.g5rt.usermanager.api.IUserList;
import com.e1c.g5rt.usermanager.api.InMemoryUserManager;
import com.e1c.g5rt.usermanager.api.InMemoryUserManager.UserList;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.web.util.UriComponentsBuilder;

class EsiaAuthServiceTest {

	private static final List<EsiaScope> CONTACTS = List.of(EsiaScope.CONTACTS);
	private static final UserList LIST = new UserList(UUID.randomUUID(), Map.of("esia", Set.of("email", "snils")));

	private static EsiaServer esia;
	private static AnnotationConfigApplicationContext context;
	private static EsiaAuthService service;
	private static Capabilities capabilities;
	private static InMemoryUserManager.User user;

	@BeforeAll
	static void start() throws Exception {
		final var signer = new EsiaSigner();
		// The server checks client_secret against this signer's public key. The same signer is the
		// context's signing bean, so the URLs the service builds are accepted.
		esia = new EsiaServer(EsiaExample.CLIENT_ID, signer.publicKey(), List.of(
				new Person("1", true, "111", "", List.of(new Contact("EML", "VERIFIED", "a@example.org"),
						new Contact("MBT", "NOT_VERIFIED", "+7 900 000-00-01"))),
				new Person("2", false, "222", "", List.of()),
				new Person("3", true, "333", "", List.of()),
				new Person("4", true, "444", "", List.of(new Contact("EML", "NOT_VERIFIED", "d@example.org")))));
		capabilities = new Capabilities(esia.start());
		final var userManager = new InMemoryUserManager();
		// The fields equal person 1's verified email and snils, the two methods LIST asks for
		// under esia, so a lookup for person 1 returns this user.
		user = userManager.addUser(LIST.id(), Map.of("email", "a@example.org", "snils", "111"));
		context = EsiaExample.context(userManager, signer);
		service = context.getBean(EsiaAuthService.class);
	}

	@AfterAll
	static void stop() {
		context.close();
		esia.stop();
	}

	/**
	 * Each call builds a new URL and signs in again, since the server removes a code once it is
	 * exchanged.
	 */
	private static Optional<?> authenticate(final String login, final List<EsiaScope> scopes, final IUserList list)
			throws Exception {
		final var url = service.buildAuthorizationUrl(scopes, capabilities, list.id(), REDIRECT_URL);
		return service.authenticate(scopes, capabilities, list, REDIRECT_URL, EsiaExample.signIn(url, login));
	}

	@Test
	void authorizationUrlCarriesSignedParameters() throws Exception {
		final var url = service.buildAuthorizationUrl(List.of(EsiaScope.CONTACTS, EsiaScope.TELEPHONE), capabilities,
				LIST.id(), REDIRECT_URL);
		final var params = UriComponentsBuilder.fromUriString(url).build().getQueryParams();
		// These must be exactly the eight parameters; a missing or extra one fails the set
		// comparison.
		assertEquals(Set.of("client_id", "response_type", "redirect_uri", "scope", "state", "access_type",
				"timestamp", "client_secret"), params.keySet());
		// build() without encoding leaves query values raw, so the spaces in openid contacts
		// mobile appear as %20.
		assertEquals("openid%20contacts%20mobile", params.getFirst("scope"));
		assertNotNull(EsiaExample.signIn(url, "1"));
	}

	@Test
	void authenticateFindsListUser() throws Exception {
		assertEquals(Optional.of(user), authenticate("1", List.of(EsiaScope.CONTACTS, EsiaScope.EMAIL), LIST));
	}

	@Test
	void refusesUntrustedPersonAndUnverifiedContacts() {
		// Traced by person: 2 is untrusted, and 3 has no contacts. Person 4's only email is
		// unverified while EMAIL is asked. Person 1's phone is unverified while TELEPHONE is
		// asked, even though its email passes.
		assertEquals(MESSAGES.esia_person_not_trusted("2"),
				assertThrows(EsiaException.class, () -> authenticate("2", CONTACTS, LIST)).getMessage());
		assertEquals(MESSAGES.esia_empty_contacts("3"),
				assertThrows(EsiaException.class, () -> authenticate("3", CONTACTS, LIST)).getMessage());
		assertEquals(MESSAGES.not_verified_contact("email"), assertThrows(EsiaException.class,
				() -> authenticate("4", List.of(EsiaScope.CONTACTS, EsiaScope.EMAIL), LIST)).getMessage());
		assertEquals(MESSAGES.not_verified_contact("phone"), assertThrows(EsiaException.class,
				() -> authenticate("1", List.of(EsiaScope.CONTACTS, EsiaScope.TELEPHONE), LIST)).getMessage());
	}

	@Test
	void identifiesByListMethods() throws Exception {
		// An empty methods map makes identificationMethods return an empty set, which findUser
		// rejects before any lookup.
		assertEquals(MESSAGES.esia_identification_methods_are_empty(), assertThrows(EsiaException.class,
				() -> authenticate("1", CONTACTS, new UserList(LIST.id(), Map.of()))).getMessage());
		// Person 1's inn is empty on the server, so only inn is reported; oid is filled.
		assertEquals(MESSAGES.incorrect_user_esia_account(List.of(MESSAGES.field_connot_be_empty("inn"))),
				assertThrows(EsiaException.class, () -> authenticate("1", CONTACTS,
						new UserList(LIST.id(), Map.of("esia", Set.of("inn", "oid"))))).getMessage());
		// Person 4 passes with CONTACTS alone, but its snils 444 matches no user of LIST, so the
		// result is empty rather than an exception.
		assertEquals(Optional.empty(), authenticate("4", CONTACTS, LIST));
	}

	@Test
	void refusedCodeFails() {
		// The server's token endpoint answers 400 to a code it never issued, and the service
		// reports this with the reason phrase Bad Request.
		assertEquals(MESSAGES.esia_communication_error_0("Bad Request"), assertThrows(EsiaException.class,
				() -> service.authenticate(CONTACTS, capabilities, LIST, REDIRECT_URL, "unknown")).getMessage());
	}
}
