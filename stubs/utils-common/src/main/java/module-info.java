// Stand-in for the maker's module com.e1c.g5rt.utils.common: only the i18n package that this project calls.
module com.e1c.g5rt.utils.common {
	exports com.e1c.g5.i18n;
}
