// Stand-in for the maker's IUserManagerFacade: finds the users of a list.
package com.e1c.g5rt.usermanager.api;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public interface IUserManagerFacade {

	/** The user of that list whose fields hold all these values. */
	Optional<IUser> findUser(UUID userListId, Map<String, String> identifiers);
}
