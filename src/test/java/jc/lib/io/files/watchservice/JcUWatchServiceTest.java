/*
 * Drives JcUWatchService.watchDirectory on a JUnit temporary directory, watching ENTRY_CREATE
 * only, and queues each delivered JcWatchServiceEvent for nextEvent, which waits with a timeout.
 * The first test expects only creations to be reported, OVERFLOW to pass through as an ordinary
 * event, and an interrupt to end the watch with an EXCEPTION event. The second sets a 2000 ms
 * wait. It expects a file that grows during that wait to come back as PATH_CHANGE_IN_PROGRESS, and
 * a file deleted during it to come back as EXCEPTION.
 */
package jc.lib.io.files.watchservice;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.StandardWatchEventKinds;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jc.lib.io.files.watchservice.enums.JcEWatchServiceHooks;
import jc.lib.io.files.watchservice.enums.JcWatchServiceEventType;
import jc.lib.io.files.watchservice.logic.JcWatchServiceEvent;

class JcUWatchServiceTest {

	@TempDir
	Path mDir;

	private final BlockingQueue<JcWatchServiceEvent> mEvents = new LinkedBlockingQueue<>();

	private Thread watch(final long pEnsureFilesFullyWrittenMS) throws InterruptedException {
		// The returned thread is the watch thread, and interrupting it is how each test ends the
		// watch.
		final Thread t = JcUWatchService.watchDirectory(mDir, pEnsureFilesFullyWrittenMS, mEvents::add, JcEWatchServiceHooks.ENTRY_CREATE);
		Thread.sleep(1000); // the directory is registered on the watch thread
		return t;
	}

	private JcWatchServiceEvent nextEvent() throws InterruptedException {
		final JcWatchServiceEvent e = mEvents.poll(10, SECONDS);
		assertNotNull(e, "no event arrived");
		return e;
	}

	@Test
	void createIsReportedOtherKindsAreNotOverflowIsPassedOnAndInterruptEndsWithException() throws Exception {
		final Thread t = watch(0);
		final Path file = mDir.resolve("a.txt");
		Files.writeString(file, "a");
		Files.writeString(file, "changed");
		Files.delete(file);

		final JcWatchServiceEvent created = nextEvent();
		assertEquals(JcWatchServiceEventType.PATH_CHANGE, created.Type);
		assertEquals(file, created.FullPath);
		assertEquals(JcEWatchServiceHooks.ENTRY_CREATE.Kind, created.Kind);
		// One quiet second is taken as proof that the modify and the delete were filtered out.
		assertNull(mEvents.poll(1, SECONDS), "modify or delete was reported");

		for (int i = 0; i < 5000; i++)
			Files.createFile(mDir.resolve("f" + i)); // more than a watch key holds: the rest is lost in an OVERFLOW event
		JcWatchServiceEvent e;
		do {
			e = nextEvent();
			assertNotEquals(JcWatchServiceEventType.EXCEPTION, e.Type, "the watch ended");
		} while (e.Kind != StandardWatchEventKinds.OVERFLOW);
		// Lets late events from the burst arrive and then drops them, so the next event read is
		// the one the interrupt causes.
		Thread.sleep(1000);
		mEvents.clear();

		t.interrupt();
		final JcWatchServiceEvent ended = nextEvent();
		assertEquals(JcWatchServiceEventType.EXCEPTION, ended.Type);
		assertNotNull(ended.Exception);
	}

	@Test
	void waitReportsGrowingFileInProgressAndDeletedFileAsException() throws Exception {
		final Thread t = watch(2000);
		final Path growing = mDir.resolve("growing.txt");
		final Path deleted = mDir.resolve("deleted.txt");
		Files.writeString(growing, "1234");
		Files.writeString(deleted, "x");
		// The append and the delete fall about 500 ms into the 2000 ms wait, so both files have
		// changed before that wait ends.
		Thread.sleep(500);
		Files.writeString(growing, "5678", StandardOpenOption.APPEND);
		Files.delete(deleted);

		// Keyed by path, since the two events may arrive in either order.
		final Map<Path, JcWatchServiceEventType> types = new HashMap<>();
		for (int i = 0; i < 2; i++) {
			final JcWatchServiceEvent e = nextEvent();
			types.put(e.FullPath, e.Type);
		}
		assertEquals(Map.of(growing, JcWatchServiceEventType.PATH_CHANGE_IN_PROGRESS, deleted, JcWatchServiceEventType.EXCEPTION), types);

		t.interrupt();
		assertEquals(JcWatchServiceEventType.EXCEPTION, nextEvent().Type);
	}

}
