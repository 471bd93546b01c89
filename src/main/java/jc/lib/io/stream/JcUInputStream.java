/*
 * Reads the stream to its end without closing it and decodes the bytes as UTF-8, replacing
 * malformed input.
 */
package jc.lib.io.stream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class JcUInputStream {

	public static String readAllString(final InputStream pInputStream) throws IOException {
		return new String(pInputStream.readAllBytes(), StandardCharsets.UTF_8);
	}

}
