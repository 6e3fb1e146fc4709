package com.prilaria.zkungfu.activity;

import java.security.NoSuchAlgorithmException;

/**
 * MD5 for MessageDigest.getInstance("MD5"); the work is done by java.security.MessageDigest.
 */
class Md5MessageDigest extends MessageDigest {

	private final java.security.MessageDigest digest;

	Md5MessageDigest() throws NoSuchAlgorithmException {
		digest = java.security.MessageDigest.getInstance("MD5");
	}

	/**
	 * The digest of what was updated so far followed by input; starts over afterwards.
	 */
	@Override
	public byte[] digest(byte[] input) {
		return digest.digest(input);
	}

	@Override
	public void update(byte[] input) {
		digest.update(input);
	}

	/**
	 * The digest of what was updated so far; starts over afterwards.
	 */
	@Override
	public byte[] digest() {
		return digest.digest();
	}
}
