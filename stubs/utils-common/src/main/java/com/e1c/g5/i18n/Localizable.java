// Stand-in for the maker's com.e1c.g5.i18n.Localizable: marks an interface of localized messages.
package com.e1c.g5.i18n;

public @interface Localizable {
}
