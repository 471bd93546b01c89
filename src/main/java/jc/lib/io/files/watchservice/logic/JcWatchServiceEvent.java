package jc.lib.io.files.watchservice.logic;

import java.nio.file.Path;
import java.nio.file.WatchEvent;

import jc.lib.io.files.watchservice.enums.JcWatchServiceEventType;

public class JcWatchServiceEvent {

	public final JcWatchServiceEventType Type;
	public final Path					 FullPath;
	public final Exception				 Exception;
	public final WatchEvent.Kind<?>		 Kind;

	public JcWatchServiceEvent(final JcWatchServiceEventType pType, final Path pFullPath, final Exception pException, final WatchEvent.Kind<?> pKind) {
		Type = pType;
		FullPath = pFullPath;
		Exception = pException;
		Kind = pKind;
	}

	public JcWatchServiceEvent(final Path pFullPath, final WatchEvent.Kind<?> pKind) {
		this(JcWatchServiceEventType.PATH_CHANGE, pFullPath, null, pKind);
	}

	/**
	 * An event for the whole watch, bound to no path.
	 */
	public JcWatchServiceEvent(final Exception pException) {
		this(JcWatchServiceEventType.EXCEPTION, null, pException, null);
	}

	/**
	 * The empty event, sent when the directory can no longer be watched.
	 */
	public JcWatchServiceEvent() {
		this(null, null, null, null);
	}

}
