package QualaRex;

/**
 * A table held by the query cache: when it was cached and the maximum age, in seconds, it was
 * stored with.
 */
public class CacheEntry {
	private final long createdMillis;
	private final int maxAge;

	public CacheEntry(int maxAge) {
		this.createdMillis = System.currentTimeMillis();
		this.maxAge = maxAge;
	}

	/**
	 * True when the table is older than the given number of seconds; a negative age never
	 * expires.
	 */
	public boolean isExpired(int maxAgeSeconds) {
		return maxAgeSeconds >= 0 && System.currentTimeMillis() - createdMillis > maxAgeSeconds * 1000L;
	}

	/**
	 * True when the table is older than the age it was stored with.
	 */
	public boolean isStale() {
		return isExpired(maxAge);
	}
}
