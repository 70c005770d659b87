/*
 * Declares an empty interface with no methods, constants or supertypes.
 */
package com.renrevik.enterprise.authentication.server.loginmodule;

public interface ILdapLoginModule
{
}
