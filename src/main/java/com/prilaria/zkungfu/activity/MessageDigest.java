/*
 * Abstract digest type whose getInstance maps exactly "SHA-1" and "MD5" to their subclasses,
 * returns null for a null name, and throws NoSuchAlgorithmException for anything else.
 */
package com.prilaria.zkungfu.activity;

import java.security.NoSuchAlgorithmException;

public abstract class MessageDigest {
	
	public abstract byte[] digest(byte[] input);

	public abstract void update(byte[] input);

	public abstract byte[] digest();

	public static MessageDigest getInstance(String algorithm) throws NoSuchAlgorithmException 
	{
		if (algorithm == null) return null;
		if (algorithm.equals("SHA-1")) {
			return new Sha1MessageDigest();
		} else if (algorithm.equals("MD5")) {
			return new Md5MessageDigest();
		} else {
			throw new NoSuchAlgorithmException();
		}
	}
}
