/*
 * Passes the name SHA-1 to JdkMessageDigest and lets its NoSuchAlgorithmException propagate.
 */
package com.prilaria.zkungfu.activity;

import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 for MessageDigest.getInstance("SHA-1").
 */
class Sha1MessageDigest extends JdkMessageDigest {

	Sha1MessageDigest() throws NoSuchAlgorithmException {
		super("SHA-1");
	}
}
