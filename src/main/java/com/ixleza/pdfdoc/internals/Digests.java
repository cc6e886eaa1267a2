/*
 * Creates Digest objects from a JDK algorithm name and hashes the unread rest of an image input
 * stream through one. getDigest supplies the Digest, and digest then drives its update and
 * doFinal, leaving it reset.
 */
package com.ixleza.pdfdoc.internals;

import com.ixleza.pdfdoc.PdfException;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.imageio.stream.ImageInputStream;

/**
 * Digests of byte streams by hash name (the JDK's message digests).
 */
public final class Digests
{
	private Digests()
	{
	}

	public static Digest getDigest(String hashName)
	{
		try
		{
			return new Digest(MessageDigest.getInstance(hashName));
		}
		catch (NoSuchAlgorithmException e)
		{
			// An algorithm name the JDK does not know surfaces as a PdfException that carries only
			// the JDK's message.
			throw new PdfException(e.getMessage());
		}
	}

	/**
	 * Reads the stream from where it stands to its end and returns the digest of those bytes.
	 */
	public static byte[] digest(ImageInputStream stream, Digest digest) throws IOException
	{
		// Reads in 8 KB chunks. A short or zero-byte read simply loops again, and only -1 ends the
		// loop.
		byte[] buffer = new byte[8192];
		int count;
		while ((count = stream.read(buffer, 0, buffer.length)) != -1)
		{
			digest.update(buffer, 0, count);
		}
		return digest.doFinal();
	}
}
