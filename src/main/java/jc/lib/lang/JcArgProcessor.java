/*
 * Checks whether pArg matches one of the arguments exactly, with case counted.
 */
package jc.lib.lang;

import java.util.Arrays;

public class JcArgProcessor {

	public static boolean contains(final String[] pArgs, final String pArg) {
		return Arrays.asList(pArgs).contains(pArg);
	}

}
