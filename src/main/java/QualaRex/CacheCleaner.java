package QualaRex;

/**
 * Background task of a query cache: while started it drops, every few seconds, the cached tables
 * that have outlived their maximum age.
 */
public class CacheCleaner implements Runnable {
	private static final long INTERVAL_MILLIS = 5000;

	private final QueryCache cache;
	private Thread thread;

	public CacheCleaner(QueryCache cache) {
		this.cache = cache;
	}

	/**
	 * Starts the task unless it is running.
	 */
	public synchronized void start() {
		if (thread != null && thread.isAlive()) {
			return;
		}
		thread = new Thread(this, "QueryCacheCleaner");
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void stop() {
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}

	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			try {
				Thread.sleep(INTERVAL_MILLIS);
			} catch (InterruptedException ex) {
				return;
			}
			for (String name : cache.getCachedNames()) {
				CacheEntry entry = cache.getEntry(name);
				if (entry != null && entry.isStale()) {
					cache.invalidate(name);
				}
			}
		}
	}
}
