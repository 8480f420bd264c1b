package QualaRex;

import java.util.Vector;

/**
 * Builds and parses a profile transaction: the request sends client routing and last-known profile
 * date, and the response fills the institution's contact fields, message sets and signon infos.
 */
public class ProfileMessage extends BaseMessage {

    // Request Parameters

    private OfxRequestBuilder requestWriter = new OfxRequestBuilder();

    private int clientRouting;

    MfaPhraseConfig session = new MfaPhraseConfig();

    private TextBuffer3 profileDate = new TextBuffer3();


    // Response Values

    private TextBuffer3 address1 = new TextBuffer3();
    private TextBuffer3 address2 = new TextBuffer3();
    private TextBuffer3 address3 = new TextBuffer3();
    private TextBuffer3 city = new TextBuffer3();
    private TextBuffer3 country = new TextBuffer3();
    private TextBuffer3 postalCode = new TextBuffer3();
    private TextBuffer3 state = new TextBuffer3();
    private TextBuffer3 csPhone = new TextBuffer3();
    private TextBuffer3 email = new TextBuffer3();
    private TextBuffer3 url = new TextBuffer3();
    private TextBuffer3 tsPhone = new TextBuffer3();
    private TextBuffer3 fiName = new TextBuffer3();
    private TextBuffer3 profileUpdate = new TextBuffer3();

    private TextBuffer3 tax1099Download = new TextBuffer3();
    private TextBuffer3 extended1099B = new TextBuffer3();
    private TextBuffer3 taxYearsSupported = new TextBuffer3();


    private static final String[] inputTypes = {
        "ALPHAONLY", "NUMERICONLY", "ALPHAORNUMERIC", "ALPHAANDNUMERIC"
    };

    private static final String[] serviceTypes = {
        "NONE", "SERVICE", "MSGSET"
    };

    private static final String[] routingTypes = {
        "NONE", "TYPE 1"
    };

    private ResponseListener3 listener = null;
    private TextBuffer3 formattedNameBuffer = new TextBuffer3();
    private TextBuffer3 formattedDateBuffer = new TextBuffer3();
 
    private Vector msgSets = new Vector();
    private Vector signonInfos = new Vector();

    /**
     * A session that also implements ResponseListener3 receives warnings and status reports; any
     * other session leaves the listener null and those reports are dropped.
     */
    public ProfileMessage( Object inSession, Object inConn) {
        super(inSession, inConn);
        if (inSession instanceof ResponseListener3) {
            this.listener = (ResponseListener3) inSession;
        }

        this.clientRouting = 0;
        this.profileDate.setValue("20000101120000.000[+0:GMT]");
        try {
            initialize();
        } catch (CodedException e) {
            handleError(e);
        }
    }

    public int setClientRouting(int inClientRouting) throws CodedException {

        // Accepts 0 to 2, the indexes of serviceTypes that writeRequest uses for the routing
        // value; anything else fails with code 432.
        if ((inClientRouting < 0) || (inClientRouting >= 3)) {
            throw new CodedException(432, "ClientRouting must be a valid value.");
        }
        this.clientRouting = inClientRouting;
        return 0;

    }

    public int setProfileDate(String inProfileDate) throws CodedException {

        setDateField(this.profileDate, inProfileDate);

        return 0;

    }

    public int getClientRouting() {
        return this.clientRouting;
    }

    public String getAddress1() {
        return this.address1.getValue();
    }

    public String getAddress2() {
        return this.address2.getValue();
    }

    public String getAddress3() {
        return this.address3.getValue();
    }

    public String getCity() {
        return this.city.getValue();
    }

    public String getCountry() {
        return this.country.getValue();
    }

    public String getPostalCode() {
        return this.postalCode.getValue();
    }

    public String getState() {
        return this.state.getValue();
    }

    public String getCsPhone() {
        return this.csPhone.getValue();
    }

    public String getEmail() {
        return this.email.getValue();
    }

    public String getUrl() {
        return this.url.getValue();
    }

    public String getTsPhone() {
        return this.tsPhone.getValue();
    }

    public String getFiName() {
        return this.fiName.getValue();
    }

    public String getFormattedProfileUpdate() {
        return formatDate(this.formattedNameBuffer, this.profileUpdate.getValue());
    }

    /**
     * getFormattedUpdateDate - formats the profile update date from the response, falling back to the
     * requested profile date when the response did not contain one.
     */
    public String getFormattedUpdateDate() {

        // An empty response date falls back to the requested profile date, so the result is never
        // built from an empty value once a request has been prepared.
        if (profileUpdate.length() > 0) {
            return formatDate(this.formattedDateBuffer, this.profileUpdate.getValue());
        } else {
            return formatDate(this.formattedDateBuffer, this.profileDate.getValue());
        }

    }

    public Vector getMsgSets() {
        return msgSets;
    }
    
    public Vector getSignonInfos() {
        return signonInfos;
    }

    public Vector getChallenges() {
          return challenges;
    }
    
    private int initialize() throws CodedException {
        return reset();
    }

    
    private int writeTemplate() throws CodedException {
        // Version "1" uses SGML-style tags with no closing tags on leaf elements; version "2"
        // closes every element as XML. Any other version sets no template.
        if (ofxVersion.matches("1")) {
            requestWriter.setTemplate("<PROFTRNRQ>\r\n"
                + "<TRNUID>~0~\r\n"
                + "<PROFRQ>\r\n"
                + "<CLIENTROUTING>~1~\r\n"
                + "<DTPROFUP>~2~\r\n"
                + "</PROFRQ>\r\n"
                + "</PROFTRNRQ>\r\n");
        } else if (ofxVersion.matches("2")) {
            requestWriter.setTemplate("<PROFTRNRQ>\r\n"
                + "<TRNUID>~0~</TRNUID>\r\n"
                + "<PROFRQ>\r\n"
                + "<CLIENTROUTING>~1~</CLIENTROUTING>\r\n"
                + "<DTPROFUP>~2~</DTPROFUP>\r\n"
                + "</PROFRQ>\r\n"
                + "</PROFTRNRQ>\r\n");
        }
        return 0;
    }

    public int reset() throws CodedException {
        // Routing and profile date go back to their defaults here, in addition to the response
        // fields cleared in clearFields.
        setClientRouting(0);
        profileDate.setValue("20000101120000.000[+0:GMT]");
        signonInfos.clear();
        msgSets.clear();
        clearFields();
        return 0;
    }

    @Override
    public int clearFields() throws CodedException {

        super.clearFields();
        address1.setValue("");
        address2.setValue("");
        address3.setValue("");
        city.setValue("");
        country.setValue("");
        postalCode.setValue("");
        state.setValue("");
        csPhone.setValue("");
        email.setValue("");
        url.setValue("");
        tsPhone.setValue("");
        fiName.setValue("");
        profileUpdate.setValue("");
        
        // Tax flags default to "N" so a response without a TAX1099MSGSET block reads as not
        // supported rather than empty.
        tax1099Download.setValue("N");
        extended1099B.setValue("N");
        taxYearsSupported.setValue("");        


        msgSets.clear();
        signonInfos.clear();


        // super.clearFields runs twice, once first and again here; its return value is what the
        // caller gets.
        return super.clearFields();
    }

    public void resetState() throws CodedException {
        reset();
        resetRequest();
    }

    @Override
    public void writeRequest(TextBuffer3 IO_buffer, boolean v1Encapsulate) {

        // The template is rebuilt on every write so a change of ofxVersion after construction is
        // applied.
        writeTemplate();

        String[] fields = new String[3];
        // A fresh transaction id is taken on each write, so two writes of the same message never
        // share a TRNUID.
        nextTransactionId(transactionId);
        fields[0] = transactionId.getValue();   // Transaction ID

        // ~1~ client routing
        fields[1] = serviceTypes[getClientRouting()];

        // ~2~ date of the last profile update
        if (profileDate.length() == 0) {
            profileDate.setValue("20000101120000.000[+0:GMT]");
        }
        fields[2] = profileDate.getValue();

        // The PROFMSGSRQV1 wrapper is written only when the caller asks for it.
        if (v1Encapsulate) {
            IO_buffer.append("<PROFMSGSRQV1>\r\n");
        }

        requestWriter.write(IO_buffer, fields, fields.length, false);
        
        if (v1Encapsulate) {
            IO_buffer.append("</PROFMSGSRQV1>\r\n");
        }

    }


    private void requireChallenges() throws CodedException {
        if (challenges.size() == 0) {
            throw new CodedException(2000, "Missing required MFA fields: Challenge QuestionId/Answer pairs are missing in the request.");
        }
    }

    public int submit() throws CodedException {
        return sendRequest();
    }

    public int submitWithMfa() throws CodedException {
        // The MFA flag is set before the check, so it stays set even when requireChallenges
        // throws.
        mfaRequested = true;
        requireChallenges();
        return sendRequest();
    }


    @Override
    public int parseResponse() throws CodedException {

        int rc = 0;

        // Position on the profile transaction envelope
        if (responseReader.hasNode("PROFMSGSRSV1")) {
            responseReader.moveTo("PROFMSGSRSV1");
        }
        if (compareNode(responseReader.getCurrentPath(), "PROFTRNRS") == 0) {
            setBaseNode("/PROFTRNRS");
        } else {
            setBaseNode("PROFTRNRS");
        }

        // A parse error recorded earlier stops parsing here with code 508 before any field is
        // read.
        if (parseError.length() != 0) {
            throw new CodedException(508, parseError.getValue());
        }

        readElement(profileUpdate, responseReader, "PROFRS/DTPROFUP", true);
        // After the first element, each path is relative to the previous one, so this order
        // follows PROFRS child by child; reordering changes what the "../" paths resolve to.
        readElement(fiName, responseReader, "../FINAME", true);
        readElement(address1, responseReader, "../ADDR1", true);
        readElement(address2, responseReader, "../ADDR2", false);
        readElement(address3, responseReader, "../ADDR3", false);
        readElement(city, responseReader, "../CITY", true);
        readElement(state, responseReader, "../STATE", true);
        readElement(postalCode, responseReader, "../POSTALCODE", true);
        readElement(country, responseReader, "../COUNTRY", true);
        readElement(csPhone, responseReader, "../CSPHONE", false);
        readElement(tsPhone, responseReader, "../TSPHONE", false);
        readElement(url, responseReader, "../URL", false);
        readElement(email, responseReader, "../EMAIL", false);

        // Message sets
        responseReader.moveTo("../MSGSETLIST/");
        TextBuffer3 IO_buffer = new TextBuffer3();
        // Children are addressed by 1-based index, e.g. "[1]", "[2]", until an index is missing;
        // the list size gives the next index, so msgSets must be empty on entry.
        while (true) {

            IO_buffer.setValue("[");
            IO_buffer.append(msgSets.size() + 1);
            IO_buffer.append("]");
            if (!responseReader.hasNode(IO_buffer.getValue())) {
                break;
            }

            ProfileMsgSet msl = new ProfileMsgSet();
            msgSets.add(msl);
            ProfileMsgSet thisOne = (ProfileMsgSet) msgSets.lastElement();

            responseReader.moveTo(IO_buffer.getValue());
            thisOne.writeTo(responseReader);
            // Return to MSGSETLIST so the next indexed child resolves from the same place.
            responseReader.moveTo("..");

        }

        // Optional tax1099 message set
        if (responseReader.hasNode("TAX1099MSGSET")) {
            responseReader.moveTo("TAX1099MSGSET/TAX1099MSGSETV1/");
            readElement(tax1099Download, responseReader, "TAX1099DNLD", true);
            readElement(extended1099B, responseReader, "../EXTD1099B", true);
            readElement(taxYearsSupported, responseReader, "../TAXYEARSUPPORTED", true);
            // Climbs back from TAX1099MSGSETV1 to MSGSETLIST so the signon lookup below starts
            // from the same place whether or not this block was present.
            responseReader.moveTo("../../..");
        }

        // Now get the signon info(s)
        responseReader.moveTo("../SIGNONINFOLIST");
        // Same 1-based walk as the message sets, e.g. "SIGNONINFO[1]"; signonInfos must be empty
        // on entry.
        while (true) {

            IO_buffer.setValue("SIGNONINFO[");
            IO_buffer.append(signonInfos.size() + 1);
            IO_buffer.append("]");
            if (!responseReader.hasNode(IO_buffer.getValue())) {
                break;
            }

            RecordItem signonInfo = new RecordItem();
            signonInfos.add(signonInfo);
            RecordItem thisOne = (RecordItem) signonInfos.lastElement();

            responseReader.moveTo(IO_buffer.getValue());
            thisOne.parse(responseReader);
            responseReader.moveTo("..");

        }

        return rc;
    }

    @Override
    public void onWarning(String domain, int code, String message, String response) {
        if (listener != null) {
            listener.reportWarning(domain, code, message);
        }
    }

    @Override
    public void onStatus(int severity, String message) {
        if (listener != null) {
            listener.reportStatus(severity, message);
        }
    }

}
