package QualaRex;

import java.io.File;
import java.util.Locale;

/**
 * Handles component setup and configuration tasks.
 */
public class ProcessorBase {
    /*==============================================================================
    /* String and byte encoding constants
    /*============================================================================*/

    public static final byte[] EMPTY_BYTES = {};
    /**
     * These arrays are public and mutable, so callers must not write into them.
     */
    public static final char[] EMPTY_CHARS = {};
    public static final byte[] CR_BYTE = new byte[1];
    public static final byte[] LF_BYTE = new byte[1];
    public static final byte[] CRLF_BYTES = new byte[2];
    public static final byte[] DOUBLE_CRLF_BYTES = new byte[4];

    static {
        // The bytes are 13 (CR) and 10 (LF).
        CR_BYTE[0] = 13;
        LF_BYTE[0] = 10;
        CRLF_BYTES[0] = 13;
        CRLF_BYTES[1] = 10;
        DOUBLE_CRLF_BYTES[0] = 13;
        DOUBLE_CRLF_BYTES[1] = 10;
        DOUBLE_CRLF_BYTES[2] = 13;
        DOUBLE_CRLF_BYTES[3] = 10;
    }

    /**
     * The System "line.separator" property value.
     */
    public static final String LINE_SEPARATOR =
        System.getProperty("line.separator", "\r\n");

    /**
     * <code>LINE_SEPARATOR</code> as a byte[].
     */
    public static final byte[] LINE_SEPARATOR_BYTES =
        StringCodec2.toBytes(LINE_SEPARATOR);

    /**
     * The System "file.separator" property value.
     */
    public static final String FILE_SEPARATOR =
        File.separator;

    /*==============================================================================
    /* Platform security specific constants
    /*============================================================================*/

    /**
     * Preferred Security API: Platform (true) or Managed (false).
     */
    public static boolean usePlatformSecurity = true;

    /**
     * Whether FIPS compliant APIs are used.
     */
    public static boolean useFipsMode;

    /*==============================================================================
    /* Fields
    /*============================================================================*/

    /**
     * Strict mode flag.
     */
    public boolean strictMode = false;

    /**
     * Charset and charset mode settings.
     */
    protected MimeCharsetCodec settings = new MimeCharsetCodec(false);

    /**
     * Keeps track of errors.
     */
    protected CodedException2 error = null;

    /**
     * Keeps track of an error during close.
     */
    protected CodedException2 pendingError = null;

    /**
     * Set once release() has been called.
     */
    protected boolean closed = false;

    /**
     * Synchronization object.
     */
    protected Object syncLock = null;

    static {
        String javaVmName = System.getProperty("java.vm.name");
        // On the Dalvik VM this default is set to managed security.
        if (javaVmName != null && javaVmName.equalsIgnoreCase("Dalvik")) {
            // On the DVM always use managed security.
            usePlatformSecurity = false;
        }
        useFipsMode = false;
    }

    /**
     * Creates a new ProcessorBase.
     *
     * @param syncObject The synchronization object used as a lock, mutex, etc.
     */
    protected ProcessorBase(Object syncObject) {
        setSyncObject(syncObject);
        // The sync object must be set first, because later setters may rely on it.
        setCharsetMode(detectCharsetMode());
    }

    /**
     * Clears the underlying stream or other resource.
     */
    public void release() {
        // applyMode receives true only on the first release. closed is set even if applyMode
        // throws.
        try {
            applyMode(!closed);
        } finally {
            closed = true;
        }
    }

    /**
     * Called by release(); the flag is true on the first call.
     *
     * @param mode Mode flag.
     */
    public void applyMode(boolean mode) {}

    /**
     * Returns the current synchronization object.
     *
     * @return the synchronization object used as a lock, mutex, etc.
     */
    public Object getSyncObject() {
        return syncLock;
    }

    /**
     * Sets the new synchronization object. It is advised not to use this
     * unless absolutely necessary because if you replace the lock you may end
     * up with race conditions between the new lock and the lock it replaced.
     *
     * @param syncObject The synchronization object used as a lock, mutex, etc.
     */
    public void setSyncObject(Object syncObject) {
        // A null lock would make every synchronized block throw, so it is rejected here.
        if (syncObject == null) {
            throw new CodedException2(202, "Synchronization object cannot be null.");
        }
        syncLock = syncObject;
    }

    /**
     * Derives a default charset mode using the JVM locale.
     *
     * @return 1 for a Japanese locale, 0 otherwise.
     */
    protected int detectCharsetMode() {
        Locale locale = Locale.getDefault();
        return (locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE)) ? /* Japanese */
        1 : 0;  /* All others */
    }

    /**
     * Does nothing in this class.
     *
     * @param valid Async mode flag.
     * @throws CodedException2 in subclasses.
     */
    public void setAsync(boolean valid) throws CodedException2 {}

    /**
     * Returns the asynchronous mode setting.
     *
     * @return false in this class.
     */
    public boolean isOpen() {
        return false;
    }

    /*==============================================================================
    // Charset and character encoding settings
    /*============================================================================*/

    /**
     * Sets the charset mode.
     *
     * @param mode charset mode.
     */
    public void setCharsetMode(int mode) {
        settings.setMode(mode);
    }

    /**
     * Returns the charset mode.
     *
     * @return the charset mode.
     */
    public int getCharsetMode() {
        return settings.getMode();
    }

    /**
     * Sets the charset name.
     *
     * @param name charset name to set.
     */
    public void setCharset(String name) {
        settings.setCharsetSpec(name);
    }

    /**
     * Returns the charset name.
     *
     * @return the charset name used.
     */
    public String getCharset() {
        return settings.getCharsetSpec();
    }

    /*==============================================================================
    // Error handling methods
    /*============================================================================*/

    /**
     * Sets the error.
     * If <code>exception</code> is null it clears the error.
     *
     * @param exception 3rd party exceptions are encapsulated if they are not already.
     */
    public void setError(Exception exception) {
        // Set "error" only once.
        synchronized (syncLock) {
            // The first error is kept. Later ones are ignored until the error is cleared with
            // null.
            if (exception == null) {
                error = null;
            } else if (error == null) {
                error = (exception instanceof CodedException2) ?
                        (CodedException2) exception : // Call local
                        new CodedException2(exception); // Encapsulate
            }
        }
    }

    /**
     * Returns the error.
     *
     * @return an error.
     */
    protected CodedException2 getError() {
        return error;
    }

    /**
     * Throws any error set by the component or set during close, then clears it.
     *
     * @throws CodedException2 if there are errors.
     */
    protected void throwPendingErrors() throws CodedException2 {
        synchronized (syncLock) {
            if (error != null) {
                // The error is cleared even though it is being thrown. If error was set,
                // pendingError stays for the next call.
                try {
                    throw error;
                } finally {
                    error = null;
                }
            }
            if (pendingError == null) {
                return;
            }
            try {
                throw pendingError;
            } finally {
                pendingError = null;
            }
        }
    }

    /*==============================================================================
    // NameValuePair value and property handling methods.
    /*============================================================================*/

    /**
     * Sets the processor property specified by <code>name</code>.
     * If no value is set returns the setting.
     *
     * @param property to process.
     * @return the property value.
     * @throws CodedException2 on error or if the property is not recognized.
     */
    protected String applyProperty(NameValuePair property) throws CodedException2 {
        // A name with no value reads the setting; a name with a value sets it and returns "".
        if (property.matches("UsePlatformSecurityAPI")) {
            if (property.isValueless()) {
                // These security flags are static, so changing them affects every instance.
                return "" + usePlatformSecurity;
            }
            usePlatformSecurity = property.getBoolean();
        } else if (property.matches("UseManagedSecurityAPI")) {
            if (property.isValueless()) {
                return "" + !usePlatformSecurity;
            }
            // The managed setting is stored as the opposite of usePlatformSecurity.
            usePlatformSecurity = !property.getBoolean();
        } else if (property.matches("UseFIPSCompliantAPI")) {
            if (property.isValueless()) {
                return "" + useFipsMode;
            }
            useFipsMode = property.getBoolean();
            CryptoProvider2.resetProvider(useFipsMode);
        } else if (property.matches("CryptoProvider")) {
            if (property.isValueless()) {
                return CryptoProvider2.getProvider().getName();
            }
            CryptoProvider2.setProvider(property.getValue());
        } else if (property.matches("charset") || property.matches("encoding")) {
            if (property.isValueless()) {
                return getCharset();
            }
            setCharset(property.getRawValue());
        } else if (property.matches("charsetmode")) {
            if (property.isValueless()) {
                return "" + getCharsetMode();
            }
            setCharsetMode(property.getInt());
        } else {
            // Unrecognized names always throw, for reads as well as writes.
            throw new CodedException2(202, "Unknown config property name \"" +
                    property.getName() + "\".");
        }
        return "";
    }

    /**
     * Gets or sets a property.
     *
     * @return the property value.
     * @throws CodedException2 on error or if the property is not recognized.
     */
    public String getProperty(String name) throws CodedException2 {
        // A name with no value only reads the setting.
        return applyProperty(new NameValuePair(name));
    }

    /**
     * Reports an error <code>description</code> to the listener of this event.
     *
     * @param e error code/message.
     */
    public void reportError(CodedException2 e) {
        // A null exception is reported as code 0 with "OK".
        if (e != null) {
            onResult(e.getErrorCode(), e.getMessage());
        } else {
            onResult(0, "OK");
        }
    }

    /**
     * Invoked when a result is reported.
     *
     * @param code  Informational or status code.
     * @param value Optional message associated with the code.
     */
    public void onResult(int code, String value) {}

    /**
     * Retrieves an integer from a string, stopping at the first invalid character.
     * Returns 0 if the number cannot be parsed.
     *
     * @param field String value to parse.
     * @return the parsed integer.
     */
    public int parseLeadingInt(String field) {
        if (field == null || field.length() == 0) {
            return 0;
        }
        // Only a leading '+' or '-' is skipped. For example, "-42abc" returns -42, "+7" returns 7,
        // and "abc" or "-" returns 0.
        int end = 0;
        int start = 0;

        if ('-' == field.charAt(0)) {
            start++;
        } else if ('+' == field.charAt(0)) {
            start++;
        }
        end = start;

        // Advance while the character is a digit.
        while (end < field.length() &&
                field.charAt(end) >= '0' && field.charAt(end) <= '9') {
            end++;
        }

        try {
            if ('-' == field.charAt(0)) {
                // The '-' is put back so parseInt sees the sign. A leading '+' is not passed on.
                start--;
            }
            return Integer.parseInt(StringCodec2.substringRange(field, start, end));
        } catch (Exception e) {
            // Overflow such as "99999999999" also returns 0.
            return 0;
        }
    }
}
