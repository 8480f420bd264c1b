package QualaRex;

/**
 * Shuts the embedded Derby engine down when the JVM exits, so its databases are closed cleanly.
 */
class ShutdownHook extends Thread {
	private final DerbyDialect dialect;

	ShutdownHook(DerbyDialect dialect) {
		this.dialect = dialect;
	}

	@Override
	public void run() {
		try {
			dialect.shutdown();
		} catch (Exception ex) {
			// The JVM is exiting; there is no one left to report to.
		}
	}
}
