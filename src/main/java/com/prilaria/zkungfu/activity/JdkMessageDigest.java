/*
 * Adapts java.security.MessageDigest to this package's MessageDigest type. Every call goes
 * straight to one wrapped instance, which keeps the running state between update and digest.
 */
package com.prilaria.zkungfu.activity;

import java.security.NoSuchAlgorithmException;

/**
 * A MessageDigest whose work is done by java.security.MessageDigest of the given algorithm.
 */
class JdkMessageDigest extends MessageDigest {

	private final java.security.MessageDigest digest;

	JdkMessageDigest(String algorithm) throws NoSuchAlgorithmException {
		// An algorithm name the platform does not provide throws NoSuchAlgorithmException here,
		// not at first use.
		digest = java.security.MessageDigest.getInstance(algorithm);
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
