/*
 * Runs the client or server side of an SSL 3.0 / TLS 1.0 connection as an engine that has no
 * socket of its own. Bytes from the network enter through writeBytes. processRecords and
 * nextRecord split them into records, which are decrypted and dispatched by content type:
 * handshake messages drive the state field, and application data goes to the BlockSink handler.
 * Outgoing application data enters through writeBytesAt and is framed, MACed and encrypted;
 * deliverRecord then passes every finished record to the handler. writeState collects the
 * parameters under negotiation and readState holds the ones in force, switched over by
 * sendChangeCipherSpec and handleChangeCipherSpec. setHandler starts the handshake, and the nested
 * CertChainVerifier serves certificate store checks and CertificateRequest names.
 */
package QualaRex;

import java.util.Hashtable;
import java.util.Vector;

class SslConnection3 implements EncodingSink
{
  /**
   * Handshake states held in state. The values are not consecutive, and isHandshaking counts every
   * value except CONNECTED and CLOSED as negotiating. The server also sets SERVER_DONE after its
   * own hello flight and after CertificateVerify, because handleFinished and
   * handleClientKeyExchange accept that state.
   */
  public static final int STATE_START = 0;
  public static final int STATE_HELLO_RECEIVED = 1;
  public static final int STATE_HELLO_SENT = 2;
  public static final int STATE_CERT_EXCHANGE = 3;
  public static final int STATE_KEY_EXCHANGE = 4;
  public static final int STATE_SERVER_DONE = 8;
  public static final int STATE_CONNECTED = 10;
  public static final int STATE_CLOSED = 20;
  /**
   * Upper bound on the plaintext in one application data record; sendApplicationData splits larger
   * writes into pieces of at most this size.
   */
  public static final int MAX_FRAGMENT_LENGTH = 16384;
  public static final int MAX_RECORD_BUFFER = 19456;
  /**
   * Error codes carried by ErrorUtil; 286 is also written as a literal for failed padding, MAC and
   * Finished checks, and 276 for several handshake failures.
   */
  public static final int ERR_UNRECOGNIZED_RECORD = 276;
  public static final int ERR_PROTOCOL = 278;
  public static final int ERR_CERT_LOOKUP = 279;
  public static final int ERR_CERT_VERIFY = 280;
  public static final int ERR_FATAL_ALERT = 286;
  public static final int HANDSHAKE_HEADER_LEN = 12;
  /**
   * Size of the RSA pre-master secret; sendRSAClientKey overwrites its first two bytes with the
   * offered version and handleRSAClientKeyExchange checks them.
   */
  public static final int PRE_MASTER_SECRET_LEN = 48;
  /**
   * Bits of enabledProtocols tested by isTLS1Enabled.
   */
  public static final int PROTO_MASK_TLS = 192;
  private static final long MAX_SEQUENCE_BYTES = 1073741824L;
  /**
   * Set at construction. It decides who sends ClientHello, which field the hello random goes into,
   * and whether input that is not a five-byte-header record can be read as SSL 2.0.
   */
  private boolean isClient = true;
  /**
   * readLock serializes outgoing sends in writeBytesAt; writeLock covers only the joining of
   * leftover and new input in writeBytes, not the record processing that follows.
   */
  private Object readLock = new Object();
  private Object writeLock = new Object();
  /**
   * Bytes of an incomplete record left from the last writeBytes call; savePartialRecord sets it
   * and the next call prepends it to the new input.
   */
  private byte[] pendingInput = null;
  /**
   * Parameters currently in force: once ChangeCipherSpec switches them in, its writeCipher
   * protects outgoing records and its readCipher decrypts incoming ones. It also supplies the
   * record version for application data.
   */
  private TlsKeyExchange readState = null;
  /**
   * Parameters under negotiation, built at each hello; its ciphers, keys and secrets move into
   * readState at ChangeCipherSpec.
   */
  private TlsKeyExchange writeState = null;
  private int state = STATE_START;
  /**
   * Raw bytes of every handshake message sent or received since the hello that began this
   * handshake. It is digested only when CertificateVerify or Finished data is computed, and set to
   * null once connected.
   */
  private RecordOutput handshakeHash = null;
  private boolean requireClientAuth = false;
  /**
   * Certificate this side presents; newConnectionState also copies it into each new state as
   * peerCertificate.
   */
  private KeyInfo2 localCertificate = null;
  /**
   * Session a client offers for resumption; newConnectionState reads it, and the client's
   * sendChangeCipherSpec replaces it.
   */
  private SessionTicket session = null;
  private boolean enableSessionCreation = true;
  private boolean sessionResumed = false;
  /**
   * Server-side session store. While it is null, lookupSession returns null and notifySessionAdded
   * stores nothing, so the server never resumes.
   */
  private ObjectCache sessionManager = null;
  /**
   * Protocol bit mask; the default of 65535 sets all sixteen low bits, so both isSSL3Enabled and
   * isTLS1Enabled return true.
   */
  private int enabledProtocols = 65535;
  private String peerHost = null;
  /**
   * While non-null, deliverRecord appends finished records here instead of passing each to the
   * handler, so a whole flight reaches the handler in one processRange call.
   */
  private RecordOutput deferredRecords = null;
  /**
   * Upper-cased filter handed to CipherSuite when offering or selecting suites; "*" by default.
   */
  private String cipherSuiteFilter = "*";
  /**
   * Decrypted application data the handler has not yet accepted; isOpen and readBytes work on it.
   */
  private byte[] appDataBuffer = null;
  /**
   * Start of a handshake message that did not fit in its record; processRecord joins it with the
   * next record's body.
   */
  private byte[] pendingHandshake = null;
  /**
   * In deferred mode, collects handshake message bodies so that flushHandshakeBuffer can send them
   * inside one handshake record.
   */
  private RecordOutput handshakeBuffer = null;
  /**
   * When true, handshake flights are buffered and sent together instead of one record per message.
   */
  private boolean deferredMode = false;
  private long sentBytes = 0L;
  private long renegotiationLimit = 1073741824L;
  /**
   * Receives every outgoing record, decrypted application data and error notices.
   */
  private BlockSink handler = null;
  private CallbackSink alertListener = null;

  /**
   * The handshake does not start here; setHandler begins it.
   */
  public SslConnection3(boolean isClient)
  {
    this.isClient = isClient;
  }

  public boolean isClientMode() {
    return this.isClient;
  }

  public void setLocalCertificate(KeyInfo2 localCert) {
    this.localCertificate = localCert;
  }

  public void setRequireClientAuth(boolean requireClientCert) {
    this.requireClientAuth = requireClientCert;
  }

  public Object getSession() {
    return this.session;
  }

  /**
   * Objects of any other type are ignored, and the current session stays in place.
   */
  public void setSession(Object value) {
    if ((value instanceof SessionTicket))
      this.session = ((SessionTicket)value);
  }

  public void setSessionManager(ObjectCache manager)
  {
    this.sessionManager = manager;
  }

  public void setEnabledProtocols(int mask) {
    this.enabledProtocols = mask;
  }

  /**
   * Both checks read bits of enabledProtocols. When both pass, pickProtocolVersion prefers TLS 1.
   */
  public boolean isSSL3Enabled() {
    return (this.enabledProtocols & 0x30) != 0;
  }

  public boolean isTLS1Enabled() {
    return (this.enabledProtocols & PROTO_MASK_TLS) != 0;
  }

  public void setPeerHost(String host)
  {
    this.peerHost = host;
  }

  public String getCipherSuiteFilter() {
    return this.cipherSuiteFilter;
  }

  /**
   * Null or empty input resets the filter to "*". Other input is upper-cased, so "rsa" is stored
   * as "RSA".
   */
  public void setText(String cipherSuite)
  {
    if ((cipherSuite == null) || (cipherSuite.length() == 0)) {
      cipherSuite = "*";
    }
    this.cipherSuiteFilter = cipherSuite.toUpperCase();
  }

  public boolean getEnableSessionCreation() {
    return this.enableSessionCreation;
  }

  public void setEnableSessionCreation(boolean enable) {
    this.enableSessionCreation = enable;
  }

  public boolean isSessionResumed()
  {
    return this.sessionResumed;
  }

  /**
   * True from START through SERVER_DONE; writeBytesAt and sendApplicationData loop on it until the
   * handshake finishes or the peer closes.
   */
  public boolean isHandshaking()
  {
    return (this.state != STATE_CONNECTED) && (this.state != STATE_CLOSED);
  }

  /**
   * Starts a handshake. Both states are dropped, so records go out unencrypted. A client then
   * sends ClientHello, while a server waits in HELLO_SENT, the only state in which processRecord
   * accepts an SSL 2.0 style hello. Any failure is reported to the handler and rethrown as
   * ErrorUtil.
   */
  public void setHandler(BlockSink cb)
    throws ErrorUtil
  {
    this.handler = cb;
    try
    {
      this.writeState = null;
      this.readState = null;

      if (this.isClient)
        sendClientHello();
      else
        this.state = STATE_HELLO_SENT;
    } catch (Exception e) {
      reportException(e); throw new ErrorUtil(e);
    }
  }

  /**
   * Unless already closed, sends a level-1 alert with description 0, the description handleAlert
   * treats as a close notice; send errors are ignored. Only when already closed is the handler
   * released.
   */
  public void flush()
  {
    if (this.state != STATE_CLOSED) {
      try {
        sendAlert(1, 0);
      }
      catch (Exception e)
      {
      }
    }
    else {
      this.handler = null;
    }
  }

  /**
   * True while decrypted data is waiting in appDataBuffer; it does not report whether the
   * connection is up.
   */
  public boolean isOpen() {
    return this.appDataBuffer != null;
  }

  /**
   * Copies buffered application data into buf and keeps the rest; appDataBuffer must be non-null,
   * which isOpen reports. With 10 bytes buffered and length 4, four bytes are copied and the
   * remaining six become the buffer. Taking every byte sets the buffer to null.
   */
  public int readBytes(byte[] buf, int start, int length) {
    int maxBytes = Math.min(buf.length - start, length);
    int inputBytes = Math.min(this.appDataBuffer.length, maxBytes);
    System.arraycopy(this.appDataBuffer, 0, buf, start, inputBytes);

    if (inputBytes < this.appDataBuffer.length)
      this.appDataBuffer = StringCodec2.subArray(this.appDataBuffer, inputBytes, this.appDataBuffer.length - inputBytes);
    else {
      this.appDataBuffer = null;
    }
    return inputBytes;
  }

  /**
   * Entry point for bytes received from the network. Any leftover partial record is prepended,
   * then processRecords parses, decrypts and dispatches each complete record. Zero-length input is
   * ignored. Errors go to the handler first, and also end the handshake when not yet connected;
   * they are then rethrown as ErrorUtil.
   */
  public void writeBytes(byte[] data, int offset, int length)
    throws ErrorUtil
  {
    if (length == 0) return;

    Exception error = null;
    RecordOutput record = null;

    synchronized (this.writeLock) {
      int leftover = this.pendingInput != null ? this.pendingInput.length : 0;
      record = new RecordOutput(leftover + length);
      if (leftover > 0) {
        record.append(this.pendingInput);
      }
      record.appendRange(data, offset, length);
    }

    try {
      processRecords(record);
    } catch (Exception e) {
      error = e;
    }
    if (error != null) {
      reportException(error);

      if ((error instanceof ErrorUtil))
        throw ((ErrorUtil)error);
      throw new ErrorUtil(error);
    }

    // A close notice received during this call is passed on by setting the handler's flag.
    if ((this.state == STATE_CLOSED) && (this.handler != null))
      this.handler.setFlag(true);
  }

  /**
   * Entry point for application data to send. After the peer's close notice the bytes go to the
   * handler unchanged. Otherwise the call waits for the handshake to finish and sends them in
   * protected records, passing flag on to sendApplicationData.
   */
  public void writeBytesAt(byte[] payload, int offset, int length, int flag)
    throws ErrorUtil
  {
    synchronized (this.readLock) {
      if ((this.state == STATE_CLOSED) && (this.handler != null)) {
        this.handler.processRange(payload, offset, length, flag, length);
      } else {
        while (isHandshaking()) onSendReady();
        try
        {
          sendApplicationData(payload, offset, length, flag);
        } catch (Exception e) {
          reportException(e); if ((e instanceof ErrorUtil)) throw ((ErrorUtil)e);
          throw new ErrorUtil(e); } 
      }
    }
  }

  public void setListener(CallbackSink cb) {
    this.alertListener = cb;
  }

  public void setDeferredMode(boolean deferred) {
    this.deferredMode = deferred;
  }

  /**
   * Sends an error notice to the handler without throwing or changing state.
   */
  private void notifyError(int code, String message) {
    if (this.handler != null) this.handler.onError(new ErrorUtil(code, message));
  }

  /**
   * Wraps any exception as ErrorUtil for the handler. Before the handshake has completed it also
   * calls onHandshakeFailure, which flushes the handler.
   */
  private void reportException(Exception e) {
    ErrorUtil ex = e instanceof ErrorUtil ? (ErrorUtil)e : new ErrorUtil(e);

    if (this.handler != null) this.handler.onError(ex);

    if (this.state != STATE_CONNECTED) onHandshakeFailure(ex);
  }

  /**
   * Informational messages go to the listener's reportFailure; with no listener they are dropped.
   */
  private void logMessage(String message) {
    if (this.alertListener != null) this.alertListener.reportFailure(message);
  }

  // Hook for tracing key material; does nothing here.
  void logKeyMaterial(String label, byte[] data)
  {
  }

  /**
   * Lets the listener accept or reject a peer certificate. result starts true only for error code
   * 0, and the listener may overwrite it. With no listener, any nonzero code rejects the
   * certificate.
   */
  private boolean checkPeerCertificate(byte[] certData, KeyInfo2 entry, int errorCode, String errorMessage)
  {
    if (this.alertListener != null) {
      boolean[] result = { errorCode == 0 };
      this.alertListener.onDeliver(certData, entry.getSubject(), entry.getIssuer(), errorMessage, result);
      return result[0];
    }
    return errorCode == 0;
  }

  /**
   * Flushes the handler. logNegotiatedParams also calls this with null when the handshake
   * succeeds, so the handler is flushed on success as well as on failure.
   */
  private void onHandshakeFailure(ErrorUtil e)
  {
    if (this.handler != null) this.handler.flush();
  }

  /**
   * Called on each waiting pass; it calls the handler's reset only when a listener is set.
   */
  private void onSendReady() {
    if (this.alertListener != null) this.handler.reset();
  }

  /**
   * Starts collecting records in deferredRecords. It must be paired with flushDeferredRecords, or
   * later records never reach the handler.
   */
  private void beginDeferredRecords() {
    this.deferredRecords = new RecordOutput(16384);
  }

  /**
   * Clears deferredRecords before delivering, so that deliverRecord passes the collected bytes to
   * the handler instead of back into the buffer.
   */
  private void flushDeferredRecords() throws Exception {
    RecordOutput records = this.deferredRecords;
    this.deferredRecords = null;
    deliverRecord(records);
  }

  private void beginHandshakeBuffer() {
    this.handshakeBuffer = new RecordOutput();
  }

  /**
   * Clears the buffer first so that later sendHandshake calls send directly again, then wraps
   * every collected body in one handshake record.
   */
  private void flushHandshakeBuffer() throws Exception {
    RecordOutput handshakes = this.handshakeBuffer;
    this.handshakeBuffer = null;
    sendRecord((byte)22, this.writeState.protocolVersion, handshakes);
  }

  /**
   * Splits the payload into records of at most 16384 bytes, so 40000 bytes go out as 16384, 16384
   * and 7232. After each record, flag 2 passes a copy of that plaintext piece to the handler's
   * writeBytes and flag 3 passes null; other flags pass nothing.
   */
  private void sendApplicationData(byte[] payload, int offset, int length, int flag)
    throws Exception
  {
    int remaining = length;
    while (remaining > 0) {
      int partLength = Math.min(MAX_FRAGMENT_LENGTH, remaining);
      while (isHandshaking()) onSendReady();

      // Application data takes readState's version, because readState holds the parameters already
      // in force.
      sendRecordBytes((byte)23, this.readState.protocolVersion, payload, offset, partLength);
      if ((flag == 2) && (this.handler != null)) {
        byte[] appData = StringCodec2.subArray(payload, offset, partLength);
        this.handler.writeBytes(appData);
      } else if ((flag == 3) && (this.handler != null)) {
        this.handler.writeBytes(null);
      }
      offset += partLength;
      remaining -= partLength;
    }
  }

  private void sendRecord(byte type, short version, RecordOutput payload)
    throws Exception
  {
    sendRecordBytes(type, version, payload.getBuffer(), 0, payload.size());
  }

  /**
   * Frames a record as type, version, 2-byte length and payload. Once readState has a write
   * cipher, sendEncryptedRecord parses that framing again and encrypts it; before then the
   * plaintext record is delivered as it is.
   */
  private void sendRecordBytes(byte type, short version, byte[] payload, int offset, int length)
    throws Exception
  {
    RecordOutput record = newRecord(type, version);
    record.writeShort(length);
    record.appendRange(payload, offset, length);

    if ((this.readState != null) && (this.readState.hasWriteCipher()))
      sendEncryptedRecord(new RecordOutput(record.toByteArray()));
    else
      deliverRecord(record);
  }

  /**
   * Fills in the 24-bit length, adds the message to handshakeHash, then either sends it in its own
   * record or, in deferred mode, adds it to handshakeBuffer. Hashing here keeps this side's sent
   * messages in the hash in order with the received ones.
   */
  private void sendHandshake(RecordOutput handshakeBody)
    throws Exception
  {
    setHandshakeLength(handshakeBody);
    this.handshakeHash.append(handshakeBody.toByteArray());
    if ((this.deferredMode) && (this.handshakeBuffer != null))
      this.handshakeBuffer.append(handshakeBody.toByteArray());
    else
      sendRecord((byte)22, this.writeState.protocolVersion, handshakeBody);
  }

  /**
   * The 4-byte header is a type byte plus a 24-bit length at offset 1, written as zero by
   * newRecordHeader; a 42-byte message gets length 38.
   */
  private void setHandshakeLength(RecordOutput handshakeBody)
  {
    int payloadLength = handshakeBody.size() - 4;
    handshakeBody.setInt24At(1, payloadLength);
  }

  /**
   * Builds the protected fragment from the payload, then a MAC over the payload under the next
   * write sequence number, then padding. It encrypts the whole fragment with the write cipher and
   * frames it again with the original type and version.
   */
  private void sendEncryptedRecord(RecordOutput record)
    throws Exception
  {
    byte type = record.readByte();
    short version = record.readShort();
    short len = record.readShort();

    RecordOutput handshakeBody = new RecordOutput();

    int blockSize = this.readState.writeCipher.suite.blockSize();
    byte[] data = record.readBytes(len);
    handshakeBody.append(data);

    appendRecordMac(data, handshakeBody, this.readState.writeCipher.nextSequence(), type);

    // Padding makes data, MAC, padding and the length byte a multiple of blockSize. With blockSize
    // 16, 5 data bytes and a 20-byte MAC, 26 % 16 = 10, so 6 pad bytes plus the length byte give
    // 32. A result equal to blockSize means no padding.
    int padLength = blockSize - (handshakeBody.size() + 1) % blockSize;
    if (padLength == blockSize) padLength = 0;

    // Each pad byte and the final length byte hold the pad count, which decryptRecord checks under
    // TLS.
    for (int i = 0; i < padLength; i++)
      handshakeBody.writeByte(padLength);
    handshakeBody.writeByte(padLength);

    byte[] encrypted = this.readState.writeCipher.suite.encrypt(handshakeBody.toByteArray());

    RecordOutput encryptedRecord = newRecord(type, version);
    encryptedRecord.writeShort(encrypted.length);
    encryptedRecord.append(encrypted);

    deliverRecord(encryptedRecord);
  }

  /**
   * Passes a finished record to the handler with flag 1, or appends it to deferredRecords while a
   * flight is being collected. With neither a handler nor a deferred buffer, the record is
   * dropped.
   */
  private void deliverRecord(RecordOutput record)
  {
    byte[] data = record.getBuffer();
    int length = record.size();
    if (this.deferredRecords == null) {
      if (this.handler != null)
        this.handler.processRange(data, 0, length, 1, length);
    }
    else
      this.deferredRecords.appendRange(data, 0, length);
  }

  /**
   * Starts a record with its type byte and 2-byte version; the caller adds the length and body.
   */
  private RecordOutput newRecord(byte type, short version)
  {
    RecordOutput record = new RecordOutput();
    record.putByte(type);
    record.putShort(version);
    return record;
  }

  /**
   * Starts a handshake message with its type and a zero 24-bit length, which setHandshakeLength
   * patches once the body is complete.
   */
  private RecordOutput newRecordHeader(byte type)
  {
    RecordOutput record = new RecordOutput();
    record.putByte(type);
    record.writeInt24(0);
    return record;
  }

  /**
   * Handles one complete record from nextRecord. After a close notice the raw bytes go straight to
   * the handler. Otherwise the record is decrypted when a read cipher is active, joined to any
   * handshake message the previous record left incomplete, and dispatched by content type.
   */
  private void processRecord(RecordOutput record)
    throws Exception {
    RecordOutput original = record;
    if (this.state == STATE_CLOSED) {
      deliverAppData(record.getBuffer(), 0, record.size());
      return;
    }

    if ((this.readState != null) && (this.readState.hasReadCipher())) {
      record = decryptRecord(record);
    }
    short version = 0;

    if (this.readState != null)
      version = this.readState.protocolVersion;
    else if (this.writeState != null) version = this.writeState.protocolVersion; else
      version = pickProtocolVersion();
    int length = 0;
    byte type;
    // A pending partial handshake message is followed by this record's body without its 5-byte
    // header. The joined bytes are handled as handshake data whatever this record's type byte was.
    if (this.pendingHandshake != null) {
      byte[] rec = TlsConstants.concatBytes(this.pendingHandshake, record.bytesFrom(5));
      record = new RecordOutput(rec);
      type = 22;
      length = rec.length;
      this.pendingHandshake = null;
    }
    else {
      type = record.readByte();
      record.readShort();
      length = record.readShort();
    }

    // As the handlers called show, type 22 is handshake, 20 ChangeCipherSpec, 21 alert and 23
    // application data.
    switch (type)
    {
    case 22:
      handleRecordFragments(record, length);
      break;
    case 20:
      handleChangeCipherSpec();
      break;
    case 21:
      handleAlert(record);
      break;
    case 23:
      handleAppData(record, length);
      break;
    default:
      // Before the first record a server may still receive an SSL 2.0 style ClientHello
      if (this.state == STATE_HELLO_SENT) {
        // The untouched input record is passed, because record may have been replaced by a
        // decrypted copy.
        processSSL2Record(original);
      }
      else
        throw new ErrorUtil(ERR_PROTOCOL, "SSL data packet with unknown Content Type");
      break;
    }
  }

  /**
   * Accepts only the SSL 2.0 form of ClientHello. The first two bytes carry a 15-bit length
   * (0x802E gives 46), followed by the message type. The hash restarts with the message bytes from
   * offset 2, so the hello is hashed without its 2-byte header.
   */
  private void processSSL2Record(RecordOutput record)
    throws Exception
  {
    record.rewind();
    int v2recLen = record.readShort() & 32767;
    byte hsType = record.readByte();
    switch (hsType)
    {
    case 1:
      this.handshakeHash = new RecordOutput();
      updateHandshakeHash(hsType, record, 2, v2recLen);
      handleSSL2ClientHello(record);
      break;
    default:
      throw new ErrorUtil(ERR_PROTOCOL, "SSL 2.0 not supported");
    }
  }

  /**
   * Adds a handshake message to handshakeHash; type 0, the HelloRequest case in handleHandshake,
   * is never hashed.
   */
  private void updateHandshakeHash(byte type, RecordOutput record, int offset, int length)
  {
    if (type == 0)
    {
      return;
    }
    this.handshakeHash.appendRange(record.getBuffer(), offset, length);
  }

  /**
   * Decrypts a record and returns it in plaintext framing: type, version, new length and data. The
   * last decrypted byte is the pad count, and the MAC sits between the data and the padding. With
   * 48 decrypted bytes, 7 pad bytes and a 20-byte MAC, 48 - 1 - 7 - 20 leaves 20 data bytes.
   */
  private RecordOutput decryptRecord(RecordOutput encrypted)
    throws Exception
  {
    RecordOutput record = new RecordOutput();
    byte type = encrypted.readByte();
    record.putByte(type);
    record.putShort(encrypted.readShort());

    short length = encrypted.readShort();

    byte[] data = encrypted.readBytes(length);
    byte[] decrypted = this.readState.readCipher.suite.decrypt(data);

    int padding = decrypted[(decrypted.length - 1)] & 0xFF;
    // Under TLS, each pad byte must equal the pad count; a mismatch sends a fatal alert and
    // throws. Under SSL 3.0 the pad contents are not checked.
    if (this.readState.isTls1OrLater())
    {
      for (int i = decrypted.length - 2; i > decrypted.length - 1 - padding; i--) {
        if (decrypted[i] != (byte)padding) {
          sendAlert(2, 20);
          throw new ErrorUtil(286, "Invalid padding found in encrypted packet");
        }
      }
    }

    int macLength = this.readState.readCipher.suite.macLength();
    int dataLength = decrypted.length - 1 - padding - macLength;

    // The MAC is recomputed over the data alone, with this record's type and the next read
    // sequence number, and compared byte by byte.
    long sequenceNumber = this.readState.readCipher.nextSequence();
    byte[] mac = computeRecordMac(this.readState.readCipher, decrypted, 0, dataLength, sequenceNumber, type);
    for (int i = 0; i < macLength; i++) {
      if (decrypted[(dataLength + i)] != mac[i]) {
        sendAlert(2, 20);
        throw new ErrorUtil(286, "Invalid MAC found in encrypted packet");
      }
    }
    record.writeShort(dataLength);
    record.appendRange(decrypted, 0, dataLength);
    return new RecordOutput(record.getBuffer(), 0, record.size());
  }

  /**
   * If the input ends exactly at start, pendingInput is cleared; otherwise the unread tail is kept
   * for the next writeBytes call.
   */
  private void savePartialRecord(RecordOutput rec, int start)
  {
    if (rec.size() - start == 0)
      this.pendingInput = null;
    else
      this.pendingInput = rec.bytesFrom(start);
  }

  /**
   * Returns the next complete record at start, or saves the incomplete tail and returns null;
   * fewer than 5 bytes always counts as incomplete. When TlsConstants.isAlertLevel accepts the
   * first byte, the 2-byte length at offset 3 is read, so a 300-byte body needs 305 bytes. Any
   * other input is an error for a client, and a server reads it as an SSL 2.0 header.
   */
  private RecordOutput nextRecord(RecordOutput input, int start)
    throws ErrorUtil
  {
    int available = input.size() - start;
    if (available < 5) {
      savePartialRecord(input, start);
      return null;
    }

    if (TlsConstants.isAlertLevel(input.byteAt(start))) {
      int reclen = input.shortAt(start + 3);
      if (available < reclen + 5) {
        savePartialRecord(input, start);
        return null;
      }
      return new RecordOutput(input.getBuffer(), start, reclen + 5);
    }
    if (this.isClient) {
      throw new ErrorUtil(ERR_UNRECOGNIZED_RECORD, "Unrecognized SSL packet data received.");
    }

    // SSL 2.0 record header: two bytes with the high bit set
    int length = input.shortAt(0) & 32767;
    if (available < length + 2) {
      savePartialRecord(input, start);
      return null;
    }

    return new RecordOutput(input.getBuffer(), start, length + 2);
  }

  /**
   * Walks the input one record at a time; the loop ends when nextRecord returns null, having
   * already saved any incomplete tail as pendingInput.
   */
  private void processRecords(RecordOutput input)
    throws Exception {
    boolean more = true;
    int start = 0;
    while (more) {
      RecordOutput record = nextRecord(input, start);
      if ((record != null) && (record.size() != 0)) {
        start += record.size();
        processRecord(record);
      } else {
        more = false;
      }
    }
  }

  /**
   * Passes decrypted data to the handler and keeps whatever it refuses. Older buffered data goes
   * first. If the handler still refuses part of it, the new data is only appended, so order is
   * kept. If the handler accepts 30 of 100 new bytes, the other 70 become appDataBuffer. With no
   * handler the data is discarded.
   */
  private void handleAppData(RecordOutput record, int length)
    throws ErrorUtil
  {
    if (this.handler != null) {
      int total = 0;
      int accepted = 0;
      int start = record.position();
      byte[] data = record.getBuffer();

      if (this.appDataBuffer != null) {
        accepted = deliverAppData(this.appDataBuffer, 0, this.appDataBuffer.length);
        if (accepted < this.appDataBuffer.length) {
          RecordOutput newRec = new RecordOutput(this.appDataBuffer.length - accepted + length);
          newRec.appendRange(this.appDataBuffer, accepted, this.appDataBuffer.length - accepted);
          newRec.appendRange(data, start, length);
          this.appDataBuffer = newRec.toByteArray();
          return;
        }
      }
      accepted = deliverAppData(data, start, length);
      total += accepted;
      if (total < length)
        this.appDataBuffer = StringCodec2.subArray(data, start + accepted, length - accepted);
      else
        this.appDataBuffer = null;
    }
  }

  /**
   * processBytes returns how many bytes the handler accepted; with no handler every byte counts as
   * accepted.
   */
  private int deliverAppData(byte[] data, int offset, int length)
  {
    if (this.handler != null) {
      return this.handler.processBytes(data, offset, length);
    }
    return length;
  }

  /**
   * Tries once more to deliver buffered data when a close notice arrives; refused bytes stay in
   * appDataBuffer.
   */
  private void flushAppData()
  {
    if ((this.handler != null) && (this.appDataBuffer != null))
      deliverAppData(this.appDataBuffer, 0, this.appDataBuffer.length);
  }

  /**
   * An alert body is a level byte and a description byte. Description 0 delivers buffered data and
   * moves to CLOSED, after which input and output bypass the record layer. Level 2 is reported to
   * the handler as fatal without throwing, and any other alert is only logged.
   */
  private void handleAlert(RecordOutput message)
    throws Exception
  {
    byte severity = message.readByte();
    byte description = message.readByte();
    String alert = TlsConstants.alertName(description);
    if (description == 0)
    {
      flushAppData();
      logMessage("Received ALERT_CLOSE_NOTIFY, closing SSL connection");
      this.state = STATE_CLOSED;
      return;
    }
    if (severity == 2)
      reportException(new ErrorUtil(ERR_FATAL_ALERT, "Received fatal alert: " + alert));
    else
      logMessage("Warning Alert: " + alert);
  }

  /**
   * Switches incoming traffic to the negotiated read cipher, restarts its sequence, then copies
   * the rest of writeState into readState. readState already exists here: the server creates it in
   * continueHandshake, and the client in handleServerHello or its own sendChangeCipherSpec.
   */
  private void handleChangeCipherSpec()
    throws Exception
  {
    this.readState.readCipher = this.writeState.readCipher;
    this.readState.readCipher.resetSequence();
    logMessage("ChangeCipherSpec message received. Switching read context");
    this.readState.copyFrom(this.writeState);
  }

  /**
   * Splits a handshake record into messages, sizing each as its 24-bit length plus the 4-byte
   * header. With a 100-byte body holding messages of 40 and 60 bytes, the first is copied out and
   * handled, and the second, which fills the rest exactly, is handled in place. A message longer
   * than what remains is saved as pendingHandshake.
   */
  private void handleRecordFragments(RecordOutput record, int length)
    throws Exception
  {
    while (length > 0) {
      int position = record.position();
      int fraglen = record.int24At(position + 1) + 4;

      if (fraglen == length) {
        handleHandshake(record);
        this.pendingHandshake = null;
        length -= fraglen;
      } else {
        if (fraglen < length) {
          handleHandshake(new RecordOutput(record.readBytes(fraglen)));
          this.pendingHandshake = null;
          length -= fraglen;
        } else {
          // Message continues in the next record
          this.pendingHandshake = record.bytesFrom(position);
          length = 0;
        }
      }
    }
  }

  /**
   * Dispatches one handshake message by type and adds its bytes, header included, to
   * handshakeHash. Order matters here. ClientHello restarts the hash before adding itself.
   * CertificateVerify and Finished are checked before they are hashed, because their contents
   * cover only the messages before them.
   */
  private void handleHandshake(RecordOutput record)
    throws Exception
  {
    int position = record.position();
    byte type = record.readByte();
    int handshakeLength = record.readInt24();

    int fullLength = handshakeLength + 4;

    switch (type)
    {
    case 0:
      handleHelloRequest(record, handshakeLength);
      break;
    case 1:
      this.handshakeHash = new RecordOutput();
      updateHandshakeHash(type, record, position, fullLength);
      handleClientHello(record, handshakeLength);
      break;
    case 2:
      updateHandshakeHash(type, record, position, fullLength);
      handleServerHello(record, handshakeLength);
      break;
    case 11:
      updateHandshakeHash(type, record, position, fullLength);
      handleCertificate(record, handshakeLength);
      break;
    case 12:
      updateHandshakeHash(type, record, position, fullLength);
      handleServerKeyExchange(record, handshakeLength);
      break;
    case 13:
      updateHandshakeHash(type, record, position, fullLength);
      handleCertificateRequest(record, handshakeLength);
      break;
    case 14:
      updateHandshakeHash(type, record, position, fullLength);
      handleServerHelloDone(handshakeLength);
      break;
    case 16:
      updateHandshakeHash(type, record, position, fullLength);
      handleClientKeyExchange(record, handshakeLength);
      // The server derives its keys as soon as ClientKeyExchange has produced the master secret.
      generateKeyBlock(this.writeState);
      break;
    case 15:
      handleCertificateVerify(record, handshakeLength);
      updateHandshakeHash(type, record, position, fullLength);
      break;
    case 20:
      handleFinished(record, handshakeLength);
      updateHandshakeHash(type, record, position, fullLength);

      // A received Finished means this side still owes its own in two cases: a client resuming a
      // session and a server in a full handshake. In deferred mode the ChangeCipherSpec and
      // Finished records reach the handler in one delivery.
      if (((this.isClient) && (this.sessionResumed)) || ((!this.isClient) && (!this.sessionResumed))) {
        if (this.deferredMode) beginDeferredRecords();
        sendChangeCipherSpec();
        sendFinished(this.writeState);
        if (this.deferredMode) flushDeferredRecords();
      }
      // logNegotiatedParams sets CONNECTED, so a verified Finished always completes the handshake
      // for this side.
      logNegotiatedParams();
      break;
    default:
      logMessage("Unexpected Handshake message: " + type);
    }
  }

  /**
   * A HelloRequest is acted on only once connected, and the new ClientHello restarts the handshake
   * from START. In any other state the request is only logged.
   */
  private void handleHelloRequest(RecordOutput record, int length)
    throws Exception
  {
    logMessage("HelloRequest message received; server wants to renegotiate connection");

    if (this.state != STATE_CONNECTED) {
      return;
    }

    sendClientHello();
  }

  /**
   * Server side of a hello. Builds a new writeState and settles the version. It resumes when the
   * offered session id is found in the session manager, and otherwise assigns a fresh random
   * 32-byte id. CipherSuite.select chooses the suite, and only the null compression method 0 is
   * accepted.
   */
  private void handleClientHello(RecordOutput record, int length) throws Exception {
    logMessage("ClientHello message received");

    if ((this.state != STATE_CONNECTED) && (this.state != STATE_HELLO_SENT)) {
      failUnexpectedMessage("ClientHello");
    }

    this.writeState = newConnectionState();
    short version = record.readShort();
    // cipherSuite keeps the version the client offered; handleRSAClientKeyExchange compares it
    // with the first two pre-master bytes.
    this.writeState.cipherSuite = version;
    version = negotiateVersion(version);

    this.writeState.protocolVersion = version;

    // The 32-byte client random is kept in masterSecret.
    this.writeState.masterSecret = record.readBytes(32);

    byte[] sessionID = record.readBytes(record.readByte());

    SessionTicket ticket = lookupSession(sessionID);
    if (ticket == null) {
      sessionID = newRandomBytes32();
    }

    // The list length is in bytes, two per suite, so 8 bytes give four suites.
    int cipherSuitesLen = record.readShort() / 2;
    int[] cipherSuites = new int[cipherSuitesLen];
    for (int i = 0; i < cipherSuitesLen; i++) {
      cipherSuites[i] = record.readShort();
    }

    CipherSuite suite = CipherSuite.select(cipherSuites, this.localCertificate, this.cipherSuiteFilter, this.requireClientAuth);
    if (suite == null) {
      sendAlert(2, 40);
      throw new ErrorUtil(ERR_PROTOCOL, "Could not agree on a cipher suite");
    }
    logMessage("Choosing Cipher Suite " + suite);

    byte[] methods = record.readBytes(record.readByte());
    byte selectedMethod = -1;
    for (int i = 0; i < methods.length; i++) {
      if (methods[i] == 0) {
        selectedMethod = methods[i];
        break;
      }
    }
    if (selectedMethod != 0) {
      sendAlert(2, 40);
      throw new ErrorUtil(ERR_PROTOCOL, "Could not agree on a compression method");
    }

    // The session id, resumed or new, is kept in clientRandom and echoed by sendServerHello.
    this.writeState.clientRandom = sessionID;

    this.writeState.readCipher.setSuite(suite);
    this.writeState.readCipher.setCompression(selectedMethod);

    // The write side gets its own copy of the suite, so reading and writing do not share cipher
    // state.
    this.writeState.writeCipher.setSuite(suite.copy());
    this.writeState.writeCipher.setCompression(selectedMethod);

    continueHandshake(ticket);
  }

  /**
   * Handles the SSL 2.0 form of ClientHello, which must still ask for version 768 or later. Cipher
   * specs are 3 bytes each, so a spec length of 30 gives ten ids. The client's session id is
   * skipped and a fresh one generated, so this path never resumes.
   */
  private void handleSSL2ClientHello(RecordOutput record)
    throws Exception
  {
    logMessage("ClientHello (SSL2) message received");

    short version = record.readShort();
    if (version < 768) {
      throw new ErrorUtil(ERR_PROTOCOL, "SSL2 not supported");
    }

    this.writeState = newConnectionState();

    this.writeState.cipherSuite = version;
    version = negotiateVersion(version);

    this.writeState.protocolVersion = version;

    int cipherspec = record.readShort() / 3;
    short sessionIDLength = record.readShort();
    short challengeLen = record.readShort();

    int[] cipherSuites = new int[cipherspec];
    for (int i = 0; i < cipherspec; i++) {
      cipherSuites[i] = record.readInt24();
    }
    CipherSuite suite = CipherSuite.select(cipherSuites, this.localCertificate, this.cipherSuiteFilter, this.requireClientAuth);
    if (suite == null) {
      sendAlert(2, 40);
      throw new ErrorUtil(ERR_PROTOCOL, "Could not agree on a cipher suite");
    }
    logMessage("Choosing Cipher Suite " + suite);

    record.readBytes(sessionIDLength);
    byte[] sessionID = newRandomBytes32();
    byte[] challenge = record.readBytes(challengeLen);
    if (challengeLen < 16) {
      throw new ErrorUtil(ERR_PROTOCOL, "SSL2 ClientHello challenge too short");
    }
    // The challenge becomes the 32 byte client random
    if ((challengeLen >= 16) && (challengeLen < 32)) {
      // A challenge of 16 to 31 bytes is right-aligned in 32 zero bytes, so 16 bytes land at
      // offsets 16 to 31. A longer challenge keeps its last 32 bytes. The result serves as the
      // 32-byte client random.
      byte[] fullchallenge = new byte[32];
      System.arraycopy(challenge, 0, fullchallenge, fullchallenge.length - challengeLen, challengeLen);
      challenge = fullchallenge;
    } else if (challengeLen > 32) {
      byte[] fullchallenge = new byte[32];
      System.arraycopy(challenge, challenge.length - fullchallenge.length, fullchallenge, 0, fullchallenge.length);
      challenge = fullchallenge;
    }
    this.writeState.clientRandom = sessionID;
    this.writeState.masterSecret = challenge;
    this.writeState.readCipher.setSuite(suite);
    this.writeState.writeCipher.setSuite(suite);
    this.writeState.readCipher.setCompression(0);
    this.writeState.writeCipher.setCompression(0);

    continueHandshake(null);
  }

  /**
   * Sends the server's flight after a hello. With a session ticket it resumes: the cached master
   * secret goes into serverRandom, keys are derived, and ChangeCipherSpec and Finished follow at
   * once. Otherwise it sends Certificate (skipped for anonymous suites), ServerKeyExchange,
   * CertificateRequest when client certificates are required, and ServerHelloDone, collected and
   * sent together. The finally blocks release buffering even when a step throws.
   */
  private void continueHandshake(SessionTicket ticket)
    throws Exception
  {
    if (this.deferredMode) beginHandshakeBuffer();
    try
    {
      sendServerHello(this.writeState);
      // SERVER_DONE is the state in which the server accepts ClientKeyExchange and Finished.
      this.state = STATE_SERVER_DONE;
      // readState must exist before handleChangeCipherSpec copies into it.
      if (this.readState == null) this.readState = newConnectionState();

      if (ticket != null)
      {
        this.writeState.serverRandom = ticket.getKey();
        this.sessionResumed = true;
        generateKeyBlock(this.writeState);
        sendChangeCipherSpec();
        sendFinished(this.writeState);
      } else {
        // When deferred mode is already buffering handshake bodies, records are not also collected
        // here.
        if (this.handshakeBuffer == null) beginDeferredRecords();
        try {
          if ((this.localCertificate != null) && (!this.writeState.readCipher.suite.isAnonymous()))
            sendCertificate();
          sendServerKeyExchange();

          if ((this.requireClientAuth) && (!this.writeState.readCipher.suite.isAnonymous()))
            sendCertificateRequest();

          sendServerHelloDone();
        } finally {
          if (this.handshakeBuffer == null) flushDeferredRecords();
        }
      }
    }
    finally
    {
      if (this.deferredMode) flushHandshakeBuffer();
    }
  }

  /**
   * Client side of the hello reply. It reads the version, the 32-byte server random (kept in
   * sessionId), the session id (kept in clientRandom), the suite id and the compression byte, and
   * skips any extensions. If the id matches the cached session, keys are derived at once from the
   * master secret held in writeState.serverRandom, and both states are aligned. The server's
   * ChangeCipherSpec and Finished come next.
   */
  private void handleServerHello(RecordOutput record, int length) throws Exception {
    logMessage("ServerHello message received");

    if (this.state != STATE_START)
      failUnexpectedMessage("ServerHello");
    short serverVersion = record.readShort();
    length -= 2;
    this.writeState.sessionId = record.readBytes(32);
    length -= 32;
    byte[] sessionID = record.readBytes(record.readByte());
    length -= sessionID.length + 1;
    short cipherSuite = record.readShort();
    byte compressionMethod = record.readByte();
    length -= 3;

    this.writeState.protocolVersion = serverVersion;
    this.writeState.clientRandom = sessionID;
    this.writeState.readCipher.setSuiteId(cipherSuite);
    this.writeState.readCipher.setCompression(compressionMethod);
    this.writeState.writeCipher.setSuiteId(cipherSuite);
    this.writeState.writeCipher.setCompression(compressionMethod);

    // length counts down the fields read. Anything after the compression byte is a 2-byte
    // extensions length and its data, and both are skipped.
    if (length > 0) {
      short extensionLength = record.readShort();
      if (extensionLength > 0) {
        record.readBytes(extensionLength);
      }
    }

    logMessage("Selected " + this.writeState.readCipher.suite + " cipher suite");

    this.state = STATE_HELLO_RECEIVED;

    this.sessionResumed = false;
    if ((this.session != null) && (sessionID.length > 0) && (this.session.matchesTicket(sessionID)))
    {
      this.state = STATE_SERVER_DONE;
      generateKeyBlock(this.writeState);
      if (this.readState == null)
        this.readState = this.writeState;
      else {
        this.readState.copyFrom(this.writeState);
      }
      this.sessionResumed = true;
      logMessage("Resuming previous SSL session.");
      return;
    }
  }

  /**
   * Reads the peer's certificate list but keeps only the first non-empty entry, in
   * writeState.localCertificate. A server that requires client certificates fails on an empty
   * list. Otherwise the kept certificate goes through verifyCertChain, and a server then waits in
   * KEY_EXCHANGE for ClientKeyExchange.
   */
  private void handleCertificate(RecordOutput record, int length) throws Exception {
    logMessage("Certificate message received");

    if (((this.isClient) && (this.state != STATE_HELLO_RECEIVED)) || ((!this.isClient) && (this.state != STATE_CERT_EXCHANGE)))
    {
      failUnexpectedMessage("Certificate");
    }

    // The list is a 24-bit total length followed by certificates, each with a 24-bit length
    // prefix; bytesRead counts the 3-byte prefixes too.
    int totalCertLength = record.readInt24();
    int bytesRead = 0;
    // Only the first non-empty certificate of the chain is kept
    while (bytesRead < totalCertLength) {
      int certLength = record.readInt24();
      bytesRead += 3;
      if (certLength <= 0) {
        continue;
      }

      byte[] certData = record.readBytes(certLength);
      KeyInfo2 cert = new KeyInfo2(certData);
      bytesRead += certLength;

      this.writeState.localCertificate = cert;
      break;
    }

    if ((this.writeState.localCertificate == null) && (!this.isClient) && (this.requireClientAuth))
    {
      throw new ErrorUtil(276, "Client did not send any certificates and SSLAuthenticateClients is true");
    }

    verifyCertChain(this.writeState.localCertificate);

    if (!this.isClient)
      this.state = STATE_KEY_EXCHANGE;
  }

  /**
   * The server checks the client's signature over the handshake so far, which excludes this
   * message because handleHandshake hashes it afterwards. Under SSL 3.0 it is a nested MD5/SHA-1
   * value keyed with the master secret; otherwise it is an MD5SHA1 digest of the raw hash bytes.
   */
  private void handleCertificateVerify(RecordOutput record, int length) throws Exception {
    logMessage("CertificateVerify message received");

    if (this.state != STATE_KEY_EXCHANGE) {
      failUnexpectedMessage("CertificateVerify");
    }

    byte[] signature = record.readBytes(record.readShort());

    byte[] localHash = getHandshakeHash();
    byte[] verifyData = null;

    if (this.writeState.isSsl3())
      verifyData = computeMD5SHA1Hash(null, this.writeState.serverRandom, localHash);
    else {
      verifyData = CryptoUtil.getDigest("MD5SHA1").digest(localHash);
    }

    if (!this.writeState.verifySignature(verifyData, signature)) {
      logMessage("Could not validate client certificate verify message");
      throw new ErrorUtil(276, "Could not verify certificate verify signature");
    }
    // Back in SERVER_DONE, the client's Finished is now accepted.
    this.state = STATE_SERVER_DONE;
  }

  private void handleServerKeyExchange(RecordOutput record, int length) throws Exception {
    logMessage("ServerKeyExchange message received");
    if (this.state != STATE_HELLO_RECEIVED) {
      failUnexpectedMessage("ServerKeyExchange");
    }

    // Key exchange types 1 and 2 carry a temporary RSA key; every other type is read as
    // Diffie-Hellman parameters.
    switch (this.writeState.readCipher.suite.keyExchangeType()) {
    case 1:
    case 2:
      handleRSAServerKeyExchange(record, length);
      break;
    default:
      handleDHServerKeyExchange(record, length);
    }
  }

  /**
   * The certificate types and authority names are read only to move past them. The request's only
   * effect is setting useExportGrade, which makes handleServerHelloDone send Certificate and
   * CertificateVerify.
   */
  private void handleCertificateRequest(RecordOutput record, int length) throws Exception
  {
    logMessage("CertificateRequest message received");

    if (this.state != STATE_HELLO_RECEIVED) {
      failUnexpectedMessage("CertificateRequest");
    }

    byte certTypeCount = record.readByte();
    int[] certTypes = new int[certTypeCount];
    for (int i = 0; i < certTypeCount; i++)
    {
      certTypes[i] = record.readByte();
    }

    short certAuthsLen = record.readShort();

    record.readBytes(certAuthsLen);

    this.writeState.useExportGrade = true;
  }

  /**
   * Reads p, g and the server's public value into a new KeyInfo, each with a 2-byte length.
   * exchangeBase holds the exact parameter bytes covered by the signature that follows them;
   * anonymous suites carry no signature.
   */
  private void handleDHServerKeyExchange(RecordOutput record, int length) throws Exception
  {
    KeyInfo trustKeys = KeyInfo.newInstance();

    int keyXStart = record.position();
    trustKeys.setPrime(record.readBytes(record.readShort()));
    trustKeys.setGenerator(record.readBytes(record.readShort()));
    trustKeys.setPeerPublicKey(record.readBytes(record.readShort()));
    byte[] exchangeBase = record.copyRange(keyXStart, record.position() - keyXStart);
    if (!this.writeState.readCipher.suite.isAnonymous()) {
      verifyKeyExchangeSignature(exchangeBase, record);
    }
    this.writeState.keyInfo = trustKeys;
  }

  /**
   * Reads a temporary RSA modulus and exponent and always checks the following signature before
   * storing them.
   */
  private void handleRSAServerKeyExchange(RecordOutput record, int length) throws Exception
  {
    RsaKeyParams2 tempKey = new RsaKeyParams2();

    int keyXStart = record.position();
    tempKey.modulus = record.readBytes(record.readShort());
    tempKey.exponent = record.readBytes(record.readShort());
    byte[] exchangeBase = record.copyRange(keyXStart, record.position() - keyXStart);

    verifyKeyExchangeSignature(exchangeBase, record);
    this.writeState.setKeyParams(tempKey);
  }

  /**
   * The client's reply flight is an optional Certificate, ClientKeyExchange, an optional
   * CertificateVerify, ChangeCipherSpec and Finished, all collected and delivered together. The
   * finally block delivers whatever was built even if a step throws.
   */
  private void handleServerHelloDone(int length) throws Exception {
    logMessage("ServerHelloDone message received");
    this.state = STATE_SERVER_DONE;

    beginDeferredRecords();
    try
    {
      if (this.writeState.useExportGrade) sendCertificate();
      sendClientKeyExchange();

      if (this.writeState.useExportGrade) sendCertificateVerify();

      sendChangeCipherSpec();
      sendFinished(this.writeState);
    } finally {
      flushDeferredRecords();
    }
  }

  /**
   * Compares the peer's verify data byte by byte, over the computed length, with the value
   * computed from the handshake hash and the peer's label, getLabelBytes(false). A mismatch sends
   * a fatal alert and throws.
   */
  private void handleFinished(RecordOutput record, int length)
    throws Exception
  {
    if (this.state != STATE_SERVER_DONE) {
      failUnexpectedMessage("Finished");
    }
    byte[] hash = record.readBytes(length);

    byte[] verifymd = this.readState.getLabelBytes(false);

    byte[] md = computeFinishedVerify(this.readState, verifymd);
    for (int i = 0; i < md.length; i++) {
      if (md[i] != hash[i]) {
        sendAlert(2, 40);
        throw new ErrorUtil(286, "Could not verify the Finished message received");
      }
    }
    logMessage("Finished message received and verified successfully");
  }

  /**
   * The server accepts this message in SERVER_DONE (no client certificate) or KEY_EXCHANGE (after
   * the client's Certificate), and the suite's key exchange type picks the parser.
   */
  private void handleClientKeyExchange(RecordOutput record, int length)
    throws Exception
  {
    if ((this.state != STATE_SERVER_DONE) && (this.state != STATE_KEY_EXCHANGE)) {
      failUnexpectedMessage("ClientKeyExchange");
    }

    switch (this.writeState.readCipher.suite.keyExchangeType()) {
    case 1:
    case 2:
      handleRSAClientKeyExchange(record, length);
      break;
    default:
      handleDHClientKeyExchange(record, length);
    }
  }

  /**
   * Under TLS the encrypted pre-master secret carries its own 2-byte length; under SSL 3.0 the
   * whole message body is the ciphertext.
   */
  private void handleRSAClientKeyExchange(RecordOutput record, int length) throws Exception
  {
    logMessage("ClientKeyExchange message with rsa encrypted pre-master-secret received");
    int len = length;
    if (this.writeState.isTls1OrLater())
    {
      len = record.readShort();
    }
    byte[] encrypted = record.readBytes(len);

    byte[] preMasterSecret = this.writeState.encryptWithCertificate(encrypted);

    short clientVersion = this.writeState.cipherSuite;

    // For an offered version of 769, the first two bytes must be 3 and 1. On a mismatch a random
    // 48-byte secret replaces the result and the handshake goes on, so the failure shows only when
    // the Finished check fails.
    short versionHigh = (byte)(clientVersion >> 8);
    short versionLow = (byte)(clientVersion & 0xFF);
    if ((preMasterSecret[0] != versionHigh) || (preMasterSecret[1] != versionLow))
    {
      preMasterSecret = CryptoUtil.randomBytes(PRE_MASTER_SECRET_LEN);
      logMessage("Failed to decrypt Client RSA pre-master-secret, generating new random one");
    }

    generateMasterSecret(preMasterSecret);
    // The pre-master secret is zeroed once the master secret has been derived.
    clearArray(preMasterSecret);
  }

  /**
   * Computes the shared secret from the client's public value and the server's stored key, passes
   * it through stripLeadingZero and derives the master secret. An empty public value throws in
   * both branches.
   */
  private void handleDHClientKeyExchange(RecordOutput record, int length) throws Exception
  {
    logMessage("ClientKeyExchange with client's diffie-hellman public key received");
    byte[] publicKey = record.readBytes(record.readShort());
    if (publicKey.length != 0) {
      this.writeState.keyInfo.setPeerPublicKey(publicKey);
      byte[] preMasterSecret = this.writeState.keyInfo.computeSecret();
      generateMasterSecret(TlsKeyExchange.stripLeadingZero(preMasterSecret));
      clearArray(preMasterSecret);
      return;
    } else if (this.writeState.localCertificate == null) {
      throw new ErrorUtil(276, "Client has no certificate and didn't provide DH keys");
    }

    throw new ErrorUtil(ERR_PROTOCOL, "Certificates with Fixed Diffie-Hellman keys not supported at this time");
  }

  /**
   * Logs the negotiated parameters from readState, then ends the handshake: the hash is dropped,
   * state becomes CONNECTED, and the handler is flushed.
   */
  private void logNegotiatedParams()
  {
    String message = "Negotiated SSL parameters:";
    message = message + " Protocol: " + (this.readState.isSsl3() ? "SSL3" : "TLS1");
    CipherSuite suite = this.readState.readCipher.suite;
    message = message + " Cipher: " + suite.cipherName() + " Cipher strength: " + suite.keyLength() * 8;

    message = message + " Hash: " + suite.hashName();
    message = message + " Hash Strength: " + StringCodec2.toHex((long) suite.macLength(), 4);

    message = message + " Key exchange: " + suite.keyExchangeName();
    message = message + " Key exchange strength: " + this.readState.getKeyBits();

    logMessage(message);
    this.handshakeHash = null;
    this.state = STATE_CONNECTED;

    onHandshakeFailure(null);
  }

  /**
   * Sends a fatal alert, logs the message name and throws, so the caller stops at this point.
   */
  private void failUnexpectedMessage(String method)
    throws Exception
  {
    sendAlert(2, 10);
    logMessage("Unexpected " + method + " message received from peer. Aborting.");
    throw new ErrorUtil(276, method);
  }

  /**
   * Starts or restarts the client handshake. The fresh writeState may already hold a cached
   * session id and master secret from newConnectionState, and that id is then offered. The hello
   * holds the version, the 32-byte random, the session id, the suites allowed by the filter and
   * one compression method. When a peer host is set, the server name extension follows.
   */
  private void sendClientHello() throws Exception
  {
    this.state = STATE_START;
    this.pendingHandshake = null;
    this.handshakeHash = new RecordOutput();
    this.writeState = newConnectionState();

    RecordOutput record = newRecordHeader((byte)1);
    // The highest enabled version is offered and kept in cipherSuite for building the RSA
    // pre-master secret.
    this.writeState.cipherSuite = pickProtocolVersion();
    record.putShort(this.writeState.cipherSuite);

    record.append(this.writeState.masterSecret);

    if (this.writeState.clientRandom != null) {
      record.writeByte(this.writeState.clientRandom.length);
      record.append(this.writeState.clientRandom);
    }
    else {
      record.writeByte(0);
    }

    int[] cipherSuites = CipherSuite.idsForFilter(this.cipherSuiteFilter);
    // Length in bytes, two per suite id.
    record.writeShort(cipherSuites.length * 2);
    for (int i = 0; i < cipherSuites.length; i++) {
      record.writeShort(cipherSuites[i]);
    }

    // one compression method: null
    record.writeByte(1);

    record.writeByte(0);

    // The extensions block is written only when non-empty, so with no peer host the hello ends
    // after the compression list.
    RecordOutput extension = buildServerNameExtension();

    if (extension.size() > 0) {
      record.writeShort(extension.size());
      record.append(extension.toByteArray());
    }

    sendHandshake(record);
    logMessage("ClientHello message sent");
  }

  /**
   * Encodes the host as a server name extension: type 0, extension length, list length, name type
   * 0, name length, then the name. For a 5-byte host the two lengths are 10 and 8, and the
   * extension is 14 bytes.
   */
  private RecordOutput buildServerNameExtension()
  {
    RecordOutput extension = new RecordOutput();
    if (isNonEmpty(this.peerHost)) {
      byte[] hostData = StringCodec2.toBytes(this.peerHost);
      extension.writeShort(0);

      extension.writeShort(hostData.length + 1 + 2 + 2);

      extension.writeShort(hostData.length + 1 + 2);

      extension.writeByte(0);

      extension.writeShort(hostData.length);

      extension.append(hostData);
    }

    return extension;
  }

  /**
   * Echoes the negotiated version, the server random from sessionId, the session id from
   * clientRandom, the chosen suite id and the compression method.
   */
  private void sendServerHello(TlsKeyExchange sessdata) throws Exception {
    RecordOutput record = newRecordHeader((byte)2);
    record.putShort(sessdata.protocolVersion);

    record.append(sessdata.sessionId);

    record.writeByte(sessdata.clientRandom.length);
    record.append(sessdata.clientRandom);

    record.writeShort(sessdata.readCipher.suite.id());

    record.writeByte(sessdata.readCipher.compression());
    sendHandshake(record);
    logMessage("ServerHello message sent");
  }

  private void sendServerHelloDone() throws Exception {
    sendHandshake(newRecordHeader((byte)14));
    logMessage("ServerHelloDone message sent");
  }

  /**
   * Asks for a client certificate. It lists two certificate types, 1 and 2, then the encoded names
   * from the Root store, each with a 2-byte length, behind a 2-byte total that is filled in
   * afterwards. Names of 50 and 70 bytes give a total of 124. The server then expects Certificate
   * in CERT_EXCHANGE.
   */
  private void sendCertificateRequest() throws Exception
  {
    RecordOutput rr = newRecordHeader((byte)13);

    rr.writeByte(2);
    rr.writeByte(1);
    rr.writeByte(2);

    CertChainVerifier verify = new CertChainVerifier();
    Vector certs = verify.buildCertChain();
    int mark = rr.position();
    rr.writeShort(0);
    int totalLength = 0;
    for (int i = 0; i < certs.size(); i++) {
      byte[] certName = (byte[])certs.get(i);
      rr.writeShort(certName.length);
      rr.append(certName);
      totalLength += certName.length + 2;
    }
    rr.setValueAt(mark, (long) totalLength);
    sendHandshake(rr);
    this.state = STATE_CERT_EXCHANGE;
    logMessage("CertificateRequest message sent");
  }

  /**
   * Sends the one-byte ChangeCipherSpec while the old write state is still in force. It then
   * records the session: a client keeps it as resumable for this host, and a server adds it to the
   * session manager. Last, it switches outgoing records to the new write cipher and restarts its
   * sequence.
   */
  private void sendChangeCipherSpec() throws Exception {
    RecordOutput record = new RecordOutput();
    record.writeByte(1);
    sendRecord((byte)20, this.writeState.protocolVersion, record);
    if (this.isClient) {
      this.session = this.writeState.getKeyParams();
      this.session.setOwner(this.peerHost);
    } else {
      notifySessionAdded(this.writeState.getKeyParams());
    }
    // On a server, or on a client that has no readState yet, the pending state becomes the active
    // one outright.
    if ((!this.isClient) || (this.readState == null))
      this.readState = this.writeState;
    this.readState.writeCipher = this.writeState.writeCipher;
    this.readState.writeCipher.resetSequence();
    logMessage("ChangeCipherSpec message sent. Switching write context");
  }

  /**
   * The verify data is computed before sendHandshake adds this Finished to the hash, so it covers
   * only earlier messages; true selects this side's own label.
   */
  private void sendFinished(TlsKeyExchange sessionData) throws Exception {
    byte[] verifymd = sessionData.getLabelBytes(true);

    RecordOutput record = newRecordHeader((byte)20);
    byte[] md = computeFinishedVerify(sessionData, verifymd);
    record.append(md);
    sendHandshake(record);
    logMessage("Finished message sent");
  }

  /**
   * Alerts take writeState's version when it exists; otherwise readState must be set.
   */
  private void sendAlert(int level, int description)
    throws Exception
  {
    RecordOutput rr = new RecordOutput(2);
    rr.writeByte(level);
    rr.writeByte(description);
    sendRecord((byte)21, this.writeState != null ? this.writeState.protocolVersion : this.readState.protocolVersion, rr);
  }

  private byte[] getHandshakeHash()
  {
    return this.handshakeHash.toByteArray();
  }

  /**
   * Sends this side's certificate chain, or an empty list when none is set. If the chain cannot be
   * fetched, only the certificate itself is sent. Entries with no raw bytes are skipped.
   */
  private void sendCertificate()
    throws Exception
  {
    RecordOutput message = newRecordHeader((byte)11);
    if (this.localCertificate == null) {
      message.writeInt24(0);
    }
    else
    {
      KeyInfo2[] chain = null;
      RecordOutput cl = new RecordOutput();

      try {
        chain = this.localCertificate.getChain();
      } catch (ErrorUtil e) {
        notifyError(ERR_CERT_LOOKUP, "Could not get certificate chain for our certificate");
        chain = new KeyInfo2[] { this.localCertificate };
      }

      // The root of a longer chain is not sent
      for (int i = 0; i < chain.length; i++) {
        // In a chain longer than one, the last entry is left out, so of three certificates indexes
        // 0 and 1 are sent; a single certificate is always sent.
        if ((i == chain.length - 1) && (i > 0)) {
          break;
        }
        byte[] certData = chain[i].getRawBytes();
        if ((certData != null) && (certData.length > 0)) {
          cl.writeInt24(certData.length);
          cl.append(certData);
        }
      }

      message.writeInt24(cl.size());
      message.appendRange(cl.getBuffer(), 0, cl.size());
    }

    sendHandshake(message);
    logMessage("Certificate sent to peer");
  }

  /**
   * Key exchange type 2 needs ServerKeyExchange only with an export key; types 5 to 10 send
   * Diffie-Hellman parameters; any other type sends nothing.
   */
  private void sendServerKeyExchange()
    throws Exception
  {
    switch (this.writeState.readCipher.suite.keyExchangeType())
    {
    case 2:
      if (this.writeState.isExportKey()) sendRSAKeyExchange();
      break;
    case 6:
    case 7:
    case 8:
    case 9:
    case 5:
    case 10:
      sendDHKeyExchange();
      break;
    default:
      break;
    }
  }

  /**
   * Sends a temporary RSA modulus and exponent, passed through stripLeadingZero and signed with
   * the server certificate, and stores the key in writeState.
   */
  private void sendRSAKeyExchange()
    throws Exception
  {
    RsaKeyParams2 tempKey = TlsKeyExchange.getTempRsaKey();
    byte[] modulus = TlsKeyExchange.stripLeadingZero(tempKey.modulus);
    byte[] publicExponent = TlsKeyExchange.stripLeadingZero(tempKey.exponent);

    this.writeState.setKeyParams(tempKey);

    RecordOutput keyExchangeParams = new RecordOutput(modulus.length + publicExponent.length + 4);

    keyExchangeParams.writeShort(modulus.length);
    keyExchangeParams.append(modulus);
    keyExchangeParams.writeShort(publicExponent.length);
    keyExchangeParams.append(publicExponent);

    byte[] paramData = keyExchangeParams.toByteArray();
    RecordOutput record = newRecordHeader((byte)12);

    record.append(paramData);
    byte[] signature = computeServerKeySignature(paramData);
    record.writeShort(signature.length);
    record.append(signature);

    sendHandshake(record);
    logMessage("ServerKeyExchange message with ephemeral RSA keys sent");
  }

  /**
   * Generates fresh Diffie-Hellman parameters and sends p, g and the public value with 2-byte
   * lengths, plus a signature unless the suite is anonymous. The key stays in writeState for
   * computing the secret when ClientKeyExchange arrives.
   */
  private void sendDHKeyExchange()
    throws Exception
  {
    KeyInfo trustKeys = KeyInfo.newGenerated();
    trustKeys.setExportable(this.writeState.readCipher.suite.isExportable());
    byte[] p = TlsKeyExchange.stripLeadingZero(trustKeys.getPrime());
    byte[] g = trustKeys.getGenerator();
    byte[] Ys = TlsKeyExchange.stripLeadingZero(trustKeys.getPublicValue());

    RecordOutput keyExchangeParams = new RecordOutput(p.length + g.length + Ys.length + 6);
    keyExchangeParams.writeShort(p.length);
    keyExchangeParams.append(p);
    keyExchangeParams.writeShort(g.length);
    keyExchangeParams.append(g);
    keyExchangeParams.writeShort(Ys.length);
    keyExchangeParams.append(Ys);

    byte[] paramData = keyExchangeParams.toByteArray();
    RecordOutput record = newRecordHeader((byte)12);
    record.append(paramData);

    if (!this.writeState.readCipher.suite.isAnonymous()) {
      byte[] signature = computeServerKeySignature(paramData);
      record.writeShort(signature.length);
      record.append(signature);
    }

    this.writeState.keyInfo = trustKeys;
    sendHandshake(record);
    logMessage("ServerKeyExchange message with Diffie-Hellman keys sent");
  }

  /**
   * The key block is derived right after the master secret, before ChangeCipherSpec switches the
   * write cipher on.
   */
  private void sendClientKeyExchange() throws Exception
  {
    switch (this.writeState.writeCipher.suite.keyExchangeType())
    {
    case 2:
    case 1:
      sendRSAClientKey();
      break;
    default:
      sendDHClientKey();
    }

    generateKeyBlock(this.writeState);
  }

  /**
   * Builds a 48-byte pre-master secret whose first two bytes are the offered version (769 gives 3
   * and 1) and derives the master secret from it. writeState then encrypts the secret into the
   * message, and the secret is zeroed.
   */
  private void sendRSAClientKey()
    throws Exception
  {
    byte[] preMasterSecret = CryptoUtil.randomBytes(PRE_MASTER_SECRET_LEN);

    preMasterSecret[0] = ((byte)(this.writeState.cipherSuite >> 8));
    preMasterSecret[1] = ((byte)(this.writeState.cipherSuite & 0xFF));
    generateMasterSecret(preMasterSecret);
    RecordOutput record = newRecordHeader((byte)16);
    this.writeState.encryptPremaster(preMasterSecret, record);
    sendHandshake(record);
    logMessage("ClientKeyExchange message with encrypted pre-master-secret sent");
    clearArray(preMasterSecret);
  }

  /**
   * Generates the client's key pair from the server's parameters, sends the public value, and
   * derives the master secret from the shared secret.
   */
  private void sendDHClientKey() throws Exception {
    this.writeState.keyInfo.generateKeyPair();
    byte[] Ys = this.writeState.keyInfo.getPublicValue();

    RecordOutput record = newRecordHeader((byte)16);

    // A leading zero byte on an odd length is left out
    if (((Ys.length & 0x1) != 0) && (Ys[0] == 0)) {
      // A 129-byte value that starts with zero is sent as its last 128 bytes.
      record.writeShort(Ys.length - 1);
      record.appendRange(Ys, 1, Ys.length - 1);
    } else {
      record.writeShort(Ys.length);
      record.append(Ys);
    }
    sendHandshake(record);
    logMessage("ClientKeyExchange message with Diffie-Hellman public key sent");

    byte[] preMasterSecret = this.writeState.keyInfo.computeSecret();
    generateMasterSecret(TlsKeyExchange.stripLeadingZero(preMasterSecret));
    clearArray(preMasterSecret);
  }

  /**
   * Skipped when this side has no certificate. It signs the handshake hash so far: the keyed
   * MD5/SHA-1 value under SSL 3.0, or an MD5SHA1 digest otherwise.
   */
  private void sendCertificateVerify()
    throws Exception
  {
    if (this.localCertificate == null) return;

    RecordOutput record = newRecordHeader((byte)15);
    byte[] md = getHandshakeHash();
    byte[] toHash = null;
    if (this.writeState.isSsl3()) {
      toHash = computeMD5SHA1Hash(null, this.writeState.serverRandom, md);
    } else {
      MessageDigestBase digest = CryptoUtil.getDigest("MD5SHA1");
      toHash = digest.digest(md);
    }
    byte[] signature = this.writeState.signWithCertificate(toHash);
    record.writeShort(signature.length);
    record.append(signature);
    sendHandshake(record);
  }

  /**
   * Computes Finished verify data from the handshake hash, the master secret kept in serverRandom,
   * and seed, the side's label. SSL 3.0 returns the 36-byte MD5 and SHA-1 value, and TLS 1.2 is
   * refused. Otherwise the MD5SHA1 digest goes through readState.computeWithSeed with the label to
   * give 12 bytes.
   */
  private byte[] computeFinishedVerify(TlsKeyExchange sessdata, byte[] seed)
    throws Exception
  {
    byte[] masterSecret = sessdata.serverRandom;

    byte[] md = getHandshakeHash();
    if (sessdata.isSsl3()) {
      return computeMD5SHA1Hash(seed, masterSecret, md);
    }
    if (sessdata.isTls12())
    {
      throw new ErrorUtil(ERR_PROTOCOL, "TLS v1.2 not supported yet");
    }
    MessageDigestBase digest = CryptoUtil.getDigest("MD5SHA1");
    byte[] md5sha1 = digest.digest(md);
    return this.readState.computeWithSeed(masterSecret, seed, md5sha1, 12);
  }

  /**
   * For each of MD5 and SHA-1, an inner hash mixes the handshake bytes, the optional label and the
   * master secret with the first pad. An outer hash mixes the master secret and the second pad
   * with the inner result. The 16-byte MD5 and 20-byte SHA-1 results are joined into 36 bytes.
   */
  private byte[] computeMD5SHA1Hash(byte[] label, byte[] masterSecret, byte[] md) throws Exception
  {
    MessageDigestBase md5 = MessageDigestBase.createByName("MD5");
    MessageDigestBase sha1 = MessageDigestBase.createByName("SHA1");

    RecordOutput record = new RecordOutput();
    record.append(md);
    if (label != null) record.append(label);
    record.append(masterSecret);

    byte[] md5hash = computeHmac(md5, record.toByteArray(), CipherSuite.MD5_PAD1);
    md5hash = computeHmacWithSeed(md5, masterSecret, CipherSuite.MD5_PAD2, md5hash);
    byte[] sha1hash = computeHmac(sha1, record.toByteArray(), CipherSuite.SHA1_PAD1);
    sha1hash = computeHmacWithSeed(sha1, masterSecret, CipherSuite.SHA1_PAD2, sha1hash);
    return TlsConstants.concatBytes(md5hash, sha1hash);
  }

  /**
   * Derives the 48-byte master secret and stores it in writeState.serverRandom, where
   * computeFinishedVerify and generateKeyBlock read it.
   */
  private void generateMasterSecret(byte[] preMasterSecret) throws Exception
  {
    logKeyMaterial("pre-master-secret", preMasterSecret);
    this.writeState.serverRandom = (this.writeState.isTls1OrLater() ? computeTLSMasterSecret(preMasterSecret) : computeSSLMasterSecret(preMasterSecret));

    logKeyMaterial("master-secret", this.writeState.serverRandom);
    logMessage("Master Secret Key generated");
  }

  /**
   * The TLS seed is the master secret label, then the client random from masterSecret and the
   * server random from sessionId.
   */
  private byte[] computeTLSMasterSecret(byte[] preMasterSecret) throws Exception {
    byte[] label = TlsConstants.LABEL_MASTER_SECRET;
    byte[] random1 = this.writeState.masterSecret;
    logKeyMaterial("client-random", random1);
    byte[] random2 = this.writeState.sessionId;
    logKeyMaterial("server-random", random2);
    byte[] buffer = TlsConstants.concatBytes(label, random1, random2);
    return this.writeState.prf(preMasterSecret, buffer, 48);
  }

  /**
   * Same inputs as the TLS form, but without a label.
   */
  private byte[] computeSSLMasterSecret(byte[] preMasterSecret) throws Exception
  {
    byte[] random1 = this.writeState.masterSecret;
    logKeyMaterial("client-random", random1);
    byte[] random2 = this.writeState.sessionId;
    logKeyMaterial("server-random", random2);
    byte[] buffer = TlsConstants.concatBytes(random1, random2);
    return this.writeState.prf(preMasterSecret, buffer, 48);
  }

  /**
   * Feeds pad1 in first, then text, and returns the finished digest. computeMD5SHA1Hash passes its
   * data as pad1 and the pad constant as text.
   */
  private byte[] computeHmac(MessageDigestBase md, byte[] pad1, byte[] text)
    throws AlgorithmException
  {
    md.reset();
    md.digestInto(pad1, 0, pad1.length, pad1, 0);
    md.updateAndGetDigest(text, 0, text.length);
    return CryptoUtil.finish(md);
  }

  /**
   * Like computeHmac, but with two leading inputs, a then b, before seed.
   */
  private byte[] computeHmacWithSeed(MessageDigestBase md, byte[] a, byte[] b, byte[] seed) throws AlgorithmException
  {
    md.reset();
    md.digestInto(a, 0, a.length, a, 0);
    md.digestInto(b, 0, b.length, b, 0);
    md.updateAndGetDigest(seed, 0, seed.length);
    return CryptoUtil.finish(md);
  }

  /**
   * Creates the state for a new handshake, starting at version 769. It inherits the session id,
   * the peer certificate kept in localCertificate and the master secret of the active state. When
   * session creation is enabled and a valid cached session belongs to peerHost, that session's id
   * and secret override them for resumption.
   */
  private TlsKeyExchange newConnectionState()
    throws Exception
  {
    TlsKeyExchange sessdata = new TlsKeyExchange();
    sessdata.isClient = this.isClient;
    sessdata.protocolVersion = 769;
    sessdata.peerCertificate = this.localCertificate;

    if (this.readState != null) {
      sessdata.clientRandom = this.readState.clientRandom;
      sessdata.localCertificate = this.readState.localCertificate;
      sessdata.serverRandom = this.readState.serverRandom;
    }

    if ((this.session != null) && (this.session.isValid()) && (this.enableSessionCreation) && (this.session.isOwner(this.peerHost)))
    {
      sessdata.clientRandom = this.session.getTicket();
      sessdata.serverRandom = this.session.getKey();
    }

    // Hello random: current time in seconds followed by 28 random bytes
    RecordOutput out = new RecordOutput();
    // A 4-byte time plus 28 random bytes make the 32-byte hello random; a client keeps it in
    // masterSecret and a server in sessionId.
    out.appendInt32(System.currentTimeMillis() / 1000L);
    out.appendRandom(28);
    if (this.isClient)
      sessdata.masterSecret = out.toByteArray();
    else {
      sessdata.sessionId = out.toByteArray();
    }
    return sessdata;
  }

  /**
   * Expands the master secret into 256 bytes, using the key expansion label (none under SSL 3.0)
   * and the server random followed by the client random. The block is sliced into client MAC key,
   * server MAC key, client key, server key, client IV and server IV. With 20-byte MACs, 16-byte
   * keys and 16-byte blocks, 104 bytes are used. Client keys go to setWriteKeys and server keys to
   * setReadKeys.
   */
  private void generateKeyBlock(TlsKeyExchange sessionData) throws Exception {
    byte[] masterSecret = sessionData.serverRandom;

    CipherSuite keyInfo = sessionData.readCipher.suite;

    byte[] label = sessionData.isSsl3() ? Constants.EMPTY : TlsConstants.LABEL_KEY_EXPANSION;

    byte[] seed = TlsConstants.concatBytes(sessionData.sessionId, sessionData.masterSecret);

    byte[] block = sessionData.computeWithSeed(masterSecret, label, seed, 256);

    logKeyMaterial("Key Block", block);
    RecordOutput record = new RecordOutput(block);

    byte[] clientMacKey = record.readBytes(keyInfo.macLength());
    logKeyMaterial("Client MAC Key", clientMacKey);

    byte[] serverMacKey = record.readBytes(keyInfo.macLength());
    logKeyMaterial("Server MAC Key", serverMacKey);

    byte[] clientWriteKey = record.readBytes(keyInfo.keyLength());
    byte[] serverWriteKey = record.readBytes(keyInfo.keyLength());

    // Exportable suites derive each write key again from its sliced value with the client random
    // then the server random, and take both IVs from a separate block of twice the block size.
    if (keyInfo.isExportable()) {
      byte[] ivPreMaster = TlsConstants.concatBytes(sessionData.masterSecret, sessionData.sessionId);
      clientWriteKey = sessionData.computeWithSeed(clientWriteKey, TlsConstants.LABEL_CLIENT_WRITE_KEY, ivPreMaster, keyInfo.exportKeyLength());

      serverWriteKey = sessionData.computeWithSeed(serverWriteKey, TlsConstants.LABEL_SERVER_WRITE_KEY, ivPreMaster, keyInfo.exportKeyLength());

      byte[] ivBlock = sessionData.computeWithSeed(Constants.EMPTY, TlsConstants.LABEL_IV_BLOCK, ivPreMaster, 2 * keyInfo.blockSize());

      record = new RecordOutput(ivBlock);
    }

    byte[] clientIV = record.readBytes(keyInfo.blockSize());
    byte[] serverIV = record.readBytes(keyInfo.blockSize());

    logKeyMaterial("Client Encryption Key", clientWriteKey);
    logKeyMaterial("Server Encryption Key", serverWriteKey);
    logKeyMaterial("Client IV", clientIV);
    logKeyMaterial("server IV", serverIV);

    sessionData.setBothKeys(clientMacKey, serverMacKey);
    sessionData.setWriteKeys(clientWriteKey, clientIV);
    sessionData.setReadKeys(serverWriteKey, serverIV);
  }

  /**
   * Records the last problem found: a bad validity period, a chain that fails or ends untrusted,
   * or, on a client, a subject that does not match peerHost. Problems are logged and reported,
   * then checkPeerCertificate decides. A rejection sends a fatal alert and throws, so a return is
   * always true.
   */
  private boolean verifyCertChain(KeyInfo2 cert)
    throws Exception
  {
    int errorCode = 0;
    String errorMessage = "OK";

    if (cert.validityStatus() != 0) {
      errorMessage = "A required certificate is not within its validity period.";

      errorCode = -2146762495;
    }
    try
    {
      CertChainVerifier verifier = new CertChainVerifier();
      int result = verifier.verifyChain(cert);
      if (result != 0) {
        errorCode = -2146762487;
        errorMessage = "A certification chain processed correctly but terminated in a root certificate not trusted by the trust provider.";
      }
    }
    catch (Exception e)
    {
      errorCode = -2146762487;
      errorMessage = "Error verifying certificate chain: " + e;
      notifyError(ERR_CERT_VERIFY, "Error verifying certificate chain: " + e);
    }

    if ((this.isClient) && (!TlsConstants.matchesCommonName(cert.getSubject(), this.peerHost))) {
      errorCode = 275;
      errorMessage = "Server name does not match server certificate";
    }

    String side = this.isClient ? "Server" : "Client";
    if (errorCode != 0) {
      String msg = "Error verifying " + side + " certificate: " + StringCodec2.toHexCode(errorCode, 4, true) + " " + errorMessage;

      logMessage(msg);
      notifyError(ERR_CERT_VERIFY, msg);
    }

    boolean result = checkPeerCertificate(cert.getRawData(), cert, errorCode, errorMessage);

    if (!result) {
      sendAlert(2, 46);
      logMessage(side + " certificate validation failed. Aborting connection...");
      throw new ErrorUtil(ERR_CERT_VERIFY, side + " certificate validation failed. Connection aborted.");
    }
    return result;
  }

  /**
   * Appends the MAC for an outgoing record, keyed by the active write cipher.
   */
  private void appendRecordMac(byte[] data, RecordOutput record, long seqno, byte type) throws AlgorithmException {
    byte[] mac = computeRecordMac(this.readState.writeCipher, data, 0, data.length, seqno, type);
    record.append(mac);
  }

  private byte[] computeRecordMac(CipherState cipherState, byte[] data, int offset, int length, long seqno, byte type)
    throws AlgorithmException
  {
    if (this.readState.isTls1OrLater())
      return computeSSL3Mac(cipherState, data, offset, length, seqno, type);
    return computeTLSMac(cipherState, data, offset, length, seqno, type);
  }

  /**
   * The MAC input is the 8-byte sequence number, type, 2-byte version, 2-byte length and the data,
   * 13 + length bytes in all, handed to the suite's mac.
   */
  private byte[] computeSSL3Mac(CipherState cipherState, byte[] data, int offset, int length, long seqno, byte type) throws AlgorithmException
  {
    RecordOutput seq = new RecordOutput(13 + length);
    seq.appendLong(seqno);
    seq.putByte(type);
    seq.putShort(this.readState.protocolVersion);
    seq.writeShort(length);
    seq.appendRange(data, offset, length);
    return cipherState.suite.mac(seq.toByteArray());
  }

  /**
   * Two digests are nested: the inner one covers the MAC secret, first pad, sequence, type, length
   * and data; the outer one covers the MAC secret, second pad and the inner result.
   */
  private byte[] computeTLSMac(CipherState cipherState, byte[] data, int offset, int length, long seqno, byte type) throws AlgorithmException
  {
    CipherSuite suite = cipherState.suite;

    byte[] macKey = suite.macSecret();
    byte[] serverMacKey = suite.macPad1();

    RecordOutput temp = new RecordOutput(macKey.length + 8 + 1 + 2 + length + serverMacKey.length);

    temp.append(macKey);
    temp.append(serverMacKey);

    temp.appendLong(seqno);
    temp.putByte(type);
    temp.writeShort(length);
    temp.appendRange(data, offset, length);

    String digestName = suite.hashName();

    byte[] mac = hashDigest(digestName, temp.toByteArray());

    return hashDigest(digestName, TlsConstants.concatBytes(macKey, suite.macPad2(), mac));
  }

  private static byte[] hashDigest(String digestName, byte[] data) throws AlgorithmException
  {
    MessageDigestBase md = MessageDigestBase.createByName(digestName);
    return md.digest(data);
  }

  /**
   * Checks the server's signature over the client random, the server random and the key exchange
   * parameters. The hash is MD5SHA1 for RSA-signed suites and SHA-1 otherwise. The signature
   * follows the parameters with a 2-byte length.
   */
  private void verifyKeyExchangeSignature(byte[] exchangeBase, RecordOutput record)
    throws Exception
  {
    byte[] clientRandom = this.writeState.masterSecret;
    byte[] serverRandom = this.writeState.sessionId;
    byte[] toHash = TlsConstants.concatBytes(clientRandom, serverRandom, exchangeBase);

    MessageDigestBase md = null;
    if (this.writeState.readCipher.suite.isRsaSigned())
      md = CryptoUtil.getDigest("MD5SHA1");
    else {
      md = CryptoUtil.getDigest("SHA1");
    }
    byte[] expectedHash = md.digest(toHash);
    byte[] signature = record.readBytes(record.readShort());
    if (!this.writeState.verifySignature(expectedHash, signature)) {
      sendAlert(1, 40);
      throw new ErrorUtil(276, "Failed to verify key exchange signature");
    }
  }

  /**
   * Signs the same client random, server random and parameter bytes that
   * verifyKeyExchangeSignature checks on the client.
   */
  private byte[] computeServerKeySignature(byte[] exchangeBase) throws Exception
  {
    byte[] clientRandom = this.writeState.masterSecret;
    byte[] serverRandom = this.writeState.sessionId;
    byte[] toHash = TlsConstants.concatBytes(clientRandom, serverRandom, exchangeBase);

    byte[] expectedHash = null;
    if (this.writeState.readCipher.suite.isRsaSigned()) {
      MessageDigestBase md = CryptoUtil.getDigest("MD5SHA1");
      expectedHash = md.digest(toHash);
    } else {
      MessageDigestBase md = CryptoUtil.getDigest("SHA1");
      expectedHash = md.digest(toHash);
    }

    return this.writeState.signWithCertificate(expectedHash);
  }

  private byte[] newRandomBytes32()
  {
    return CryptoUtil.randomBytes(32);
  }

  /**
   * Zeroes a secret in place after use.
   */
  private void clearArray(byte[] data)
  {
    for (int i = 0; i < data.length; i++)
      data[i] = 0;
  }

  /**
   * Sessions are stored only when a session manager is set.
   */
  private void notifySessionAdded(SessionTicket sessionData)
  {
    if (this.sessionManager != null)
      this.sessionManager.put(sessionData);
  }

  /**
   * Returns null when no manager is set or the id is unknown, and handleClientHello then generates
   * a new session id.
   */
  private SessionTicket lookupSession(byte[] sessionId)
  {
    if (this.sessionManager != null)
      return this.sessionManager.get(sessionId);
    return null;
  }

  /**
   * Returns the highest enabled version: 769 when TLS 1 is enabled, otherwise 768 for SSL 3, and
   * throws when neither is enabled.
   */
  private short pickProtocolVersion()
  {
    if (isTLS1Enabled())
      return 769;
    if (isSSL3Enabled())
      return 768;
    throw new ErrorUtil(ERR_PROTOCOL, "No supported protocol versions enabled");
  }

  /**
   * Limits the client's version to what is enabled. Below 768 is refused, above 769 becomes 769,
   * and 769 becomes 768 when TLS 1 is off. A result of 768 while SSL 3 is off sends a fatal alert
   * and throws. So 771 with both enabled gives 769.
   */
  private short negotiateVersion(short clientVersion) throws Exception
  {
    if (clientVersion < 768)
    {
      throw new ErrorUtil(ERR_PROTOCOL, "SSL 2.0 not supported");
    }

    if (clientVersion > 769)
    {
      clientVersion = 769;
    }

    if ((clientVersion > 768) && (!isTLS1Enabled())) {
      clientVersion = 768;
    }

    if ((clientVersion == 768) && (!isSSL3Enabled())) {
      sendAlert(2, 40);
      throw new ErrorUtil(276, "Client wants SSL3 protocol and it's disabled, or both SSL3 and TLS1 are disabled");
    }

    return clientVersion;
  }

  static boolean isNonEmpty(String string) {
    if ((string == null) || (string.length() == 0))
      return false;
    return true;
  }

  /**
   * Receives callbacks from JavaCertificateStore, passing itself as both sinks: writeBlock records
   * a verification result and writeBlockFlag collects encoded names.
   */
  static class CertChainVerifier
    implements ResultSink2
  {
    private int verifyResult = 0;
    private Hashtable certsByName;
    private Hashtable attributeAliases;
    public static final int TAG_IA5STRING = 22;
    public static final String OID_COMMON_NAME = "2.5.4.3";
    public static final String OID_SERIAL_NUMBER = "2.5.4.5";
    public static final String OID_COUNTRY = "2.5.4.6";
    public static final String OID_LOCALITY = "2.5.4.7";
    public static final String OID_STATE = "2.5.4.8";
    public static final String OID_STREET = "2.5.4.9";
    public static final String OID_ORGANIZATION = "2.5.4.10";
    public static final String OID_ORG_UNIT = "2.5.4.11";
    public static final String OID_TITLE = "2.5.4.12";
    public static final String OID_POSTAL_CODE = "2.5.4.17";
    public static final String OID_UID = "0.9.2342.19200300.100.1.1";
    public static final String OID_USER_ID = "0.9.2342.19200300.100.1.3";
    public static final String OID_EMAIL = "1.2.840.113549.1.9.1";
    public static final String OID_DOMAIN_COMPONENT = "0.9.2342.19200300.100.1.2.25";
    public static final String OID_UNSTRUCTURED_NAME = "1.2.840.113549.1.9.2";
    public static final String OID_UNSTRUCTURED_ADDRESS = "1.2.840.113549.1.9.8";

    /**
     * Returns the result the store last reported through writeBlock, or 0 if it reported none.
     */
    public int verifyChain(KeyInfo2 cert)
    {
      JavaCertificateStore store = new JavaCertificateStore(this, this);
      store.setCertificate(cert);
      store.verify();
      return this.verifyResult;
    }

    /**
     * Enumerates the Root store and returns the encoded name of each certificate, one per distinct
     * name string; Hashtable iteration leaves the order unspecified. The aliases are loaded first
     * because buildDistinguishedName uses them.
     */
    public Vector buildCertChain() {
      initAttributeAliases();
      JavaCertificateStore store = new JavaCertificateStore(this, this);
      store.openStore(StringCodec2.toStoreName("Root"));
      store.setFlags(1);
      this.certsByName = new Hashtable();
      store.enumerate();
      store.close();
      store.openStore(StringCodec2.toStoreName("Root"));
      store.setFlags(0);
      Vector names = new Vector();
      for (ValueCursor cursor = Sync.keys(this.certsByName); cursor.hasNext(); ) {
        Object item = cursor.next();
        names.add(Sync.get(this.certsByName, item));
      }
      return names;
    }

    public void writeLine(String value)
    {
    }

    public void writeEntry(String name, int var2, String value, int count)
    {
    }

    /**
     * Each distinct name string is encoded only once.
     */
    public void writeBlockFlag(byte[] data, String type, String value, String serial, boolean verify)
    {
      if (!this.certsByName.containsKey(type)) {
        Sync.put(this.certsByName, type, buildDistinguishedName(type));
      }
    }

    public void writeBlock(byte[] data, String subject, String issuer, String serial, int result, int verify)
    {
      this.verifyResult = result;
    }

    public void writeCode(int type, String hash)
    {
    }

    // Encodes a "TYPE=value, TYPE=\"value\"" string as a DER Name
    private byte[] buildDistinguishedName(String distinguishedName)
    {
      boolean inType = true;
      boolean inData = false;
      boolean readData = false;
      StringBuffer type = new StringBuffer();
      StringBuffer data = new StringBuffer();
      BerCodec2 sequence = new BerCodec2();
      // Three flags drive parsing. inType is set while reading the attribute name, where spaces
      // are dropped; inData is set inside quotes, where commas are kept; readData marks a finished
      // attribute. CN=a, O="x, y" yields CN with value a and O with value x, y. Each attribute
      // becomes a SET holding one attribute sequence.
      for (int i = 0; i < distinguishedName.length(); i++)
      {
        char c = distinguishedName.charAt(i);
        if (inType) {
          if (c == '=') {
            inType = false;
          }
          else if (c != ' ') {
            type.append(c);
          }
        }
        else {
          if (inData) {
            if (c == '"') {
              inData = false;
            }
            else {
              data.append(c);
            }
          }
          else if (c == '"') {
            inData = true;
          }
          else if (c == ',') {
            inType = true;
            readData = true;
          }
          else {
            data.append(c);
          }

          // The last character closes the final attribute, since no comma follows it.
          if (i == distinguishedName.length() - 1) {
            readData = true;
          }
          if (readData) {
            BerCodec2 os = buildAttribute(type.toString(), data.toString());
            BerCodec2 dn = wrapInSet(os);
            sequence.writeSubstream(dn);
            data.setLength(0);
            type.setLength(0);
            readData = false;
          }
        }
      }
      sequence.setSequenceTag();
      return sequence.toEncodedBytes();
    }

    private BerCodec2 wrapInSet(BerCodec2 input)
    {
      BerCodec2 rse = new BerCodec2();
      rse.setSetTag();
      rse.writeSubstream(input);
      return rse;
    }

    /**
     * Maps a short name to its OID, using names without an alias as given, then writes the value
     * with the tag from attributeTag, all inside a sequence.
     */
    private BerCodec2 buildAttribute(String type, String value)
    {
      BerCodec2 atv = new BerCodec2();
      type = resolveAttributeName(type);
      atv.writeOid(type);
      byte[] valueData = StringCodec2.toBytes(value);
      int tag = attributeTag(type);
      atv.writeBytesWithTag(valueData, tag);
      atv.setSequenceTag();
      return atv;
    }

    private String resolveAttributeName(String attribute) {
      String name = (String)Sync.get(this.attributeAliases, attribute);
      if (name == null) name = attribute;
      return name;
    }

    /**
     * Tag 12 by default; country, serial number and unstructured address get 19; email, domain
     * component, user id and unstructured name get the IA5 string tag.
     */
    private int attributeTag(String oid) {
      int tag = 12;
      if ((oid.equals(OID_COUNTRY)) || (oid.equals(OID_SERIAL_NUMBER)) || (oid.equals(OID_UNSTRUCTURED_ADDRESS)))
      {
        tag = 19;
      }
      else if ((oid.equals(OID_EMAIL)) || (oid.equals(OID_DOMAIN_COMPONENT)) || (oid.equals(OID_USER_ID)) || (oid.equals(OID_UNSTRUCTURED_NAME)))
      {
        tag = TAG_IA5STRING;
      }

      return tag;
    }

    /**
     * Short names accepted in distinguished name strings; the Hashtable matches them
     * case-sensitively.
     */
    private void initAttributeAliases() {
      this.attributeAliases = new Hashtable();
      Sync.put(this.attributeAliases, "E", OID_EMAIL);
      Sync.put(this.attributeAliases, "DC", OID_DOMAIN_COMPONENT);
      Sync.put(this.attributeAliases, "CN", OID_COMMON_NAME);
      Sync.put(this.attributeAliases, "C", OID_COUNTRY);
      Sync.put(this.attributeAliases, "L", OID_LOCALITY);
      Sync.put(this.attributeAliases, "S", OID_STATE);
      Sync.put(this.attributeAliases, "STREET", OID_STREET);
      Sync.put(this.attributeAliases, "O", OID_ORGANIZATION);
      Sync.put(this.attributeAliases, "OU", OID_ORG_UNIT);
      Sync.put(this.attributeAliases, "T", OID_TITLE);
      Sync.put(this.attributeAliases, "PostalCode", OID_POSTAL_CODE);
      Sync.put(this.attributeAliases, "SERIALNUMBER", OID_SERIAL_NUMBER);
      Sync.put(this.attributeAliases, "UNSTRUCTUREDNAME", OID_UNSTRUCTURED_NAME);
      Sync.put(this.attributeAliases, "UNSTRUCTUREDADDRESS", "1.2.840.113549.1.9.2");
    }
  }
}
