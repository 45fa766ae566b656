/*
 * String keys, each prefixed "ldap.", for the URL, base, factory and timeout settings.
 */
package com.midanix.base.ldap;

public interface LdapConstants {
  String URL = "ldap.url";
  String BASE = "ldap.base";
  String FACTORY = "ldap.factory";
  String TIMEOUT = "ldap.timeout";
}
