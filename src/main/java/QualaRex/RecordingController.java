/*
 * Controller base that handles waiting with deadlines, tracks a master thread, pumps GUI events
 * and can record traffic as an expect script. The static block detects AWT and the Android
 * release, maps java.version to a JDK level and picks an event queue factory. A wait cycle starts
 * with reset, which records the start time. computeRemainingTimeout then derives the milliseconds
 * left from startTime + pollCount * timeoutMillis, and waitFor sleeps under the lock in slices of
 * at most 20 ms. openRecordFile must run before recordExchange writes anything.
 */
package QualaRex;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class RecordingController extends Constants {
	private static boolean hasAwt;
	static final String[] modeNames;
	protected static SocketTuner eventQueueFactory;
	/**
	 * Level from 1 to 7, derived from java.version in the static block.
	 */
	protected static int jdkLevel;
	protected static String androidRelease;
	protected static double androidVersion;
	protected boolean useDaemonThreads;
	protected EmptyPlaceholder owner;
	/**
	 * Number of timeout units in a deadline; 0 means no deadline, because recordStartTime then
	 * stores 0.
	 */
	protected int pollCount;
	protected long startTime;
	protected boolean absoluteTimeout;
	/**
	 * Length of one timeout unit: 1000 ms by default, or 1 ms when TimeoutInMilliseconds is true.
	 */
	protected int timeoutMillis;
	protected Thread masterThread;
	/**
	 * Earlier master threads, pushed by setMasterThread and restored by popMasterThread.
	 */
	private Vector threadStack;
	protected boolean synchronizeEvents;
	private boolean useMasterThread;
	private boolean guiAvailable;
	private boolean customEventQueue;
	private String recordPath;
	private FileOutputStream recordStream;
	private String threadCulture;
	private String threadUiCulture;

	static int jdkVersion() {
		return RecordingController.jdkLevel;
	}

	/**
	 * A version above the detected level is refused with a message on stderr.
	 */
	private static boolean canSimulate(final int version) {
		final boolean supported = version <= RecordingController.jdkLevel;
		if (!supported) {
			System.err.println("Cannot simulate JDK " + version + ". Current JDK is " + System.getProperty("java.version", "unknown") + ".");
		}
		return supported;
	}

	/**
	 * Levels below 2 get ResumableFileOpener, 2 and 3 get ThreadedEventQueue, and 4 and up get
	 * DefaultEventQueue. An unsupported level leaves the factory unchanged.
	 */
	private static void initEventQueue(final int version) {
		if (canSimulate(version)) {
			if (version < 2) {
				RecordingController.eventQueueFactory = new ResumableFileOpener();
			} else if (version < 4) {
				RecordingController.eventQueueFactory = new ThreadedEventQueue();
			} else {
				RecordingController.eventQueueFactory = new DefaultEventQueue();
			}
		}
	}

	RecordingController(final Object controller) {
		super(controller);
		this.useDaemonThreads = false;
		this.owner = null;
		this.pollCount = 0;
		this.startTime = 0L;
		this.absoluteTimeout = false;
		this.timeoutMillis = 1000;
		this.masterThread = null;
		this.threadStack = new Vector();
		this.synchronizeEvents = false;
		this.useMasterThread = true;
		this.guiAvailable = false;
		this.customEventQueue = true;
		this.recordPath = "";
		this.recordStream = null;
		this.threadCulture = "";
		this.threadUiCulture = "";
		try {
			this.setGuiAvailable(RecordingController.hasAwt);
			// From level 7 the custom event queue starts off. A CodedException from
			// setGuiAvailable is swallowed so construction always completes.
			if (jdkVersion() >= 7) {
				this.customEventQueue = false;
			}
		} catch (final CodedException codedException) {
		}
	}

	protected void setUseMasterThread(final boolean useMaster) {
		this.useMasterThread = useMaster;
	}

	protected boolean getUseMasterThread() {
		return this.useMasterThread;
	}

	protected void setSynchronizeEvents(final boolean shouldSynchronize) {
		this.synchronizeEvents = shouldSynchronize;
	}

	protected boolean getSynchronizeEvents() {
		return this.synchronizeEvents;
	}

	void attachMasterThread() {
		if (this.useMasterThread) {
			this.setMasterThread(HashtableUtil.currentThread());
		}
	}

	void setMasterThread(final Thread t) {
		// The previous thread, even null, is pushed only on a real change, so repeating the same
		// thread does not grow the stack.
		if (this.masterThread != t) {
			this.threadStack.addElement(this.masterThread);
			this.masterThread = t;
		}
	}

	void popMasterThread() {
		if (this.threadStack.size() > 0) {
			// Restores the most recently replaced thread; with an empty stack the master thread
			// becomes null.
			this.masterThread = (Thread) this.threadStack.elementAt(this.threadStack.size() - 1);
			this.threadStack.removeElementAt(this.threadStack.size() - 1);
		} else {
			this.masterThread = null;
		}
	}

	public String getThreadCulture() {
		return this.threadCulture;
	}

	public void setThreadCulture(final String cultureName) {
		this.threadCulture = cultureName;
	}

	public String getThreadUiCulture() {
		return this.threadUiCulture;
	}

	public void setThreadUiCulture(final String cultureName) {
		this.threadUiCulture = cultureName;
	}

	@Override
	protected String handleParam(final KeyValueParam param) throws CodedException {
		if (param.matches("AbsoluteTimeout")) {
			if (param.isFlagOnly()) {
				return this.getAbsoluteTimeout() + "";
			}
			this.setAbsoluteTimeout(param.getBoolean());
		} else if (param.matches("UseMasterThread")) {
			if (param.isFlagOnly()) {
				return this.getUseMasterThread() + "";
			}
			this.setUseMasterThread(param.getBoolean());
		} else if (param.matches("SynchronizeEvents")) {
			if (param.isFlagOnly()) {
				return this.getSynchronizeEvents() + "";
			}
			this.setSynchronizeEvents(param.getBoolean());
		} else if (param.matches("TimeoutInMilliseconds")) {
			if (param.isFlagOnly()) {
				// Reports true when the unit is 1 ms, so pollCount counts milliseconds instead of
				// seconds.
				return (this.timeoutMillis == 1) + "";
			}
			this.timeoutMillis = (param.getBoolean() ? 1 : 1000);
		} else if (param.matches("GuiAvailable")) {
			if (param.isFlagOnly()) {
				return this.isGuiAvailable() + "";
			}
			this.setGuiAvailable(param.getBoolean());
		} else if (param.matches("RecordToFile")) {
			if (param.isFlagOnly()) {
				return this.getRecordPath();
			}
			this.setRecordPath(param.getRawValue());
		} else if (param.matches("UseCustomAWTEventQueue")) {
			if (param.isFlagOnly()) {
				return this.getCustomEventQueue() + "";
			}
			this.setCustomEventQueue(param.getBoolean());
		} else if (param.matches("ThreadCulture")) {
			if (param.isFlagOnly()) {
				return this.getThreadCulture();
			}
			this.setThreadCulture(param.getRawValue());
		} else if (param.matches("ThreadUICulture")) {
			if (param.isFlagOnly()) {
				return this.getThreadUiCulture();
			}
			this.setThreadUiCulture(param.getRawValue());
		} else {
			if (!param.matches("UseDaemonThreads")) {
				return super.handleParam(param);
			}
			if (param.isFlagOnly()) {
				return this.useDaemonThreads + "";
			}
			this.useDaemonThreads = param.getBoolean();
		}
		return "";
	}

	public void setAbsoluteTimeout(final boolean blnAbsoluteTimeout) {
		this.absoluteTimeout = blnAbsoluteTimeout;
	}

	public boolean getAbsoluteTimeout() {
		return this.absoluteTimeout;
	}

	public void setRecordPath(final String newVal) {
		this.recordPath = newVal;
	}

	public String getRecordPath() {
		return this.recordPath;
	}

	/**
	 * Waiters are woken so they can recompute their deadline with the new count.
	 */
	public void setPollCount(final int iterations) {
		synchronized (this.lock) {
			this.pollCount = iterations;
			HashtableUtil.notifyAllWaiters(this.lock);
		}
	}

	public int getPollCount() {
		return this.pollCount;
	}

	public boolean getCustomEventQueue() {
		return this.customEventQueue;
	}

	public void setCustomEventQueue(final boolean isCustom) {
		this.customEventQueue = isCustom;
	}

	void reset() {
		synchronized (this.lock) {
			if (this.synchronizeEvents) {
				this.attachMasterThread();
			}
			this.recordStartTime();
			this.pendingWait = null;
		}
	}

	void recordStartTime() {
		// 0 marks no deadline, which computeRemainingTimeout turns into a plain 100 ms wait.
		this.startTime = ((this.pollCount == 0) ? 0L : System.currentTimeMillis());
	}

	void interruptWait() {
		synchronized (this.lock) {
			// The interrupt is delivered as error 301, and waiters are woken to notice it.
			this.signalError(new CodedException(301, "Interrupted."));
			HashtableUtil.notifyAllWaiters(this.lock);
		}
	}

	@Override
	public void setInterrupt(final boolean newVal) {
		// Only a new interrupt is signalled; a second request while already interrupted does
		// nothing.
		if (newVal && !this.interrupted) {
			this.interruptWait();
		}
	}

	@Override
	public void setGuiAvailable(final boolean newVal) throws CodedException {
		synchronized (this.lock) {
			this.guiAvailable = newVal;
		}
	}

	@Override
	public boolean isGuiAvailable() {
		return this.guiAvailable;
	}

	public void updateStartTime(final int count) {
		// With a relative timeout, any activity restarts an active deadline; an absolute timeout
		// keeps the original start.
		if (!this.absoluteTimeout && this.startTime != 0L) {
			this.recordStartTime();
		}
	}

	void computeRemainingTimeout() throws CodedException {
		// With pollCount 5, timeoutMillis 1000 and 3200 ms elapsed, the remaining time is 5000 -
		// 3200 = 1800, and waitFor sleeps a 20 ms slice of it. Once the deadline has passed the
		// value is negative and waitFor throws code 201.
		this.waitFor((this.startTime == 0L) ? 100 : ((int) (this.startTime + this.pollCount * this.timeoutMillis - System.currentTimeMillis())));
	}

	void waitFor(final int timeout) throws CodedException {
		synchronized (this.lock) {
			// A negative timeout fails before the interrupt check; a timeout of 0 checks
			// interrupts and pumps events without sleeping.
			if (timeout < 0) {
				throw new CodedException(201, "Timeout.");
			}
			this.checkInterrupt();
			// GUI events are pumped on each pass so a caller on the event thread does not freeze
			// the interface while waiting.
			if (this.guiAvailable) {
				EventPump2.pumpEvents(this);
			}
			if (timeout > 0) {
				// Wait in slices of at most 20 ms
				HashtableUtil.waitFor(this.lock, (timeout > 20) ? 20 : timeout);
			}
			this.checkInterrupt();
		}
	}

	void openRecordFile() {
		// Any earlier file is closed first. The new file is opened in append mode, so repeated
		// runs add to one script, and an empty path leaves recording off. Open failures become
		// code 303.
		this.closeRecordFile();
		if (this.recordPath.length() > 0) {
			try {
				this.recordStream = new FileOutputStream(this.recordPath, true);
			} catch (final IOException e) {
				throw new CodedException(303, "Error opening file to record.");
			}
		}
	}

	void closeRecordFile() {
		if (this.recordStream != null) {
			try {
				this.recordStream.close();
			} catch (final IOException ioException) {
			} finally {
				// The stream is cleared even when close fails, so a later call does not reuse a
				// broken stream.
				this.recordStream = null;
			}
		}
	}

	void recordExchange(final int exchangeType, final byte[] data, final int start, final int length) {
		this.writeRecordEntry(exchangeType, data, start, length, "");
	}

	void writeRecordEntry(final int exchangeType, final byte[] data, final int start, final int length, final String extra) {
		// Nothing is written without an open file or when both the byte range and extra are empty.
		if (this.recordStream != null && (length > 0 || extra.length() > 0)) {
			try {
				switch (exchangeType) {
					// Type 0 writes an expect -exact line and type 1 a send -nonewline line, with
					// the byte range and extra escaped into one quoted string. Other types write
					// nothing.
					case 0: {
						this.recordStream.write(Base64.toBytes("\r\nexpect -exact \""));
						this.recordEscaped(Base64.encodeRange(data, start, length));
						this.recordEscaped(Base64.encodeText(extra));
						this.recordStream.write(Base64.toBytes("\"\r\n"));
						break;
					}
					case 1: {
						this.recordStream.write(Base64.toBytes("\r\nsend -nonewline \""));
						this.recordEscaped(Base64.encodeRange(data, start, length));
						this.recordEscaped(Base64.encodeText(extra));
						this.recordStream.write(Base64.toBytes("\"\r\n"));
						break;
					}
					default: {
						break;
					}
				}
			} catch (final IOException e) {
				throw new CodedException(304, "Error writing recorded data to file.");
			}
		}
	}

	// Writes bytes as an expect script literal: unprintable bytes become octal escapes, special characters get a backslash
	void recordEscaped(final byte[] data) {
		try {
			for (int i = 0; i < data.length; ++i) {
				final char c = (char) data[i];
				// Only bytes from space to 'z' plus CR and LF are written as they are; others,
				// including '|' and '~', become octal escapes.
				if (c == '\n' || c == '\r' || (c >= ' ' && c <= 'z')) {
					if (c == '\\' || c == '$' || c == '\"' || c == '{' || c == '}' || c == '[' || c == ']') {
						this.recordStream.write(Base64.toBytes("\\"));
					}
					this.recordStream.write(c);
				} else {
					final int b = data[i] & 0xFF;
					// Three octal digits of the unsigned byte: 0xE9 = 233 = 3*64 + 5*8 + 1 gives
					// "\351".
					final String escape = "\\" + (b >> 6 & 0x7) + (b >> 3 & 0x7) + (b & 0x7);
					this.recordStream.write(Base64.toBytes(escape));
				}
			}
		} catch (final IOException e) {
			throw new CodedException(304, "Error writing recorded data to file.");
		}
	}

	static {
		RecordingController.hasAwt = true;
		modeNames = new String[] { "CLIENT", "SERVER", "INFO" };
		RecordingController.eventQueueFactory = null;
		RecordingController.jdkLevel = 1;
		RecordingController.androidRelease = "";
		RecordingController.androidVersion = 0.0;
		try {
			RecordingController.hasAwt = (Class.forName("java.awt.EventQueue") != null);
		} catch (final Exception e) {
			RecordingController.hasAwt = false;
		} catch (final Error e) {
			RecordingController.hasAwt = false;
		}
		// With no java.version property the default "1.1" leads to level 1.
		final String javaVersion = System.getProperty("java.version", "1.1");
		if (System.getProperty("java.vm.name").equals("Dalvik")) {
			try {
				// The release is read by reflection so the class still loads where Android classes
				// are absent; any failure leaves the release "" and version 0.0.
				RecordingController.androidRelease = (String) Class.forName("android.os.Build$VERSION").getField("RELEASE").get(null);
				String s = RecordingController.androidRelease.trim();
				// For "4.4.2" the first '.' is at index 1, the loop stops at the second '.' at
				// index 3, and "4.4" parses to 4.4.
				final int j = s.indexOf(".");
				// Keep only the leading "major.minor" number of the release string
				for (int i = 0; i < s.length(); ++i) {
					if (i != j && !Character.isDigit(s.charAt(i))) {
						s = s.substring(0, i);
						break;
					}
				}
				RecordingController.androidVersion = Double.parseDouble(s);
			} catch (final Exception e) {
			} catch (final Error e) {
			}
		}
		if (javaVersion.equals("0") && System.getProperty("java.vm.name").equals("Dalvik")) {
			RecordingController.jdkLevel = 5;
		} else if (javaVersion.compareTo("1.2") < 0) {
			RecordingController.jdkLevel = 1;
		} else if (javaVersion.compareTo("1.3") < 0) {
			RecordingController.jdkLevel = 2;
		} else if (javaVersion.compareTo("1.4") < 0) {
			RecordingController.jdkLevel = 3;
		} else if (javaVersion.compareTo("1.5") < 0) {
			RecordingController.jdkLevel = 4;
		} else if (javaVersion.compareTo("1.6") < 0) {
			RecordingController.jdkLevel = 5;
		} else if (javaVersion.compareTo("1.7") < 0) {
			RecordingController.jdkLevel = 6;
		} else if (javaVersion.compareTo("1.8") < 0) {
			RecordingController.jdkLevel = 7;
		} else {
			RecordingController.jdkLevel = 7;
		}
		initEventQueue(RecordingController.jdkLevel);
	}
}
