package QualaRex;

class TimedValue {
	// True once more than the given number of seconds have passed since createdAt
	public boolean isExpired(int expire) {
		// expire is in seconds and createdAt in milliseconds, e.g. expire 30 gives a 30000 ms
		// limit.
		return (System.currentTimeMillis() - createdAt) > expire * 1000;
	}

	public long createdAt;
	public Object payload;
}
