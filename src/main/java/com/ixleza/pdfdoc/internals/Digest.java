/*
 * Wraps one JDK MessageDigest so that bytes can be fed in pieces and hashed once at the end.
 */
package com.ixleza.pdfdoc.internals;

import java.security.MessageDigest;

/**
 * A running message digest of one hash algorithm, as Digests hands it out.
 */
public class Digest
{
	private final MessageDigest messageDigest;

	Digest(MessageDigest messageDigest)
	{
		this.messageDigest = messageDigest;
	}

	void update(byte[] data, int offset, int length)
	{
		messageDigest.update(data, offset, length);
	}

	byte[] doFinal()
	{
		// The JDK resets the digest after producing the hash, so the same object can start a new
		// hash.
		return messageDigest.digest();
	}
}
