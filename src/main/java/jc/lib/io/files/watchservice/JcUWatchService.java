/*
 * Watches one directory on a daemon thread and hands each change to a consumer, optionally only
 * once the file size holds steady over a wait. Each event is dispatched on its own daemon thread,
 * which runs the size check and calls the consumer. The end of the watch and any exception in it
 * also reach the consumer as events.
 */
package jc.lib.io.files.watchservice;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.function.Consumer;

import jc.lib.io.files.watchservice.enums.JcEWatchServiceHooks;
import jc.lib.io.files.watchservice.enums.JcWatchServiceEventType;
import jc.lib.io.files.watchservice.logic.JcWatchServiceEvent;
import jc.lib.lang.thread.JcUThread;

public class JcUWatchService {

	/**
	 * Interrupting the returned thread ends the loop; if it is blocked in take(), the
	 * InterruptedException arrives as an exception event.
	 */
	public static Thread watchDirectory(final Path pPath, final long pEnsureFilesFullyWrittenMS, final Consumer<JcWatchServiceEvent> pLambda, final JcEWatchServiceHooks... pHooks) {
		return JcUThread.startDaemonThread("JcUWatchService:" + pPath, () -> watchDirectory_(pPath, pEnsureFilesFullyWrittenMS, pLambda, pHooks));
	}

	private static void watchDirectory_(final Path pPath, final long pEnsureFilesFullyWrittenMS, final Consumer<JcWatchServiceEvent> pLambda, final JcEWatchServiceHooks... pHooks) {
		try (WatchService watchService = FileSystems.getDefault().newWatchService()) {
			pPath.register(watchService, JcEWatchServiceHooks.convert(pHooks));
			while (!Thread.interrupted()) {
				final WatchKey wk = watchService.take();
				for (final WatchEvent<?> event : wk.pollEvents()) {
					final Path changed = (Path) event.context();
					// An OVERFLOW event has no context, so it is passed on without a path
					final Path fullPath = changed == null ? null : pPath.resolve(changed);
					final JcWatchServiceEvent wse = new JcWatchServiceEvent(fullPath, event.kind());
					watchDirectory_trigger(pEnsureFilesFullyWrittenMS, pLambda, wse);
				}
				// reset() must be called to receive further events; false means the key is
				// invalid, for example because the directory is gone, and an empty event reports
				// the end.
				boolean valid = wk.reset();
				if (!valid) {
					watchDirectory_trigger(pEnsureFilesFullyWrittenMS, pLambda, new JcWatchServiceEvent());
					break;
				}
			}
		} catch (final Exception e) {
			watchDirectory_trigger(pEnsureFilesFullyWrittenMS, pLambda, new JcWatchServiceEvent(e));// This exception is not bound to a file, it concerns the whole watch
		}
	}

	private static void watchDirectory_trigger(final long pEnsureFilesFullyWrittenMS, final Consumer<JcWatchServiceEvent> pLambda, final JcWatchServiceEvent pWSE) {
		// A new thread per event keeps the loop from waiting on the size check, so the consumer
		// can run concurrently and in any order.
		JcUThread.startDaemonThread("JcUWatchService:Lambda", () -> watchDirectory_checkWritten_dispatch(pEnsureFilesFullyWrittenMS, pLambda, pWSE));
	}

	private static void watchDirectory_checkWritten_dispatch(final long pEnsureFilesFullyWrittenMS, final Consumer<JcWatchServiceEvent> pLambda, final JcWatchServiceEvent pWSE) {
		if (pWSE == null)
			return;
		// Zero or less skips the size check, and events without a path (overflow, exception, watch
		// ended) have no size to check.
		if (pEnsureFilesFullyWrittenMS <=0 || pWSE.FullPath == null) {
			pLambda.accept(pWSE);
			return;
		}


		final Path path = pWSE.FullPath;

		try {
			// With a 500 ms wait and sizes 100 then 250, the consumer gets PATH_CHANGE_IN_PROGRESS
			// instead of the original event.
			final BasicFileAttributes firstTimeRA = Files.readAttributes(path, BasicFileAttributes.class);
			if (firstTimeRA == null)
				return;
			final long firstSize = firstTimeRA.size();
			JcUThread.sleep(pEnsureFilesFullyWrittenMS);
			final BasicFileAttributes secondTimeRA = Files.readAttributes(path, BasicFileAttributes.class);
			if (secondTimeRA == null)
				return;
			final long secondSize = secondTimeRA.size();

			if (firstSize == secondSize) {
				pLambda.accept(pWSE);
			} else {
				pLambda.accept(new JcWatchServiceEvent(JcWatchServiceEventType.PATH_CHANGE_IN_PROGRESS, pWSE.FullPath, null, pWSE.Kind));
			}
		} catch (final IOException e) {
			pLambda.accept(new JcWatchServiceEvent(JcWatchServiceEventType.EXCEPTION, pWSE.FullPath, e, pWSE.Kind));
		}
	}

}
