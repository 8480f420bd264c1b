/*
 * Request type 0 produces an account-information request and type 1 an enrollment. write installs
 * a template for the current OFX version and type, fills its ~n~ slots from a fresh transaction
 * id, dateBuffer and the enrollment fields, and can wrap the result in SIGNUPMSGSRQV1.
 * parseResponse reads the transaction status, stores the returned update date back into dateBuffer
 * and collects each ACCTINFO entry into accounts. clearRequest runs from the constructor and from
 * prepare, and empties the date and the accounts before a new exchange.
 */
package QualaRex;

import java.util.Vector;

// OFX signup message set: account information and enrollment requests.
public class OfxSignupRequest extends BaseMessage {

  /**
   * 0 selects account information and 1 selects enrollment; setRequestType rejects other values,
   * and the constructor starts at 0.
   */
  private int requestType;

  private OfxRequestBuilder ofxBuilder = new OfxRequestBuilder();
  private TextBuffer3 requestBuffer = new TextBuffer3();
  /**
   * Used in both directions: it is sent as DTACCTUP, and parseResponse overwrites it with DTACCTUP
   * from an ACCTINFORS response.
   */
  private TextBuffer3 dateBuffer = new TextBuffer3();
  /**
   * Enrollment details that write copies into merge slots 2 to 14; validateRequiredFields checks
   * them only for type 1.
   */
  CultureSettings fields = new CultureSettings();

  /**
   * Set only when the store object given to the constructor is a LogWriter; the log callbacks do
   * nothing while it is null.
   */
  private LogWriter logWriter = null;
  private Vector accounts = new Vector();

  public OfxSignupRequest(Object storeObj, Object factoryObj) {
    super(storeObj, factoryObj);
    if (storeObj instanceof LogWriter) {
      this.logWriter = (LogWriter) storeObj;
    }

    // The constructor does not declare CodedException, so a failure in the initial reset goes to
    // reportError instead of the caller.
    try {
      reset2();
    } catch (CodedException ex) {
      this.reportError((Exception) ex);
    }

  }

  public int setDateUp(String d) throws CodedException {
    
    setDateField(dateBuffer, d);
    return 0;
  }

  public String buildRequest() {
    String date = dateBuffer.getText();
    return formatRequest(requestBuffer, date);
  }

  public int getRequestType() {
    return this.requestType;
  }

  public void setRequestType(int reqType) throws CodedException {
    // Only 0 and 1 pass; for example, 2 throws code 202 and leaves the previous type in place.
    if (reqType < 0 || reqType >= 2) {
      throw new CodedException(202, "RequestType is invalid.");
    }
    this.requestType = reqType;
  }

  public Vector getAccounts() {
    return accounts;
  }

  private void reset2() throws CodedException {
    clearRequest();
    this.requestType = 0;
  }

  /**
   * Version 1 templates leave elements unclosed, and version 2 closes each one. ~0~ takes the
   * transaction id, ~1~ the date and ~2~ to ~14~ the enrollment fields, in mergeArgs order. For
   * any other version or type no template is set, so the builder keeps whatever it held before.
   */
  private int appendRequestTemplate() throws CodedException {

    if (ofxVersion.isVersion("1")) {
      if (requestType == 0) {
        ofxBuilder.setTemplate(
            // ACCTINFO
            "<ACCTINFOTRNRQ>\r\n"
            + "<TRNUID>~0~\r\n"
            + "<ACCTINFORQ>\r\n"
            + "<DTACCTUP>~1~\r\n"
            + "</ACCTINFORQ>\r\n"
            + "</ACCTINFOTRNRQ>\r\n"
            );
      }
      else if (requestType == 1) {
        ofxBuilder.setTemplate(
            // ENROLL
            "<ENROLLTRNRQ>\r\n"
            + "<TRNUID>~0~\r\n"
            + "<ENROLLRQ>\r\n"
            + "<FIRSTNAME>~2~\r\n"
            + "<MIDDLENAME>~3~\r\n"
            + "<LASTNAME>~4~\r\n"
            + "<ADDR1>~5~\r\n"
            + "<ADDR2>~6~\r\n"
            + "<CITY>~7~\r\n"
            + "<STATE>~8~\r\n"
            + "<POSTALCODE>~9~\r\n"
            + "<COUNTRY>~10~\r\n"
            + "<DAYPHONE>~11~\r\n"
            + "<EVEPHONE>~12~\r\n"
            + "<EMAIL>~13~\r\n"
            + "<TAXID>123-456-7890\r\n"
            + "<SECURITYNAME>~14~\r\n"
            + "<DATEBIRTH>19530202\r\n"
            + "</ENROLLRQ>\r\n"
            + "</ENROLLTRNRQ>\r\n"
            );
      }
    }
    else if (ofxVersion.isVersion("2")) {
      if (requestType == 0) {
        ofxBuilder.setTemplate(
            // ACCTINFO
            "<ACCTINFOTRNRQ>\r\n"
            + "<TRNUID>~0~</TRNUID>\r\n"
            + "<ACCTINFORQ>\r\n"
            + "<DTACCTUP>~1~</DTACCTUP>\r\n"
            + "</ACCTINFORQ>\r\n"
            + "</ACCTINFOTRNRQ>\r\n"
            );
      }
      else if (requestType == 1) {
        ofxBuilder.setTemplate(
            // ENROLL
            "<ENROLLTRNRQ>\r\n"
            + "<TRNUID>~0~</TRNUID>\r\n"
            + "<ENROLLRQ>\r\n"
            + "<FIRSTNAME>~2~</FIRSTNAME>\r\n"
            + "<MIDDLENAME>~3~</MIDDLENAME>\r\n"
            + "<LASTNAME>~4~</LASTNAME>\r\n"
            + "<ADDR1>~5~</ADDR1>\r\n"
            + "<ADDR2>~6~</ADDR2>\r\n"
            + "<CITY>~7~</CITY>\r\n"
            + "<STATE>~8~</STATE>\r\n"
            + "<POSTALCODE>~9~</POSTALCODE>\r\n"
            + "<COUNTRY>~10~</COUNTRY>\r\n"
            + "<DAYPHONE>~11~</DAYPHONE>\r\n"
            + "<EVEPHONE>~12~</EVEPHONE>\r\n"
            + "<EMAIL>~13~</EMAIL>\r\n"
            + "<TAXID>123-456-7890</TAXID>\r\n"
            + "<SECURITYNAME>~14~</SECURITYNAME>\r\n"
            + "<DATEBIRTH>19530202</DATEBIRTH>\r\n"
            + "</ENROLLRQ>\r\n"
            + "</ENROLLTRNRQ>\r\n"
            );
      }
    }
    return 0;
  }

  /**
   * The date is emptied before reset clears the accounts and the base state; requestType is left
   * alone, so prepare keeps the chosen type.
   */
  private int clearRequest() throws CodedException {

    setDateUp("");
    reset();
    return 0;
  }

  @Override
  public int reset() throws CodedException {
    accounts.clear();
    return super.reset();
  }

  @Override
  public void prepare() throws CodedException {
    clearRequest();
    super.prepare();
  }

  /**
   * Only enrollment (type 1) is checked. Fields are tested in a fixed order and the first empty
   * one throws code 2000, so a request lacking both city and email reports the city. Middle name
   * and second address line are optional.
   */
  private void validateRequiredFields() throws CodedException {
    if (getRequestType() == 1) {

      if (textLength(fields.getFirstName()) == 0) {
        throw new CodedException(2000,
            "Missing required field: First Name is missing in the request.");
      }

      if (textLength(fields.getLastName()) == 0) {
        throw new CodedException(2000,
            "Missing required field: Last Name is missing in the request.");
      }

      if (textLength(fields.getAddress1()) == 0) {
        throw new CodedException(2000,
            "Missing required field: Address line 1 is missing in the request.");
      }

      if (textLength(fields.getCity()) == 0) {
        throw new CodedException(2000,
            "Missing required field: City is missing in the request.");
      }

      if (textLength(fields.getState()) == 0) {
        throw new CodedException(2000,
            "Missing required field: State is missing in the request.");
      }

      if (textLength(fields.getPostalCode()) == 0) {
        throw new CodedException(2000,
            "Missing required field: Postal Code is missing in the request.");
      }

      if (textLength(fields.getCountry()) == 0) {
        throw new CodedException(2000,
            "Missing required field: Country is missing in the request.");
      }

      if (textLength(fields.getDayPhone()) == 0) {
        throw new CodedException(2000,
            "Missing required field: Day Phone is missing in the request.");
      }

      if (textLength(fields.getEveningPhone()) == 0) {
        throw new CodedException(2000,
            "Missing required field: Evening Phone is missing in the request.");
      }

      if (textLength(fields.getSecurityName()) == 0) {
        throw new CodedException(2000,
            "Missing required field: Security Name is missing in the request.");
      }

      if (textLength(fields.getEmail()) == 0) {
        throw new CodedException(2000,
            "Missing required field: Email Address is missing in the request.");
      }
    }  // requestType
  }

  @Override
  public void write(TextBuffer3 buf, boolean insertOFXLayers) {

    // One slot for each placeholder from ~0~ to ~14~; the account-information template uses only
    // slots 0 and 1.
    int mergeArgsCount = 15;
    String[] mergeArgs = new String[mergeArgsCount];

    appendRequestTemplate();  // sets the template for the current request type
    newTransactionId(transactionId);

    mergeArgs[0] = transactionId.getText();
    // An empty date is replaced by a fixed default timestamp, which then stays in dateBuffer after
    // the write.
    if (dateBuffer.length() == 0) {
      dateBuffer.setText("20000101120000.000[+0:GMT]");
    }
    mergeArgs[1] = dateBuffer.getText();
    mergeArgs[2] = fields.getFirstName();
    mergeArgs[3] = fields.getMiddleName();
    mergeArgs[4] = fields.getLastName();
    mergeArgs[5] = fields.getAddress1();
    mergeArgs[6] = fields.getAddress2();
    mergeArgs[7] = fields.getCity();
    mergeArgs[8] = fields.getState();
    mergeArgs[9] = fields.getPostalCode();
    mergeArgs[10] = fields.getCountry();
    mergeArgs[11] = fields.getDayPhone();
    mergeArgs[12] = fields.getEveningPhone();
    mergeArgs[13] = fields.getEmail();
    mergeArgs[14] = fields.getSecurityName();

    if (insertOFXLayers) {
      buf.append("<SIGNUPMSGSRQV1>\r\n");
    }
    // The final argument is true exactly when no SIGNUPMSGSRQV1 wrapper is written around the
    // merged text.
    ofxBuilder.merge(buf, mergeArgs, mergeArgsCount, insertOFXLayers == false);

    if (insertOFXLayers) {
      buf.append("</SIGNUPMSGSRQV1>\r\n");
    }
  }

  /**
   * Type 0 is set before validating, so the enrollment checks do not apply here; the result is the
   * return value of sendRequest.
   */
  public int signup() throws CodedException {
    setRequestType(0);
    validateRequiredFields();
    
    return sendRequest();
  }

  @Override
  public int parseResponse() throws CodedException {
    int rval = 0;

    // Stepping into the wrapper when it is present lets the transaction lookups below work whether
    // or not the response includes SIGNUPMSGSRSV1.
    if (reader.hasElement("SIGNUPMSGSRSV1")) {
      reader.moveTo("SIGNUPMSGSRSV1");
    }

    // The transaction may be a child of the current element or the current element itself, and the
    // status path is written differently for each case.
    if (reader.hasElement("ACCTINFOTRNRS") || compare(reader.getElementName(), "ACCTINFOTRNRS") == 0) {
      if (reader.hasElement("ACCTINFOTRNRS")) {
        readStatus("ACCTINFOTRNRS/");
      } else {
        readStatus("/ACCTINFOTRNRS");
      }
      // Dropping earlier accounts makes i start at 0 below, so the lookups run ACCTINFO[1],
      // ACCTINFO[2] and so on; with two accounts the loop stops when ACCTINFO[3] is missing.
      accounts.clear();

      if (reader.hasElement("ACCTINFORS")) {
        reader.moveTo("ACCTINFORS");
        // readValue puts the returned update date into dateBuffer, so a later request sends it
        // unless setDateUp or clearRequest changes it.
        readValue(dateBuffer, reader, "DTACCTUP", true);
        reader.moveTo("..");

        TextBuffer3 pathbuf = new TextBuffer3();
        OfxAccountInfo2 accountInfo;

        // read ACCTINFO[1], ACCTINFO[2], ... until one is missing
        int i = accounts.size();
        for (;;) {
          pathbuf.setText("ACCTINFO[");
          pathbuf.append(i + 1);
          pathbuf.append("]");
          if (reader.hasElement(pathbuf.getText()) == false) {
            break;
          }
          accountInfo = new OfxAccountInfo2();
          accounts.add(accountInfo);
          accountInfo = (OfxAccountInfo2) accounts.lastElement();

          reader.moveTo(pathbuf.getText());
          accountInfo.readAccount(reader);
          reader.moveTo("..");
          i++;
        }  // for
      }  // if ACCTINFORS

      reader.moveTo("..");
    }  // ACCTINFOTRNRS
    else if (reader.hasElement("ENROLLTRNRS")) {
      // Enrollment responses yield only a status; no account data is read from them.
      readStatus("ENROLLTRNRS/");
    }

    return rval;
  }

  /**
   * Forwards an informational message to the log writer, if one was given.
   */
  @Override
  public void onMessage(String type, int statusCode,
      String statusSeverity, String tag) {

    if (logWriter != null) {
      logWriter.logEntry(type, statusCode, statusSeverity);
    }

  }

  @Override
  public void onStatus(int code, String status) {
    // Status codes are logged only when no statusHandler is set and a logWriter exists.
    if (statusHandler == null) {
      if (logWriter != null) {
        logWriter.logCode(code, status);
      }
    }
  }

}
