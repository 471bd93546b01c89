package jc.lib.lang;

import java.io.File;
import java.io.IOException;

public class JcUFile {

	/**
	 * Creates the file when it is missing, else updates its modified time.
	 */
	public static void touch(final File pFile) throws IOException {
		if (!pFile.createNewFile()) {
			pFile.setLastModified(System.currentTimeMillis());
		}
	}

}
