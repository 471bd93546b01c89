/*
 * Puts the separator between the parts; no parts gives an empty string.
 */
package jc.lib.lang.string;

public class JcUString {

	public static String concat(final String pSeparator, final String... pParts) {
		return String.join(pSeparator, pParts);
	}

}
