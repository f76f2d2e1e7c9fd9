/*
 * Combines values into an int hash and computes MD5 digests. Each append overload reduces its
 * value to an int and folds it into a running result through the same multiply-by-37-then-add
 * step, starting from INITIAL_VALUE, and arrays are walked element by element. The MD5 helpers
 * digest a string's bytes or read a stream to its end in 1024-byte chunks, closing it afterwards.
 * They return the raw digest or lowercase hex with two digits per byte.
 */
package com.evvivo.tools;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtil {

	private static final int MULTIPLIER = 37;

	public static final int INITIAL_VALUE = 23;

	/**
	 * Every append step starts here, so each folded value is weighted by a further factor of 37;
	 * for example, append(23, 'A') gives 23 * 37 + 65 = 916.
	 */
	private static int scale(final int initialValue) {
		return initialValue * MULTIPLIER;
	}

	private static int append(final int aInitialValue, final char aValue) {
		int result = aInitialValue;
		result = scale(result) + aValue;
		return result;
	}

	private static int append(final int aInitialValue, final double aValue) {
		final long bits = Double.doubleToLongBits(aValue);
		// Folds the 64-bit pattern into 32 bits by XOR-ing its high and low halves; for example,
		// bits 0x0000000100000002 give 1 ^ 2 = 3.
		return append(aInitialValue, (int) (bits ^ (bits >>> 32)));
	}

	private static int append(final int aInitialValue, final float aValue) {
		return append(aInitialValue, Float.floatToIntBits(aValue));
	}

	private static int append(final int aInitialValue, final int aValue) {
		int result = aInitialValue;
		result = scale(result) + aValue;
		return result;
	}

	private static int append(final int aInitialValue, final long aValue) {
		return append(aInitialValue, (int) (aValue ^ (aValue >>> 32)));
	}

	/**
	 * A null adds nothing beyond the scale step. An array never scales for itself; each element is
	 * appended recursively, so nested arrays are flattened and an empty array returns
	 * aInitialValue unchanged.
	 */
	private static int append(final int aInitialValue, final Object aObject) {
		if (aObject == null) {
			return scale(aInitialValue);
		} else if (!aObject.getClass().isArray()) {
			return scale(aInitialValue) + aObject.hashCode();
		} else {
			int result = aInitialValue;
			final int length = Array.getLength(aObject);
			for (int idx = 0; idx < length; ++idx) {
				final Object item = Array.get(aObject, idx);
				result = append(result, item);
			}
			return result;
		}
	}

	private static int append(final int aInitialValue, final boolean aValue) {
		return scale(aInitialValue) + (aValue ? 1 : 0);
	}

	private static String md5Hex(final String source) {
		MessageDigest md;
		String hexString = null;
		try {
			md = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so the digest of non-ASCII text
			// depends on that setting.
			final byte[] digest = md.digest(source.getBytes());
			final StringBuffer sb = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// Adding 0x100 forces three hex digits so the leading zero survives; byte 0x0A
				// becomes "10a", and substring keeps "0a".
				final String hex = Integer.toHexString(0x0100 + (digest[i] & 0x00FF)).substring(1, 3);
				sb.append(hex);
			}
			hexString = sb.toString();
		} catch (final NoSuchAlgorithmException e) {

		}

		// Stays null when no MD5 provider exists.
		return hexString;
	}

	private static boolean isArray(Object obj) {
		return obj.getClass().isArray();
	}

	private static byte[] md5Digest(InputStream stream) throws Exception {
		byte[] data = new byte[1024];
		int count;
		MessageDigest digest = MessageDigest.getInstance("MD5");
		try {
			do {
				// read returns -1 at end of stream; reads of zero bytes skip the update and the
				// loop continues.
				count = stream.read(data);
				if (count > 0) {
					digest.update(data, 0, count);
				}
			} while (count != -1);
		} finally {
			// Runs even when read throws, so the stream is closed on every path.
			stream.close();
		}
		return digest.digest();
	}

	private static String md5HexStream(InputStream stream) throws Exception {
		byte[] data = new byte[1024];
		int count;
		MessageDigest digest = MessageDigest.getInstance("MD5");
		try {
			do {
				count = stream.read(data);
				if (count > 0) {
					digest.update(data, 0, count);
				}
			} while (count != -1);
		} finally {
			stream.close();
		}
		byte[] hash = digest.digest();
		String result = "";

		for (int i = 0; i < hash.length; ++i) {
			// The same 0x100 padding keeps two hex digits per byte, building a 32-character string
			// for the 16-byte digest.
			result += Integer.toString((hash[i] & 0xff) + 0x100, 16).substring(
					1);
		}

		return result;
	}

}
