/*
 * Passes the name MD5 to JdkMessageDigest and lets its NoSuchAlgorithmException propagate.
 */
package com.prilaria.zkungfu.activity;

import java.security.NoSuchAlgorithmException;

/**
 * MD5 for MessageDigest.getInstance("MD5").
 */
class Md5MessageDigest extends JdkMessageDigest {

	Md5MessageDigest() throws NoSuchAlgorithmException {
		super("MD5");
	}
}
