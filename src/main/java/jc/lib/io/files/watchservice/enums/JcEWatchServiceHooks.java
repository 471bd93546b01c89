/*
 * Wraps the three standard entry kinds and has no constant for OVERFLOW. convert maps a varargs
 * list of them to the WatchEvent.Kind array that Path.register accepts, keeping order and
 * duplicates.
 */
package jc.lib.io.files.watchservice.enums;

import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.util.Arrays;

public enum JcEWatchServiceHooks {
	ENTRY_CREATE(StandardWatchEventKinds.ENTRY_CREATE), //
	ENTRY_MODIFY(StandardWatchEventKinds.ENTRY_MODIFY), //
	ENTRY_DELETE(StandardWatchEventKinds.ENTRY_DELETE);

	public final WatchEvent.Kind<Path> Kind;

	JcEWatchServiceHooks(final WatchEvent.Kind<Path> pKind) {
		Kind = pKind;
	}

	public static WatchEvent.Kind<?>[] convert(final JcEWatchServiceHooks... pHooks) {
		return Arrays.stream(pHooks).map(h -> h.Kind).toArray(WatchEvent.Kind<?>[]::new);
	}
}
