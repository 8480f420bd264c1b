package QualaRex;

/**
 * <p>
 * Holds the rule strings of an MFA phrase.
 * </p>
 */
public class MfaPhraseConfig extends BaseEntity {

	/**
	 * A static array refilled on every construction, and only by the no-argument constructor.
	 */
	private static final String[] PHRASE_TYPES = new String[4];

	private TextBuffer3 rules = new TextBuffer3();
	private TextBuffer3 idRules = new TextBuffer3();
	private TextBuffer3 labelRules = new TextBuffer3();
	private TextBuffer3 valueRules = new TextBuffer3();
	
	public MfaPhraseConfig() {
		int i = 0;
		PHRASE_TYPES[i++] = "ALPHAONLY";
		PHRASE_TYPES[i++] = "NUMERICONLY";
		PHRASE_TYPES[i++] = "ALPHAORNUMERIC";
		PHRASE_TYPES[i++] = "ALPHAANDNUMERIC";
		this.rules.clear();
		this.idRules.clear();
		this.labelRules.clear();
		this.valueRules.clear();
	}

	/**
	 * Stores the reader's current rule value, then loads the id and label fields.
	 */
	public void loadFromRequest(OfxReader in) {
		rules.add(in.getRuleValue());
		loadField(in, "MFAPHRASEID", idRules);
		loadField(in, "MFAPHRASELABEL", labelRules, false);
	}
	
	/**
	 * <p>
	 * Resets all MFAPhrase fields and rules.
	 * </p>
	 * 
	 * @return always 0.
	 */
	public int reset() {
		rules.clear();
		idRules.clear();
		labelRules.clear();
		valueRules.clear();
		return 0;
	}
	
	/**
	 * <p>
	 * Returns the raw rule string for MFAPHRASE.
	 * </p>
	 * 
	 * @return the raw rule string.
	 */
	public String getRules() {
		return rules.getText();
	}
	
	/**
	 * <p>
	 * Returns the raw id rule string for MFAPHRASE.
	 * </p>
	 * 
	 * @return the raw id rule string.
	 */
	public String getIdRules() {
		return idRules.getText();
	}
	
	/**
	 * <p>
	 * Returns the raw label rule string for MFAPHRASE.
	 * </p>
	 * 
	 * @return the raw label rule string.
	 */
	public String getLabelRules() {
		return labelRules.getText();
	}
	
	/**
	 * <p>
	 * Returns the raw value rule string.
	 * </p>
	 *
	 * @return the raw value rule string.
	 */
	public String getValueRules() {
		return valueRules.getText();
	}
	
	/**
	 * Unlike the no-argument constructor, this one does not fill PHRASE_TYPES.
	 */
	public MfaPhraseConfig(String valueRule) throws CodedException {
		addValueRule(valueRule);
	}

	public MfaPhraseConfig(String idRule, String valueRule) throws CodedException {
		addIdRule(idRule);
		addValueRule(valueRule);
	}
	
	public int addIdRule(String idRule) throws CodedException {
		return idRules.add(idRule);
	}

	public int addValueRule(String valueRule) throws CodedException {
		return valueRules.add(valueRule);
	}
}
