package QualaRex;

/**
 * One SIGNONINFO of a profile response: the sign-on realm and the rules its passwords follow.
 */
public class RecordItem extends InfoBase
{
	private TextBuffer3 realm = new TextBuffer3();
	private TextBuffer3 minLength = new TextBuffer3();
	private TextBuffer3 maxLength = new TextBuffer3();
	private TextBuffer3 charType = new TextBuffer3();
	private TextBuffer3 caseSensitive = new TextBuffer3();
	private TextBuffer3 special = new TextBuffer3();
	private TextBuffer3 spaces = new TextBuffer3();
	private TextBuffer3 pinChange = new TextBuffer3();
	private TextBuffer3 changePinFirst = new TextBuffer3();
	private TextBuffer3 clientUidRequired = new TextBuffer3();
	private TextBuffer3 mfaChallengeSupported = new TextBuffer3();

	/** Reads the SIGNONINFO the reader stands on; the reader does not move. */
	public void parse(OfxReader reader)
	{
		readField(reader, "SIGNONREALM", realm, true);
		readField(reader, "MIN", minLength, true);
		readField(reader, "MAX", maxLength, true);
		readField(reader, "CHARTYPE", charType, true);
		readField(reader, "CASESEN", caseSensitive, true);
		readField(reader, "SPECIAL", special, true);
		readField(reader, "SPACES", spaces, true);
		readField(reader, "PINCH", pinChange, true);
		readField(reader, "CHGPINFIRST", changePinFirst, false);
		readField(reader, "CLIENTUIDREQ", clientUidRequired, false);
		readField(reader, "MFACHALLENGESUPT", mfaChallengeSupported, false);
	}

	public String getRealm() { return realm.getValue(); }
	public String getMinLength() { return minLength.getValue(); }
	public String getMaxLength() { return maxLength.getValue(); }
	/** ALPHAONLY, NUMERICONLY, ALPHAORNUMERIC or ALPHAANDNUMERIC. */
	public String getCharType() { return charType.getValue(); }
	public boolean isCaseSensitive() { return caseSensitive.matches("Y"); }
	public boolean isSpecialAllowed() { return special.matches("Y"); }
	public boolean isSpacesAllowed() { return spaces.matches("Y"); }
	public boolean isPinChangeSupported() { return pinChange.matches("Y"); }
	public boolean isChangePinFirst() { return changePinFirst.matches("Y"); }
	public boolean isClientUidRequired() { return clientUidRequired.matches("Y"); }
	public boolean isMfaChallengeSupported() { return mfaChallengeSupported.matches("Y"); }
}
