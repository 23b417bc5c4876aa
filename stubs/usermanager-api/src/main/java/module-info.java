// Stand-in for the maker's module com.e1c.g5rt.usermanager.api: the interfaces this project calls,
// and an in-memory user manager and signer that implement them.
module com.e1c.g5rt.usermanager.api {
	exports com.e1c.g5rt.usermanager.api;
}
