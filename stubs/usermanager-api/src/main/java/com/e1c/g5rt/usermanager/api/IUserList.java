// Stand-in for the maker's IUserList: a list of users.
package com.e1c.g5rt.usermanager.api;

import java.util.Set;
import java.util.UUID;

public interface IUserList {

	UUID id();

	/**
	 * The account fields (among email, telephone, snils, inn, oid) by which this list identifies a person who comes
	 * from that account service.
	 */
	Set<String> identificationMethods(String accountServiceType);
}
