/*
 * Holds what was learned about a person from ESIA and looks up the matching user of a user list.
 * findUser asks the list which account fields identify a person for this account service type. It
 * reads each of those fields from the record and passes the resulting name-to-value map to the
 * user manager facade. A list with no methods, or a method whose field is null or empty, ends in
 * EsiaException before any lookup.
 */
package com.e1c.g5rt.server.authmanager.esia.system;

import static com.e1c.g5rt.server.authmanager.esia.IMessageList.MESSAGES;

import com.e1c.g5rt.server.authmanager.esia.communication.EsiaException;
import com.e1c.g5rt.usermanager.api.IUser;
import com.e1c.g5rt.usermanager.api.IUserList;
import com.e1c.g5rt.usermanager.api.IUserManagerFacade;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Optional;

public record EsiaUserAccount(String email, String telephone, String snils, String inn, String oid,
		String accountServiceType, IUserList userList, boolean trusted) {

	/** The list's user whose fields hold the values of the list's identification methods. */
	public Optional<IUser> findUser(final IUserManagerFacade userManagerFacade) {
		final var methods = userList.identificationMethods(accountServiceType);
		if (methods.isEmpty()) {
			throw new EsiaException(MESSAGES.esia_identification_methods_are_empty());
		}
		final var errors = new ArrayList<String>();
		final var identifiers = new HashMap<String, String>();
		for (final var method : methods) {
			final var value = field(method);
			if (Strings.isNullOrEmpty(value)) {
				errors.add(MESSAGES.field_connot_be_empty(method));
			} else {
				identifiers.put(method, value);
			}
		}
		// All empty fields are gathered first, so one exception names every one of them, not just
		// the first.
		if (!errors.isEmpty()) {
			throw new EsiaException(MESSAGES.incorrect_user_esia_account(errors));
		}
		return userManagerFacade.findUser(userList.id(), identifiers);
	}

	private String field(final String method) {
		return switch (method) {
			case "email" -> email;
			case "telephone" -> telephone;
			case "snils" -> snils;
			case "inn" -> inn;
			case "oid" -> oid;
			// An unrecognised method name yields null, so it is reported as an empty field, not
			// skipped.
			default -> null;
		};
	}
}
