// Stand-in for the user manager: user lists and their users, held in memory.
package com.e1c.g5rt.usermanager.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class InMemoryUserManager implements IUserManagerFacade {

	/** A user list with its identification methods for each account service type. */
	public record UserList(UUID id, Map<String, Set<String>> methods) implements IUserList {

		@Override
		public Set<String> identificationMethods(final String accountServiceType) {
			return methods.getOrDefault(accountServiceType, Set.of());
		}
	}

	/** A user with its fields. */
	public record User(Map<String, String> fields) implements IUser {
	}

	private final Map<UUID, List<User>> users = new ConcurrentHashMap<>();

	public User addUser(final UUID userListId, final Map<String, String> fields) {
		final var user = new User(fields);
		users.computeIfAbsent(userListId, id -> new ArrayList<>()).add(user);
		return user;
	}

	@Override
	public Optional<IUser> findUser(final UUID userListId, final Map<String, String> identifiers) {
		return users.getOrDefault(userListId, List.of()).stream()
				.filter(user -> user.fields().entrySet().containsAll(identifiers.entrySet()))
				.map(IUser.class::cast)
				.findFirst();
	}
}
