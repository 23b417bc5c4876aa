/*
 * Runs the identity-service login over HTTP. buildAuthorizationUrl returns a redirect URL carrying
 * a signed client_secret. After the callback, authenticate posts the code to the token endpoint
 * and reads the subject id from the access token. It then fetches person info and, when the
 * CONTACTS scope is requested, the contacts, and validates them. Finally it resolves the local
 * user through EsiaUserAccount. Each HTTP call blocks with the same timeout and turns error
 * statuses into EsiaException; all fields are set once in the constructor and shared by every
 * call.
 */
package com.e1c.g5rt.server.authmanager.esia.communication;

import static com.e1c.g5rt.server.authmanager.esia.IMessageList.MESSAGES;

import com.e1c.g5rt.server.authmanager.esia.communication.dto.EsiaCollection;
import com.e1c.g5rt.server.authmanager.esia.communication.dto.EsiaContact;
import com.e1c.g5rt.server.authmanager.esia.communication.dto.EsiaPersonInfo;
import com.e1c.g5rt.server.authmanager.esia.communication.dto.EsiaTokenResponse;
import com.e1c.g5rt.server.authmanager.esia.system.EsiaScope;
import com.e1c.g5rt.server.authmanager.esia.system.EsiaUserAccount;
import com.e1c.g5rt.server.authmanager.esia.system.ScopeBuilder;
import com.e1c.g5rt.usermanager.api.IEsiaAccountServiceCapabilities;
import com.e1c.g5rt.usermanager.api.IUser;
import com.e1c.g5rt.usermanager.api.IUserList;
import com.e1c.g5rt.usermanager.api.IUserManagerEsiaSecurityServiceFacade;
import com.e1c.g5rt.usermanager.api.IUserManagerFacade;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.codec.DecodingException;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.reactive.function.BodyInserters;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.util.UriComponentsBuilder;

import reactor.core.publisher.Mono;

@Service("AuthManager.Esia.Communicator")
final class EsiaCommunicator implements EsiaAuthService {

	/**
	 * Limit on each of the three blocking HTTP calls. When it expires, the call fails with
	 * Reactor's timeout error, not with an EsiaException.
	 */
	private static final Duration TIMEOUT = Duration.ofSeconds(15);
	private static final Logger LOG = LoggerFactory.getLogger(EsiaCommunicator.class);

	private final IUserManagerFacade userManagerFacade;
	private final IUserManagerEsiaSecurityServiceFacade securityFacade;
	private final EsiaTokenParser tokenParser;
	private final EsiaUserInfoValidator userInfoValidator;
	private final ScopeBuilder scopeBuilder;
	private final WebClient webClient;

	@Autowired
	EsiaCommunicator(final IUserManagerFacade userManagerFacade,
			final IUserManagerEsiaSecurityServiceFacade securityFacade,
			final EsiaTokenParser tokenParser, final EsiaUserInfoValidator userInfoValidator,
			final ScopeBuilder scopeBuilder) {
		this.userManagerFacade = userManagerFacade;
		this.securityFacade = securityFacade;
		this.tokenParser = tokenParser;
		this.userInfoValidator = userInfoValidator;
		this.scopeBuilder = scopeBuilder;
		// No base URL is set, so every request below passes an absolute endpoint taken from the
		// capabilities.
		this.webClient = WebClient.create();
	}

	@Override
	public String buildAuthorizationUrl(final List<EsiaScope> scopes,
			final IEsiaAccountServiceCapabilities accountServiceCapabilities, final UUID userId,
			final String redirectUrl) {
		// scope, clientId, state and timestamp are both signed and sent as query values, so the
		// same variables must feed both.
		final var scope = scopeBuilder.buildScope(scopes);
		// A new random state for each URL; it is part of the signed input as well as the query.
		final var state = UUID.randomUUID().toString();
		final var timestamp = EsiaRequestUtils.timestamp();
		final var signingValue = EsiaRequestUtils.buildSigningInput(scope,
				accountServiceCapabilities.clientId(), state, timestamp);
		// Values go in as {placeholders} and are expanded through build(Map), which encodes them.
		// This matters for the timestamp's spaces and the '+' of a zone offset such as +0300,
		// which must reach the service intact.
		return UriComponentsBuilder.fromUriString(accountServiceCapabilities.authorizationEndpoint())
				.queryParam("client_id", "{clientId}")
				.queryParam("response_type", "{responseType}")
				.queryParam("redirect_uri", "{redirectUri}")
				.queryParam("scope", "{scopeValue}")
				.queryParam("state", "{stateValue}")
				.queryParam("access_type", "{accessType}")
				.queryParam("timestamp", "{timestampValue}")
				.queryParam("client_secret", "{secretValue}")
				.build(
						Map.of("clientId", accountServiceCapabilities.clientId(),
								"responseType", "code",
								"redirectUri", redirectUrl,
								"scopeValue", scope,
								"stateValue", state,
								"accessType", "offline",
								"timestampValue", timestamp,
								"secretValue", EsiaRequestUtils.sign(securityFacade, userId,
										accountServiceCapabilities, signingValue)))
				.toString();
	}

	@Override
	public Optional<IUser> authenticate(final List<EsiaScope> scopes,
			final IEsiaAccountServiceCapabilities accountServiceCapabilities,
			final IUserList userList, final String redirectUrl, final String code) {
		// userList.id() is passed as the signer id, so the token request is signed with the key
		// selected for that list.
		final var tokenResponse = requestAccessToken(scopes, accountServiceCapabilities,
				userList.id(), securityFacade, redirectUrl, code);
		LOG.debug("Esia access token response got.");
		// Reads the claim from the access token's payload segment without another call; if the
		// claim is missing, subjId is null.
		final var subjId = tokenParser.parsePayload(tokenResponse.getAccessToken()).get("urn:esia:sbj_id");
		LOG.debug("Getting user info from esia for subj_id: " + subjId);
		var userInfoResponse = fetchUserInfo(accountServiceCapabilities, tokenResponse.getAccessToken(), subjId);
		// An untrusted account is rejected before any contact is fetched.
		if (!userInfoResponse.isTrusted()) {
			throw new EsiaException(MESSAGES.esia_person_not_trusted(subjId));
		}

		String telephone = null;
		String email = null;
		// Without the CONTACTS scope, email and telephone stay null when they reach
		// EsiaUserAccount.
		if (scopes.contains(EsiaScope.CONTACTS)) {
			var contacts = fetchContacts(accountServiceCapabilities, tokenResponse.getAccessToken(), subjId);
			// An empty collection is an error. With several contacts of one type, the last one
			// wins; other types, such as PHN, are ignored.
			if (contacts.getSize() > 0) {
				for (var contact : contacts.getElements()) {
					if (EsiaContactType.PHONE.getValue().equals(contact.getType())) {
						// The validator throws here if the phone is unverified and the TELEPHONE
						// scope was requested.
						telephone = userInfoValidator.validatePhone(contact, scopes);
					} else if (EsiaContactType.EMAIL.getValue().equals(contact.getType())) {
						email = userInfoValidator.validateEmail(contact, scopes);
					}
				}
			} else {
				throw new EsiaException(MESSAGES.esia_empty_contacts(subjId));
			}
		}

		// SNILS and INN come from person info, and subjId is passed as the service id.
		return new EsiaUserAccount(email, telephone, userInfoResponse.getSnils(),
				userInfoResponse.getInn(), subjId, accountServiceCapabilities.accountServiceType(), userList,
				true).findUser(userManagerFacade);
	}

	/**
	 * Form POST of the authorization code. It builds a fresh state and timestamp of its own, like
	 * the URL step, so the signature covers exactly the values in this body.
	 */
	private EsiaTokenResponse requestAccessToken(final List<EsiaScope> scopes,
			final IEsiaAccountServiceCapabilities accountServiceCapabilities, final UUID userId,
			final IUserManagerEsiaSecurityServiceFacade securityFacade, final String redirectUrl,
			final String code) {
		final var body = new LinkedMultiValueMap<String, String>();
		final var scope = scopeBuilder.buildScope(scopes);
		final var state = UUID.randomUUID().toString();
		final var timestamp = EsiaRequestUtils.timestamp();
		body.add("redirect_uri", redirectUrl);
		body.add("client_id", accountServiceCapabilities.clientId());
		body.add("code", code);
		body.add("grant_type", "authorization_code");
		body.add("scope", scope);
		body.add("state", state);
		body.add("timestamp", timestamp);
		body.add("token_type", "Bearer");
		// The signing input is built from the same scope, clientId, state and timestamp already
		// added to the body; changing one side without the other breaks the match.
		final var signingValue = EsiaRequestUtils.buildSigningInput(scope,
				accountServiceCapabilities.clientId(), state, timestamp);
		body.add("client_secret", EsiaRequestUtils.sign(securityFacade, userId,
				accountServiceCapabilities, signingValue));
		// onStatus maps 4xx and 5xx to EsiaException with the reason phrase, and the check inside
		// map repeats this for any response that reaches it. A body that fails to decode becomes
		// an EsiaException carrying the decoder's message. block() waits for the result up to
		// TIMEOUT.
		return webClient.post()
				.uri(accountServiceCapabilities.tokenEndpoint())
				.contentType(MediaType.APPLICATION_FORM_URLENCODED)
				.body(BodyInserters.fromFormData(body))
				.retrieve()
				.onStatus(HttpStatus::isError, res -> Mono.error(new EsiaException(
						MESSAGES.esia_communication_error_0(res.statusCode().getReasonPhrase()))))
				.toEntity(EsiaTokenResponse.class)
				.timeout(TIMEOUT)
				.map(res -> {
					if (res.getStatusCode().is4xxClientError() || res.getStatusCode().is5xxServerError()) {
						throw new EsiaException(MESSAGES.esia_communication_error_0(res.getStatusCode().getReasonPhrase()));
					}
					return res.getBody();
				})
				.onErrorMap(DecodingException.class, e -> new EsiaException(e.getLocalizedMessage()))
				.doOnSubscribe(c -> LOG.debug("Getting access token to ESIA service."))
				.block();
	}

	/**
	 * GET on the userinfo endpoint followed by /subjectId with the bearer token. Status handling
	 * matches the token call, but decode errors are not remapped.
	 */
	private EsiaPersonInfo fetchUserInfo(
			final IEsiaAccountServiceCapabilities accountServiceCapabilities, final String accessToken,
			final String subjectId) {
		return webClient.get()
				.uri(accountServiceCapabilities.userinfoEndpoint() + "/" + subjectId)
				.header("Authorization", "Bearer " + accessToken)
				.retrieve()
				.onStatus(HttpStatus::isError, res -> Mono.error(new EsiaException(
						MESSAGES.esia_communication_error_0(res.statusCode().getReasonPhrase()))))
				.toEntity(EsiaPersonInfo.class)
				.timeout(TIMEOUT)
				.map(res -> {
					if (res.getStatusCode().is4xxClientError() || res.getStatusCode().is5xxServerError()) {
						throw new EsiaException(MESSAGES.esia_communication_error_0(res.getStatusCode().getReasonPhrase()));
					}
					return res.getBody();
				})
				.doOnSubscribe(c -> LOG.debug("Getting user info from ESIA rest api."))
				.block();
	}

	private EsiaCollection<EsiaContact> fetchContacts(
			final IEsiaAccountServiceCapabilities esiaCapabilities, final String accessToken,
			final String subjectId) {
		// The anonymous subclass keeps the full generic type at runtime, so the decoder builds
		// EsiaContact elements, not raw maps.
		final var typeReference = new ParameterizedTypeReference<EsiaCollection<EsiaContact>>() {};
		// Same path plus /ctts; the embed query asks for the elements that authenticate reads
		// through getElements().
		return webClient.get()
				.uri(UriComponentsBuilder
						.fromUriString(esiaCapabilities.userinfoEndpoint() + "/" + subjectId + "/ctts")
						.queryParam("embed", "(elements)")
						.toUriString())
				.header("Authorization", "Bearer " + accessToken)
				.retrieve()
				.onStatus(HttpStatus::isError, res -> Mono.error(new EsiaException(
						MESSAGES.esia_communication_error_0(res.statusCode().getReasonPhrase()))))
				.toEntity(typeReference)
				.timeout(TIMEOUT)
				.map(res -> {
					if (res.getStatusCode().is4xxClientError() || res.getStatusCode().is5xxServerError()) {
						throw new EsiaException(MESSAGES.esia_communication_error_0(res.getStatusCode().getReasonPhrase()));
					}
					return res.getBody();
				})
				.doOnSubscribe(c -> LOG.debug("Getting user info from ESIA rest api."))
				.block();
	}
}
