// Stand-in for the maker's com.e1c.g5.i18n.RuString: the Russian text of a message, with {0}, {1}... for its arguments.
package com.e1c.g5.i18n;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RuString {
	String value();
}
