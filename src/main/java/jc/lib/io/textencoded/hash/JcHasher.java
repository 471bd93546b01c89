/*
 * Hashes text with the digest algorithm named by an EhashMode constant. getTextHash encodes the
 * text as UTF-8, digests it and formats the bytes as lower case hex, so SHA-512 gives 128
 * characters.
 */
package jc.lib.io.textencoded.hash;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class JcHasher {

	public enum EhashMode {
		SHA_512("SHA-512");

		public final String Algorithm;

		EhashMode(final String pAlgorithm) {
			Algorithm = pAlgorithm;
		}
	}

	/**
	 * Returns the message digest of the UTF-8 text as lower case hex text.
	 */
	public static String getTextHash(final String pText, final EhashMode pMode) {
		try {
			// A null text or mode throws NullPointerException here.
			final byte[] hash = MessageDigest.getInstance(pMode.Algorithm).digest(pText.getBytes(StandardCharsets.UTF_8));
			return HexFormat.of().formatHex(hash);
		} catch (final NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

}
