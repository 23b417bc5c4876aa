// Stand-in for the maker's com.e1c.annotations.Nullable: marks a value that may be null.
package com.e1c.annotations;

public @interface Nullable {
}
