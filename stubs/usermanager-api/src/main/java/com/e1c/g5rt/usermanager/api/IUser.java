// Stand-in for the maker's IUser: a user of a list.
package com.e1c.g5rt.usermanager.api;

public interface IUser {
}
