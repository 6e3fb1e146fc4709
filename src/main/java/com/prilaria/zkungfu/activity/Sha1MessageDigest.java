package com.prilaria.zkungfu.activity;

import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 for MessageDigest.getInstance("SHA-1"); the work is done by java.security.MessageDigest.
 */
class Sha1MessageDigest extends MessageDigest {

	private final java.security.MessageDigest digest;

	Sha1MessageDigest() throws NoSuchAlgorithmException {
		digest = java.security.MessageDigest.getInstance("SHA-1");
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
