// Stand-in for the maker's module com.e1c.annotations: only what this project calls.
module com.e1c.annotations {
	exports com.e1c.annotations;
}
