/*
 * Checks a license by running a helper executable in a given directory and reading the first line
 * it prints. That line is Base64-decoded and decrypted by decryptLicense, then its prefix decides
 * the answer: one prefix means true, two others become exceptions, and anything else means false.
 * The executable name, arguments, messages, key and algorithm all come from the arrayCreator
 * table, which the static initializer fills once at class load. The started process is kept in the
 * static process field, which each call overwrites.
 */
package com.ixleza.licensing;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.bouncycastle.util.encoders.Base64;

/**
 * Utility used for verifying encrypted license keys. This is not an internal class.
 *
 */
public class LicenseUtility {

	private static Process process = null;

	public final static boolean hasKofaxLicense(String path, boolean timeLimitedLicense)
			throws RuntimeException {
		String arrayStr = "";
		// The executable name is appended to the directory path, and that same directory becomes
		// the working directory when the process starts.
		String iWebKeyStr = arrayCreator[6];

		if (!path.endsWith(arrayStr)) {
			path += arrayStr;
		}

		final String executable = path + iWebKeyStr;

		final File dir = new File(path);
		// A missing directory fails before anything is started, with the path appended to a stored
		// message.
		if (!dir.exists()) {
			throw new IllegalArgumentException(arrayCreator[8] + path);
		}

		final List<String> command = new ArrayList<String>();
		command.add(executable);
		command.add(arrayCreator[5]);

		// Time-limited checks pass one extra argument after the fixed one.
		if (timeLimitedLicense) {
			command.add(arrayCreator[7]);
		}

		String validationString = null;
		BufferedReader br = null;

		try {
			final ProcessBuilder builder = new ProcessBuilder(command);
			builder.directory(dir);
			process = builder.start();
			br = new BufferedReader(new InputStreamReader(process.getInputStream()));
			// Only the first output line is read, and any further output is ignored.
			validationString = br.readLine();
		} catch (final IOException e) {
			// I/O failures while starting or reading the process surface as an unchecked
			// RuntimeException.
			throw new RuntimeException(e);
		}

		try {
			if ((validationString == null) || validationString.equals("")) {
				throw new Exception(arrayCreator[10]);
			}

			validationString = decryptLicense(validationString);

			if (validationString.startsWith(arrayCreator[4])) {
				return true;
			} else if (validationString.startsWith(arrayCreator[3])
					|| validationString.startsWith(arrayCreator[9])) {
				// Rejection prefixes throw with the decrypted text as the message, and the catch
				// below wraps it, so callers see a RuntimeException whose cause carries that text.
				throw new Exception(validationString);
			} else {
				return false;
			}
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	/* Called by hasKofaxLicense to decrypt retrieved license string */
	private static String decryptLicense(String validationString) throws Exception {
		final String realKey = arrayCreator[0];
		final String algorithm = arrayCreator[1];

		// The key text is encoded with the charset named in the table and used as a triple-DES key
		// spec.
		final byte[] keyBytes = realKey.getBytes(arrayCreator[2]);
		final DESedeKeySpec spec = new DESedeKeySpec(keyBytes);

		final SecretKeyFactory factory = SecretKeyFactory.getInstance(algorithm);
		final Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(spec));

		final byte[] arrayValidationString = Base64.decode(validationString);
		final byte[] plainValidationString = cipher.doFinal(arrayValidationString);

		validationString = new String(plainValidationString);
		return validationString;
	}

	private static final String[] arrayCreator;
	static {
		// the strings are stored encoded and decoded once at class load
		final String[] as = new String[11];
		int k = 0;
		String s = "";
		int i = -1;
		decode:
		while (true) {
			final char ac[] = s.toCharArray();
			for (int j = 0; j < ac.length; j++) {
				// Each character is XORed with a key chosen by its position modulo 5, so the key
				// cycles every five characters.
				ac[j] ^= j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 43
						: 93 : 118 : 96 : 28;
			}

			s = new String(ac).intern();
			// i tracks which slot comes next: the first pass hits default and fills slot 0, cases
			// 0 through 8 fill slots 1 through 9, and case 9 fills slot 10 and leaves the loop,
			// giving all 11 entries.
			switch (i) {
			default:
				as[0] = s;
				k = 1;
				s = "";
				i = 0;
				continue;
			case 0:
				as[k] = s;
				k = 2;
				s = "";
				i = 1;
				continue;
			case 1:
				as[k] = s;
				k = 3;
				s = "";
				i = 2;
				continue;
			case 2:
				as[k] = s;
				k = 4;
				s = "";
				i = 3;
				continue;
			case 3:
				as[k] = s;
				k = 5;
				s = "";
				i = 4;
				continue;
			case 4:
				as[k] = s;
				k = 6;
				s = "";
				i = 5;
				continue;
			case 5:
				as[k] = s;
				k = 7;
				s = "";
				i = 6;
				continue;
			case 6:
				as[k] = s;
				k = 8;
				s = "";
				i = 7;
				continue;
			case 7:
				as[k] = s;
				k = 9;
				s = "";
				i = 8;
				continue;
			case 8:
				as[k] = s;
				k = 10;
				s = "";
				i = 9;
				continue;
			case 9:
				as[k] = s;
				break decode;
			}
		}
		arrayCreator = as;
		process = null;
	}

}
