// Stand-in for the maker's IUserManagerEsiaSecurityServiceFacade: signs for a user list.
package com.e1c.g5rt.usermanager.api;

import java.util.UUID;

public interface IUserManagerEsiaSecurityServiceFacade {

	/** The list's signature of data, which ESIA takes as client_secret. */
	byte[] sign(UUID userListId, String accountServiceType, byte[] data);
}
