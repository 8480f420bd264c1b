package QualaRex;

/**
 * What a dialect's engine does that the cache options may state otherwise: identity columns and
 * returning generated keys.
 */
public class DialectFeatures {
	private boolean identitySupported;
	private boolean returningKeysSupported;

	public DialectFeatures(boolean identitySupported, boolean returningKeysSupported) {
		this.identitySupported = identitySupported;
		this.returningKeysSupported = returningKeysSupported;
	}

	public boolean isIdentitySupported() {
		return identitySupported;
	}

	public void setIdentitySupported(boolean identitySupported) {
		this.identitySupported = identitySupported;
	}

	public boolean isReturningKeysSupported() {
		return returningKeysSupported;
	}

	public void setReturningKeysSupported(boolean returningKeysSupported) {
		this.returningKeysSupported = returningKeysSupported;
	}
}
