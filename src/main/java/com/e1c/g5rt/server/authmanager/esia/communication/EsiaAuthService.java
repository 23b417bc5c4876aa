/*
 * Contract for the two steps of the identity-service login. First a signed authorization URL is
 * built for the redirect; then the code from the callback is exchanged for a local user.
 * EsiaCommunicator implements both steps.
 */
package com.e1c.g5rt.server.authmanager.esia.communication;

import com.e1c.g5rt.server.authmanager.esia.system.EsiaScope;
import com.e1c.g5rt.usermanager.api.IEsiaAccountServiceCapabilities;
import com.e1c.g5rt.usermanager.api.IUser;
import com.e1c.g5rt.usermanager.api.IUserList;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

public interface EsiaAuthService {

	/**
	 * userId chooses whose key signs the request; authenticate in the implementation uses
	 * userList.id() for the same role.
	 */
	String buildAuthorizationUrl(List<EsiaScope> scopes,
			IEsiaAccountServiceCapabilities accountServiceCapabilities, final UUID userId, String callbackUrl);

	Optional<IUser> authenticate(List<EsiaScope> scopes,
			IEsiaAccountServiceCapabilities accountServiceCapabilities,
			IUserList userList, String redirectUri, String code);
}
