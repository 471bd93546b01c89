/*
 * Unsigned lower case hex without leading zeros, so -1 gives ffffffffffffffff.
 */
package jc.lib.math;

public class JcUHex {

	public static String long2hex(final long pValue) {
		return Long.toHexString(pValue);
	}

}
