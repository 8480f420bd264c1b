/*
 * Speaks two short-message protocols over the socket managed by FirewallControl. Protocol 0 builds
 * and parses SMPP PDUs with a 16-byte header, and protocol 1 exchanges CimdMessage packets framed
 * by start and end bytes. Requests such as connect, sendText, sendMessageData, queryStatus and
 * cancelMessage build a packet and, when synchronous, block in exchangeAndWait or exchangeCimd.
 * While they wait, processEvents feeds received bytes into notifyData, which reassembles packets,
 * answers incoming deliveries and keep-alives itself, and hands replies back through shared
 * fields. Results and incoming messages reach a ParseListener through the notify and fire methods,
 * and the MessageIn fields keep the last parsed incoming message for accessProperty to read.
 */
package QualaRex;

import java.util.Arrays;
import java.util.Vector;

public class SmppConnection extends FirewallControl
{
    private String userId;
    private String password;
    /**
     * Selects the wire path: 0 takes the SMPP branches and 1 the CimdMessage branches throughout;
     * checkProtocol rejects any value outside -1..1 before a request is built.
     */
    private int protocol;
    /**
     * Indexed by smppVersion when bindTransmitter writes the bind body; setSmppVersion keeps that
     * index within 0..2, matching the three entries.
     */
    public static final byte interfaceVersions[];
    private int smppVersion;
    /**
     * Bind state, set by connect after the bind or login exchange returns. It is kept apart from
     * the socket state that isConnected() reports, and the credential and version setters refuse
     * changes while it is true.
     */
    private boolean connected;
    public static final String serviceTypes[];
    /**
     * Index into serviceTypes; the chosen string is the first C-string of Submit SM, Submit Multi,
     * Data SM and Cancel SM bodies.
     */
    private int serviceTypeIndex;
    private String systemType;
    private int sourceTon;
    private int destTon;
    private int sourceNpi;
    private int destNpi;
    /**
     * NamedCounter entries from addRecipient. A recipient whose getCount() is 0 is sent as a plain
     * address; any other is sent by name only in Submit Multi and left out of CIMD submits.
     */
    private Vector recipients;
    public static final int bindModes[];
    /**
     * Low two bits of the esm class byte. buildEsmClass packs it with messageType,
     * ansiSpecificFeatures and gsmSpecificFeatures; parseEsmClass unpacks an incoming byte back
     * into the same four fields.
     */
    private int messageMode;
    /**
     * Esm-class bits for each messageType index; parseEsmClass compares an incoming byte masked
     * with 0x24 against these entries to recover the index.
     */
    public static final int messageTypeFlags[];
    private int messageType;
    private int ansiSpecificFeatures;
    private int gsmSpecificFeatures;
    private int mcReceipt;
    private int smeAcknowledgement;
    private boolean intermediateNotification;
    private String originatorAddress;
    private String destinationAddress;
    private String hostAddress;
    private int priority;
    private int protocolId;
    private int dataCoding;
    /**
     * Message id from the last synchronous submit, the space-joined ids of a split message, or for
     * CIMD the space-joined "address:timestamp" pairs.
     */
    private String lastResponse;
    /**
     * Whole incoming SMPP PDU being assembled by notifyData, header included; it is replaced for
     * each PDU and grown as body bytes arrive.
     */
    private byte readBuffer[];
    /**
     * Copy of the last matching SMPP response PDU, which exchangeAndWait wraps in a
     * ByteRecordBuffer for its caller.
     */
    private byte responseBytes[];
    /**
     * Collects the fixed 16-byte SMPP header, which may be split across several notifyData calls,
     * before the announced length can be read from it.
     */
    private byte headerBuffer[];
    /**
     * Bytes of the current incoming PDU received so far, header and body together. It indexes
     * headerBuffer in read state 0 and readBuffer in read state 1, and is reset to 0 after each
     * dispatch.
     */
    private int headerFill;
    private ByteRecordBuffer pduOut;
    private int pduCommandId;
    private int pduStatus;
    private int pduResultSeq;
    /**
     * Reassembly state for SMPP input: 0 while the header is incomplete, 1 while body bytes are
     * outstanding, 2 once the PDU is whole and ready to dispatch.
     */
    private int readState;
    /**
     * Next SMPP sequence number, post-incremented by every send; connect resets it to 1 whenever
     * it opens a new socket. nextCimdSeq derives CIMD packet numbers from the same counter.
     */
    private int sequenceNumber;
    /**
     * When true, sends wait for the server's reply; when false, SMPP and CIMD submits return the
     * sequence or packet number right after writing the packet.
     */
    private boolean synchronous;
    /**
     * True while an exchange waits for its reply; notifyData hands a PDU back as the awaited
     * response only while this is set, and isIdle reports its negation.
     */
    private boolean awaitingResponse;
    /**
     * The request command id with the top bit set, the form notifyData requires of the awaited
     * response; for example, 4 becomes 0x80000004.
     */
    private int expectedCommand;
    private static final byte emptyHeader[] = {
        0, 0, 0, 0
    };
    private String addressRange;
    private int bindMode;
    private String messageInServiceType;
    private byte messageInSourceAddressTon;
    private byte messageInSourceAddressNpi;
    private String messageInSourceAddress;
    private byte messageInDestAddressTon;
    private byte messageInDestAddressNpi;
    private String messageInDestAddress;
    private byte messageInEsmClass;
    private byte messageInProtId;
    private byte messageInPriority;
    private String messageInScheduledDelivery;
    private String messageInValidityPeriod;
    private byte messageInRegisteredDelivery;
    private boolean messageInReplaceIfPresent;
    private byte messageInDataCoding;
    private byte messageInSmDefaultMsgId;
    private String messageInMessage;
    /**
     * Status set through the MessageInError property to reject the next incoming delivery or CIMD
     * status report; each reply that uses it resets it to 0.
     */
    private int messageInError;
    private String messageInTimestamp;
    private String messageInReceiptedMessageId;
    private String customTlvText;
    private boolean splitLargeMessages;
    private int splitMessageMethod;
    private int partCounter;
    /**
     * When false, submits only build their packet and return it encoded with StringCodec2 mode 8
     * instead of writing it, and sendSingle opens no temporary connection.
     */
    private boolean sendSubmitPdu;
    /**
     * TLV bytes for a segmented SMPP submit, built in sendMessageBytes. Before each part is sent,
     * its last byte is overwritten with that part's number.
     */
    private byte udhHeader[];
    private int subAddr;
    /**
     * Raw CIMD bytes received since the last complete packet; bindReceiver also searches it for
     * the WaitForBanner text before logging in.
     */
    private ByteArrayBuilder partBuffer;
    /**
     * CIMD packets that handleCimdPacket did not consume, queued in arrival order;
     * awaitCimdResponse takes them from the front.
     */
    private Vector pendingResponses;
    private String waitForBanner;
    private int statusReportRequest;
    /**
     * Byte limit above which sendMessageBytes splits an SMPP message when splitLargeMessages is
     * set; maxCimdSmsLength applies instead when protocol is 1.
     */
    private int maxSmsLength;
    private int maxCimdSmsLength;
    private boolean detectCimdUdh;
    private ParseListener listener;
    
    public SmppConnection(final Object target, final Object connectionHost) {
        super(target, connectionHost);
        this.userId = "";
        this.password = "";
        this.protocol = 0;
        this.smppVersion = 0;
        this.connected = false;
        this.serviceTypeIndex = 0;
        this.systemType = "";
        this.sourceTon = 0;
        this.destTon = 0;
        this.sourceNpi = 1;
        this.destNpi = 1;
        this.recipients = new Vector<Object>();
        this.messageMode = 0;
        this.messageType = 0;
        this.ansiSpecificFeatures = 0;
        this.gsmSpecificFeatures = 0;
        this.mcReceipt = 0;
        this.smeAcknowledgement = 0;
        this.intermediateNotification = false;
        this.originatorAddress = "";
        this.destinationAddress = "";
        this.hostAddress = "";
        this.priority = 1;
        this.protocolId = 0;
        this.dataCoding = 0;
        this.lastResponse = "";
        this.readBuffer = EMPTY_BYTES;
        this.responseBytes = EMPTY_BYTES;
        this.headerBuffer = new byte[16];
        this.headerFill = 0;
        this.pduCommandId = 0;
        this.pduStatus = 0;
        this.pduResultSeq = 0;
        this.readState = 0;
        this.sequenceNumber = 1;
        this.synchronous = true;
        this.awaitingResponse = false;
        this.expectedCommand = 0;
        this.addressRange = "";
        this.bindMode = 0;
        this.messageInServiceType = "";
        this.messageInSourceAddressTon = 0;
        this.messageInSourceAddressNpi = 0;
        this.messageInSourceAddress = "";
        this.messageInDestAddressTon = 0;
        this.messageInDestAddressNpi = 0;
        this.messageInDestAddress = "";
        this.messageInEsmClass = 0;
        this.messageInProtId = 0;
        this.messageInPriority = 0;
        this.messageInScheduledDelivery = "";
        this.messageInValidityPeriod = "";
        this.messageInRegisteredDelivery = 0;
        this.messageInReplaceIfPresent = false;
        this.messageInDataCoding = 0;
        this.messageInSmDefaultMsgId = 0;
        this.messageInMessage = "";
        this.messageInError = 0;
        this.messageInTimestamp = "";
        this.messageInReceiptedMessageId = "";
        this.customTlvText = "";
        this.splitLargeMessages = false;
        this.splitMessageMethod = 0;
        this.partCounter = 0;
        this.sendSubmitPdu = true;
        this.udhHeader = EMPTY_BYTES;
        this.subAddr = 0;
        this.partBuffer = new ByteArrayBuilder();
        this.pendingResponses = new Vector<Object>();
        this.waitForBanner = "";
        this.statusReportRequest = 0;
        this.maxSmsLength = 140;
        this.maxCimdSmsLength = 160;
        this.detectCimdUdh = false;
        this.listener = null;
        // A CodedException2 from initialize is ignored, so construction continues with the field
        // values assigned above.
        try {
            this.initialize();
        }
        catch (CodedException2 e) {}
        // The owning object doubles as the listener when it implements ParseListener;
        // registerListeners can replace it later.
        if (target instanceof ParseListener) {
            this.listener = (ParseListener)target;
        }
    }
    
    @Override
    public void registerListeners(final Object o) {
        if (o instanceof ParseListener) {
            this.listener = (ParseListener)o;
        }
        super.registerListeners(o);
    }
    
    @Override
    public void setConnectionFlag(final boolean enabled) {
        // Enabling binds with the stored credentials. Disabling unbinds only while the socket is
        // open, so on a closed socket it does nothing.
        if (enabled) {
            this.connect(this.userId, this.password);
        }
        else if (this.isConnected()) {
            this.disconnect();
        }
    }
    
    public boolean isIdle() {
        // An exchange sets awaitingResponse until its reply arrives, so this is false for the
        // whole wait in exchangeAndWait or exchangeCimd.
        return !this.awaitingResponse;
    }
    
    public void setUserId(final String userId) throws CodedException2 {
        if (this.connected) {
            throw new CodedException2(621, "You cannot change UserId while connected.");
        }
        this.userId = userId;
    }
    
    public String getUserId() {
        return this.userId;
    }
    
    public void setPassword(final String password) throws CodedException2 {
        if (this.connected) {
            throw new CodedException2(621, "You cannot change Password while connected.");
        }
        this.password = password;
    }
    
    public String getPassword() {
        return this.password;
    }
    
    public void setHost(final String remoteHost) throws CodedException2 {
        this.setRemoteHost(remoteHost);
    }
    
    public String getHost() {
        return this.getRemoteHost();
    }
    
    public void setPort(final int remotePort) throws CodedException2 {
        this.setRemotePort(remotePort);
    }
    
    public int getPort() {
        return this.getRemotePort();
    }
    
    /**
     * Passing false resets bindMode to 0, so setTransmitterMode(false) also clears receiver mode.
     * bindTransmitter sends command 9, 2 or 1 for bindMode 0, 1 or 2.
     */
    public void setTransmitterMode(final boolean enabled) {
        if (enabled) {
            this.bindMode = 1;
        }
        else {
            this.bindMode = 0;
        }
    }
    
    public boolean isTransmitterMode() {
        return this.bindMode == 1;
    }
    
    public void setReceiverMode(final boolean enabled) {
        if (enabled) {
            this.bindMode = 2;
        }
        else {
            this.bindMode = 0;
        }
    }
    
    public boolean isReceiverMode() {
        return this.bindMode == 2;
    }
    
    public void setSmppVersion(final int smppVersion) throws CodedException2 {
        // Credentials, version and user id are written into the bind body only in connect, so they
        // are frozen while bound.
        if (this.connected) {
            throw new CodedException2(621, "You cannot change SMPPVersion while connected.");
        }
        if (smppVersion < 0 || smppVersion > 2) {
            throw new CodedException2(624, "Unsupported SMPPVersion.");
        }
        this.smppVersion = smppVersion;
    }
    
    public int getSmppVersion() {
        return this.smppVersion;
    }
    
    /**
     * Two-bit value that buildRegisteredFlags places in bits 0 and 1 of the registered-delivery
     * byte.
     */
    public void setMcReceipt(final int mcReceipt) throws CodedException2 {
        if (mcReceipt < 0 || mcReceipt > 3) {
            throw new CodedException2(623, "MC receipt must be between 0 and 3.");
        }
        this.mcReceipt = mcReceipt;
    }
    
    public int getMcReceipt() {
        return this.mcReceipt;
    }
    
    /**
     * Two-bit value that buildRegisteredFlags shifts into bits 2 and 3 of the registered-delivery
     * byte.
     */
    public void setSmeAcknowledgement(final int smeAcknowledgement) throws CodedException2 {
        if (smeAcknowledgement < 0 || smeAcknowledgement > 3) {
            throw new CodedException2(623, "SME acknowledgement receipt must be between 0 and 3.");
        }
        this.smeAcknowledgement = smeAcknowledgement;
    }
    
    public int getSmeAcknowledgement() {
        return this.smeAcknowledgement;
    }
    
    public void setIntermediateNotification(final boolean intermediateNotification) {
        this.intermediateNotification = intermediateNotification;
    }
    
    public boolean isIntermediateNotification() {
        return this.intermediateNotification;
    }
    
    public void setOriginatorAddress(final String originatorAddress) {
        this.originatorAddress = originatorAddress;
    }
    
    public String getOriginatorAddress() {
        return this.originatorAddress;
    }
    
    public void setDestinationAddress(final String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }
    
    public String getDestinationAddress() {
        return this.destinationAddress;
    }
    
    /**
     * Written as one byte in Submit SM and Submit Multi; addPriorityParam maps 0, 2 and 3 to CIMD
     * parameter 67 and sends nothing for 1.
     */
    public void setPriority(final int priority) throws CodedException2 {
        if (priority < 0 || priority > 3) {
            throw new CodedException2(623, "Message Priority must be between 0 and 3.");
        }
        this.priority = priority;
    }
    
    public int getPriority() {
        return this.priority;
    }
    
    public String getLastResponse() {
        return this.lastResponse;
    }
    
    public void setServiceType(final int serviceTypeIndex) throws CodedException2 {
        if (serviceTypeIndex < 0 || serviceTypeIndex > SmppConnection.serviceTypes.length) {
            final String message = "Service type must be between 0 and " + SmppConnection.serviceTypes.length + ".";
            throw new CodedException2(623, message);
        }
        this.serviceTypeIndex = serviceTypeIndex;
    }
    
    public int getServiceType() {
        return this.serviceTypeIndex;
    }
    
    /**
     * Limited to 12 characters before it is written as a C-string in the bind body.
     */
    public void setSystemType(final String systemType) throws CodedException2 {
        if (systemType.length() > 12) {
            throw new CodedException2(623, "System type cannot be longer than 12 bytes.");
        }
        this.systemType = systemType;
    }
    
    public String getSystemType() {
        return this.systemType;
    }
    
    /**
     * ensureRecipient runs first, so an out-of-range index throws code 202 and a null slot is
     * filled before it is returned.
     */
    public NamedCounter getRecipient(final int index) throws CodedException2 {
        this.ensureRecipient(index);
        return (NamedCounter)this.recipients.elementAt(index);
    }
    
    void ensureRecipient(final int index) throws CodedException2 {
        // Throws 202 for an index outside the vector. A null slot is replaced with an empty
        // NamedCounter, so the caller gets a usable entry.
        if (index < 0 || index >= this.recipients.size()) {
            throw new CodedException2(202, "Invalid SMPPRecipientIndex.");
        }
        if (this.recipients.elementAt(index) == null) {
            this.recipients.setElementAt(new NamedCounter(), index);
        }
    }
    
    public Vector getRecipients() {
        return this.recipients;
    }
    
    public void setMessageMode(final int messageMode) throws CodedException2 {
        if (messageMode < 0 || messageMode > 3) {
            throw new CodedException2(623, "MessageMode must be between 0 and 3.");
        }
        this.messageMode = messageMode;
    }
    
    public int getMessageMode() {
        return this.messageMode;
    }
    
    public void setMessageType(final int messageType) throws CodedException2 {
        if (messageType < 0 || messageType > 2) {
            throw new CodedException2(623, "MessageType must be between 0 and 2.");
        }
        this.messageType = messageType;
    }
    
    public int getMessageType() {
        return this.messageType;
    }
    
    public int getGsmSpecificFeatures() {
        return this.gsmSpecificFeatures;
    }
    
    /**
     * Range-checked because buildEsmClass shifts the value into bits 6 and 7 of the esm class;
     * values 0..3 fill exactly those two bits.
     */
    public void setGsmSpecificFeatures(final int gsmSpecificFeatures) {
        if (gsmSpecificFeatures < 0 || gsmSpecificFeatures > 3) {
            throw new CodedException2(623, "GSMSpecificFeatures must be between 0 and 3.");
        }
        this.gsmSpecificFeatures = gsmSpecificFeatures;
    }
    
    public int getAnsiSpecificFeatures() {
        return this.ansiSpecificFeatures;
    }
    
    public void setAnsiSpecificFeatures(final int ansiSpecificFeatures) {
        if (ansiSpecificFeatures < 0 || ansiSpecificFeatures > 3) {
            throw new CodedException2(623, "ANSISpecificFeatures must be between 0 and 3.");
        }
        this.ansiSpecificFeatures = ansiSpecificFeatures;
    }
    
    public String getHostAddress() {
        // "localhost" in any case is swapped for the superclass's local host value. The result is
        // the source address of SMPP submit, query, cancel and replace bodies, and parameter 23 in
        // CIMD submits.
        if (this.hostAddress.equalsIgnoreCase("localhost")) {
            return this.getLocalHost();
        }
        return this.hostAddress;
    }
    
    public void setHostAddress(final String hostAddress) throws CodedException2 {
        this.hostAddress = ((hostAddress != null) ? hostAddress : "");
    }
    
    public String getAddressRange() {
        return this.addressRange;
    }
    
    public void setAddressRange(final String addressRange) throws CodedException2 {
        this.addressRange = addressRange;
    }
    
    public int getSourceTon() {
        return this.sourceTon;
    }
    
    public void setSourceTon(final int sourceTon) throws CodedException2 {
        this.sourceTon = sourceTon;
    }
    
    public int getSourceNpi() {
        return this.sourceNpi;
    }
    
    public void setSourceNpi(final int sourceNpi) throws CodedException2 {
        this.sourceNpi = sourceNpi;
    }
    
    public int getDestTon() {
        return this.destTon;
    }
    
    public void setDestTon(final int destTon) throws CodedException2 {
        this.destTon = destTon;
    }
    
    public int getDestNpi() {
        return this.destNpi;
    }
    
    public void setDestNpi(final int destNpi) throws CodedException2 {
        this.destNpi = destNpi;
    }
    
    public int getDataCoding() {
        return this.dataCoding;
    }
    
    public void setDataCoding(final int dataCoding) throws CodedException2 {
        this.dataCoding = dataCoding;
    }
    
    public int getProtocolId() {
        return this.protocolId;
    }
    
    public void setProtocolId(final int protocolId) throws CodedException2 {
        this.protocolId = protocolId;
    }
    
    public int getProtocol() {
        return this.protocol;
    }
    
    public void setProtocol(final int protocol) {
        this.protocol = protocol;
    }
    
    @Override
    protected String accessProperty(final ConfigEntry nameValuePair) throws CodedException2 {
        // Every name follows one convention: without a value it returns the current setting as
        // text, and with a value it stores it and returns "". Names not matched here go to the
        // superclass.
        if (nameValuePair.matchesName("AddressRange")) {
            if (nameValuePair.isValueless()) {
                return this.getAddressRange();
            }
            this.setAddressRange(nameValuePair.getValue());
        }
        else if (nameValuePair.matchesName("SourceTON")) {
            if (nameValuePair.isValueless()) {
                return this.getSourceTon() + "";
            }
            this.setSourceTon(nameValuePair.getInt());
        }
        else if (nameValuePair.matchesName("SourceNPI")) {
            if (nameValuePair.isValueless()) {
                return this.getSourceNpi() + "";
            }
            this.setSourceNpi(nameValuePair.getInt());
        }
        else if (nameValuePair.matchesName("DestinationTON")) {
            if (nameValuePair.isValueless()) {
                return this.getDestTon() + "";
            }
            this.setDestTon(nameValuePair.getInt());
        }
        else if (nameValuePair.matchesName("DestinationNPI")) {
            if (nameValuePair.isValueless()) {
                return this.getDestNpi() + "";
            }
            this.setDestNpi(nameValuePair.getInt());
        }
        else if (nameValuePair.matchesName("ANSISpecificFeatures")) {
            if (nameValuePair.isValueless()) {
                return this.getAnsiSpecificFeatures() + "";
            }
            this.setAnsiSpecificFeatures(nameValuePair.getInt());
        }
        else if (nameValuePair.matchesName("GSMSpecificFeatures")) {
            if (nameValuePair.isValueless()) {
                return this.getGsmSpecificFeatures() + "";
            }
            this.setGsmSpecificFeatures(nameValuePair.getInt());
        }
        else if (nameValuePair.matchesName("MessageInError")) {
            if (nameValuePair.isValueless()) {
                return this.messageInError + "";
            }
            // The stored status is consumed by the next reply to an incoming delivery or CIMD
            // status report, which then resets it to 0.
            this.messageInError = nameValuePair.getInt();
        }
        else if (nameValuePair.matchesName("MessageMode")) {
            if (nameValuePair.isValueless()) {
                return this.getMessageMode() + "";
            }
            this.setMessageMode(nameValuePair.getInt());
        }
        else if (nameValuePair.matchesName("MessageType")) {
            if (nameValuePair.isValueless()) {
                return this.getMessageType() + "";
            }
            this.setMessageType(nameValuePair.getInt());
        }
        else if (nameValuePair.matchesName("ProtocolId")) {
            if (nameValuePair.isValueless()) {
                return this.getProtocolId() + "";
            }
            this.setProtocolId(nameValuePair.getInt());
        }
        else if (nameValuePair.matchesName("DataCoding")) {
            if (nameValuePair.isValueless()) {
                return this.getDataCoding() + "";
            }
            this.setDataCoding(nameValuePair.getInt());
        }
        else if (nameValuePair.matchesName("HexString")) {
            // With a value, the text is decoded with StringCodec2 mode 8 and sent as binary with
            // user-data-header detection, and the send result is returned in place of "".
            if (nameValuePair.isValueless()) {
                return "";
            }
            return this.sendMessageBytes(StringCodec2.decode(8, StringCodec2.toBytes(nameValuePair.getValue())), true, true);
        }
        else if (nameValuePair.matchesName("MCReceipt")) {
            if (nameValuePair.isValueless()) {
                return this.getMcReceipt() + "";
            }
            this.setMcReceipt(nameValuePair.getInt());
        }
        else if (nameValuePair.matchesName("SMEAcknowledgement")) {
            if (nameValuePair.isValueless()) {
                return this.getSmeAcknowledgement() + "";
            }
            this.setSmeAcknowledgement(nameValuePair.getInt());
        }
        else if (nameValuePair.matchesName("IntermediateNotification")) {
            if (nameValuePair.isValueless()) {
                return this.isIntermediateNotification() + "";
            }
            this.setIntermediateNotification(nameValuePair.getBoolean());
        }
        else if (nameValuePair.matchesName("BindAsTransmitter")) {
            if (nameValuePair.isValueless()) {
                return this.isTransmitterMode() + "";
            }
            this.setTransmitterMode(nameValuePair.getBoolean());
        }
        else if (nameValuePair.matchesName("BindAsReceiver")) {
            if (nameValuePair.isValueless()) {
                return this.isReceiverMode() + "";
            }
            this.setReceiverMode(nameValuePair.getBoolean());
        }
        else if (nameValuePair.matchesName("SynchronousSendMessage") || nameValuePair.matchesName("SynchronousSendCommand")) {
            if (nameValuePair.isValueless()) {
                return this.synchronous + "";
            }
            this.synchronous = nameValuePair.getBoolean();
        }
        else {
            // The MessageIn names answer only when read without a value. Given a value they match
            // none of the checks below and reach the superclass.
            if (nameValuePair.matchesName("MessageInServiceType") && nameValuePair.isValueless()) {
                return this.messageInServiceType;
            }
            if (nameValuePair.matchesName("MessageInSourceAddressTON") && nameValuePair.isValueless()) {
                return this.messageInSourceAddressTon + "";
            }
            if (nameValuePair.matchesName("MessageInSourceAddressNPI") && nameValuePair.isValueless()) {
                return this.messageInSourceAddressNpi + "";
            }
            if (nameValuePair.matchesName("MessageInSourceAddress") && nameValuePair.isValueless()) {
                return this.messageInSourceAddress;
            }
            if (nameValuePair.matchesName("MessageInDestinationAddressTON") && nameValuePair.isValueless()) {
                return this.messageInDestAddressTon + "";
            }
            if (nameValuePair.matchesName("MessageInDestinationAddressNPI") && nameValuePair.isValueless()) {
                return this.messageInDestAddressNpi + "";
            }
            if (nameValuePair.matchesName("MessageInDestinationAddress") && nameValuePair.isValueless()) {
                return this.messageInDestAddress;
            }
            if (nameValuePair.matchesName("MessageInESMClass") && nameValuePair.isValueless()) {
                return this.messageInEsmClass + "";
            }
            if (nameValuePair.matchesName("MessageInProtID") && nameValuePair.isValueless()) {
                return this.messageInProtId + "";
            }
            if (nameValuePair.matchesName("MessageInPriority") && nameValuePair.isValueless()) {
                return this.messageInPriority + "";
            }
            if (nameValuePair.matchesName("messageInScheduledDelivery") && nameValuePair.isValueless()) {
                return this.messageInScheduledDelivery;
            }
            if (nameValuePair.matchesName("MessageInValidityPeriod") && nameValuePair.isValueless()) {
                return this.messageInValidityPeriod;
            }
            if (nameValuePair.matchesName("MessageInRegisteredDelivery") && nameValuePair.isValueless()) {
                return this.messageInRegisteredDelivery + "";
            }
            if (nameValuePair.matchesName("MessageInReplaceIfPresent") && nameValuePair.isValueless()) {
                return this.messageInReplaceIfPresent + "";
            }
            if (nameValuePair.matchesName("MessageInDataCoding") && nameValuePair.isValueless()) {
                return this.messageInDataCoding + "";
            }
            if (nameValuePair.matchesName("MessageInSMDefaultMsgId") && nameValuePair.isValueless()) {
                return this.messageInSmDefaultMsgId + "";
            }
            if (nameValuePair.matchesName("MessageInMessage") && nameValuePair.isValueless()) {
                return this.messageInMessage;
            }
            if (nameValuePair.matchesName("MessageInTimestamp") && nameValuePair.isValueless()) {
                return this.messageInTimestamp;
            }
            if (nameValuePair.matchesName("MessageInReceiptedMessageId") && nameValuePair.isValueless()) {
                return this.messageInReceiptedMessageId;
            }
            if (nameValuePair.matchesName("CustomTLV")) {
                if (nameValuePair.isValueless()) {
                    return this.customTlvText;
                }
                this.customTlvText = nameValuePair.getValue();
            }
            else if (nameValuePair.matchesName("SplitLargeMessages")) {
                if (nameValuePair.isValueless()) {
                    return this.splitLargeMessages + "";
                }
                this.splitLargeMessages = nameValuePair.getBoolean();
            }
            else if (nameValuePair.matchesName("SplitMessageMethod")) {
                if (nameValuePair.isValueless()) {
                    return this.splitMessageMethod + "";
                }
                this.splitMessageMethod = nameValuePair.getInt();
            }
            else if (nameValuePair.matchesName("ParseIncomingMessagePDU")) {
                // The value is decoded with mode 8 and parsed as an incoming delivery, which
                // overwrites the MessageIn fields and notifies the listener; reading the name
                // returns "".
                if (!nameValuePair.isValueless()) {
                    this.parseDeliverPdu(StringCodec2.decode(8, StringCodec2.toBytes(nameValuePair.getValue())));
                }
            }
            else if (nameValuePair.matchesName("SendSubmitPDU")) {
                if (nameValuePair.isValueless()) {
                    return this.sendSubmitPdu + "";
                }
                this.sendSubmitPdu = nameValuePair.getBoolean();
            }
            else if (nameValuePair.matchesName("SubAddr")) {
                if (nameValuePair.isValueless()) {
                    return this.subAddr + "";
                }
                this.subAddr = nameValuePair.getInt();
            }
            else if (nameValuePair.matchesName("WaitForBanner")) {
                if (nameValuePair.isValueless()) {
                    return this.waitForBanner;
                }
                this.waitForBanner = nameValuePair.getValue();
            }
            else if (nameValuePair.matchesName("StatusReportRequest")) {
                if (nameValuePair.isValueless()) {
                    return this.statusReportRequest + "";
                }
                this.statusReportRequest = nameValuePair.getInt();
            }
            else if (nameValuePair.matchesName("MaxSMSLength")) {
                if (nameValuePair.isValueless()) {
                    return this.maxSmsLength + "";
                }
                this.maxSmsLength = nameValuePair.getInt();
            }
            else if (nameValuePair.matchesName("MaxCIMDSMSLength")) {
                if (nameValuePair.isValueless()) {
                    return this.maxCimdSmsLength + "";
                }
                this.maxCimdSmsLength = nameValuePair.getInt();
            }
            else {
                // DetectCIMDUDH is the last name handled here; anything else is delegated to the
                // superclass accessor.
                if (!nameValuePair.matchesName("DetectCIMDUDH")) {
                    return super.accessProperty(nameValuePair);
                }
                if (nameValuePair.isValueless()) {
                    return this.detectCimdUdh + "";
                }
                this.detectCimdUdh = nameValuePair.getBoolean();
            }
        }
        return "";
    }
    
    public void addRecipient(final int type, final String address) throws CodedException2 {
        // Submit Multi writes the recipient count as a single byte, so the list is capped at 255
        // entries.
        if (this.recipients.size() >= 255) {
            throw new CodedException2(623, "Cannot add recipient: already reached max recipient count.");
        }
        final NamedCounter replicationSource = new NamedCounter(address, type);
        this.recipients.add(replicationSource);
    }
    
    public void connect(final String userId, final String password) throws CodedException2 {
        // Credentials are stored before the lock is taken, so a connect that is already bound
        // still replaces them for later binds.
        this.checkProtocol(-1);
        this.userId = userId;
        this.password = password;
        synchronized (this.lock) {
            if (!this.connected) {
                // The socket is opened only when closed, and the sequence counter restarts only
                // then; a bind on a socket that is already open continues its numbering.
                if (!this.isConnected()) {
                    this.sequenceNumber = 1;
                    super.openConnection(true);
                }
                // Protocol 0 sends an SMPP bind and protocol 1 a CIMD login. connected is set and
                // the listener notified only if that exchange returns without throwing.
                if (this.protocol == 0) {
                    this.bindTransmitter();
                }
                else if (this.protocol == 1) {
                    this.bindReceiver();
                }
                this.connected = true;
                this.fireConnected(0, "OK.");
            }
        }
    }
    
    public void bindTransmitter() throws CodedException2 {
        this.checkProtocol(0);
        (this.pduOut = new ByteRecordBuffer()).putCString(this.userId);
        // The bind body is user id, password and system type as C-strings, the interface version
        // byte, source TON and NPI, and the address range.
        this.pduOut.putCString(this.password);
        this.pduOut.putCString(this.systemType);
        this.pduOut.appendByte(SmppConnection.interfaceVersions[this.smppVersion]);
        this.pduOut.putByte(this.sourceTon);
        this.pduOut.putByte(this.sourceNpi);
        this.pduOut.putCString(this.addressRange);
        // bindMode picks the command: 0 sends 9 (Bind As Transceiver in commandName), 1 sends 2
        // (Bind As Transmitter), and 2 sends 1 (Bind As Receiver).
        switch (this.bindMode) {
            case 0: {
                this.exchange(9, this.pduOut);
                break;
            }
            case 1: {
                this.exchange(2, this.pduOut);
                break;
            }
            case 2: {
                this.exchange(1, this.pduOut);
                break;
            }
        }
    }
    
    public void unbind() throws CodedException2 {
        this.checkProtocol(0);
        // Command 6 (Unbind) is sent with allowDisconnect, so a server that closes the socket
        // instead of answering does not raise code 622.
        this.exchangeAndWait(6, null, true);
    }
    
    public void disconnect() throws CodedException2 {
        this.checkProtocol(-1);
        synchronized (this.lock) {
            // The finally block closes the socket and clears connected even when the unbind
            // exchange throws, provided the socket is still open.
            try {
                if (this.connected) {
                    if (this.protocol == 0) {
                        this.unbind();
                    }
                    else if (this.protocol == 1) {
                        this.unbindReceiver();
                    }
                }
            }
            finally {
                if (this.isConnected()) {
                    this.connected = false;
                    super.openConnection(false);
                }
            }
        }
    }
    
    public void enquireLink() throws CodedException2 {
        this.checkProtocol(-1);
        synchronized (this.lock) {
            // SMPP sends command 21 (Enquire Link) with an empty body and waits; CIMD sends
            // operation 40 through sendEnquireCimd.
            if (this.protocol == 0) {
                this.exchange(21, (ByteRecordBuffer)null);
            }
            else if (this.protocol == 1) {
                this.sendEnquireCimd();
            }
        }
    }
    
    public byte[] sendPacket(final int command, final byte[] body) throws CodedException2 {
        this.checkProtocol(-1);
        // For SMPP a synchronous call returns the response PDU bytes, and an asynchronous one
        // sends with a new sequence and returns an empty array. CIMD delegates to sendCimdRaw.
        if (this.protocol == 0) {
            if (this.synchronous) {
                return this.exchange(command, new ByteRecordBuffer(body)).toByteArray();
            }
            this.sendPduNewSeq(command, new ByteRecordBuffer(body));
        }
        else if (this.protocol == 1) {
            return this.sendCimdRaw(command, body);
        }
        return EMPTY_BYTES;
    }
    
    protected ByteRecordBuffer exchange(final int command, final ByteRecordBuffer byteRecordBuffer) throws CodedException2 {
        return this.exchangeAndWait(command, byteRecordBuffer, false);
    }
    
    protected ByteRecordBuffer exchangeAndWait(final int command, final ByteRecordBuffer byteRecordBuffer, final boolean allowDisconnect) throws CodedException2 {
        // Only SMPP uses this path; CIMD exchanges go through exchangeCimd.
        this.checkProtocol(0);
        this.awaitingResponse = true;
        // Setting the top bit turns the request id into the response id notifyData compares
        // against; for example, 6 becomes 0x80000006.
        this.expectedCommand = (command | Integer.MIN_VALUE);
        this.resetState();
        // -1 cannot match a real sequence, so the loop below does not end on a response left from
        // an earlier exchange.
        this.pduResultSeq = -1;
        // The sequence is captured before sendPdu post-increments the counter; notifyData accepts
        // a response only when its sequence equals sequenceNumber - 1, which is this value.
        final int sequenceNumber = this.sequenceNumber;
        this.sendPdu(command, 0, byteRecordBuffer);
        synchronized (this.lock) {
            // Each pass reads socket events, which run notifyData, then rethrows any error it
            // recorded, such as a nonzero status. The wait ends when the awaited sequence is
            // stored or the socket closes.
            while (this.awaitingResponse && this.isConnected()) {
                this.processEvents(); this.throwPendingException();
                this.awaitingResponse = (this.pduResultSeq != sequenceNumber);
                HashtableUtil.notifyAllWaiters(this.lock);
            }
            // A closed socket without the awaited reply throws 622 unless allowDisconnect is set,
            // in which case whatever responseBytes last held is returned.
            if (!this.isConnected() && !allowDisconnect && this.pduResultSeq != sequenceNumber) {
                throw new CodedException2(622, "Server disconnected before responding.");
            }
        }
        return new ByteRecordBuffer(this.responseBytes);
    }
    
    protected void sendPduNewSeq(final int command, final ByteRecordBuffer byteRecordBuffer) throws CodedException2 {
        this.sendPduRaw(command, this.sequenceNumber++, 0, byteRecordBuffer);
    }
    
    protected void sendPdu(final int command, final int status, final ByteRecordBuffer byteRecordBuffer) throws CodedException2 {
        this.sendPduRaw(command, this.sequenceNumber++, status, byteRecordBuffer);
    }
    
    protected void sendPduRaw(final int command, final int sequence, final int status, final ByteRecordBuffer byteRecordBuffer) throws CodedException2 {
        // A null body yields 16 zero bytes, a header-only PDU. Either way the first 16 bytes are
        // then overwritten with length, command, status and sequence as 4-byte numbers.
        final byte[] pdu = (byteRecordBuffer != null) ? byteRecordBuffer.toByteArray() : new byte[16];
        StringCodec2.putNumber(pdu.length, pdu, 0, 4);
        StringCodec2.putNumber(command, pdu, 4, 4);
        StringCodec2.putNumber(status, pdu, 8, 4);
        StringCodec2.putNumber(sequence, pdu, 12, 4);
        // The listener sees each outgoing PDU with direction 0, its command name and the text for
        // its status, before it is written.
        this.notifyPdu(0, pdu, pdu.length, command, this.commandName(command), this.errorDescription(status), sequence);
        this.sendChunk(pdu, 2);
    }
    
    public String sendText(final String text) throws CodedException2 {
        // Text is sent as non-binary, and UDH detection follows the DetectCIMDUDH setting, which
        // only the CIMD path reads.
        return this.sendMessageBytes(StringCodec2.toBytes(text), false, this.detectCimdUdh);
    }
    
    private String sendMessageBytes(final byte[] data, final boolean binary, final boolean detectUdh) throws CodedException2 {
        this.checkProtocol(-1);
        String result = "";
        // Cleared on every send, so TLV segmentation bytes from an earlier split never reach an
        // unsplit SMPP submit.
        this.udhHeader = EMPTY_BYTES;
        final int maxLength = (this.protocol == 1) ? this.maxCimdSmsLength : this.maxSmsLength;
        // Splitting needs SplitLargeMessages, a real send, and data longer than the protocol's
        // limit; otherwise the data goes out as one message, and SMPP rejects bodies over 254
        // bytes.
        if (this.splitLargeMessages && this.sendSubmitPdu && data.length > maxLength) {
            final int savedGsmSpecificFeatures = this.gsmSpecificFeatures;
            // For SMPP with a UDH, gsmSpecificFeatures is set to 1 so buildEsmClass adds bit 0x40
            // to each part's esm class; the saved value is restored after the loop.
            if (this.protocol == 0 && this.splitMessageMethod == 0) {
                this.setGsmSpecificFeatures(1);
            }
            final byte partId = (byte)this.nextPartId();
            // parts carry a 6-byte UDH unless SMPP sends the segmentation as TLVs
            final boolean useUdh = this.protocol == 1 || this.splitMessageMethod == 0;
            final int headerLength = useUdh ? 6 : 0;
            // Ceiling division by the per-part payload. For 300 bytes with a limit of 140 and a
            // 6-byte UDH, (300 + 133) / 134 = 3 parts; with TLVs, (300 + 139) / 140 = 3.
            final int partCount = (data.length + (maxLength - headerLength) - 1) / (maxLength - headerLength);
            // A part number must fit one byte in both the UDH and the TLV form, so more than 255
            // parts is refused before anything is sent.
            if (partCount > 255) {
                throw new CodedException2(625, "Message part count cannot be longer than 0x0FF.");
            }
            if (!useUdh) {
                // Three tag/length/value groups: tag 524 with a 2-byte part id, tag 0x20E with the
                // part count, and tag 0x20F whose last byte receives each part number.
                // parseDeliverPdu reads the same tags back as reference, count and number.
                final ByteArrayBuilder byteAccumulator = new ByteArrayBuilder();
                byteAccumulator.appendBytes(StringCodec2.numberToBytes(524, 2));
                byteAccumulator.appendBytes(StringCodec2.numberToBytes(2, 2));
                byteAccumulator.appendBytes(StringCodec2.numberToBytes(partId, 2));
                byteAccumulator.appendBytes(StringCodec2.numberToBytes(0x20E, 2));
                byteAccumulator.appendBytes(StringCodec2.numberToBytes(1, 2));
                byteAccumulator.appendBytes(StringCodec2.numberToBytes(partCount, 1));
                byteAccumulator.appendBytes(StringCodec2.numberToBytes(0x20F, 2));
                byteAccumulator.appendBytes(StringCodec2.numberToBytes(1, 2));
                byteAccumulator.appendBytes(StringCodec2.numberToBytes(0, 1));
                this.udhHeader = byteAccumulator.toByteArray();
            }
            for (int i = 0; i < partCount; ++i) {
                // Each part holds its header plus a full payload slice, except the last, which
                // takes the remainder. For 300 bytes at 134 per part, the lengths are 140, 140 and
                // 38.
                final byte[] part = new byte[Math.min(data.length - i * (maxLength - headerLength), maxLength - headerLength) + headerLength];
                if (useUdh) {
                    // The 6-byte UDH is a length byte of 5 followed by an element with id 0 and
                    // length 3 carrying the part id, total count and 1-based index;
                    // parseDeliverPdu and handleCimdPacket recognise this layout.
                    part[0] = 5;
                    part[1] = 0;
                    part[2] = 3;
                    part[3] = partId;
                    part[4] = (byte)partCount;
                    part[5] = (byte)(i + 1);
                }
                else {
                    this.udhHeader[this.udhHeader.length - 1] = (byte)(i + 1);
                }
                HashtableUtil.copyBytes(data, i * (maxLength - headerLength), part, headerLength, part.length - headerLength);
                // Each part goes through sendSingle, which may bind and unbind around it. The
                // returned ids are joined with single spaces and also stored in lastResponse.
                result += this.sendSingle(part, binary, true);
                if (i != partCount - 1) {
                    result += " ";
                }
            }
            this.gsmSpecificFeatures = savedGsmSpecificFeatures;
            this.lastResponse = result;
        }
        else {
            result = this.sendSingle(data, binary, detectUdh);
        }
        return result;
    }
    
    private int nextPartId() {
        synchronized (this.lock) {
            // Counts 1, 2, ... 255, then wraps to 0, so consecutive split messages get different
            // part ids; the lock serialises callers.
            if (++this.partCounter > 255) {
                this.partCounter = 0;
            }
            return this.partCounter;
        }
    }
    
    private String sendSingle(final byte[] data, final boolean binary, final boolean detectUdh) throws CodedException2 {
        this.checkProtocol(-1);
        // When not bound, a real send binds before the message and unbinds after it in the finally
        // block. Building without sending (sendSubmitPdu false) never opens a connection.
        final boolean temporaryConnection = !this.connected;
        try {
            if (temporaryConnection && this.sendSubmitPdu) {
                this.connect(this.userId, this.password);
            }
            if (this.protocol == 0) {
                return this.submitShortMessage(data);
            }
            if (this.protocol == 1) {
                return this.sendCimdMessage(data, binary, detectUdh);
            }
            return "";
        }
        finally {
            if (temporaryConnection && this.sendSubmitPdu) {
                this.disconnect();
            }
        }
    }
    
    private String submitShortMessage(final byte[] data) throws CodedException2 {
        this.checkProtocol(0);
        // The body length is written as a single byte by putLengthPrefixed, so longer data is
        // refused.
        if (data.length > 254) {
            throw new CodedException2(625, "Message body too long: cannot be longer than 254.");
        }
        (this.pduOut = new ByteRecordBuffer()).putCString(SmppConnection.serviceTypes[this.serviceTypeIndex]);
        this.pduOut.putByte(this.sourceTon);
        this.pduOut.putByte(this.sourceNpi);
        this.pduOut.putCString(this.getHostAddress());
        int command;
        // One recipient whose getCount() is 0 uses command 4 (Submit SM) with a single address.
        // Any other list, including an empty one, uses command 33 (Submit Multi) with a count
        // byte.
        if (this.recipients.size() == 1 && this.getRecipient(0).getCount() == 0) {
            command = 4;
            this.pduOut.putByte(this.destTon);
            this.pduOut.putByte(this.destNpi);
            this.pduOut.putCString(this.getRecipient(0).getName());
        }
        else {
            command = 33;
            this.pduOut.putByte(this.recipients.size());
            for (int i = 0; i < this.recipients.size(); ++i) {
                // Per entry, flag 1 is followed by TON, NPI and address; flag 2 is followed by the
                // name only.
                if (this.getRecipient(i).getCount() == 0) {
                    this.pduOut.putByte(1);
                    this.pduOut.putByte(this.destTon);
                    this.pduOut.putByte(this.destNpi);
                    this.pduOut.putCString(this.getRecipient(i).getName());
                }
                else {
                    this.pduOut.putByte(2);
                    this.pduOut.putCString(this.getRecipient(i).getName());
                }
            }
        }
        // The tail is esm class, protocol id, priority, two C-strings from destinationAddress and
        // originatorAddress, registered-delivery flags, a false byte, data coding, a zero byte,
        // and the length-prefixed body.
        this.pduOut.putByte(this.buildEsmClass());
        this.pduOut.putByte(this.getProtocolId());
        this.pduOut.putByte(this.priority);
        this.pduOut.putCString(this.destinationAddress);
        this.pduOut.putCString(this.originatorAddress);
        this.pduOut.appendByte(this.buildRegisteredFlags());
        this.pduOut.putBoolean(false);
        this.pduOut.putByte(this.dataCoding);
        this.pduOut.putByte(0);
        this.pduOut.putLengthPrefixed(data);
        // Segmentation TLVs follow the body only for split method 1; the UDH method carries its
        // header inside the body.
        if (this.splitMessageMethod == 1 && this.udhHeader != null && this.udhHeader.length > 0) {
            this.pduOut.putBytes(this.udhHeader);
        }
        // CustomTLV text is decoded with StringCodec2 mode 8 and appended as raw bytes after the
        // body.
        if (this.customTlvText.length() > 0) {
            this.pduOut.putBytes(StringCodec2.toBytes(StringCodec2.decode(8, this.customTlvText)));
        }
        // In build-only mode the header is patched into the array and the encoded PDU is returned.
        // A sequence number is still consumed, and the status field is left as built.
        if (!this.sendSubmitPdu) {
            final byte[] pdu = this.pduOut.toByteArray();
            StringCodec2.putNumber(pdu.length, pdu, 0, 4);
            StringCodec2.putNumber(command, pdu, 4, 4);
            StringCodec2.putNumber(this.sequenceNumber++, pdu, 12, 4);
            return StringUtil.toText(StringCodec2.encode(8, pdu));
        }
        // Asynchronous sends return the sequence number as text so the caller can match the
        // response that notifyData later stores.
        if (!this.synchronous) {
            final int sequenceNumber = this.sequenceNumber;
            this.sendPdu(command, 0, this.pduOut);
            return sequenceNumber + "";
        }
        final ByteRecordBuffer response = this.exchange(command, this.pduOut);
        // An empty response means the exchange ended without data, which is reported as a
        // disconnect.
        if (response.getLength() == 0) {
            throw new CodedException2(622, "Server disconnected before responding.");
        }
        this.lastResponse = response.readString();
        if (command == 33) {
            // A Submit Multi response lists failed recipients as TON, NPI, address and error code.
            // Each failure becomes a warning rather than an exception, so the id is still
            // returned.
            final byte failedCount = response.readByte();
            for (int j = 0; j < failedCount; ++j) {
                response.readByte();
                response.readByte();
                final String address = response.readString();
                final int errorCode = response.readInt();
                this.onWarning(620, "Message submission failed for \"" + address + "\": " + this.errorDescription(errorCode) + ".");
            }
        }
        return this.lastResponse;
    }
    
    public String sendMessageData(final byte[] data) throws CodedException2 {
        this.checkProtocol(-1);
        synchronized (this.lock) {
            boolean temporaryConnection = false;
            try {
                // As in sendSingle, an unbound caller gets a bind before the data and an unbind in
                // the finally block; here the whole call holds the lock.
                temporaryConnection = !this.connected;
                if (temporaryConnection) {
                    this.connect(this.userId, this.password);
                }
                if (this.protocol == 0) {
                    return this.submitDataMessage(data);
                }
                if (this.protocol == 1) {
                    return this.sendCimdDataPart(data);
                }
                return "";
            }
            finally {
                if (temporaryConnection) {
                    this.disconnect();
                }
            }
        }
    }
    
    private String submitDataMessage(final byte[] data) throws CodedException2 {
        // The data is carried in a TLV whose length is written in two bytes, so 65535 is the
        // largest body.
        if (data.length > 65535) {
            throw new CodedException2(625, "Data body too long: cannot be longer than 65535.");
        }
        synchronized (this.lock) {
            (this.pduOut = new ByteRecordBuffer()).putCString(SmppConnection.serviceTypes[this.serviceTypeIndex]);
            this.pduOut.putByte(this.sourceTon);
            this.pduOut.putByte(this.sourceNpi);
            this.pduOut.putCString(this.getHostAddress());
            this.pduOut.putByte(this.destTon);
            this.pduOut.putByte(this.destNpi);
            // Only the first recipient is used; with none, getRecipient throws code 202.
            this.pduOut.putCString(this.getRecipient(0).getName());
            this.pduOut.putByte(this.buildEsmClass());
            this.pduOut.appendByte(this.buildRegisteredFlags());
            // A fixed byte 2 follows the registered-delivery flags; unlike Submit SM, no
            // short-message body follows.
            this.pduOut.putByte(2);
            if (this.customTlvText.length() > 0) {
                this.pduOut.putBytes(StringCodec2.toBytes(StringCodec2.decode(8, this.customTlvText)));
            }
            // The payload travels as TLV tag 1060, the same tag parseDeliverPdu reads as message
            // text when the short message is empty; the request is command 259 (Data SM).
            this.pduOut.writeTagged(1060, data);
            this.lastResponse = this.exchange(259, this.pduOut).readString();
            return this.lastResponse;
        }
    }
    
    public void queryStatus(final String messageId) throws CodedException2 {
        this.checkProtocol(-1);
        synchronized (this.lock) {
            String id = messageId;
            String finalDate = "";
            int messageState = 0;
            int errorCode = 0;
            if (this.protocol == 0) {
                (this.pduOut = new ByteRecordBuffer()).putCString(id);
                this.pduOut.putByte(this.sourceTon);
                this.pduOut.putByte(this.sourceNpi);
                this.pduOut.putCString(this.getHostAddress());
                // Command 3 (Query SM). The response is read as message id, final date, message
                // state byte and error byte, and passed to notifyStatus.
                final ByteRecordBuffer response = this.exchange(3, this.pduOut);
                id = response.readString();
                finalDate = response.readString();
                messageState = response.readByte();
                errorCode = response.readByte();
            }
            else if (this.protocol == 1) {
                // CIMD ids have the "address:timestamp" form that sendCimdMessage returns. A
                // missing colon, or one at position 0, is rejected before anything is sent.
                if (id == null || id.indexOf(":") <= 0) {
                    throw new CodedException2(628, "Invalid CIMD2 message id. Format is <Destination address>:<Service centre time stamp>.");
                }
                final CimdMessage cimdMessage = new CimdMessage(4, this.nextCimdSeq());
                final int index = id.indexOf(":");
                cimdMessage.addParameter(21, id.substring(0, index));
                cimdMessage.addParameter(60, id.substring(index + 1));
                final CimdMessage response = this.exchangeCimd(cimdMessage, false);
                this.checkResponse(response, true);
                // Parameters 61, 62 and 63 supply state, error code and final date; any other
                // parameter is skipped so the cursor stays aligned.
                while (response.hasNextParameter()) {
                    final int parameter = response.nextParameter();
                    if (parameter == 61) {
                        messageState = response.intValue();
                    }
                    else if (parameter == 62) {
                        errorCode = response.intValue();
                    }
                    else if (parameter == 63) {
                        finalDate = response.stringValue();
                    }
                    else {
                        response.skipValue();
                    }
                }
            }
            // Both protocols report through the same listener callback; CIMD keeps the id as
            // given, while SMPP uses the id echoed in the response.
            this.notifyStatus(id, messageState, errorCode, finalDate);
        }
    }
    
    public void cancelMessage(final String messageId) throws CodedException2 {
        this.checkProtocol(-1);
        synchronized (this.lock) {
            if (this.protocol == 0) {
                (this.pduOut = new ByteRecordBuffer()).putCString(SmppConnection.serviceTypes[this.serviceTypeIndex]);
                this.pduOut.putCString(messageId);
                this.pduOut.putByte(this.sourceTon);
                this.pduOut.putByte(this.sourceNpi);
                this.pduOut.putCString(this.getHostAddress());
                this.pduOut.putByte(this.destTon);
                this.pduOut.putByte(this.destNpi);
                this.pduOut.putCString(this.getRecipient(0).getName());
                this.exchange(8, this.pduOut);
            }
            else if (this.protocol == 1) {
                // CIMD cancellation goes through sendCimdAlive, which builds operation 6 from the
                // id's form.
                this.sendCimdAlive(messageId);
            }
        }
    }
    
    public void sendMessage(final String messageId, final String text) throws CodedException2 {
        this.checkProtocol(0);
        // The check counts characters of text, while the body is sent as the bytes of
        // StringCodec2.toBytes.
        if (text.length() > 255) {
            throw new CodedException2(625, "Message body too long: cannot be longer than 255.");
        }
        synchronized (this.lock) {
            (this.pduOut = new ByteRecordBuffer()).putCString(messageId);
            this.pduOut.putByte(this.sourceTon);
            this.pduOut.putByte(this.sourceNpi);
            this.pduOut.putCString(this.getHostAddress());
            this.pduOut.putCString("");
            this.pduOut.putCString("");
            this.pduOut.appendByte(this.buildRegisteredFlags());
            this.pduOut.putBoolean(false);
            this.pduOut.putLengthPrefixed(StringCodec2.toBytes(text));
            this.exchange(7, this.pduOut);
        }
    }
    
    private void initialize() throws CodedException2 {
        // An empty delimiter leaves the byte stream unsplit; notifyData does its own framing for
        // both protocols. Port 2775 is the default until setPort changes it.
        this.setDelimiter(EMPTY_BYTES);
        this.setSocketTimeout(10);
        this.setHost("");
        this.setPort(2775);
        this.pendingResponses.clear();
    }
    
    @Override
    public void notifyData(final byte[] data, final boolean endOfData) {
        int len = data.length;
        // CIMD input is scanned byte by byte. A complete packet is traced to the listener and
        // either consumed by handleCimdPacket or queued for a waiting exchange.
        if (this.protocol == 1 && len > 0) {
            // CIMD packets are framed by STX (2) and ETX (3)
            for (int i = 0; i < len; ++i) {
                this.partBuffer.append(data[i]);
                if (data[i] == 3) {
                    final CimdMessage cimdMessage = new CimdMessage(this.partBuffer.toByteArray());
                    this.notifyPdu(1, this.partBuffer.toByteArray(), this.partBuffer.size(), cimdMessage.getOperationCode(), cimdMessage.getOperationName(), cimdMessage.getErrorText(), cimdMessage.getPacketNumber());
                    this.partBuffer.clear();
                    // Deliveries, status reports, keep-alives and error packets are handled here;
                    // only other operations, normally replies, are queued.
                    if (!this.handleCimdPacket(cimdMessage)) {
                        this.pendingResponses.addElement(cimdMessage);
                    }
                }
                else if (data[i] == 2) {
                    // A start byte flushes any text received before it, such as a login banner, as
                    // "Other Data"; the start byte itself stays buffered.
                    this.flushPartBuffer();
                }
            }
            return;
        }
        int offset = 0;
        while (len > 0) {
            // SMPP input fills the 16-byte header first, since the total length is its first 4
            // bytes. A call may end mid-header, and the next one resumes at headerFill.
            if (this.readState == 0 && len > 0) {
                final int min = Math.min(this.headerBuffer.length - this.headerFill, len);
                System.arraycopy(data, offset, this.headerBuffer, this.headerFill, min);
                this.headerFill += min;
                offset += min;
                len -= min;
                if (this.headerFill == this.headerBuffer.length) {
                    final int announcedLength = StringCodec2.getNumber(this.headerBuffer, 0, 4);
                    // A length smaller than the header is a framing error. The header is discarded
                    // and the rest of this chunk is dropped.
                    if (announcedLength < this.headerBuffer.length) {
                        this.headerFill = 0;
                        this.setException((Exception)new CodedException2(620, "SMPP protocol error: " + this.errorDescription(2) + "."));
                        return;
                    }
                    // The completed header starts the PDU buffer, which grows as the body is
                    // copied in.
                    this.readBuffer = new byte[this.headerFill];
                    System.arraycopy(this.headerBuffer, 0, this.readBuffer, 0, this.headerFill);
                    this.readState = 1;
                }
            }
            if (this.readState == 1 && len > 0) {
                final int announcedLength = StringCodec2.getNumber(this.readBuffer, 0, 4);
                // At most the bytes still missing are taken, so bytes of a following PDU stay in
                // data for the next loop pass.
                final int bodyBytes = Math.min(announcedLength - this.headerFill, len);
                if (this.headerFill + bodyBytes > this.readBuffer.length) {
                    // Growth doubles the buffer but never exceeds the announced length. For a
                    // 17-byte PDU whose 17th byte arrives alone, the buffer goes from 16 to
                    // min(17, max(17, 32)) = 17.
                    this.readBuffer = Arrays.copyOf(this.readBuffer, Math.min(announcedLength, Math.max(this.headerFill + bodyBytes, this.readBuffer.length * 2)));
                }
                System.arraycopy(data, offset, this.readBuffer, this.headerFill, bodyBytes);
                this.headerFill += bodyBytes;
                offset += bodyBytes;
                len -= bodyBytes;
            }
            // A header-only PDU (length 16) reaches this check with no body bytes and is completed
            // here.
            if (this.readState == 1 && this.headerFill == StringCodec2.getNumber(this.readBuffer, 0, 4)) {
                this.readState = 2;
            }
            if (this.readState == 2) {
                final int commandLength = StringCodec2.getNumber(this.readBuffer, 0, 4);
                this.pduCommandId = StringCodec2.getNumber(this.readBuffer, 4, 4);
                this.pduStatus = StringCodec2.getNumber(this.readBuffer, 8, 4);
                final int sequence = StringCodec2.getNumber(this.readBuffer, 12, 4);
                this.notifyPdu(1, this.readBuffer, commandLength, this.pduCommandId, this.commandName(this.pduCommandId), this.errorDescription(this.pduStatus), sequence);
                try {
                    // A nonzero status on any PDU is recorded as an error that the waiting
                    // exchange rethrows; the PDU is not examined further.
                    if (this.pduStatus != 0) {
                        this.setException((Exception)new CodedException2(620, "SMPP protocol error: " + this.errorDescription(this.pduStatus) + "."));
                    }
                    else if (this.awaitingResponse && this.pduCommandId == this.expectedCommand && sequence == this.sequenceNumber - 1) {
                        this.pduResultSeq = sequence;
                        this.responseBytes = StringCodec2.copy(this.readBuffer);
                        HashtableUtil.notifyAllWaiters(this.lock);
                    }
                    else if (this.pduCommandId == 5) {
                        // parseDeliverPdu rewrites the outbound esm settings from the incoming
                        // PDU, so the current values are packed first and restored in the finally
                        // block.
                        final int savedEsmClass = this.buildEsmClass();
                        try {
                            final int deliverStatus = this.parseDeliverPdu(this.readBuffer);
                            (this.pduOut = new ByteRecordBuffer()).putByte(0);
                            // The reply to a delivery is command 0x80000005 (Deliver SM Response)
                            // with the delivery's own sequence. Its status is MessageInError if
                            // set, else the status returned by parseDeliverPdu.
                            if (this.messageInError == 0 && deliverStatus == 0) {
                                this.sendPduRaw(-2147483643, sequence, 0, this.pduOut);
                            }
                            else {
                                final int errorStatus = this.messageInError;
                                this.messageInError = 0;
                                this.sendPduRaw(-2147483643, sequence, (errorStatus == 0) ? deliverStatus : errorStatus, this.pduOut);
                            }
                            // The exception slot is set to null after the reply, the slot
                            // parseDeliverPdu consults when choosing status 254.
                            this.setException((Exception)null);
                        }
                        finally {
                            this.parseEsmClass(savedEsmClass);
                        }
                    }
                    else if (this.pduCommandId == 21) {
                        this.sendPduRaw(-2147483627, sequence, 0, null);
                    }
                    else {
                        // Any other PDU, including an unsolicited response, is stored as the
                        // latest result, but only a matching sequence ends exchangeAndWait.
                        this.pduResultSeq = sequence;
                        this.responseBytes = StringCodec2.copy(this.readBuffer);
                    }
                }
                catch (CodedException2 e) {
                    this.setException((Exception)e);
                }
                // The state resets for the next PDU, and the loop continues with whatever bytes
                // remain in this chunk.
                this.readState = 0;
                this.headerFill = 0;
            }
        }
    }
    
    private int parseDeliverPdu(final byte[] data) {
        final ByteRecordBuffer reader = new ByteRecordBuffer(data);
        this.messageInServiceType = reader.readString();
        this.messageInSourceAddressTon = reader.readByte();
        this.messageInSourceAddressNpi = reader.readByte();
        this.messageInSourceAddress = reader.readString();
        this.messageInDestAddressTon = reader.readByte();
        this.messageInDestAddressNpi = reader.readByte();
        this.messageInDestAddress = reader.readString();
        this.messageInEsmClass = reader.readByte();
        this.messageInProtId = reader.readByte();
        this.messageInPriority = reader.readByte();
        this.messageInScheduledDelivery = reader.readString();
        this.messageInValidityPeriod = reader.readString();
        this.messageInRegisteredDelivery = reader.readByte();
        this.messageInReplaceIfPresent = reader.readBoolean();
        this.messageInDataCoding = reader.readByte();
        this.messageInSmDefaultMsgId = reader.readByte();
        // Fields are read in deliver order up to the default-message id. The esm class is then
        // unpacked into the outbound fields, so gsmSpecificFeatures reflects the incoming PDU.
        this.parseEsmClass(this.messageInEsmClass);
        byte partNumber = 0;
        byte partCount = 0;
        short partReference = 0;
        // gsmSpecificFeatures is 1 exactly when the incoming esm class has bit 0x40 and not 0x80,
        // and then the short message starts with a user data header.
        if (this.gsmSpecificFeatures == 1) {
            this.messageInMessage = "";
            final byte[] shortMessage = reader.readLengthPrefixedBytes();
            // The 6-byte header built by sendMessageBytes (5, 0, 3) yields reference, count and
            // number, and the text starts at byte 6.
            if (shortMessage != null && shortMessage.length >= 6 && shortMessage[0] == 5 && shortMessage[1] == 0 && shortMessage[2] == 3) {
                partReference = shortMessage[3];
                partCount = shortMessage[4];
                partNumber = shortMessage[5];
                this.messageInMessage = StringCodec2.toTextRange(shortMessage, 6, shortMessage.length - 6);
            }
            else if (shortMessage != null && shortMessage.length > 0) {
                // Any other header is skipped using its first byte as length; a length byte of 4
                // skips 5 bytes, capped at the message length.
                final int headerEnd = Math.min((shortMessage[0] & 0xFF) + 1, shortMessage.length);
                this.messageInMessage = StringCodec2.toTextRange(shortMessage, headerEnd, shortMessage.length - headerEnd);
            }
        }
        else {
            this.messageInMessage = reader.readLengthPrefixedString();
        }
        // Optional TLVs follow as 2-byte tag and 2-byte length. The segmentation tags are read at
        // fixed widths, and unknown tags are skipped by their length.
        while (reader.hasRemaining()) {
            final short tag = reader.readShort();
            final short length = reader.readShort();
            // The payload tag supplies the text only when the short message was empty, so a
            // non-empty short message takes precedence.
            if (this.messageInMessage.length() == 0 && tag == 1060) {
                this.messageInMessage = StringUtil.toText(reader.readByteArray(length));
            }
            else if (tag == 30) {
                this.messageInReceiptedMessageId = StringUtil.toText(reader.readByteArray(length));
            }
            else if (tag == 524) {
                partReference = reader.readShort();
            }
            else if (tag == 527) {
                partNumber = reader.readByte();
            }
            else if (tag == 526) {
                partCount = reader.readByte();
            }
            else {
                reader.skipBytes(length);
            }
        }
        // A one-element array lets the listener write a status back. A pending exception, such as
        // one recorded for an earlier PDU, starts it at 254, which errorDescription names delivery
        // failure.
        final int[] status = { 0 };
        if (this.pendingException != null) {
            status[0] = 254;
        }
        this.notifyDeliver(this.messageInSourceAddress, this.messageInScheduledDelivery, this.messageInValidityPeriod, this.messageInMessage, partNumber, partCount, partReference, this.messageInDestAddress, status);
        return status[0];
    }
    
    @Override
    public void fireConnectionStatus(final String status, final int code, final String description, final String detail) {
        if (this.listener != null) {
            this.listener.logEntry(status, code, description);
        }
    }
    
    @Override
    public void fireConnected(final int code, final String description) {
        // Connection notices reach the listener only once connect has set the bound flag.
        if (this.listener != null && this.connected) {
            this.listener.reportInfo(code, description);
        }
    }
    
    @Override
    public void onError(final int code, final String description) {
        // Any reported error clears the bound flag, so the next connect call binds again.
        this.connected = false;
        if (this.listener != null) {
            this.listener.reportError(code, description);
        }
    }
    
    @Override
    public void notifyReady() {
        if (this.listener != null) {
            this.listener.flush();
        }
    }
    
    public void onWarning(final int code, final String description) {
        if (this.listener != null) {
            this.listener.reportWarning(code, description);
        }
    }
    
    public void notifyPdu(final int direction, final byte[] data, final int length, final int commandId, final String commandName, final String statusText, final int sequence) {
        if (this.listener != null) {
            this.listener.onBlock(direction, data, length, commandId, commandName, statusText, sequence);
        }
    }
    
    public void notifyDeliver(final String source, final String scheduledDelivery, final String validityPeriod, final String message, final int partNumber, final int partCount, final int partReference, final String destination, final int[] status) {
        if (this.listener != null) {
            this.listener.onArchiveHeader(source, scheduledDelivery, validityPeriod, message, partNumber, partCount, partReference, destination, status);
        }
    }
    
    public void notifyStatus(final String messageId, final int messageState, final int errorCode, final String finalDate) {
        if (this.listener != null) {
            this.listener.onFieldEvent(messageId, messageState, errorCode, finalDate);
        }
    }
    
    private void bindReceiver() {
        this.checkProtocol(1);
        // When WaitForBanner is set, login waits until the banner text appears in the received
        // bytes, and throws 622 if the socket closes first.
        if (this.waitForBanner != null && this.waitForBanner.length() > 0) {
            while (this.partBuffer.indexOf(StringCodec2.toRawBytes(this.waitForBanner)) < 0) {
                this.processEvents();
                if (!this.isConnected()) {
                    throw new CodedException2(622, "Server disconnected before responding.");
                }
            }
        }
        // Replies left from before the login are discarded, so the login exchange cannot match a
        // stale packet.
        this.pendingResponses.clear();
        // Operation 1 carries user id (10), password (11) and sub-address (12); an error reply
        // throws through checkResponse.
        final CimdMessage cimdMessage = new CimdMessage(1, this.nextCimdSeq());
        cimdMessage.addParameter(10, this.userId);
        cimdMessage.addParameter(11, this.password);
        cimdMessage.addIntParameter(12, this.subAddr);
        this.checkResponse(this.exchangeCimd(cimdMessage, false), true);
    }
    
    private void checkResponse(final CimdMessage cimdMessage, final boolean failOnError) throws CodedException2 {
        // Any error recorded by notifyData or handleCimdPacket is rethrown first, before the reply
        // is inspected.
        this.throwPendingException();
        if (cimdMessage == null) {
            throw new CodedException2(620, "No response from server.");
        }
        if (failOnError && cimdMessage.isError()) {
            throw new CodedException2(620, cimdMessage.getErrorCode() + ": " + cimdMessage.getErrorText());
        }
    }
    
    private void unbindReceiver() {
        this.checkProtocol(1);
        // Logout tolerates the socket closing; a reply, when one comes, is still checked for an
        // error.
        final CimdMessage response = this.requestCimd(2, true);
        if (response != null) {
            this.checkResponse(response, true);
        }
    }
    
    private void sendEnquireCimd() {
        this.checkProtocol(1);
        this.checkResponse(this.requestCimd(40, false), true);
    }
    
    private String sendCimdMessage(final byte[] data, boolean binary, final boolean detectUdh) throws CodedException2 {
        this.checkProtocol(1);
        final CimdMessage cimdMessage = new CimdMessage(3, this.nextCimdSeq());
        if (this.getHostAddress() != null && this.getHostAddress().length() > 0) {
            cimdMessage.addParameter(23, this.getHostAddress());
        }
        // Only recipients whose getCount() is 0 become destination parameters; named entries are
        // left out of CIMD submits.
        for (int i = 0; i < this.recipients.size(); ++i) {
            if (this.getRecipient(i).getCount() == 0) {
                cimdMessage.addParameter(21, this.getRecipient(i).getName());
            }
        }
        cimdMessage.addIntParameter(52, this.getProtocolId());
        this.addPriorityParam(cimdMessage);
        this.addDestinationParams(cimdMessage);
        this.addOriginatorParams(cimdMessage);
        cimdMessage.addIntParameter(56, this.statusReportRequest);
        boolean hasUdh = false;
        // the data starts with a user data header when its information elements add up to the length byte
        if (detectUdh && data.length > data[0] && data[0] > 0) {
            int index;
            // Walks the header elements: each step skips the id byte, then the length byte and its
            // data. For [5, 0, 3, r, c, n] the index runs 1 to 6, and after the decrement equals
            // 5, the header length.
            for (index = 1; index < data[0]; index++, index += (data[index] & 0xFF) + 1) {}
            // hasUdh is true only when the walk lands exactly on the header length; a walk that
            // overshoots leaves it false.
            hasUdh = (--index >= 2 && index == data[0]);
        }
        byte[] body;
        if (hasUdh && data.length > data[0]) {
            // The header and its length byte go into parameter 32, encoded with mode 8, and only
            // the remainder is sent as the message body.
            final byte[] header = new byte[data[0] + 1];
            HashtableUtil.copyBytes(data, 0, header, 0, header.length);
            body = new byte[data.length - header.length];
            HashtableUtil.copyBytes(data, header.length, body, 0, body.length);
            cimdMessage.addBytesParameter(32, StringCodec2.encode(8, header));
            // Looks for element id 0 and sets parameter 44 to 1 when its count byte equals its
            // number byte, the final part. For [5, 0, 3, r, 3, 3], j is 1 and 44 becomes 1.
            for (int j = 1; j < header.length; j += header[j + 1] + 1, ++j) {
                if (header[j] == 0) {
                    cimdMessage.addIntParameter(44, (header[j + 3] == header[j + 4]) ? 1 : 0);
                    break;
                }
            }
        }
        else {
            body = data;
        }
        // A nonzero data coding is sent as parameter 30 and forces the body into binary form.
        if (this.dataCoding != 0) {
            cimdMessage.addIntParameter(30, this.dataCoding);
            binary = true;
        }
        // Binary bodies are encoded with mode 8 into parameter 34; text goes raw into parameter
        // 33.
        if (binary) {
            cimdMessage.addBytesParameter(34, StringCodec2.encode(8, body));
        }
        else {
            cimdMessage.addBytesParameter(33, body);
        }
        if (this.customTlvText.length() > 0) {
            cimdMessage.appendRaw(StringCodec2.toBytes(StringCodec2.decode(8, this.customTlvText)));
        }
        // In build-only mode the encoded packet is returned without sending, and the packet number
        // is already consumed.
        if (!this.sendSubmitPdu) {
            return StringUtil.toText(StringCodec2.encode(8, cimdMessage.toByteArray()));
        }
        // Asynchronous sends return the packet number as text for matching later replies.
        if (!this.synchronous) {
            final int packetNumber = cimdMessage.getPacketNumber();
            this.sendCimd(cimdMessage);
            return packetNumber + "";
        }
        // Errors are not thrown here; they are read per recipient below, so one failed address
        // does not discard the ids of the others.
        final CimdMessage response = this.exchangeCimd(cimdMessage, false);
        this.checkResponse(response, false);
        this.lastResponse = "";
        while (response.hasNextParameter()) {
            final int parameter = response.nextParameter();
            // Each address parameter is followed by either an error (900), reported as a warning,
            // or a timestamp (60), added to lastResponse as "address:timestamp".
            if (parameter == 21) {
                final String address = response.stringValue();
                final int nextParameter = response.nextParameter();
                if (nextParameter == 900) {
                    this.onWarning(620, "Message submission failed for \"" + address + "\": " + CimdMessage.errorDescription(response.intValue()) + ".");
                }
                else if (nextParameter == 60) {
                    this.lastResponse = this.lastResponse + address + ":" + response.stringValue() + " ";
                }
                else {
                    response.skipValue();
                }
            }
            else if (parameter == 900) {
                throw new CodedException2(620, response.getErrorCode() + ": " + response.getErrorText());
            }
            else {
                response.skipValue();
            }
        }
        if (this.lastResponse.length() > 0) {
            this.lastResponse = this.lastResponse.trim();
        }
        return this.lastResponse;
    }
    
    private void addDestinationParams(final CimdMessage cimdMessage) {
        if (this.getDestinationAddress() != null && this.getDestinationAddress().length() > 0) {
            // Addresses of up to three characters go in parameter 53, longer ones in 54.
            if (this.getDestinationAddress().length() <= 3) {
                cimdMessage.addParameter(53, this.getDestinationAddress());
            }
            else {
                cimdMessage.addParameter(54, this.getDestinationAddress());
            }
        }
    }
    
    private void addOriginatorParams(final CimdMessage cimdMessage) {
        if (this.getOriginatorAddress() != null && this.getOriginatorAddress().length() > 0) {
            // As for the destination, the length decides between parameter 50 for up to three
            // characters and 51 for longer ones.
            if (this.getOriginatorAddress().length() <= 3) {
                cimdMessage.addParameter(50, this.getOriginatorAddress());
            }
            else {
                cimdMessage.addParameter(51, this.getOriginatorAddress());
            }
        }
    }
    
    private void addPriorityParam(final CimdMessage cimdMessage) {
        // Priority 1, the default, adds no parameter; 0, 2 and 3 map to values 9, 3 and 1.
        switch (this.getPriority()) {
            case 0: {
                cimdMessage.addIntParameter(67, 9);
                break;
            }
            case 2: {
                cimdMessage.addIntParameter(67, 3);
                break;
            }
            case 3: {
                cimdMessage.addIntParameter(67, 1);
                break;
            }
        }
    }
    
    private String sendCimdDataPart(final byte[] data) throws CodedException2 {
        final int savedDataCoding = this.dataCoding;
        final boolean savedSynchronous = this.synchronous;
        try {
            // Data sends temporarily force data coding 245 and synchronous mode so the packet goes
            // out binary and waits. The finally block restores both even if the send throws.
            this.dataCoding = 245;
            this.synchronous = true;
            return this.sendSingle(data, true, true);
        }
        finally {
            this.dataCoding = savedDataCoding;
            this.synchronous = savedSynchronous;
        }
    }
    
    private void sendCimdAlive(final String messageId) throws CodedException2 {
        final CimdMessage cimdMessage = new CimdMessage(6, this.nextCimdSeq());
        // Operation 6 takes its mode from the id: an "address:timestamp" id gives mode 2 with both
        // parts, a bare address mode 0, and an empty or null id mode 1 alone.
        if (messageId != null && messageId.length() > 0) {
            if (messageId.indexOf(":") > 0) {
                cimdMessage.addIntParameter(59, 2);
                final int index = messageId.indexOf(":");
                cimdMessage.addParameter(21, messageId.substring(0, index));
                cimdMessage.addParameter(60, messageId.substring(index + 1));
            }
            else {
                cimdMessage.addIntParameter(59, 0);
                cimdMessage.addParameter(21, messageId);
            }
        }
        else {
            cimdMessage.addIntParameter(59, 1);
        }
        this.checkResponse(this.exchangeCimd(cimdMessage, false), true);
    }
    
    private byte[] sendCimdRaw(final int operation, final byte[] body) throws CodedException2 {
        final CimdMessage cimdMessage = new CimdMessage(operation, this.nextCimdSeq());
        if (body != null) {
            cimdMessage.setData(body);
        }
        if (this.synchronous) {
            // Operation 2, the logout operation, is allowed to end with the socket closing and
            // then returns an empty array.
            final CimdMessage response = this.exchangeCimd(cimdMessage, operation == 2);
            if (response != null) {
                return response.toByteArray();
            }
        }
        else {
            this.sendCimd(cimdMessage);
        }
        return EMPTY_BYTES;
    }
    
    private CimdMessage requestCimd(final int operation, final boolean allowDisconnect) throws CodedException2 {
        // An empty packet with a fresh packet number, used for logout and keep-alive.
        return this.exchangeCimd(new CimdMessage(operation, this.nextCimdSeq()), allowDisconnect);
    }
    
    private CimdMessage exchangeCimd(final CimdMessage cimdMessage, final boolean allowDisconnect) throws CodedException2 {
        this.awaitingResponse = true;
        CimdMessage response = null;
        // Sending happens before the lock is taken, and replies are then drained from the queue
        // that notifyData fills.
        this.resetState();
        this.sendCimd(cimdMessage);
        synchronized (this.lock) {
            try {
                while (this.awaitingResponse) {
                    response = this.awaitCimdResponse(allowDisconnect);
                    if (response != null) {
                        // A packet matching the request ends the wait. Others are passed to
                        // handleCimdPacket, which drops operations it does not handle.
                        if (cimdMessage.matchesResponse(response)) {
                            break;
                        }
                        this.handleCimdPacket(response);
                    }
                }
            }
            finally {
                // The flag is cleared and waiters are woken even when the wait throws, so isIdle
                // becomes true again.
                this.awaitingResponse = false;
                HashtableUtil.notifyAllWaiters(this.lock);
            }
        }
        return response;
    }
    
    private void sendCimd(final CimdMessage cimdMessage) {
        cimdMessage.finish();
        final byte[] packet = cimdMessage.toByteArray();
        // Bytes received before the outgoing packet are traced first, so the listener sees events
        // in wire order.
        this.flushPartBuffer();
        this.notifyPdu(0, packet, packet.length, cimdMessage.getOperationCode(), cimdMessage.getOperationName(), cimdMessage.getErrorText(), cimdMessage.getPacketNumber());
        this.sendChunk(packet, 2);
    }
    
    private void flushPartBuffer() {
        // Flushes only when the buffer has more than one byte and does not begin with a start
        // byte. Bytes up to the first start byte are reported and removed; for "ab" plus a start
        // byte, two bytes are reported.
        if (this.partBuffer.size() > 1 && this.partBuffer.byteAt(0) != 2) {
            int end;
            for (end = 0; end < this.partBuffer.size() && this.partBuffer.byteAt(end) != 2; ++end) {}
            this.notifyPdu(1, this.partBuffer.copyRange(0, end), end, -1, "Other Data", "", -1);
            this.partBuffer.removeRange(0, end);
        }
    }
    
    private CimdMessage awaitCimdResponse(final boolean allowDisconnect) {
        synchronized (this.lock) {
            // Blocks on socket events until a reply is queued. On disconnect with nothing queued,
            // it returns null when allowed and otherwise throws 622.
            while (this.pendingResponses.size() == 0) {
                this.processEvents();
                if (!this.isConnected() && this.pendingResponses.size() == 0) {
                    if (allowDisconnect) {
                        this.awaitingResponse = false;
                        return null;
                    }
                    throw new CodedException2(622, "Server disconnected before responding.");
                }
            }
            try {
                // Takes replies first-in first-out; the finally block removes the element after it
                // is read.
                return (CimdMessage)this.pendingResponses.elementAt(0);
            }
            finally {
                this.pendingResponses.removeElementAt(0);
            }
        }
    }
    
    private boolean handleCimdPacket(final CimdMessage cimdMessage) {
        switch (cimdMessage.getOperationCode()) {
            // Operation 20, an incoming message: fields are gathered into the MessageIn fields,
            // and part info comes from parameter 32 when its fourth byte from the end is 3,
            // matching the 6-byte header.
            case 20: {
                byte partNumber = 0;
                byte partCount = 0;
                byte partReference = 0;
                this.messageInDataCoding = 0;
                byte[] binaryBody = null;
                while (cimdMessage.hasNextParameter()) {
                    final int parameter = cimdMessage.nextParameter();
                    if (parameter == 21) {
                        this.messageInDestAddress = cimdMessage.stringValue();
                    }
                    else if (parameter == 23) {
                        this.messageInSourceAddress = cimdMessage.stringValue();
                    }
                    else if (parameter == 60) {
                        this.messageInTimestamp = cimdMessage.stringValue();
                    }
                    else if (parameter == 32) {
                        final byte[] header = cimdMessage.bytesValue();
                        if (header != null && header.length >= 6 && header[header.length - 4] == 3) {
                            partReference = header[header.length - 3];
                            partCount = header[header.length - 2];
                            partNumber = header[header.length - 1];
                        }
                    }
                    else if (parameter == 33) {
                        this.messageInMessage = cimdMessage.stringValue();
                    }
                    else if (parameter == 34) {
                        binaryBody = cimdMessage.bytesValue();
                    }
                    else if (parameter == 52) {
                        this.messageInProtId = (byte)cimdMessage.intValue();
                    }
                    else if (parameter == 30) {
                        this.messageInDataCoding = (byte)cimdMessage.intValue();
                    }
                    else {
                        cimdMessage.skipValue();
                    }
                }
                if (binaryBody != null) {
                    // A binary body is decoded as UTF-16 when data coding is 8, otherwise by
                    // StringUtil.toText, and replaces any text parameter.
                    if (this.messageInDataCoding == 8) {
                        this.messageInMessage = StringCodec2.toTextInCharset(binaryBody, "UTF-16");
                    }
                    else {
                        this.messageInMessage = StringUtil.toText(binaryBody);
                    }
                }
                final int[] status = { 0 };
                this.notifyDeliver(this.messageInSourceAddress, "", "", this.messageInMessage, partNumber, partCount, partReference, this.messageInDestAddress, status);
                final CimdMessage response = cimdMessage.createResponse();
                // The reply carries error parameter 900 when MessageInError or the listener's
                // status is nonzero, with MessageInError taking precedence; it is reset after use.
                if (this.messageInError != 0 || status[0] != 0) {
                    final int errorStatus = this.messageInError;
                    this.messageInError = 0;
                    response.addIntParameter(900, (errorStatus == 0) ? status[0] : errorStatus);
                }
                this.sendCimd(response);
                break;
            }
            case 23: {
                // Operation 23, a status report: address and timestamp are joined into the
                // "address:timestamp" id that queryStatus accepts, e.g. " 123:ts" trimmed to
                // "123:ts".
                String finalDate = "";
                int messageState = 0;
                int errorCode = 0;
                String messageId = "";
                while (cimdMessage.hasNextParameter()) {
                    final int parameter = cimdMessage.nextParameter();
                    if (parameter == 21) {
                        messageId = messageId + " " + cimdMessage.stringValue();
                    }
                    else if (parameter == 60) {
                        messageId = messageId + ":" + cimdMessage.stringValue();
                    }
                    else if (parameter == 61) {
                        messageState = cimdMessage.intValue();
                    }
                    else if (parameter == 62) {
                        errorCode = cimdMessage.intValue();
                    }
                    else if (parameter == 63) {
                        finalDate = cimdMessage.stringValue();
                    }
                    else {
                        cimdMessage.skipValue();
                    }
                }
                this.notifyStatus(messageId.trim(), messageState, errorCode, finalDate);
                final CimdMessage response = cimdMessage.createResponse();
                if (this.messageInError != 0) {
                    response.addIntParameter(900, this.messageInError);
                    this.messageInError = 0;
                }
                this.sendCimd(response);
                break;
            }
            // A keep-alive from the server is answered at once with an empty response.
            case 40: {
                this.sendCimd(cimdMessage.createResponse());
                break;
            }
            case 98: {
                // Operations 98 and 99 record an error for the caller to rethrow and mark the
                // exchange as no longer waiting.
                this.awaitingResponse = false;
                this.setException((Exception)new CodedException2(620, cimdMessage.getErrorCode() + ": " + cimdMessage.getErrorText()));
                break;
            }
            case 99: {
                this.awaitingResponse = false;
                this.setException((Exception)new CodedException2(620, "Nack error: " + cimdMessage.stringValue()));
                break;
            }
            default: {
                // Unhandled operations return false, so notifyData queues them as replies.
                return false;
            }
        }
        return true;
    }
    
    private int nextCimdSeq() {
        // Packet numbers are odd values from 1 to 255. Once the counter passes 128 it restarts, so
        // after 255 the next number is 1.
        if (this.sequenceNumber > 128 || this.sequenceNumber < 1) {
            this.sequenceNumber = 1;
        }
        return this.sequenceNumber++ * 2 - 1;
    }
    
    private void checkProtocol(final int expected) throws CodedException2 {
        // -1 passes the range check; an expected value of -1 accepts either protocol, and anything
        // else must match exactly.
        if (this.protocol < -1 || this.protocol >= 2) {
            throw new CodedException2(626, "Invalid protocol.");
        }
        if (expected == -1) {
            return;
        }
        if (this.protocol != expected) {
            throw new CodedException2(626, "This feature is not supported for current protocol.");
        }
    }
    
    private int buildEsmClass() {
        // Packs four fields into one byte. Mode 3, type 1 (flag 4), ANSI 0 and GSM 1 give 3 | 4 |
        // 0 | 64 = 71.
        return this.messageMode | SmppConnection.messageTypeFlags[this.messageType] | this.ansiSpecificFeatures << 3 | this.gsmSpecificFeatures << 6;
    }
    
    private void parseEsmClass(final int esmClass) {
        // Inverse of buildEsmClass: 71 gives GSM 1, ANSI 0, type bits 4 (index 1) and mode 3. Type
        // bits matching no entry leave messageType unchanged.
        this.gsmSpecificFeatures = (esmClass & 0xC0) >>> 6;
        this.ansiSpecificFeatures = (esmClass & 0x18) >>> 3;
        final int typeBits = esmClass & 0x24;
        for (int i = 0; i < SmppConnection.messageTypeFlags.length; ++i) {
            if (typeBits == SmppConnection.messageTypeFlags[i]) {
                this.messageType = i;
                break;
            }
        }
        this.messageMode = (esmClass & 0x3);
    }
    
    private byte buildRegisteredFlags() {
        // MC receipt fills bits 0 and 1, SME acknowledgement bits 2 and 3, and intermediate
        // notification bit 4; for 1, 2 and true the byte is 1 | 8 | 16 = 25.
        return (byte)((byte)((byte)(this.mcReceipt & 0x3) | (byte)((this.smeAcknowledgement & 0x3) << 2)) | (byte)(((this.intermediateNotification ? 1 : 0) & 0x1) << 4));
    }
    
    private String errorDescription(final int code) {
        // Maps a status code to text for trace events, warnings and errors; unknown codes get a
        // generic description.
        switch (code) {
            case 0: {
                return "no error";
            }
            case 1: {
                return "message length is invalid";
            }
            case 2: {
                return "command length is invalid";
            }
            case 3: {
                return "command id is invalid";
            }
            case 4: {
                return "invalid bind status";
            }
            case 5: {
                return "already bound";
            }
            case 6: {
                return "invalid priority value";
            }
            case 7: {
                return "invalid registered delivery value";
            }
            case 8: {
                return "MC error (system unavailable)";
            }
            case 10: {
                return "invalid source address";
            }
            case 11: {
                return "invalid destination address";
            }
            case 12: {
                return "invalid message id";
            }
            case 13: {
                return "bind operation failed";
            }
            case 14: {
                return "invalid password";
            }
            case 15: {
                return "invalid user id";
            }
            case 17: {
                return "cancel operation failed";
            }
            case 19: {
                return "replace operation failed";
            }
            case 20: {
                return "message queue full";
            }
            case 21: {
                return "invalid service type";
            }
            case 51: {
                return "invalid number of recipients";
            }
            case 52: {
                return "invalid distribution list name";
            }
            case 64: {
                return "invalid recipient type";
            }
            case 66: {
                return "submit with replace option invalid";
            }
            case 67: {
                return "invalid esm class";
            }
            case 68: {
                return "cannot submit to distribution list";
            }
            case 69: {
                return "submit operation failed";
            }
            case 72: {
                return "invalid source TON (Type Of Number)";
            }
            case 73: {
                return "invalid source NPI (Numbering Plan Indicator)";
            }
            case 80: {
                return "invalid destination TON (Type Of Number)";
            }
            case 81: {
                return "invalid destination NPI (Numbering Plan Indicator)";
            }
            case 83: {
                return "invalid system type";
            }
            case 84: {
                return "invalid replace if present value";
            }
            case 85: {
                return "invalid number of messages";
            }
            case 88: {
                return "message throttled (exceeded message limit)";
            }
            case 97: {
                return "invalid scheduled delivery value";
            }
            case 98: {
                return "invalid expiration date";
            }
            case 99: {
                return "invalid message id";
            }
            case 100: {
                return "receiver temporary application error (retry message)";
            }
            case 101: {
                return "receiver permanent application error (do not retry message)";
            }
            case 102: {
                return "receiver reject errpr (message rejected)";
            }
            case 103: {
                return "query operation failed";
            }
            case 192: {
                return "error in TLV options";
            }
            case 193: {
                return "TLV not allowed for this PDU";
            }
            case 194: {
                return "invalid TLV length";
            }
            case 195: {
                return "missing an expected TLV";
            }
            case 196: {
                return "invalid TLV value";
            }
            case 254: {
                return "delivery failure";
            }
            case 255: {
                return "unknown error";
            }
            case 256: {
                return "unauthorized use of service type";
            }
            case 257: {
                return "operation prohibited due to use";
            }
            case 258: {
                return "service type unavailable";
            }
            case 259: {
                return "service type denied due to use";
            }
            case 260: {
                return "invalid data coding scheme";
            }
            case 261: {
                return "invalid source address sub unit";
            }
            case 262: {
                return "invalid destination address sub unit";
            }
            case 263: {
                return "invalid broadcast frequency interval";
            }
            case 264: {
                return "invalid broadcast alias name";
            }
            case 265: {
                return "invalid broadcast area format";
            }
            case 266: {
                return "invalid number of broadcast areas";
            }
            case 267: {
                return "invalid broadcast content type";
            }
            case 268: {
                return "invalid broadcast message class";
            }
            case 269: {
                return "broadcast operation failed";
            }
            case 270: {
                return "query broadcast operation failed";
            }
            case 271: {
                return "cancel broadcast operation failed";
            }
            default: {
                return "no error description available";
            }
        }
    }
    
    private String commandName(int commandId) {
        String name = "";
        // Response ids carry the top bit, which is stripped for the lookup and reflected as a "
        // Response" suffix; 0x80000004 becomes "Submit SM Response".
        final boolean response = (commandId & Integer.MIN_VALUE) == Integer.MIN_VALUE;
        if (response) {
            commandId &= Integer.MAX_VALUE;
        }
        switch (commandId) {
            case 4: {
                name = "Submit SM";
                break;
            }
            case 33: {
                name = "Submit Multi";
                break;
            }
            case 8: {
                name = "Cancel SM";
                break;
            }
            case 7: {
                name = "Replace SM";
                break;
            }
            case 1: {
                name = "Bind As Receiver";
                break;
            }
            case 2: {
                name = "Bind As Transmitter";
                break;
            }
            case 9: {
                name = "Bind As Transceiver";
                break;
            }
            case 3: {
                name = "Query SM";
                break;
            }
            case 5: {
                name = "Deliver SM";
                break;
            }
            case 21: {
                name = "Enquire Link";
                break;
            }
            case 6: {
                name = "Unbind";
                break;
            }
            case 0: {
                name = "No Operation";
                break;
            }
            case 259: {
                name = "Data SM";
                break;
            }
            default: {
                name = "Unrecognized command";
                break;
            }
        }
        if (response) {
            name += " Response";
        }
        return name;
    }
    
    static {
        // interfaceVersions is indexed by smppVersion, serviceTypes by the service type index, and
        // messageTypeFlags by messageType in buildEsmClass and parseEsmClass.
        interfaceVersions = new byte[] { 80, 52, 51 };
        serviceTypes = new String[] { "", "CMT", "CPT", "VMN", "VMA", "WAP", "USSD", "CBS" };
        bindModes = new int[] { 1, 2 };
        messageTypeFlags = new int[] { 0, 4, 32 };
    }
}
