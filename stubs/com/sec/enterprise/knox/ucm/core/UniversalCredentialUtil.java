/*
 * Stand-in for the device's credential utility, which can't be had here: it names a credential
 * storage's entry by a uri, which UcsServiceStandIn uses as the storage's key.
 */
package com.sec.enterprise.knox.ucm.core;

public class UniversalCredentialUtil {

	public static String getUri(String csName, String alias) {
		return "ucs://" + csName + "/" + alias;
	}
}
