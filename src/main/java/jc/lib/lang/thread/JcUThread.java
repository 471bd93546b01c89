package jc.lib.lang.thread;

public class JcUThread {

	public static Thread startDaemonThread(final String pName, final Runnable pRunnable) {
		final Thread t = new Thread(pRunnable, pName);
		t.setDaemon(true);
		t.start();
		return t;
	}

	/**
	 * Throws no checked exception: an interrupt ends the sleep and leaves the interrupt flag set.
	 */
	public static void sleep(final long pMS) {
		try {
			Thread.sleep(pMS);
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

}
