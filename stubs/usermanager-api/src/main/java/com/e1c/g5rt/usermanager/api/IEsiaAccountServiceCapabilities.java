// Stand-in for the maker's IEsiaAccountServiceCapabilities: where a user list reaches ESIA, and as which client.
package com.e1c.g5rt.usermanager.api;

public interface IEsiaAccountServiceCapabilities {

	String clientId();

	String authorizationEndpoint();

	String tokenEndpoint();

	String userinfoEndpoint();

	String accountServiceType();
}
