/*
 * Drives one TCP client connection through a socket handler, optionally tunnelling it through an
 * HTTP or SOCKS proxy and upgrading it to TLS before reporting it connected. A connect call points
 * the socket at the proxy host when a firewall type is set. The transport's completion callback,
 * onConnectResult, then writes the proxy handshake, and onDataReceived feeds each reply to the
 * parser for that proxy type until onProxyReady runs finishConnect, which may negotiate TLS and
 * finally sets the state to connected. Once connected, received bytes go to a waiting synchronous
 * read, to an output stream and to the data listener. Callbacks that arrive on a thread other than
 * ownerThread are posted to eventQueue while the caller waits, and most state changes are made
 * under syncObject.
 */
package QualaRex;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocket;

public class FirewallControl extends BaseControl implements ControlListener
{
    /**
     * Messages indexed directly by a SOCKS5 reply code: processSocks5Reply looks up
     * socksErrors[data[1]], so code 5 yields "Connection refused." and a code past 8, or a
     * negative one from a byte above 127, is reported as Unassigned. Slot 0 stays empty because
     * code 0 means success and never reaches the lookup.
     */
    private static final String[] socksErrors = { "", "General SOCKS server failure.", "Connection not allowed by ruleset.", "Network unreachable.", "Host unreachable.", "Connection refused.", "TTL expired.", "Command not supported.", "Address type not supported." };

    /**
     * Messages for SOCKS4 rejection codes, indexed by the code minus 90 in processSocks4Reply, so
     * a reply of 92 maps to slot 2. Slot 0 belongs to 90, the grant code, which is handled before
     * any lookup; codes outside the table fall back to "<not known>".
     */
    private static final String[] identdErrors = { "", "Request rejected or failed.", "Request rejected because SOCKS server cannot connect to identd on the client.", "Request rejected because the client program and identd report different user-ids." };

    /**
     * Connection state: 0 closed, 1 connecting, 2 connected (see isClosed, isConnecting and
     * isConnected), and 3 once doConnect has started a close. Most setters accept changes only in
     * 0 or 3; onConnectionState and onDisconnectState are where it becomes 2 or returns to 0.
     */
    private int state;

    /**
     * Step reached in the proxy handshake; each reply parser switches on it and moves it forward.
     * doConnect resets it to 0 on every connect, and the SOCKS5 and HTTP authentication paths set
     * it to 1 when they send their first message.
     */
    private int firewallPhase;

    /**
     * Set by doConnect to 1 for a blocking connect or close and to 2 otherwise. In blocking mode a
     * handshake failure in onConnectResult or onDataReceived forces state to 0, which ends
     * doConnect's wait loop.
     */
    private int pendingMode;

    /**
     * Whether reading from the transport is enabled while connected: setFlushOnWrite passes it to
     * transport.setReadEnabled, and finishConnect applies it once the connection is reported.
     * readResponseWithLength turns it on and onDataReceived turns it off when a response is
     * complete.
     */
    private boolean flushOnWrite;

    /**
     * Delimiter for the connected session; the proxy handshakes change the transport's own
     * delimiter, and applySocketSettings puts this one back.
     */
    private byte[] delimiter;

    /**
     * Largest packet the transport delivers once connected, default 2048. The SOCKS handshakes
     * lower the transport's value to 2, 5 or 8 bytes for a while, and applySocketSettings restores
     * this one.
     */
    private int maxLineLength;

    /**
     * Line mode wanted for the connected session; pushed to the transport at once only while
     * connected, otherwise by applySocketSettings when the connection completes.
     */
    private boolean singleLineMode;

    /**
     * Target port. With a proxy the socket goes to the firewall port instead and this value
     * travels inside the proxy request; the SOCKS5 bind flow clears it and later fills it from the
     * proxy's reply.
     */
    private int remotePort;

    /**
     * Target host name or dotted address, never null because setRemoteHost maps null to empty.
     * sendSocks4Request may replace it with the resolved address, and the SOCKS5 bind flow clears
     * it and later fills it from the proxy's second reply.
     */
    private String remoteHost;

    /**
     * Filled only by the SOCKS5 bind flow with the port the proxy bound; getLocalPort prefers it
     * while connected and non-zero, otherwise it asks the transport.
     */
    protected int localPort;

    /**
     * Local host given to setLocalHost, or the address the proxy bound in the SOCKS5 bind flow.
     * parseSocks5Bound uses an empty value to tell the first bind reply from the second.
     */
    protected String localHost;

    /**
     * Address text assembled across two SOCKS5 reads: parseSocks5Address stores the part taken
     * from the first five bytes and parseSocks5Bound appends the rest. Null means no address is
     * being collected, and the bind reply then simply completes the proxy connection.
     */
    private String resolvedHost;

    /**
     * Socket handler that does the actual connect, reads and writes; built in the constructor as
     * an anonymous subclass whose callbacks route back into this class.
     */
    protected SocketHandler transport;

    /**
     * Domain passed with user and password to the authenticator whenever an NTLM or Negotiate
     * token is built.
     */
    protected String domain;

    /**
     * Created lazily by buildNtlmAuth and kept for the life of this object, so the NTLMv2 flag and
     * certificate it takes at creation are not refreshed later. buildNtlmBlock, buildNtlmBytes and
     * buildNtlmHeader return an empty string until it exists.
     */
    private NtlmAuth ntlmAuthenticator;

    /**
     * Passed to the authenticator on every buildNtlmAuth call; default true.
     */
    private boolean noLMResponse;

    /**
     * Passed to the NtlmAuth constructor, so a change only takes effect before the first token is
     * built.
     */
    protected boolean useSystemSspi;

    /**
     * Constructor argument of NtlmAuth as well, with the same timing rule as useSystemSspi.
     */
    protected boolean extendedProtection;

    private String kerberosSpn;

    /**
     * Proxy settings; a null object or type 0 means a direct connection. setFirewall stores a
     * clone when cloning works, and every Firewall* option recreates the object when it is null.
     */
    protected FirewallSettings firewall;

    /**
     * Raw bytes written after the header lines of the first CONNECT request and before the CRLF
     * that ends it, so they should themselves end in CRLF; empty by default.
     */
    private byte[] extraHeaders;

    /**
     * Transport line-mode setting saved by onConnectResult before a proxy handshake changes it;
     * processHttpReply restores it together with savedBuffer.
     */
    private boolean savedBlocking;

    /**
     * Transport delimiter saved alongside savedBlocking for the same restore.
     */
    private byte[] savedBuffer;

    /**
     * Authenticator for firewall type 8: processHttpReply feeds it the Proxy-Authenticate value,
     * then the credentials and request, and sends the header it builds. onConnectResult resets it
     * before each type 8 handshake.
     */
    private DigestAuth3 ntlm;

    /**
     * Shared accumulator: during a proxy handshake it holds the current HTTP reply line, and once
     * connected it collects bytes for a waiting readResponse. doConnect clears it on every
     * connect.
     */
    private ByteArrayBuilder responseBuffer;

    /**
     * Holds the first reply line for firewall type 1, or, for types 4 and 5, the
     * Proxy-Authenticate challenge that the second NTLM or Negotiate token answers.
     */
    private ByteArrayBuilder authBuffer;

    /**
     * Body length announced by the proxy's 401/407 reply, or the current chunk size for a chunked
     * reply; compared with bytesRead to know when the body has been skipped.
     */
    private int contentLength;

    /**
     * Body bytes counted so far against contentLength; reset whenever a new length is taken.
     */
    private int bytesRead;

    /**
     * Set when the 401/407 reply declares chunked transfer, so processHttpReplyMore reads hex
     * chunk sizes in phase 6.
     */
    private boolean chunked;

    /**
     * Status line of a type 1 proxy reply with any trailing CR removed. onConnectResult sets it to
     * null, which makes processReplyBytes collect the first line; once set, later lines are only
     * checked for the blank end of the headers.
     */
    private byte[] replyBytes;

    /**
     * When true, sendSocks5Request sends command 2 with an empty address instead of command 1 to
     * the target, and the proxy's replies fill in the local and remote endpoints. Changeable only
     * while closed or closing.
     */
    private boolean resolveRemote;

    /**
     * Queue of callbacks posted from other threads; drained on ownerThread in onSocketStep and,
     * when no owner thread is set, in prepareConnect.
     */
    private PendingAction eventQueue;

    /**
     * When true, notifyStatus is also posted to ownerThread instead of firing on the calling
     * thread; the other connection callbacks are marshalled regardless of it.
     */
    private boolean fireFromMainThread;

    /**
     * A certificate thumbprint equal to these bytes makes handleNtlmRequest accept any received
     * certificate.
     */
    private static final byte[] wildcard = StringCodec2.toBytes("*");

    /**
     * Receives data that arrives while connected and no synchronous read is waiting; a write
     * failure becomes the pending exception.
     */
    private OutputStream outputStream;

    /**
     * Whether sendStream closes the stream when done; sendFile always closes its own stream.
     */
    protected boolean closeStreamAfterTransfer;

    /**
     * When true, turning singleLineMode on also turns reading off through setFlushOnWrite(false).
     */
    private boolean autoStart;

    /**
     * True after sendFile started; getAvailable then reports fileBytesRead instead of the
     * transport's pending count. sendStream and sendBytes clear it.
     */
    private boolean fileMode;

    private boolean connectionFlag;

    /**
     * Bytes read from the file so far by sendFile; reset at the start of each sendFile.
     */
    private int fileBytesRead;

    /**
     * Seconds used in place of timeoutValue for a blocking connect; 0 leaves the ordinary timeout
     * in force.
     */
    private int connectTimeout;

    /**
     * TLS provider object, made on demand by ensureSslProvider; holds the plain socket and, after
     * negotiation, the SSL socket.
     */
    private SslSocketHandler2 sslSession;

    /**
     * Provider name handed to setSslProvider when negotiateSsl first needs a session;
     * getSslProvider reports the session's own name once one exists.
     */
    public String sslProvider;

    /**
     * Given to the TLS session as its key store and, in handleNtlmRequest, its thumbprint decides
     * whether a received certificate is accepted.
     */
    private KeyInfo clientCertificate;

    protected KeyInfo localCertificate;

    /**
     * Certificate with private key given to the TLS session through setKeyInfo;
     * setServerCertificate refuses one without a key or an X509 certificate.
     */
    protected KeyInfo serverCertificate;

    /**
     * TLS progress: 0 plain and 3 once a handshake or socket swap has been reported, which
     * isSecured requires. finishConnect also reads 1 and 2 in mode 2 before negotiating.
     */
    protected int secureState;

    /**
     * Requested security mode, default 3, and 0 when the listener implements ControlListener; it
     * cannot change while connecting or connected.
     */
    private int authMode;

    /**
     * Mode used for the current connection, copied from authMode on each connect with 0 mapped to
     * 1; finishConnect negotiates TLS straight away for 1.
     */
    protected int activeAuthMode;

    /**
     * Passed to createSocket to pick the client or server side of the TLS handshake; default true.
     */
    private boolean clientMode;

    private boolean useDefaultCredentials;

    /**
     * Passed to createSocket when the TLS socket is built.
     */
    private boolean reuseSession;

    private boolean includeCertChain;

    /**
     * Makes handleNtlmRequest accept every certificate before any thumbprint is compared.
     */
    private boolean acceptAnyServerCert;

    private boolean renegotiation;

    /**
     * Receives dispatched messages and certificate checks; set by registerListeners when the
     * listener implements ControlListener.
     */
    private ControlListener eventListener;

    /**
     * When set, it is reset on each connect, gets dispatched messages ahead of eventListener, and
     * takes certificate checks instead of eventListener.
     */
    private ChunkFilter linkMonitor;

    /**
     * Result of a synchronous read: readResponseWithLength sets it to null and waits until
     * onDataReceived fills it. While it is not null, connected data goes to outputStream instead.
     */
    protected String response;

    /**
     * Charset for decoding the waiting response; null keeps the buffer's own toString with the
     * configured charset.
     */
    private String responseCharset;

    /**
     * Receives every connection, status, data, error and ready event fired at the end of the
     * class; each fire method skips it when null.
     */
    private ControlEventSink dataListener;

    /**
     * True when the listener implements ControlListener; the constructor then sets authMode to 0.
     */
    protected boolean listenerControl;

    /**
     * Passed to createSocket when the TLS socket is built; default true.
     */
    protected boolean sslAutoDetect;

    private boolean useNTLMV2;

    /**
     * Kerberos settings copied into the authenticator on each buildNtlmAuth call, so a change
     * applies to the next token built.
     */
    private String kerberosModuleOptions;

    private String kerberosRealm;

    private String kerberosKdc;

    private boolean autoSetKerberosProps;

    /**
     * Byte count at which a waiting response completes even without a complete chunk; 0 waits for
     * a complete chunk only.
     */
    private int readLimit;

    /**
     * When above 0, connected data reaches the listener in records of exactly this many bytes
     * through processBufferedData.
     */
    private int recordLength;

    /**
     * Bytes received but not yet forming a full record; getPendingData returns them.
     */
    private ByteArrayBuilder pendingData;

    /**
     * Charset used to turn a failed type 1 proxy status line into error text; default UTF8.
     */
    private String httpErrorEncoding;

    /**
     * Control with no existing socket; the transport opens its own when a connect is requested.
     */
    public FirewallControl(Object listener, Object syncObj) {
        this(listener, null, syncObj);
    }

    /**
     * Sets every field to its default, registers the listener, and only then chooses authMode,
     * since listenerControl is known only after registerListeners. An existing socket may be
     * passed in, whose remote endpoint is then copied.
     */
    public FirewallControl(Object listener, Socket socket, Object syncObj)
    {
        super(syncObj);
        this.state = 0;

        this.firewallPhase = 0;

        this.pendingMode = 0;

        this.flushOnWrite = true;

        this.delimiter = EMPTY_BYTES;

        this.maxLineLength = 2048;

        this.remotePort = 0;

        this.remoteHost = "";

        this.localPort = 0;

        this.localHost = "";

        this.resolvedHost = "";

        this.transport = null;

        this.domain = "";

        this.ntlmAuthenticator = null;

        this.noLMResponse = true;

        this.useSystemSspi = false;

        this.extendedProtection = false;

        this.kerberosSpn = "";

        this.firewall = new FirewallSettings();

        this.extraHeaders = EMPTY_BYTES;

        this.savedBlocking = false;

        this.savedBuffer = EMPTY_BYTES;

        this.ntlm = new DigestAuth3();

        this.responseBuffer = new ByteArrayBuilder();

        this.authBuffer = new ByteArrayBuilder();

        this.contentLength = 0;

        this.bytesRead = 0;

        this.chunked = false;

        this.replyBytes = EMPTY_BYTES;

        this.resolveRemote = false;

        this.eventQueue = null;

        this.fireFromMainThread = false;

        this.outputStream = null;

        this.closeStreamAfterTransfer = true;

        this.autoStart = true;

        this.fileMode = false;

        this.fileBytesRead = 0;

        this.connectTimeout = 0;

        this.sslSession = null;

        this.sslProvider = "*";

        this.clientCertificate = null;

        this.localCertificate = null;

        this.serverCertificate = null;

        this.secureState = 0;

        this.authMode = 3;

        this.activeAuthMode = 3;

        this.clientMode = true;

        this.useDefaultCredentials = false;

        this.reuseSession = false;

        this.includeCertChain = false;

        this.acceptAnyServerCert = false;

        this.renegotiation = true;

        this.eventListener = null;

        this.linkMonitor = null;

        this.response = "";

        this.responseCharset = null;

        this.dataListener = null;

        this.listenerControl = false;

        this.sslAutoDetect = true;

        this.useNTLMV2 = false;

        this.kerberosModuleOptions = "";

        this.kerberosRealm = "";

        this.kerberosKdc = "";

        this.autoSetKerberosProps = false;

        this.readLimit = 0;

        this.recordLength = 0;

        this.pendingData = new ByteArrayBuilder();

        this.httpErrorEncoding = "UTF8";

        // Must run before the authMode check below, which reads listenerControl.
        registerListeners(listener);
        if (this.listenerControl)
            this.authMode = 0;

        // Created before the transport, so callbacks raised on socket threads already have a queue
        // to post to.
        this.eventQueue = new PendingAction(this);
        // Each transport callback is forwarded to the matching handler in this class; the handlers
        // decide whether to marshal to the owner thread.
        this.transport = new SocketHandler(this, socket, syncObj)
        {
            // Result of a connect attempt: null means the socket is open and the proxy handshake
            // or connected report can start.
            @Override
            public void onError(ProtocolException2 error)
            {
                FirewallControl.this.onConnectResult(error);
            }

            // Socket-level failure or close, handled as a connect failure or a disconnect
            // depending on state.
            @Override
            public void onDisconnectError(EncodingException error)
            {
                FirewallControl.this.notifyConnectFailure(error);
            }

            // Every received chunk, with complete telling whether it ended at the delimiter or in
            // full.
            @Override
            public void onBytesReceived(byte[] data, boolean complete)
            {
                FirewallControl.this.onDataReceived(data, complete);
            }

            // The cast expects the transport to pass a ProtocolException2; any other
            // EncodingException subtype would raise ClassCastException here.
            @Override
            public void reportError(EncodingException error)
            {
                FirewallControl.this.onSocketError((ProtocolException2) error);
            }

            // The transport is idle, which onWritable turns into a ready-to-send event once the
            // connection is usable.
            @Override
            public void onIdle() {
                FirewallControl.this.onWritable();
            }

            @Override
            public void onBinaryHint(int type, byte[] data) {
                FirewallControl.this.onBinaryHint(type, data);
            }
        };
        // An already open socket supplies the remote endpoint, so getRemoteHost and getRemotePort
        // are right without a connect call.
        if (socket != null) {
            this.remoteHost = HashtableUtil.getRemoteHostAddress(socket);
            this.remotePort = HashtableUtil.getRemotePort(socket);
        }
    }

    /**
     * The transport keeps its own owner reference, so it is updated together with the base class.
     */
    @Override
    public void setOwner(Object owner) {
        super.setOwner(owner);
        if (this.transport != null)
            this.transport.setOwner(owner);
    }

    /**
     * One object may implement both interfaces and then fills both slots. listenerControl is
     * recomputed on every call, while a listener that implements neither interface leaves the
     * earlier slots as they were.
     */
    public void registerListeners(Object listener)
    {
        if ((listener instanceof ControlEventSink))
            this.dataListener = ((ControlEventSink)listener);
        if ((listener instanceof ControlListener))
            this.eventListener = ((ControlListener)listener);
        this.listenerControl = ((listener instanceof ControlListener));
    }

    /**
     * With disconnect set and not yet disposed, closes without blocking and drops any close error,
     * then releases the transport before the base class.
     */
    @Override
    public void dispose(boolean disconnect) {
        if ((disconnect) && (!this.disposed)) {
            try {
                doConnect(false, false);
            }
            catch (Exception ignored)
            {
            }
        }
        if (this.transport != null)
            this.transport.dispose();
        super.dispose(disconnect);
    }

    public void setAutoStart(boolean autoStart)
    {
        this.autoStart = autoStart;
    }

    /**
     * Name-based access to settings: an option without a value reads the setting and returns it as
     * text, and an option with a value writes it, after which the method returns an empty string.
     * For example FirewallPort without a value returns firewall.getPort() as text, and TcpNoDelay
     * with true calls setTcpNoDelay(true). Setters that refuse a change in the current state throw
     * from here as well.
     */
    @Override
    protected String accessProperty(ConfigEntry option)
            throws ProtocolException2
    {
        if (option.matchesName("Domain"))
        {
            if (option.isValueless())
                return this.domain;
            this.domain = option.getRawValue();
        }
        else if (option.matchesName("LocalHost"))
        {
            if (option.isValueless())
                return getLocalHost();
            setLocalHost(option.getValue());
        }
        else if (option.matchesName("LocalPort"))
        {
            if (option.isValueless())
                return getLocalPort() + "";
            setLocalPort(option.getInt());
        }
        else if (option.matchesName("FirewallData"))
        {
            // Read and write both go through StringCodec2's byte conversion, so the data
            // round-trips as text.
            if (option.isValueless())
                return StringCodec2.toText(getFirewallData());
            setFirewallData(StringCodec2.toBytes(option.getRawValue()));
        }
        else if (option.matchesName("FirewallListener"))
        {
            // FirewallListener is the option name for resolveRemote; a write throws unless the
            // control is closed or closing.
            if (option.isValueless())
                return isResolveRemote() + "";
            setResolveRemote(option.getBoolean());
        }
        else if (option.matchesName("SingleLineMode"))
        {
            if (option.isValueless())
                return isSingleLineMode() + "";
            setSingleLineMode(option.getBoolean());
        }
        else if (option.matchesName("TcpNoDelay"))
        {
            if (option.isValueless())
                return isTcpNoDelay() + "";
            setTcpNoDelay(option.getBoolean());
        }
        else if (option.matchesName("InBufferSize"))
        {
            if (option.isValueless())
                return getInBufferSize() + "";
            setInBufferSize(option.getInt());
        }
        else if (option.matchesName("OutBufferSize"))
        {
            if (option.isValueless())
                return getOutBufferSize() + "";
            setOutBufferSize(option.getInt());
        }
        else if (option.matchesName("MaxLineLength"))
        {
            if (option.isValueless())
                return getMaxLineLength() + "";
            setMaxLineLength(option.getInt());
        }
        else if (option.matchesName("UseHTTPPolicyFileMethod"))
        {
            if (option.isValueless())
                return isUseHttpPolicyFileMethod() + "";
            setUseHttpPolicyFileMethod(option.getBoolean());
        }
        else if (option.matchesName("hf13FireConnectionStatusFromMainThread"))
        {
            if (option.isValueless())
                return this.fireFromMainThread + "";
            this.fireFromMainThread = option.getBoolean();
        }
        else if (option.matchesName("HF12FireFromMasterThread"))
        {
            if (option.isValueless())
                return isFireFromMaster() + "";
            setFireFromMaster(option.getBoolean());
        }
        else if (option.matchesName("UseIPv6"))
        {
            if (option.isValueless())
                return isUseIPv6() + "";
            setUseIPv6(option.getBoolean());
        }
        else if (option.matchesName("MaxTransferRate"))
        {
            if (option.isValueless())
                return getMaxTransferRate() + "";
            setMaxTransferRate(option.getLong());
        }
        else if (option.matchesName("SSLIncludeCertChain"))
        {
            if (option.isValueless())
                return isIncludeCertChain() + "";
            setIncludeCertChain(option.getBoolean());
        }
        else if ((option.matchesName("SSLProtocol")) || (option.matchesName("SSLContextProtocol")))
        {
            if (option.isValueless())
                return getSslProtocol();
            setSslProtocol(option.getRawValue());
        }
        else if (option.matchesName("SSLPreferPFSCipherSuites"))
        {
            if (option.isValueless())
                return isPreferPfsCipherSuites() + "";
            setPreferPfsCipherSuites(option.getBoolean());
        }
        else if (option.matchesName("SSLPreferEnabledCipherSuites"))
        {
            if (option.isValueless())
                return isPreferEnabledCipherSuites() + "";
            setPreferEnabledCipherSuites(option.getBoolean());
        }
        else if (option.matchesName("SSLEnabledCipherSuites"))
        {
            if (option.isValueless())
                return getEnabledCipherSuites();
            setEnabledCipherSuites(option.getRawValue());
        }
        else if (option.matchesName("ReuseSSLSession"))
        {
            if (option.isValueless())
                return isReuseSession() + "";
            setReuseSession(option.getBoolean());
        }
        else if (option.matchesName("SSLProvider"))
        {
            if (option.isValueless())
                return getSslProvider() + "";
            setSslProvider(option.getValue());
        }
        else if (option.matchesName("SSLCipherStrength"))
        {
            if (option.isValueless())
                return getSslCipherStrength() + "";
            setSslCipherStrength(option.getInt());
        }
        else if (option.matchesName("SSLEnabledProtocols"))
        {
            if (option.isValueless())
                return getEnabledProtocols() + "";
            setEnabledProtocols(option.getInt());
        }
        else if (option.matchesName("SSLClientMode"))
        {
            if (option.isValueless())
                return isClientMode() + "";
            setClientMode(option.getBoolean());
        }
        else if (option.matchesName("UseDefaultCredentials"))
        {
            if (option.isValueless())
                return isUseDefaultCredentials() + "";
            setUseDefaultCredentials(option.getBoolean());
        }
        else if (option.matchesName("AcceptAnyServerCert"))
        {
            if (option.isValueless())
                return isAcceptAnyServerCert() + "";
            setAcceptAnyServerCert(option.getBoolean());
        }
        else if (option.matchesName("SSLEnableRenegotiation"))
        {
            if (option.isValueless())
                return isRenegotiation() + "";
            setRenegotiation(option.getBoolean());
        }
        else if (option.matchesName("ExtendedProtection"))
        {
            if (option.isValueless())
                return this.extendedProtection + "";
            this.extendedProtection = option.getBoolean();
        }
        else if (option.matchesName("FirewallAutoDetect"))
        {
            // Each Firewall* option recreates the settings object when setFirewall(null) left
            // none, so neither read nor write dereferences null.
            if (this.firewall == null) { this.firewall = new FirewallSettings();
            }
            if (option.isValueless())
                return this.firewall.isAutoDetect() + "";
            this.firewall.setAutoDetect(option.getBoolean());
        }
        else if (option.matchesName("FirewallType"))
        {
            if (this.firewall == null) { this.firewall = new FirewallSettings();
            }
            if (option.isValueless())
                return this.firewall.getType() + "";
            this.firewall.setType(option.getInt());
        }
        else if (option.matchesName("FirewallHost"))
        {
            if (this.firewall == null) { this.firewall = new FirewallSettings();
            }
            if (option.isValueless())
                return this.firewall.getHost();
            this.firewall.setHost(option.getValue());
        }
        else if (option.matchesName("FirewallPort"))
        {
            if (this.firewall == null) { this.firewall = new FirewallSettings();
            }
            if (option.isValueless())
                return this.firewall.getPort() + "";
            this.firewall.setPort(option.getInt());
        }
        else if (option.matchesName("FirewallUser"))
        {
            if (this.firewall == null) { this.firewall = new FirewallSettings();
            }
            if (option.isValueless())
                return this.firewall.getUser();
            this.firewall.setUser(option.getValue());
        }
        else if (option.matchesName("FirewallPassword"))
        {
            if (this.firewall == null) { this.firewall = new FirewallSettings();
            }
            if (option.isValueless())
                return this.firewall.getPassword();
            this.firewall.setPassword(option.getValue());
        }
        else if (option.matchesName("FirewallAuthorization"))
        {
            if (this.firewall == null) { this.firewall = new FirewallSettings();
            }
            if (option.isValueless())
                return this.firewall.getAuthorization();
            this.firewall.setAuthorization(option.getValue());
        }
        else if (option.matchesName("CloseStreamAfterTransfer"))
        {
            if (option.isValueless())
                return this.closeStreamAfterTransfer + "";
            this.closeStreamAfterTransfer = option.getBoolean();
        }
        else if (option.matchesName("UseSystemSSPI"))
        {
            if (option.isValueless())
                return this.useSystemSspi + "";
            this.useSystemSspi = option.getBoolean();
        }
        else if (option.matchesName("KerberosSPN"))
        {
            if (option.isValueless())
                return this.kerberosSpn;
            this.kerberosSpn = option.getValue();
        }
        else if (option.matchesName("TCPKeepAlive"))
        {
            if (option.isValueless())
                return isTcpKeepAlive() + "";
            setTcpKeepAlive(option.getBoolean());
        }
        else if (option.matchesName("KeepAliveTime"))
        {
            if (option.isValueless())
                return getKeepAliveTime() + "";
            setKeepAliveTime(option.getInt());
        }
        else if (option.matchesName("KeepAliveInterval"))
        {
            if (option.isValueless())
                return getKeepAliveInterval() + "";
            setKeepAliveInterval(option.getInt());
        }
        else if (option.matchesName("LingerTime"))
        {
            if (option.isValueless())
                return getLingerTime() + "";
            setLingerTime(option.getInt());
        }
        else if (option.matchesName("Linger"))
        {
            if (option.isValueless())
                return isLinger() + "";
            setLinger(option.getBoolean());
        }
        else if (option.matchesName("NoLMResponseNTLMv1"))
        {
            if (option.isValueless())
                return this.noLMResponse + "";
            this.noLMResponse = option.getBoolean();
        }
        else if (option.matchesName("UseNTLMV2"))
        {
            if (option.isValueless())
                return isUseNTLMV2() + "";
            setUseNTLMV2(option.getBoolean());
        }
        else if (option.matchesName("KerberosModuleOptions"))
        {
            if (option.isValueless())
                return this.kerberosModuleOptions;
            this.kerberosModuleOptions = option.getValue();
        }
        else if (option.matchesName("KerberosRealm"))
        {
            if (option.isValueless())
                return this.kerberosRealm;
            this.kerberosRealm = option.getValue();
        }
        else if (option.matchesName("KerberosKDC"))
        {
            if (option.isValueless())
                return this.kerberosKdc;
            this.kerberosKdc = option.getValue();
        }
        else if (option.matchesName("AutoSetKerberosProps"))
        {
            if (option.isValueless())
                return this.autoSetKerberosProps + "";
            this.autoSetKerberosProps = option.getBoolean();
        }
        else if ((option.matchesName("KerberosLog")) && (option.isValueless()))
        {
            if (this.ntlmAuthenticator != null)
                return this.ntlmAuthenticator.getLog();
        }
        else if (option.matchesName("HTTPErrorEncoding"))
        {
            if (option.isValueless())
                return this.httpErrorEncoding;
            this.httpErrorEncoding = option.getValue();
        }
        else if (option.matchesName("ConnectionTimeout"))
        {
            if (option.isValueless())
                return this.connectTimeout + "";
            this.connectTimeout = option.getInt();
        }
        else if (option.matchesName("Recordlength"))
        {
            if (option.isValueless())
                return this.recordLength + "";
            this.recordLength = option.getInt();
        }
        else
        {
            // Names not handled here are passed to the base class, which answers for them.
            return super.accessProperty(option);
        }
        // Every write ends here, as does a KerberosLog read made before any authenticator exists.
        return "";
    }

    public void setUseNTLMV2(boolean useNTLMV2)
    {
        this.useNTLMV2 = useNTLMV2;
    }

    public boolean isUseNTLMV2()
    {
        return this.useNTLMV2;
    }

    /**
     * Kept only in the transport; sendSocks4Request also reads it when it resolves a host name.
     */
    public void setUseIPv6(boolean useIPv6)
    {
        this.transport.setUseIPv6(useIPv6);
    }

    public boolean isUseIPv6()
    {
        return this.transport.isUseIPv6();
    }

    public String getHttpErrorEncoding() {
        return this.httpErrorEncoding;
    }

    /**
     * Without an owner thread nothing else drains eventQueue, so queued callbacks run here.
     */
    @Override
    void prepareConnect() {
        super.prepareConnect();
        if (this.ownerThread == null)
            this.eventQueue.execute();
    }

    /**
     * After each step the owner thread runs queued callbacks and rethrows any failure they
     * recorded, so errors raised on socket threads surface in the waiting call. The finally makes
     * this happen even when the base step throws.
     */
    @Override
    void onSocketStep(int waitMillis) throws ProtocolException2 {
        try {
            super.onSocketStep(waitMillis);
        } finally {
            if (HashtableUtil.currentThread() == this.ownerThread) {
                this.eventQueue.execute();

                throwPendingException();
            }
        }
    }

    public boolean isCloseStreamAfterTransfer() {
        return this.closeStreamAfterTransfer;
    }

    public void setCloseStreamAfterTransfer(boolean closeStreamAfterTransfer)
    {
        this.closeStreamAfterTransfer = closeStreamAfterTransfer;
    }

    public boolean isSingleLineMode()
    {
        return this.singleLineMode;
    }

    /**
     * When autoStart is on, single-line mode also turns reading off. The line mode reaches the
     * transport now only while connected; otherwise applySocketSettings applies it when the
     * connection completes.
     */
    public void setSingleLineMode(boolean singleLineMode)
    {
        synchronized (this.syncObject) {
            this.singleLineMode = singleLineMode;
            if ((singleLineMode) && (this.autoStart))
                setFlushOnWrite(false);
            if (this.state == 2)
                this.transport.setLineMode(singleLineMode);
        }
    }

    /**
     * Only while closed or closing, because the SOCKS5 request built during a connect depends on
     * it.
     */
    public void setResolveRemote(boolean resolveRemote) throws ProtocolException2 {
        synchronized (this.syncObject) {
            if ((this.state != 0) && (this.state != 3))
                throw new ProtocolException2(211, "Action impossible in control's present state.");
            this.resolveRemote = resolveRemote;
        }
    }

    public boolean isResolveRemote() {
        return this.resolveRemote;
    }

    public String getKerberosSpn()
    {
        return this.kerberosSpn;
    }

    public boolean isIncludeCertChain()
    {
        return this.includeCertChain;
    }

    public void setIncludeCertChain(boolean includeCertChain)
    {
        this.includeCertChain = includeCertChain;
    }

    public boolean isReuseSession()
    {
        return this.reuseSession;
    }

    public void setReuseSession(boolean reuseSession)
    {
        this.reuseSession = reuseSession;
    }

    /**
     * Refused with 212 while connecting or connected; the value is copied into activeAuthMode on
     * the next connect.
     */
    public void setAuthMode(int authMode) throws ProtocolException2 {
        synchronized (this.syncObject) {
            if ((this.state == 1) || (this.state == 2)) {
                throw new ProtocolException2(212, "Action impossible while connected.");
            }

            this.authMode = authMode;
        }
    }

    public int getAuthMode()
    {
        return this.authMode;
    }

    /**
     * Example: authMode 0 gives activeAuthMode 1, so TLS starts as soon as the connection is up; 2
     * and 3 pass through unchanged.
     */
    void updateActiveAuthMode() {
        this.activeAuthMode = (this.authMode == 0 ? 1 : this.authMode);
    }

    public boolean isClientMode()
    {
        return this.clientMode;
    }

    public void setClientMode(boolean clientMode)
    {
        this.clientMode = clientMode;
    }

    public boolean isRenegotiation()
    {
        return this.renegotiation;
    }

    public void setRenegotiation(boolean renegotiation)
    {
        this.renegotiation = renegotiation;
    }

    public boolean isUseDefaultCredentials()
    {
        return this.useDefaultCredentials;
    }

    public void setUseDefaultCredentials(boolean useDefaultCredentials)
    {
        this.useDefaultCredentials = useDefaultCredentials;
    }

    /**
     * Starts TLS on an existing connection, using startSsl's timeout rule.
     */
    public void connectSsl()
            throws ProtocolException2
    {
        startSsl();
    }

    /**
     * True only after a handshake or socket swap has been reported and the session still holds an
     * SSL socket.
     */
    boolean isSecured()
    {
        return (this.secureState == 3) && (this.sslSession != null) && (this.sslSession.sslSocket != null);
    }

    /**
     * Prefers the session's plain socket; the supplied one is used only when the session has none.
     */
    void closeSocketsFor(boolean keepPlainSocket, Socket socket) throws IOException {
        SSLSocket secureSocket = this.sslSession != null ? this.sslSession.sslSocket : null;
        Socket plainSocket = this.sslSession != null ? this.sslSession.socket : null;
        if (plainSocket == null)
            plainSocket = socket;
        closeSockets(keepPlainSocket, secureSocket, plainSocket);
    }

    /**
     * The secure socket is closed only while isSecured holds, the plain one unless keepPlainSocket
     * is set. When the plain socket closed is the session's own, the session forgets it so later
     * calls do not reuse a closed socket.
     */
    void closeSockets(boolean keepPlainSocket, Socket secureSocket, Socket plainSocket) throws IOException {
        if ((secureSocket != null) && (isSecured()))
            secureSocket.close();
        if ((plainSocket != null) && (!keepPlainSocket)) {
            plainSocket.close();
            if ((this.sslSession != null) && (plainSocket == this.sslSession.socket))
                this.sslSession.socket = null;
        }
    }

    /**
     * Drops a secured connection back to its plain socket: the reader is paused while the
     * transport's socket is swapped, the SSL socket is closed with the plain one kept, and
     * secureState returns to 0. Does nothing unless isSecured holds.
     */
    void renegotiateSsl() throws ProtocolException2 {
        if (!isSecured()) {
            return;
        }
        Socket currentSocket = this.transport.getSocket();
        this.transport.setReaderPaused(true);
        this.transport.setSocket(this.sslSession.socket);
        if (this.sslSession.isSslSocket(currentSocket)) {
            try {
                closeSockets(true, currentSocket, this.sslSession.socket);

                this.transport.setSocket(this.sslSession.socket);
            } catch (IOException ignored) {
            }
        }
        this.transport.setReaderPaused(false);
        try {
            // A 100 ms read timeout on the plain socket keeps each blocking read short once
            // reading resumes.
            this.sslSession.socket.setSoTimeout(100);
        } catch (Exception ignored) {
        }
        this.secureState = 0;
    }

    /**
     * Uses the running operation's timeoutValue when a timed call is in progress (timeoutStamp not
     * 0), and 20 seconds otherwise.
     */
    void startSsl() throws ProtocolException2 {
        startSslWithTimeout(this.timeoutStamp != 0L ? this.timeoutValue : 20);
    }

    /**
     * Requires the connected state. Any negotiation failure closes the connection before the
     * original error is rethrown, and a close error is dropped so it cannot replace it.
     */
    void startSslWithTimeout(int timeoutSeconds)
            throws ProtocolException2
    {
        synchronized (this.syncObject) {
            if (!isConnected())
                throw new ProtocolException2(211, "StartSSL can only be invoked while the control is connected.");
            try {
                negotiateSsl(timeoutSeconds);
            } catch (ProtocolException2 error) {
                try {
                    doConnect(false, false);
                }
                catch (ProtocolException2 ignored)
                {
                }
                throw error;
            }
        }
    }

    /**
     * Public certificate-check entry, ignored unless connecting or connected; accept[0] carries
     * the decision back to the caller.
     */
    public void negotiateSecurityToken(byte[] certificate, String subject, String issuer, String status, boolean[] accept)
    {
        synchronized (this.syncObject) {
            if ((this.state == 1) || (this.state == 2))
                relayNtlmRequest(certificate, subject, issuer, status, accept);
        }
    }

    /**
     * Dispatches under the lock; dispatchMessage moves the call to the owner thread when needed.
     */
    public void sendCommand(String message)
    {
        synchronized (this.syncObject) {
            sendMessage(message);
        }
    }

    /**
     * Also called with a null error, in which case onSslChannelReady reports a completed
     * handshake.
     */
    public void onSslError(ProtocolException2 error, Object plainSocket, Object secureSocket)
    {
        synchronized (this.syncObject) {
            onSslChannelReady(error, plainSocket, secureSocket);
        }
    }

    /**
     * Returns false once the base initialized flag is set, and the TLS setters below then skip the
     * change. Otherwise it creates the session on first use and fails with 13001 when no provider
     * is found.
     */
    protected boolean ensureSslProvider() throws ProtocolException2 {
        if (this.initialized) return false;
        if (this.sslSession == null) {
            this.sslSession = SslProviderFactory.create(this, this.syncObject);

            if (this.sslSession == null)
                throw new ProtocolException2(13001, "Cannot find SSL security provider.");
        }
        return true;
    }

    /**
     * Applied only when ensureSslProvider returns true, which may create the session; the matching
     * getter reports 0 until a session exists.
     */
    public void setSslCipherStrength(int minKeySize) throws ProtocolException2 {
        if (ensureSslProvider())
            this.sslSession.setMinKeySize(minKeySize);
    }

    public int getSslCipherStrength() {
        return this.sslSession != null ? this.sslSession.getMinKeySize() : 0;
    }

    /**
     * Same rule as the cipher strength; getSslProtocol returns an empty string while there is no
     * session.
     */
    public void setSslProtocol(String protocol) throws ProtocolException2 {
        if (ensureSslProvider())
            this.sslSession.setProtocol(protocol);
    }

    public String getSslProtocol() {
        return this.sslSession != null ? this.sslSession.getProtocol() : "";
    }

    public void setPreferPfsCipherSuites(boolean dheFirst) throws ProtocolException2 {
        if (ensureSslProvider())
            this.sslSession.setDheFirst(dheFirst);
    }

    public boolean isPreferPfsCipherSuites() {
        return this.sslSession != null ? this.sslSession.isDheFirst() : false;
    }

    public void setPreferEnabledCipherSuites(boolean useEnabledSuites) throws ProtocolException2 {
        if (ensureSslProvider())
            this.sslSession.setUseEnabledSuites(useEnabledSuites);
    }

    public boolean isPreferEnabledCipherSuites() {
        return this.sslSession != null ? this.sslSession.isUseEnabledSuites() : false;
    }

    public void setEnabledCipherSuites(String cipherSuites) throws ProtocolException2 {
        if (ensureSslProvider())
            this.sslSession.setCipherSuites(cipherSuites);
    }

    public String getEnabledCipherSuites() {
        return this.sslSession != null ? this.sslSession.getCipherSuitesText() : "";
    }

    public void setEnabledProtocols(int cipherMask) throws ProtocolException2 {
        if (ensureSslProvider())
            this.sslSession.setCipherMask(cipherMask);
    }

    public int getEnabledProtocols() {
        return this.sslSession != null ? this.sslSession.getCipherMask() : 0;
    }

    public void setEmptyHook(int paramInt)
    {
    }

    public int getDefaultValue()
    {
        return 0;
    }

    /**
     * Read by buildNtlmAuth to hand the certificate to the authenticator when it is created; null
     * while there is no session.
     */
    public KeyInfo getSslKeyStore()
    {
        return this.sslSession != null ? (KeyInfo) this.sslSession.getTrustStoreInfo() : null;
    }

    public void setClientCertificate(KeyInfo clientCertificate) throws ProtocolException2 {
        this.clientCertificate = clientCertificate;
    }

    public KeyInfo getClientCertificate() {
        return this.clientCertificate;
    }

    public KeyInfo getServerCertificate() {
        return this.serverCertificate;
    }

    /**
     * A null certificate is accepted and clears the setting; a non-null one must carry a private
     * key (223) and an X509 certificate (281).
     */
    public void setServerCertificate(KeyInfo serverCertificate) {
        if (serverCertificate != null) {
            if (!serverCertificate.hasPrivateKey())
                throw new ProtocolException2(223, "SSLCert must have a private key.");
            if (serverCertificate.getCertificate() == null)
                throw new ProtocolException2(281, "SSLCert must have an X509 certificate.");
        }
        this.serverCertificate = serverCertificate;
    }

    /**
     * An empty name only stores the text; a non-empty one also creates the session if needed and
     * passes the name on.
     */
    public void setSslProvider(String provider) throws ProtocolException2 {
        synchronized (this.syncObject) {
            this.sslProvider = StringCodec2.nullToEmpty(provider);
            if ((provider.length() > 0) && (ensureSslProvider()))
                this.sslSession.setProvider(provider);
        }
    }

    public String getSslProvider() {
        if (this.sslSession != null)
            return this.sslSession.getProvider();
        return this.sslProvider;
    }

    public void setAcceptAnyServerCert(boolean acceptAnyServerCert)
    {
        this.acceptAnyServerCert = acceptAnyServerCert;
    }

    public boolean isAcceptAnyServerCert() {
        return this.acceptAnyServerCert;
    }

    public void setUnusedFlag(boolean paramBoolean)
    {
    }

    public boolean isUnsupported()
    {
        return false;
    }

    /**
     * Gives the transport a socket that is already open; allowed only while closed.
     */
    public void connectWithSocket(Socket socket) throws ProtocolException2 {
        synchronized (this.syncObject) {
            if (this.state != 0)
                throw new ProtocolException2(211, "Action impossible in control's present state.");
            this.transport.setSocket(socket);
        }
    }

    /**
     * The two setters throw unless the control is closed or closing, so a call made while
     * connected fails before openConnection is reached.
     */
    public void connectTo(String host, int port) throws ProtocolException2 {
        setRemoteHost(host);
        setRemotePort(port);

        openConnection(true);
    }

    public void connect() throws ProtocolException2 {
        openConnection(false);
    }

    /**
     * Runs one synchronous read inside its own timing: resetState starts it and the finally runs
     * prepareConnect when a flush was requested during the read.
     */
    public String sendAndReceive() throws ProtocolException2 {
        synchronized (this.syncObject) {
            if (this.state != 2)
                throw new ProtocolException2(1117, "Action impossible while not connected.");
            resetState();
            try
            {
                return readResponse();
            }
            finally {
                if (this.flushRequested)
                    prepareConnect();
            }
        }
    }

    String readResponse() throws ProtocolException2 {
        return readResponseAt(0);
    }

    String readResponseAt(int readLimit)
            throws ProtocolException2
    {
        return readResponseWithLength(readLimit, null);
    }

    /**
     * Blocks until onDataReceived produces a response; readLimit and responseCharset tell
     * onDataReceived when to stop and how to decode, and both are reset on success.
     */
    String readResponseWithLength(int readLimit, String responseCharset)
            throws ProtocolException2
    {
        if (this.state != 2) {
            throw new ProtocolException2(1117, "Action impossible while not connected.");
        }
        this.readLimit = readLimit;
        this.responseCharset = responseCharset;
        this.response = null;
        this.responseBuffer.clear();
        // Without an explicit charset the buffer decodes with the configured one.
        this.responseBuffer.setCharset(this.charsetConfig.getCharsetSpec());

        // The previous response may have turned reading off; turning it on is what lets
        // onDataReceived fill response.
        setFlushOnWrite(true);
        // processEvents pumps transport callbacks until onDataReceived sets response or the
        // connection drops; the pending error, when there is one, is thrown in place of the
        // generic 32000.
        while (this.response == null) {
            if (!isConnected())
                throw (this.pendingException == null ? new ProtocolException2(32000, "Connection closed.") : this.pendingException);
            processEvents();
        }
        this.readLimit = 0;
        this.responseCharset = null;
        return this.response;
    }

    public void sendRaw(byte[] data)
            throws ProtocolException2
    {
        writeBytes(data);
    }

    /**
     * Example: "QUIT" is sent as the encoded bytes of "QUIT\r\n".
     */
    public void sendLine(String line)
            throws ProtocolException2
    {
        writeBytes(this.charsetConfig.encode(line + "\r\n"));
    }

    public FirewallSettings getFirewall() {
        return this.firewall;
    }

    /**
     * Only while closed or closing. A null argument turns the proxy off.
     */
    public void setFirewall(FirewallSettings firewall)
            throws ProtocolException2
    {
        synchronized (this.syncObject) {
            if ((this.state != 0) && (this.state != 3))
                throw new ProtocolException2(211, "Action impossible in control's present state.");
            if (firewall != null) {
                try {
                    // A clone keeps later changes to the caller's object from affecting this
                    // connection; if cloning fails, the caller's object itself is kept.
                    this.firewall = ((FirewallSettings)firewall.clone());
                } catch (Exception e) {
                    this.firewall = firewall;
                }
                // The stored settings start out not connected; onConnectionState updates the flag.
                this.firewall.setConnected(false);
            } else {
                this.firewall = null;
            }
        }
    }

    public byte[] getFirewallData()
    {
        return this.extraHeaders;
    }

    /**
     * Copies length bytes starting at offset; a null array clears the data. Only while closed or
     * closing, since the bytes are written during the connect.
     */
    public void setFirewallDataRange(byte[] data, int offset, int length)
            throws ProtocolException2
    {
        synchronized (this.syncObject) {
            if ((this.state != 0) && (this.state != 3))
                throw new ProtocolException2(211, "Action impossible in control's present state.");
            if (data == null)
            {
                this.extraHeaders = EMPTY_BYTES;
            } else {
                this.extraHeaders = new byte[length];
                System.arraycopy(data, offset, this.extraHeaders, 0, length);
            }
        }
    }

    public void setFirewallData(byte[] data)
            throws ProtocolException2
    {
        setFirewallDataRange(data, 0, data == null ? 0 : data.length);
    }

    public void setLocalHost(String localHost)
            throws ProtocolException2
    {
        synchronized (this.syncObject) {
            if ((this.state != 0) && (this.state != 3))
                throw new ProtocolException2(107, "Cannot change the LocalHost at this time. A connection is in progress.");
            this.localHost = localHost;
            this.transport.setLocalHost(StringCodec2.nullToEmpty(localHost));
        }
    }

    /**
     * While connected, a local host set by the SOCKS5 bind flow or setLocalHost wins; otherwise
     * the transport's value is returned.
     */
    public String getLocalHost() {
        synchronized (this.syncObject) {
            String host;
            if ((this.state == 2) && (this.localHost.length() > 0)) {
                host = this.localHost; return host; }
            return this.transport.getLocalHost();
        }
    }

    public void setLocalPort(int localPort) throws ProtocolException2 {
        synchronized (this.syncObject) {
            if ((this.state != 0) && (this.state != 3))
                throw new ProtocolException2(106, "Cannot change the LocalPort at this time. A connection is in progress.");
            this.transport.setLocalPort(localPort);
        }
    }

    /**
     * While connected, a port recorded by the SOCKS5 bind flow wins; otherwise the transport's
     * value is returned.
     */
    public int getLocalPort()
    {
        synchronized (this.syncObject) {
        	return (this.state == 2) && (this.localPort != 0) ? this.localPort : this.transport.getLocalPort();
        }
    }

    public void setRemoteHost(String remoteHost)
            throws ProtocolException2
    {
        synchronized (this.syncObject) {
            if ((this.state != 0) && (this.state != 3))
                throw new ProtocolException2(101, "Cannot change the RemoteHost at this time. A connection is in progress.");
            this.remoteHost = StringCodec2.nullToEmpty(remoteHost);
        }
    }

    public String getRemoteHost() {
        return this.remoteHost;
    }

    public void setRemotePort(int remotePort) throws ProtocolException2 {
        synchronized (this.syncObject) {
            if ((this.state != 0) && (this.state != 3))
                throw new ProtocolException2(100, "Cannot change the RemotePort at this time. A connection is in progress.");
            this.remotePort = remotePort;
        }
    }

    public int getRemotePort() {
        return this.remotePort;
    }

    /**
     * Every reset also returns TLS progress to plain.
     */
    @Override
    void resetState() {
        super.resetState();
        this.secureState = 0;
    }

    public void openConnection(boolean connect)
            throws ProtocolException2
    {
        synchronized (this.syncObject) {
            // The call blocks when any timeout is set, or, for a connect, when connectTimeout is
            // set. Example: timeoutValue 0 and connectTimeout 10 block a connect but not a close.
            boolean blocking = (this.timeoutValue > 0) || ((connect) && (this.connectTimeout > 0));
            // This call owns the timer only when blocking and no outer call has started one
            // (timeoutStamp 0); only the owner resets it and clears it in the finally.
            int ownsTimeout = blocking && (this.timeoutStamp == 0L) ? 1 : 0;
            if (connect) {
                if (this.state == 1)
                    throw new ProtocolException2(1105, "Already connecting. If you want to reconnect, close the current connection first.");
                if (this.state == 2)
                    throw new ProtocolException2(104, "Already connected. If you want to reconnect, close the current connection first.");
                // A connect that does not own the timer still starts with TLS progress reset, as
                // resetState would do.
                if (ownsTimeout != 0)
                    resetState();
                else
                    this.secureState = 0;
            }
            try {
                doConnect(connect, blocking);
                return;
            } finally {
                if (ownsTimeout != 0) {
                    this.timeoutStamp = 0L;
                    if (this.flushRequested)
                        prepareConnect();
                }
            }
        }
    }

    /**
     * Starts a connect (connect true) or a close (connect false) through the transport, and for a
     * blocking call processes events until the state moves away from the value it had when the
     * request was handed over.
     */
    void doConnect(boolean connect, boolean blocking)
            throws ProtocolException2
    {
        int savedTimeout = this.timeoutValue;
        boolean usesConnectTimeout = false;
        // For a blocking connect connectTimeout temporarily replaces timeoutValue and the state is
        // reset for it; the finally restores the old timeout.
        if ((connect) && (blocking) && (this.connectTimeout > 0)) {
            this.timeoutValue = this.connectTimeout;
            usesConnectTimeout = true;
            resetState();
        }
        try {
            if (connect) {
                updateActiveAuthMode();
                // With a proxy the socket is opened to the firewall host and port; the real target
                // goes into the proxy request later.
                if ((this.firewall != null) && (this.firewall.getType() != 0)) {
                    this.transport.setRemoteHost(this.firewall.getHost());
                    this.transport.setRemotePort(this.firewall.getPort());
                } else {
                    this.transport.setRemoteHost(this.remoteHost);
                    this.transport.setRemotePort(this.remotePort);
                }
                if (this.linkMonitor != null)
                    this.linkMonitor.reset();
                // Connecting state and phase 0 are set before the transport starts, so callbacks
                // from a fast connect already see them.
                this.state = 1;
                this.firewallPhase = 0;
                this.responseBuffer.clear();
                setException((Exception) null);
                this.transport.setReadEnabled(true);
            } else {
                // Closing an already closed control only tells the transport to drop its socket
                // and does not wait.
                if (this.state == 0) {
                    this.transport.disconnect(false, false);
                    return;
                }
                this.state = 3;
            }
            this.pendingMode = (blocking ? 1 : 2);
            int startState = this.state;
            try {
                // The transport gets the connect flag and the blocking choice; if it throws, the
                // state goes back to 0.
                this.transport.disconnect(connect, blocking);
            } catch (ProtocolException2 e) {
                this.state = 0;
                throw e;
            }
            // The loop ends when a callback changes the state, for example onConnectionState
            // setting 2 or a failure forcing 0. An error while waiting closes the socket and is
            // rethrown with the state at 0.
            if (this.pendingMode == 1)
                while (startState == this.state)
                    try {
                        processEvents();
                    } catch (ProtocolException2 e) {
                        this.state = 0;
                        this.transport.disconnect(false, false);
                        throw e;
                    }
        }
        finally
        {
            if (usesConnectTimeout)
                this.timeoutValue = savedTimeout;
        }
    }

    public boolean isConnectionFlag() {
        return this.connectionFlag;
    }

    public void setConnectionFlag(boolean connectionFlag)
    {
        this.connectionFlag = connectionFlag;
    }

    public boolean isClosed() {
        return this.state == 0;
    }

    public boolean isConnecting() {
        return this.state == 1;
    }

    public boolean isConnected() {
        return this.state == 2;
    }

    /**
     * While connected the flag is applied to the transport at once; otherwise finishConnect
     * applies it when the connection is reported.
     */
    public void setFlushOnWrite(boolean flushOnWrite) {
        synchronized (this.syncObject) {
            this.flushOnWrite = flushOnWrite;
            if (this.state == 2)
                this.transport.setReadEnabled(flushOnWrite);
        }
    }

    public boolean isFlushOnWrite() {
        return this.flushOnWrite;
    }

    /**
     * Applied to the transport now only while connected; otherwise applySocketSettings applies it
     * on connect.
     */
    public void setDelimiter(byte[] delimiter) {
        synchronized (this.syncObject) {
            this.delimiter = StringCodec2.copyOf(delimiter);
            if (this.state == 2)
                this.transport.setDelimiter(this.delimiter);
        }
    }

    public byte[] getDelimiter() {
        return this.delimiter;
    }

    /**
     * Opens the file and sends it through sendStreamAndClose; a file that cannot be opened fails
     * with 303.
     */
    public void sendFile(String fileName)
            throws ProtocolException2
    {
        try
        {
            this.fileMode = true;
            this.fileBytesRead = 0;
            // Passes true so the file stream is always closed, whatever closeStreamAfterTransfer
            // says.
            sendStreamAndClose(new BufferedInputStream(new FileInputStream(fileName)), true);
        } catch (IOException e) {
            String message = "Could not open file: " + ProtocolException2.describe(e);
            throw new ProtocolException2(303, message);
        }
    }

    public void sendStream(InputStream stream)
            throws ProtocolException2
    {
        this.fileMode = false;
        sendStreamAndClose(stream, this.closeStreamAfterTransfer);
    }

    /**
     * Reads the stream in buffer-sized pieces and sends each piece; a read failure becomes 305,
     * and the stream is closed in the finally when closeStream is set.
     */
    public void sendStreamAndClose(InputStream stream, boolean closeStream)
            throws ProtocolException2
    {
        try
        {
            // This call owns the timer only when a timeout is set and no outer call has started
            // it, like openConnection.
            int ownsTimeout = (this.timeoutValue > 0) && (this.timeoutStamp == 0L) ? 1 : 0;
            if (ownsTimeout != 0)
                resetState();
            try {
                // Buffer size follows the transport's send buffer size, or 65536 bytes when that
                // is 0.
                byte[] buffer = new byte[getOutBufferSize() == 0 ? 65536 : getOutBufferSize()];
                int count = -1;
                // Reading stops at the first read that returns 0 or less.
                while ((count = stream.read(buffer, 0, buffer.length)) > 0) {
                    synchronized (this.syncObject)
                    {
                        // Each piece is sent under the lock, which the other send methods also
                        // take.
                        sendChunkAt(buffer, 0, count, 1);
                        if (this.fileMode)
                            this.fileBytesRead += count;
                    }
                }
            } finally {
                if (ownsTimeout != 0) {
                    this.timeoutStamp = 0L;
                    if (this.flushRequested)
                        prepareConnect();
                }
            }
        } catch (IOException e) {
            throw new ProtocolException2(305, "Cannot read from stream: " + ProtocolException2.describe(e));
        } finally {
            try {
                if ((closeStream) && (stream != null))
                    stream.close();
            }
            catch (IOException ignored)
            {
            }
        }
    }

    public void setOutputStream(OutputStream outputStream)
            throws ProtocolException2
    {
        this.outputStream = outputStream;
    }

    /**
     * Non-blocking close whose errors are dropped.
     */
    protected void closeQuietly()
    {
        try {
            doConnect(false, false);
        }
        catch (ProtocolException2 ignored) {
        }
    }

    /**
     * Null or empty data sends nothing.
     */
    public void sendData(byte[] data)
            throws ProtocolException2
    {
        if ((data != null) && (data.length > 0))
            this.transport.sendUrgent(data);
    }

    public void writeBytes(byte[] data)
            throws ProtocolException2
    {
        if ((data == null) || (data.length == 0)) return;
        sendBytes(data, 0, data.length);
    }

    /**
     * fileMode is cleared before the empty check, so even an empty send makes getAvailable report
     * the transport's count again.
     */
    public void sendBytes(byte[] data, int offset, int length)
            throws ProtocolException2
    {
        this.fileMode = false;
        if ((data == null) || (length == 0)) return;
        synchronized (this.syncObject) {
            if (this.state != 2)
                throw new ProtocolException2(1117, "Action impossible while not connected.");
            // Owns the timer only when a timeout is set and no outer call started it; the finally
            // clears it and runs prepareConnect when a flush was requested.
            int ownsTimeout = (this.timeoutValue > 0) && (this.timeoutStamp == 0L) ? 1 : 0;
            if (ownsTimeout != 0)
                resetState();
            try {
                this.transport.write(data, offset, length);
            } finally {
                if (ownsTimeout != 0) {
                    this.timeoutStamp = 0L;
                    if (this.flushRequested)
                        prepareConnect();
                }
            }
        }
    }

    /**
     * Splits the data into slices of at most chunkSize bytes for the transport. Example: 150000
     * bytes with 65536 go out as 65536, 65536 and 18928.
     */
    void sendChunked(byte[] data, int offset, int length, int notify, int chunkSize) throws ProtocolException2 {
        synchronized (this.syncObject) {
            while (length > 0) {
                // Checked before every slice, so a drop midway fails with 1117 after the earlier
                // slices were written.
                if (this.state != 2)
                    throw new ProtocolException2(1117, "Action impossible while not connected.");
                int chunkLength = length > chunkSize ? chunkSize : length;
                this.transport.writeLoop(data, offset, chunkLength, notify);
                offset += chunkLength;
                length -= chunkLength;
            }
        }
    }

    void sendChunk(byte[] data, int notify) throws ProtocolException2 {
        sendChunked(data, 0, data.length, notify, 65536);
    }

    void sendChunkAt(byte[] data, int offset, int length, int notify) throws ProtocolException2 {
        sendChunked(data, offset, length, notify, 65536);
    }

    /**
     * Returns 0 unless connected; after sendFile it reports the bytes read from the file so far.
     */
    public int getAvailable() {
        synchronized (this.syncObject) {
            if (this.state != 2)
                return 0;
            if (this.fileMode)
            {
                return this.fileBytesRead;
            }
            return this.transport.getPendingBytes();
        }
    }

    /**
     * Applied to the transport at once in any state, and again by applySocketSettings on connect.
     */
    public void setMaxLineLength(int maxLineLength) {
        synchronized (this.syncObject) {
            this.maxLineLength = maxLineLength;
            this.transport.setMaxPacketSize(maxLineLength);
        }
    }

    public int getMaxLineLength() {
        return this.maxLineLength;
    }

    public boolean isUseHttpPolicyFileMethod()
    {
        return false;
    }

    public void setUseHttpPolicyFileMethod(boolean paramBoolean)
    {
        synchronized (this.syncObject) {
        }
    }

    public void setLinger(boolean linger)
            throws ProtocolException2
    {
        synchronized (this.syncObject) {
            this.transport.setLingerEnabled(linger);
        }
    }

    public boolean isLinger() {
        return this.transport.isLingerEnabled();
    }

    public void setLingerTime(int lingerTime)
            throws ProtocolException2
    {
        synchronized (this.syncObject) {
            this.transport.setLingerTime(lingerTime);
        }
    }

    public int getLingerTime() {
        return this.transport.getLingerTime();
    }

    public void setKeepAliveFlag(boolean oobInline) throws ProtocolException2 {
        synchronized (this.syncObject) {
            this.transport.setOobInline(oobInline);
        }
    }

    public void setTcpNoDelay(boolean tcpNoDelay) throws ProtocolException2 {
        synchronized (this.syncObject) {
            this.transport.setTcpNoDelay(tcpNoDelay);
        }
    }

    public boolean isTcpNoDelay() {
        return this.transport.isTcpNoDelay();
    }

    public void setTcpKeepAlive(boolean tcpKeepAlive) throws ProtocolException2 {
        synchronized (this.syncObject) {
            this.transport.setKeepAlive(tcpKeepAlive);
        }
    }

    public boolean isTcpKeepAlive() {
        return this.transport.isKeepAlive();
    }

    public void setKeepAliveTime(int keepAliveTime) throws ProtocolException2 {
        synchronized (this.syncObject) {
            this.transport.setKeepAliveTime(keepAliveTime);
        }
    }

    public int getKeepAliveTime() {
        return this.transport.getKeepAliveTime();
    }

    public void setKeepAliveInterval(int keepAliveInterval) throws ProtocolException2 {
        synchronized (this.syncObject) {
            this.transport.setKeepAliveInterval(keepAliveInterval);
        }
    }

    public int getKeepAliveInterval() {
        return this.transport.getKeepAliveInterval();
    }

    public void setInBufferSize(int inBufferSize) throws ProtocolException2 {
        synchronized (this.syncObject) {
            this.transport.setReceiveBufferSize(inBufferSize);
        }
    }

    public int getInBufferSize() {
        return this.transport.getReceiveBufferSize();
    }

    public void setOutBufferSize(int outBufferSize) throws ProtocolException2 {
        synchronized (this.syncObject) {
            this.transport.setSendBufferSize(outBufferSize);
        }
    }

    public int getOutBufferSize() {
        return this.transport.getSendBufferSize();
    }

    void setMaxTransferRate(long bytesPerSecond)
            throws ProtocolException2
    {
        synchronized (this.syncObject) {
            this.transport.setRateLimit(bytesPerSecond);
        }
    }

    long getMaxTransferRate() {
        return this.transport.getRateLimit();
    }

    @Override
    public void setSocketTimeout(int seconds) {
        super.setSocketTimeout(seconds);
    }

    /**
     * Type 1 proxy request. Example: host h and port 443 give "CONNECT h:443 HTTP/1.0" and CRLF,
     * then a Basic Proxy-Authorization line only when an authorization value is set (sent as
     * stored, not encoded here), then extraHeaders, then the CRLF that ends the request.
     */
    private void sendConnectRequest() throws ProtocolException2 {
        String request = "CONNECT " + this.remoteHost + ":" + this.remotePort + " " + "HTTP/1.0" + "\r\n";

        String auth = this.firewall.getAuthorization();
        if (auth.length() > 0) {
            request = request + "Proxy-Authorization: Basic " + auth + "\r\n";
        }

        this.transport.write(StringCodec2.toBytes(request.toString()));
        if (this.extraHeaders.length > 0)
            this.transport.write(this.extraHeaders);
        this.transport.write(CRLF_BYTES);
    }

    /**
     * Handles the type 1 reply line by line, each line split at LF. The first line is kept as
     * replyBytes and later lines are ignored until the blank line that ends the headers, which
     * decides the outcome.
     */
    private void processReplyBytes(byte[] data, boolean complete)
            throws ProtocolException2
    {
        if (this.replyBytes == null) {
            if (complete) {
                this.authBuffer.appendRange(data, 0, data.length);
                int length = this.authBuffer.length();
                // 13 is CR; with LF as the delimiter each line can arrive with its CR still
                // attached.
                if (this.authBuffer.byteAt(length - 1) == 13)
                    length--;
                this.replyBytes = this.authBuffer.copyRange(0, length);
            } else {
                this.authBuffer.append(data);
            }
        }
        else if ((complete) && ((data.length == 0) || (data[0] == 13))) {
            // Reached on the blank line after the headers, delivered as an empty or CR-first
            // chunk. A '2' at index 9 completes the proxy connection and a '4' fails with 118 and
            // the decoded status line.
            try
            {
                // the status digit of "HTTP/1.x NNN"
                if (this.replyBytes[9] == 50)
                    onProxyReady();
                else if (this.replyBytes[9] == 52)
                    throw new ProtocolException2(118, "Firewall error. " + StringCodec2.decode(this.replyBytes, this.httpErrorEncoding) + ".");
            }
            catch (IndexOutOfBoundsException e)
            {
                // A status line shorter than ten bytes has no digit at index 9 and is reported as
                // the same firewall error.
                throw new ProtocolException2(118, "Firewall error. " + StringCodec2.decode(this.replyBytes, this.httpErrorEncoding) + ".");
            }
        }
    }

    /**
     * Type 4 uses NTLM; every other type that reaches here, in practice 5, uses Negotiate.
     */
    private String getAuthScheme()
    {
        return this.firewall.getType() == 4 ? "NTLM" : "Negotiate";
    }

    /**
     * Passed as the context argument of createToken and always null.
     */
    private Object getNoContext()
    {
        return null;
    }

    /**
     * Builds a base64 token for a Proxy-Authorization header, creating the authenticator on first
     * use. The Kerberos settings are copied in on every call, while the NTLMv2 flag and
     * certificate are set only when the authenticator is made.
     */
    String buildNtlmAuth(String scheme, String user, String password, String host, String challenge) {
        if (this.ntlmAuthenticator == null) {
            this.ntlmAuthenticator = new NtlmAuth(false, this.useSystemSspi, this.extendedProtection);

            this.ntlmAuthenticator.setUseNtlmV2(isUseNTLMV2());
            this.ntlmAuthenticator.setCertificate(getSslKeyStore() != null ? getSslKeyStore().getCertificate() : null);
        }
        this.ntlmAuthenticator.setModuleOptions(this.kerberosModuleOptions);
        this.ntlmAuthenticator.setRealm(this.kerberosRealm);
        this.ntlmAuthenticator.setKdc(this.kerberosKdc);
        this.ntlmAuthenticator.setAutoSetProps(this.autoSetKerberosProps);
        try {
            this.ntlmAuthenticator.setNoLmResponse(this.noLMResponse);
            // The challenge arrives base64-encoded, as taken from the Proxy-Authenticate header.
            byte[] token = StringCodec2.decodeBase64(challenge);

            token = this.ntlmAuthenticator.createToken(scheme, user, this.domain, password, host, token, getNoContext());

            // A null token yields an empty string rather than an error.
            if (token == null)
                return "";
            // Line breaks are removed so the token fits on a single header line.
            return StringCodec2.toBase64(token).replaceAll("\r\n", "");
        } catch (Exception e) {
        	// Any failure, including one from the authenticator, is rewrapped as a
        	// ProtocolException2 with code 0.
        	throw new ProtocolException2(0, ProtocolException2.describe(e));
        }
    }

    /**
     * Base64-decodes the input, passes it to decryptKey with the offset and the flag array it
     * receives, and returns the result base64-encoded; empty before an authenticator exists.
     */
    String buildNtlmBlock(String encoded, int offset, boolean[] secure) {
        if (this.ntlmAuthenticator == null) {
            return "";
        }
        try {
            byte[] data = StringCodec2.decodeBase64(encoded);

            byte[] decrypted = this.ntlmAuthenticator.decryptKey(data, offset, secure);

            return StringCodec2.toBase64(decrypted);
        } catch (Exception e) {
        	throw new ProtocolException2(0, ProtocolException2.describe(e));
        }
    }

    /**
     * Wraps the bytes through the authenticator and returns them base64-encoded without line
     * breaks; empty before an authenticator exists.
     */
    String buildNtlmBytes(byte[] data, int offset, boolean confidential) {
        if (this.ntlmAuthenticator == null) {
            return "";
        }
        try {
            byte[] wrapped = this.ntlmAuthenticator.wrapToken(data, offset, confidential);

            return StringCodec2.toBase64(wrapped).replaceAll("\r\n", "");
        } catch (Exception e) {
        	throw new ProtocolException2(0, ProtocolException2.describe(e));
        }
    }

    /**
     * Runs the challenge through buildNtlmBlock (its result is not used), then wraps a message of
     * byte 1, three zero bytes and the user name bytes. Example: user "ann" gives a 7-byte
     * message.
     */
    String buildNtlmHeader(String challenge, String user) {
        if (this.ntlmAuthenticator == null) {
            return "";
        }
        buildNtlmBlock(challenge, 0, new boolean[1]);
        byte[] userBytes = StringCodec2.toBytes(user);

        byte[] message = new byte[4 + userBytes.length];
        message[0] = 1;
        System.arraycopy(userBytes, 0, message, 4, userBytes.length);
        return buildNtlmBytes(message, 0, true);
    }

    /**
     * First request of the type 4/5 exchange: carries the token built from an empty challenge and
     * asks the proxy to keep the connection open for the next round. Phase 1 makes
     * processHttpReplyMore expect the status line.
     */
    private void sendHttpAuthRequest() throws ProtocolException2 {
        String authToken = buildNtlmAuth(getAuthScheme(), this.firewall.getUser(), this.firewall.getPassword(), getRemoteHost(), "");

        String request = "CONNECT " + this.remoteHost + ":" + this.remotePort + " " + "HTTP/1.0" + "\r\n" + "Proxy-Authorization: " + getAuthScheme() + " " + authToken + "\r\n" + "Proxy-Connection: Keep-Alive" + "\r\n";

        this.transport.write(StringCodec2.toBytes(request.toString()));
        if (this.extraHeaders.length > 0)
            this.transport.write(this.extraHeaders);
        this.transport.write(CRLF_BYTES);
        this.firewallPhase = 1;
    }

    /**
     * First type 8 request, sent without credentials so the proxy answers with a challenge; phase
     * 1 makes processHttpReply expect the status line.
     */
    private void sendHttpConnectRequest() throws ProtocolException2
    {
        String request = "CONNECT " + this.remoteHost + ":" + this.remotePort + " " + "HTTP/1.0" + "\r\n" + "Host: " + this.remoteHost + ":" + this.remotePort + "\r\n" + "Content-Length: 0" + "\r\n" + "Proxy-Connection: Keep-Alive" + "\r\n" + "Pragma: no-cache" + "\r\n";

        this.transport.write(StringCodec2.toBytes(request.toString()));
        if (this.extraHeaders.length > 0)
            this.transport.write(this.extraHeaders);
        this.transport.write(CRLF_BYTES);
        this.firewallPhase = 1;
    }

    /**
     * Type 8 handshake: status line (phase 1), headers (2), raw body skipped by length (3), the
     * authenticated CONNECT (4), and its status (5), after which the saved line settings return
     * and the connection completes.
     */
    private void processHttpReply(byte[] data, boolean complete) {
        this.responseBuffer.append(data);
        // In line mode a partial line keeps accumulating until its end arrives.
        if ((!complete) && (this.transport.isLineMode()))
            return;
        String line;
        int firstSpace;
        int secondSpace;
        String message;
        String authHeader;
        byte[] requestBytes;
        String text = "";
        switch (this.firewallPhase) {
            // The status code sits between the first two spaces. Example: "HTTP/1.1 407 Proxy
            // Authentication Required" gives 407 and the reason after it. Any code but 401 or 407
            // closes the connection and fails with 118.
            case 1:
                line = this.responseBuffer.getText();
                firstSpace = line.indexOf(" ");
                secondSpace = line.indexOf(" ", firstSpace + 1);
                String statusText = line.substring(firstSpace + 1, secondSpace);
                String reason = line.substring(secondSpace + 1);
                int statusCode = Integer.parseInt(statusText);
                if ((statusCode != 401) && (statusCode != 407)) {
                    doConnect(false, false);
                    onStatus(118, line);
                    message = "Firewall error: " + statusCode + " " + reason;
                    throw new ProtocolException2(118, message);
                }

                this.responseBuffer.clear();
                this.firewallPhase = 2;
                break;
            // One header per line; the empty line that ends them moves to phase 3.
            case 2:
                line = this.responseBuffer.getText();
                if (line.length() == 0) {
                    this.firewallPhase = 3;
                    // The headers are over, so line mode and delimiter are turned off and the body
                    // arrives as raw chunks for phase 3 to count.
                    this.transport.setLineMode(false);
                    this.transport.setDelimiter(EMPTY_BYTES);
                }
                String headerName = HeaderUtil.headerName(line);
                text = HeaderUtil.headerValue(line);
                if (headerName.equalsIgnoreCase("Content-Length")) {
                    this.contentLength = Integer.parseInt(text);
                    this.bytesRead = 0;
                }
                else if (headerName.equalsIgnoreCase("Proxy-Authenticate")) {
                    this.ntlm.parseChallenge(text);
                }
                // Falls into phase 3 only when the headers ended and no positive Content-Length
                // was given, so the authenticated request goes out at once.
                if ((this.firewallPhase != 3) || (this.contentLength > 0)) break;
            // Counts raw body bytes; reaching the announced length falls into phase 4, otherwise
            // it waits for more.
            case 3:
                this.bytesRead += data.length;
                if (this.bytesRead >= this.contentLength)
                    this.firewallPhase = 4;
                else
                    break;
            case 4:
                this.ntlm.setCredentials(this.firewall.getUser(), this.firewall.getPassword());
                // The authenticator gets the CONNECT method, firewall.getExtra() and an empty body
                // to compute its header.
                this.ntlm.setRequest("CONNECT", this.firewall.getExtra(), EMPTY_BYTES);
                authHeader = this.ntlm.toHeader();
                text = "CONNECT " + getRemoteHost() + ":" + getRemotePort() + " " + "HTTP/1.0" + "\r\n" + "Content-Length: 0" + "\r\n" + "Proxy-Connection: Keep-Alive" + "\r\n" + "Pragma: no-cache" + "\r\n" + "Proxy-Authorization: " + authHeader + "\r\n" + "\r\n";

                requestBytes = StringCodec2.toBytes(text);
                this.transport.write(requestBytes);
                this.firewallPhase = 5;
                break;
            // Reads the status of the authenticated request from the start of the buffer; a status
            // not starting with '2' fails with 118, otherwise the saved line mode and delimiter
            // return and the proxy connection completes.
            case 5:
                line = this.responseBuffer.getText();
                firstSpace = line.indexOf(" ");
                secondSpace = line.indexOf(" ", firstSpace + 1);
                String authStatus = line.substring(firstSpace + 1, secondSpace);
                String authReason = line.substring(secondSpace + 1);
                if (authStatus.charAt(0) != '2') {
                    doConnect(false, false);
                    onStatus(118, this.authBuffer.getText());
                    message = "Firewall error: " + authStatus + " " + authReason;
                    throw new ProtocolException2(118, message);
                }

                this.responseBuffer.clear();
                this.firewallPhase = 6;
                this.transport.setLineMode(this.savedBlocking);
                this.transport.setDelimiter(this.savedBuffer);
                onProxyReady();
        }

        // Cleared after every handled step, so each step works on fresh data.
        this.responseBuffer.clear();
    }

    /**
     * Type 4/5 handshake, one complete line at a time: status (phase 1), headers collecting the
     * challenge (2), body skipped by length (3) or by chunks (6), then the second CONNECT with the
     * answering token, its status (4) and its remaining headers (5).
     */
    private void processHttpReplyMore(byte[] data, boolean complete)
    {
        this.responseBuffer.append(data);
        if (!complete)
            return;
        String line;
        int firstSpace;
        int secondSpace;
        String message;
        String authToken;
        String text = "";
        switch (this.firewallPhase) {
            // The status code sits between the first two spaces; anything but 401 or 407 closes
            // the connection and fails with 118.
            case 1:
                line = this.responseBuffer.getText();
                firstSpace = line.indexOf(" ");
                secondSpace = line.indexOf(" ", firstSpace + 1);
                String statusText = line.substring(firstSpace + 1, secondSpace);
                String reason = line.substring(secondSpace + 1);
                int statusCode = Integer.parseInt(statusText);
                if ((statusCode != 401) && (statusCode != 407)) {
                    doConnect(false, false);
                    onStatus(118, line);
                    message = "Firewall error: " + statusCode + " " + reason;
                    throw new ProtocolException2(118, message);
                }

                this.responseBuffer.clear();
                this.firewallPhase = 2;
                break;
            case 2:
                line = this.responseBuffer.getText();
                String headerName = HeaderUtil.headerName(line);

                text = HeaderUtil.headerValue(line);
                if (headerName.equalsIgnoreCase("Content-Length")) {
                    this.contentLength = Integer.parseInt(text);
                    this.bytesRead = 0;
                } else if (headerName.equalsIgnoreCase("Proxy-Authenticate")) {
                    // The challenge is the header value after the scheme name and a space; a value
                    // of "NTLM abc" with scheme NTLM appends "abc". A value no longer than the
                    // scheme and a space adds nothing.
                    String authScheme = getAuthScheme();
                    if (text.length() > authScheme.length() + 1)
                        this.authBuffer.appendText(text.substring(authScheme.length() + 1));
                } else if ((headerName.equalsIgnoreCase("Transfer-Encoding")) && 
                        (text.length() > 0) && (text.equalsIgnoreCase("Chunked"))) {
                    this.chunked = true;
                }if ((complete) && (data.length == 0))
                    this.firewallPhase = (this.chunked ? 6 : 3);
                // An empty complete line has by now moved the phase to 6 for a chunked body or to
                // 3 otherwise.
                this.responseBuffer.clear();
                // Falls into phase 3 only when the body is empty, so the second request goes out
                // at once.
                if ((this.firewallPhase != 3) || (this.contentLength > 0)) break;
            // Each body line counts its length plus the two CRLF bytes that the delimiter removed;
            // an empty line counts 2. Example: Content-Length 10 and one 8-byte body line reach
            // 10.
            case 3:
                // body line plus its CRLF
                this.bytesRead += data.length + 2;

                this.responseBuffer.clear();
                if (this.bytesRead >= this.contentLength) {
                    // In a chunked body a finished chunk returns to phase 6 for the next size
                    // line; the last, zero-size chunk leaves contentLength 0, so the trailing
                    // empty line reaches the send below.
                    if ((this.chunked) && (this.contentLength > 0)) {
                        this.firewallPhase = 6;
                        break;
                    }
                    // The second token answers the collected challenge. The counters are reset
                    // because phase 4 reads a fresh reply.
                    authToken = buildNtlmAuth(getAuthScheme(), this.firewall.getUser(), this.firewall.getPassword(), getRemoteHost(), this.authBuffer.getText());
                    text = "CONNECT " + getRemoteHost() + ":" + getRemotePort() + " " + "HTTP/1.0" + "\r\n" + "Proxy-Authorization: " + getAuthScheme() + " " + authToken + "\r\n" + "Proxy-Connection: Keep-Alive" + "\r\n" + "\r\n";
                    this.transport.write(StringCodec2.toBytes(text));
                    this.chunked = false;
                    this.contentLength = 0;
                    this.bytesRead = 0;
                    this.firewallPhase = 4;
                }
                break;
            // Chunk size line in hex: "1a" sets contentLength 26 and returns to phase 3. An empty
            // buffer leaves the phase as it is.
            case 6:
                if (this.responseBuffer.length() > 0) {
                    this.contentLength = Integer.parseInt(this.responseBuffer.getText(), 16);

                    this.bytesRead = 0;
                    this.firewallPhase = 3;
                }
                this.responseBuffer.clear(); break;
            // Status of the authenticated request; one not starting with '2' closes the connection
            // and fails with 118.
            case 4:
                line = this.responseBuffer.getText();
                firstSpace = line.indexOf(" ");
                secondSpace = line.indexOf(" ", firstSpace + 1);
                String authStatus = line.substring(firstSpace + 1, secondSpace);
                String authReason = line.substring(secondSpace + 1);
                if (authStatus.charAt(0) != '2') {
                    doConnect(false, false);
                    onStatus(118, this.authBuffer.getText());
                    message = "Firewall error: " + authStatus + " " + authReason;
                    throw new ProtocolException2(118, message);
                }

                this.responseBuffer.clear();
                this.firewallPhase = 5;
                break;
            // Header lines of the success reply are discarded until the empty line that ends them,
            // which completes the proxy connection.
            case 5:
                this.responseBuffer.clear();
                if ((complete) && (data.length == 0))
                    onProxyReady();
                break;
        }
    }

    /**
     * SOCKS4 connect request to the target port and IPv4 address, with the firewall user as user
     * id.
     */
    private void sendSocks4Request()
            throws ProtocolException2
    {
        byte[] address = resolveAddress(this.remoteHost);
        // A host not in dotted IPv4 form is first resolved locally and remoteHost replaced by its
        // address; failure becomes 118, the code sendSocks4aRequest watches for.
        if (address[0] != 1) {
            try {
                this.remoteHost = HashtableUtil.getHostAddress(this.remoteHost, isUseIPv6());
                address = resolveAddress(this.remoteHost);
            } catch (Exception e) {
                throw new ProtocolException2(118, "Firewall error. Only resolved ip addresses are accepted.");
            }
        }
        byte[] userBytes = StringCodec2.toBytes(firewall.getUser());

        // Layout: version, command, two port bytes, four address bytes, user id and a zero
        // terminator; user "bob" makes 12 bytes.
        byte[] request = new byte[9 + userBytes.length];

        request[0] = 4;
        request[1] = 1;

        // Port in network order; 1080 gives bytes 4 and 56.
        request[2] = (byte)(this.remotePort >> 8);
        request[3] = (byte)(this.remotePort & 0xFF);

        // Skips the type byte at index 0 of the resolved address.
        System.arraycopy(address, 1, request, 4, 4);

        System.arraycopy(userBytes, 0, request, 8, userBytes.length);
        request[(request.length - 1)] = 0;

        this.transport.write(request);
    }

    /**
     * Only data[1] is read: 90 completes the proxy connection and anything else fails with 118 and
     * a message from identdErrors. onConnectResult set the packet size to 8 for this reply.
     */
    private void processSocks4Reply(byte[] data, boolean complete)
            throws ProtocolException2
    {
        if (data[1] == 90) {
            onProxyReady();
            return;
        }

        String reason;
        try {
            // Example: code 91 gives "91: Request rejected or failed."; a code whose offset falls
            // outside the table reports "<not known>".
            reason = data[1] + ": " + identdErrors[(data[1] - 90)];
        } catch (ArrayIndexOutOfBoundsException e) {
            reason = data[1] + ": <not known>";
        }
        throw new ProtocolException2(118, "Firewall error. " + reason + ".");
    }

    /**
     * Tries the request with a four-byte address first; only a 118 failure, raised when the host
     * cannot be resolved locally, switches to sending the name for the proxy to resolve.
     */
    private void sendSocks4aRequest()
            throws ProtocolException2
    {
        try
        {
            sendSocks4Request();
        } catch (ProtocolException2 e) {
            if (e.getCode() != 118)
            {
                throw e;
            }

            byte[] userBytes = StringCodec2.toBytes(this.firewall.getUser());

            // The failed host is not in IPv4 form, so resolveAddress returns the name form (type
            // 3, length, name), and copying from index 2 takes only the name.
            byte[] address = resolveAddress(this.remoteHost);
            int addressLength = address.length;

            // Layout: 8 header bytes, user id, zero, host name, zero. Example: user "bob" and a
            // 10-byte host name make 8+3+1+10+1 = 23 bytes.
            byte[] request = new byte[8 + userBytes.length + 1 + (addressLength - 2) + 1];

            request[0] = 4;
            request[1] = 1;

            request[2] = (byte)(this.remotePort >> 8);
            request[3] = (byte)(this.remotePort & 0xFF);

            // SOCKS4a: address 0.0.0.1 means the host name follows the user id
            request[6] = 0;
            request[5] = 0;
            request[4] = 0;
            request[7] = 1;

            System.arraycopy(userBytes, 0, request, 8, userBytes.length);

            request[(8 + userBytes.length)] = 0;

            System.arraycopy(address, 2, request, 9 + userBytes.length, addressLength - 2);

            request[(request.length - 1)] = 0;

            this.transport.write(request);
        }
    }

    /**
     * Offers two methods, 0 (none) and 2 (user name and password). onConnectResult limited the
     * next read to 2 bytes, the version and chosen method that processSocks5Reply checks in phase
     * 1.
     */
    private void sendSocks5Greeting() throws ProtocolException2
    {
        byte[] greeting = new byte[4];

        greeting[0] = 5;

        greeting[1] = 2;

        greeting[2] = 0;
        greeting[3] = 2;

        this.transport.write(greeting);
    }

    /**
     * Layout: sub-version 1, user length, user, password length, password. Example: user "bob" and
     * password "pw" make 1,3,b,o,b,2,p,w, 8 bytes.
     */
    private void sendSocks5Auth() throws ProtocolException2 {
        byte[] userBytes = StringCodec2.toBytes(this.firewall.getUser());
        byte[] passwordBytes = StringCodec2.toBytes(this.firewall.getPassword());

        byte[] request = new byte[3 + userBytes.length + passwordBytes.length];

        request[0] = 1;

        request[1] = (byte)userBytes.length;

        System.arraycopy(userBytes, 0, request, 2, userBytes.length);

        request[(2 + userBytes.length)] = (byte)passwordBytes.length;

        System.arraycopy(passwordBytes, 0, request, 3 + userBytes.length, passwordBytes.length);

        this.transport.write(request);
    }

    // SOCKS address: type 1 followed by four IPv4 bytes, or type 3 followed by the name length and the name
    private byte[] resolveAddress(String host) {
        StringTokenizer tokens = new StringTokenizer(host, ".");
        byte[] address = new byte[5];
        address[0] = 1;
        int i = 1;
        while (tokens.hasMoreTokens()) {
            try {
                if (i <= 4) {
                    // Fewer than four numeric parts, such as "10.5", keep the IPv4 form with the
                    // remaining bytes left 0.
                    address[(i++)] = (byte)Integer.parseInt(tokens.nextToken());
                    continue;
                }
                i = 6;
            } catch (NumberFormatException e) {
                i = 6;
                continue;
            }
            break;
        }
        // i stays 1 when the host had no parts at all, and is 6 after any part that ruled out the
        // IPv4 form.
        if ((i == 1) || (i == 6)) {
      	byte length = (byte)host.length();

            address = new byte[2 + length];

            address[0] = 3;

            address[1] = length;

            System.arraycopy(StringCodec2.toBytes(host), 0, address, 2, length);
        }

        return address;
    }

    /**
     * Limits the next read to the five bytes parseSocks5Address needs: version, reply code,
     * reserved byte, address type and first address byte. With resolveRemote the local and remote
     * endpoints are cleared so parseSocks5Bound can fill them from the proxy's replies.
     */
    private void sendSocks5Request() throws ProtocolException2
    {
        // Null tells parseSocks5Bound to finish at once unless parseSocks5Address starts an
        // address.
        this.resolvedHost = null;
        this.transport.setMaxPacketSize(5);
        if (this.resolveRemote) {
            this.localHost = "";
            this.localPort = 0;
            this.remoteHost = "";
            this.remotePort = 0;
            sendSocks5ConnectBlank();
        } else {
            sendSocks5ConnectDomain();
        }
    }

    private void sendSocks5ConnectDomain()
            throws ProtocolException2
    {
        byte[] address = resolveAddress(this.remoteHost);

        int addressLength = address.length;
        byte[] request = new byte[5 + addressLength];

        request[0] = 5;

        request[1] = 1;

        request[2] = 0;

        System.arraycopy(address, 0, request, 3, addressLength);

        request[(3 + addressLength)] = (byte)(this.remotePort >> 8);
        request[(4 + addressLength)] = (byte)(this.remotePort & 0xFF);

        this.transport.write(request);
    }

    /**
     * Command 2 with the empty name address 3,0 and port 0, 7 bytes in all; the proxy's replies
     * then report the addresses it used.
     */
    private void sendSocks5ConnectBlank() throws ProtocolException2 {
        byte[] address = resolveAddress("");

        int addressLength = address.length;
        byte[] request = new byte[5 + addressLength];

        request[0] = 5;

        request[1] = 2;

        request[2] = 0;

        System.arraycopy(address, 0, request, 3, addressLength);

        request[(3 + addressLength)] = 0;
        request[(4 + addressLength)] = 0;

        this.transport.write(request);
    }

    /**
     * Works out how many bytes follow the first five, sets the packet size to exactly that and
     * moves to phase 4. Type 1 has read one IPv4 byte, so 3 address and 2 port bytes remain (5);
     * type 3's first byte is the name length, so length + 2 remain; type 4 leaves 15 address and 2
     * port bytes (17). Example: a 9-byte name leaves 11. Other types fail with 118.
     */
    private void parseSocks5Address(byte addressType, byte firstByte) throws ProtocolException2 {
        byte restLength = 0;
        String hostPrefix = "";
        switch (addressType) {
            case 1:
                hostPrefix = (firstByte & 0xFF) + ".";
                restLength = 5;
                break;
            case 3:
                restLength = (byte)(firstByte + 2);

                break;
            case 4:
                hostPrefix = StringCodec2.toHex(firstByte & 0xFF, 1) + ":";
                restLength = 17;

                break;
            default:
                throw new ProtocolException2(118, "Firewall error. " + StringCodec2.printable(this.replyBytes) + ".");
        }if (this.resolveRemote) {
            this.resolvedHost = hostPrefix;
        }
        this.firewallPhase = 4;
        this.transport.setMaxPacketSize(restLength);
    }

    private void parseSocks5Bound(byte[] data) throws ProtocolException2 {
        if (this.resolvedHost == null) {
            onProxyReady();
            return;
        }

        int i = 0;

        int port = 0;
        try {
            if (this.resolvedHost.endsWith(".")) {
                i = 3;
                this.resolvedHost += (data[0] & 0xFF) + "." + (data[1] & 0xFF) + "." + (data[2] & 0xFF);
            }
            else if (this.resolvedHost.length() == 0) {
                i = data.length - 2;
                this.resolvedHost = StringCodec2.toText(data, 0, i);
            } else {
                for (i = 0; i < 15; i++) {
                    this.resolvedHost += StringCodec2.toHex(data[i] & 0xFF, 1);
                    if (i < 14)
                        this.resolvedHost += ":";
                }
            }
            // Big-endian port at offset i: bytes 0 and 80 give 80.
            port = (data[i] & 0xFF) << 8 | data[(i + 1)] & 0xFF;
        } catch (Exception e) {
            // Too few bytes end in the same firewall error.
            throw new ProtocolException2(118, "Firewall error. " + StringCodec2.printable(this.replyBytes) + ".");
        }
        // The first bind reply, with localHost still empty, records the address the proxy bound
        // and returns to phase 3 for the second reply, which records the peer as the remote
        // endpoint and completes the connection.
        if (this.localHost.length() == 0) {
            this.localHost = this.resolvedHost;
            this.localPort = port;
            this.firewallPhase = 3;
        } else {
            this.remoteHost = this.resolvedHost;
            this.remotePort = port;
            onProxyReady();
        }
        this.resolvedHost = null;
    }

    /**
     * SOCKS5 handshake: method choice (phase 1), optional user name check (2), reply header (3)
     * and the rest of the bound address (4).
     */
    private void processSocks5Reply(byte[] data, boolean complete) throws ProtocolException2
    {
        switch (this.firewallPhase) {
            case 1:
                // Method 2 needs the user name exchange first and 0 goes straight to the request;
                // -1 is the byte 0xFF, the proxy's refusal of every offered method.
                if (data[1] == 2) {
                    this.firewallPhase = 2;
                    sendSocks5Auth();
                    break;
                }
                else if (data[1] == 0) {
                    this.firewallPhase = 3;
                    sendSocks5Request();
                    break;
                }
                else if (data[1] == -1) {
                    this.firewallPhase = 0;
                    throw new ProtocolException2(118, "Firewall error. Authentication method not accepted by server.");
                }
                throw new ProtocolException2(118, "Firewall error. Authentication method not accepted by server.");

            case 2:
                // The reply to the user name and password; any status but 0 fails with the user
                // named in the message.
                if (data[1] == 0) {
                    this.firewallPhase = 3;
                    sendSocks5Request();
                } else {
                    throw new ProtocolException2(118, "Firewall error. User " + this.firewall.getUser() + " not accepted.");
                }
                break;
            case 3:
                // On success data[3] is the address type and data[4] the first address byte.
                if (data[1] == 0) {
                    parseSocks5Address(data[3], data[4]);
                } else {
                    String reason;
                    try {
                        // Example: code 5 reports "5: Connection refused."; code 0 never gets
                        // here.
                        reason = data[1] + ": " + socksErrors[data[1]];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        reason = data[1] + ": Unassigned";
                    }
                    throw new ProtocolException2(118, "Firewall error." + reason + ".");
                }
                break;
            case 4:
                parseSocks5Bound(data);
                break;
        }
    }

    /**
     * Undoes the handshake's temporary delimiter, packet size and line mode with the values chosen
     * for the session.
     */
    private void applySocketSettings() {
        this.transport.setDelimiter(this.delimiter);
        this.transport.setMaxPacketSize(this.maxLineLength);
        this.transport.setLineMode(this.singleLineMode);
    }

    /**
     * Runs when the transport's connect finishes. A failure is recorded and reported as a failed
     * connection; success either completes at once without a proxy or saves the line settings and
     * starts the handshake for the firewall type.
     */
    void onConnectResult(ProtocolException2 error) {
        if (error != null) {
            notifyStatus("Remote host disconnected.", error);

            setException((Exception) error);
            onConnectionState(error);
            return;
        }
        reportNoError();
        try
        {
            // Without a proxy there is no handshake, so the connection completes at once.
            if ((this.firewall == null) || (this.firewall.getType() == 0)) {
                onProxyReady();
                return;
            }
            // Saved so processHttpReply can put them back after the type 8 handshake.
            this.savedBlocking = this.transport.isLineMode();
            this.savedBuffer = this.transport.getDelimiter();
            this.transport.setLineMode(false);

            switch (this.firewall.getType()) {
                // Type 1 reads LF-ended lines, and a null replyBytes makes processReplyBytes
                // capture the first one.
                case 1:
                    this.transport.setDelimiter(LF_BYTE);
                    this.authBuffer.clear();
                    this.replyBytes = null;
                    sendConnectRequest();
                    break;
                // The SOCKS4 reply is a fixed 8 bytes, read as one packet.
                case 2:
                    this.transport.setDelimiter(EMPTY_BYTES);
                    this.transport.setMaxPacketSize(8);
                    sendSocks4Request();
                    break;
                // Phase 1 and a 2-byte packet size match the method choice the proxy sends back.
                case 3:
                    this.firewallPhase = 1;
                    this.transport.setDelimiter(EMPTY_BYTES);
                    this.transport.setMaxPacketSize(2);
                    sendSocks5Greeting();
                    break;
                // NTLM and Negotiate replies are read as lines.
                case 4:
                case 5:
                    this.transport.setLineMode(true);
                    this.authBuffer.clear();
                    this.replyBytes = null;
                    sendHttpAuthRequest();
                    break;
                // Same reply handling as type 2; only the request may carry the host name instead.
                case 6:
                    this.transport.setDelimiter(EMPTY_BYTES);
                    this.transport.setMaxPacketSize(8);
                    sendSocks4aRequest();
                    break;
                // Line mode with a freshly reset authenticator for the type 8 exchange.
                case 8:
                    this.transport.setLineMode(true);
                    this.authBuffer.clear();
                    this.replyBytes = null;
                    this.ntlm.reset();
                    sendHttpConnectRequest();
            }
        }
        catch (ProtocolException2 failure)
        {
            // A handshake write failure is recorded, a blocking connect is released by forcing
            // state 0, and the socket is closed with close errors dropped.
            setException((Exception) failure);
            if (this.pendingMode == 1)
                this.state = 0;
            try {
                this.transport.disconnect(false, false);
            }
            catch (ProtocolException2 ignored)
            {
            }
        }
    }

    /**
     * Routes each received chunk: while connected to a waiting read, the output stream and the
     * listener; before that to the proxy parser for the firewall type. Parser failures are
     * recorded and close the socket.
     */
    void onDataReceived(byte[] data, boolean complete)
    {
        // After a failure has been recorded, further data is dropped until the waiting call picks
        // up the error.
        if (this.pendingException != null)
            return;
        if (this.state == 2) {
            if (this.response == null) {
                this.responseBuffer.append(data);
                // Example: readLimit 100 completes once 100 or more bytes are buffered even
                // mid-chunk; readLimit 0 waits for a complete chunk.
                if ((complete) || ((this.readLimit > 0) && (this.responseBuffer.length() >= this.readLimit))) {
                    if (this.responseCharset == null)
                        this.response = this.responseBuffer.toString();
                    else
                        this.response = StringCodec2.decode(this.responseBuffer.toByteArray(), this.responseCharset);
                    this.responseBuffer.clear();
                    // Reading stops after a response so no later bytes are consumed before the
                    // next read asks for them.
                    setFlushOnWrite(false);
                }
            }
            else {
                try {
                    if (this.outputStream != null)
                        this.outputStream.write(data);
                } catch (Exception e) {
                    setException(e);
                }
            }
            // The listener sees the data in every case, also when a synchronous read consumed it.
            if (this.recordLength > 0)
                processBufferedData(data, complete);
            else
                notifyData(data, complete);
            return;
        }

        try {
            if ((this.firewall == null) || (this.firewall.getType() == 0)) {
                // data arrived before the connection was reported; wait for it unless the socket changed or a disconnect started
                Socket socket = this.transport.getSocket();
                do {
                    if ((socket != this.transport.getSocket()) || (this.state == 3))
                        return;
                    // Re-checks every 100 ms until the connection is reported.
                    HashtableUtil.waitFor(this.syncObject, 100);
                }
                while (this.state != 2);
                // Once connected, the same data is handled again through the connected branch.
                onDataReceived(data, complete);
                return;
            }
            // Types 2 and 6 share the SOCKS4 reply, 4 and 5 the NTLM/Negotiate reply.
            switch (this.firewall.getType()) {
                case 1:
                    processReplyBytes(data, complete);
                    break;
                case 2:
                case 6:
                    processSocks4Reply(data, complete);
                    break;
                case 3:
                    processSocks5Reply(data, complete);
                    break;
                case 4:
                case 5:
                    processHttpReplyMore(data, complete);
                    break;
                case 8:
                    processHttpReply(data, complete);
            }
        }
        catch (ProtocolException2 failure)
        {
            // Recorded for the waiting call; a blocking connect is released by forcing state 0 and
            // the socket is closed with close errors dropped.
            setException((Exception) failure);
            if (this.pendingMode == 1)
                this.state = 0;
            try {
                this.transport.disconnect(false, false);
            }
            catch (ProtocolException2 ignored)
            {
            }
        }
    }

    /**
     * Socket-level failure or close: while connecting it is reported as a failed connection (32000
     * when no error was recorded), after that as a disconnect; a closed control reports nothing.
     * TLS progress and the firewall's connected flag are reset either way.
     */
    void notifyConnectFailure(EncodingException error)
    {
        if (error != null) {
            setException((Exception) error);
        }
        finishConnectFailure();
        this.secureState = 0;
        if (this.state == 1) {
            onConnectionState(this.pendingException == null ? new ProtocolException2(32000, "Could not establish connection.") : this.pendingException);
        }
        else if (this.state != 0) {
            onDisconnectState(this.pendingException);
        }
        if (this.firewall != null)
            this.firewall.setConnected(false);
    }

    /**
     * Errors are reported only while connected; during a connect they arrive through the connect
     * and data paths.
     */
    void onSocketError(ProtocolException2 error) {
        if (this.state == 2)
            reportError(error);
    }

    /**
     * In mode 1 ready-to-send waits for TLS to be in place (secureState 3); otherwise being
     * connected is enough.
     */
    void onWritable() {
        boolean flag = this.state == 2;
        if (this.authMode == 1) {
            flag = this.secureState == 3;
        }
        if (flag)
            notifyReady();
    }

    /**
     * Wraps the current socket in TLS and, with a positive timeout, waits for the handshake.
     * Returns true when the socket already was TLS or when the transport now uses the new secure
     * socket.
     */
    private boolean negotiateSsl(int timeoutSeconds) throws ProtocolException2 {
        synchronized (this.syncObject) {
            if (this.sslSession == null) {
                // Creating through setSslProvider applies the configured name; an empty name makes
                // no session there, so ensureSslProvider creates a default one.
                setSslProvider(this.sslProvider);
                if (this.sslSession == null)
                    ensureSslProvider();
            }

            this.sslSession.setKeyInfo(this.serverCertificate);
            this.sslSession.setKeyStoreInfo(this.clientCertificate);
            Socket plainSocket = this.transport.getSocket();
            if (this.sslSession.isSslSocket(plainSocket)) {
                return true;
            }
            // The plain socket is made blocking and the reader paused while the TLS socket is
            // built on it.
            this.transport.setSocketBlocking(plainSocket, true);
            this.transport.setReaderPaused(true);

            Socket secureSocket = this.sslSession.createSocket(plainSocket, getRemoteHost(), this.clientMode, 
                    false, 
                    isUnsupported(), 
                    this.reuseSession, 
                    this.sslAutoDetect);
            // A handshake error already known when createSocket returns is thrown at once.
            if (this.sslSession.getHandshakeError() != null) {
                throw this.sslSession.getHandshakeError();
            }
            // Example: 20 seconds sets a deadline 20000 ms ahead; each socket step waits for the
            // remaining time until secureState reaches 3 or the state changes.
            if (timeoutSeconds > 0) {
                long deadline = System.currentTimeMillis() + timeoutSeconds * 1000;
                int startState = this.state;
                while ((this.secureState != 3) && (this.state == startState)) {
                    onSocketStep((int)(deadline - System.currentTimeMillis()));
                }
                // A state of 0 means the connection dropped during the wait; the handshake error
                // is preferred over the generic 32000.
                if (this.state == 0) {
                    if (this.sslSession.getHandshakeError() != null)
                        throw this.sslSession.getHandshakeError();
                    throw new ProtocolException2(32000, "Remote host disconnected during SSL negotiation.");
                }
            }

            // False means the transport still holds the old socket, so the connected report is
            // left to the TLS callbacks.
            return secureSocket == this.transport.getSocket();
        }
    }

    /**
     * The proxy, if any, has accepted the tunnel: both status events fire before finishConnect.
     */
    private void onProxyReady() {
        if ((this.firewall != null) && (this.firewall.getType() != 0)) {
            notifyStatus("Firewall connection complete.", null);
        }
        notifyStatus("Remote host connection complete.", null);
        finishConnect();
    }

    /**
     * Last step of a connect: TLS per activeAuthMode, then the session settings and the connected
     * report. Any failure is reported as a failed connection and the socket is closed.
     */
    private void finishConnect() {
        try {
            // Reading stays off while TLS is set up.
            this.transport.setReadEnabled(false);
            boolean flag = true;
            int timeoutSeconds;
            // Mode 1 negotiates now; mode 2 depends on secureState; any other mode connects in
            // plain.
            switch (this.activeAuthMode) {
                case 1:
                    timeoutSeconds = this.timeoutStamp != 0L ? this.timeoutValue : 20;

                    flag = negotiateSsl(timeoutSeconds);
                    break;
                case 2:
                    // Mode 2 with secureState 1 moves to 2 and reads CRLF-ended lines, returning
                    // without a connected report; with 2 it negotiates; with any other value it
                    // connects in plain.
                    switch (this.secureState) {
                        case 1:
                            this.secureState = 2;
                            this.transport.setDelimiter(CRLF_BYTES);
                            this.transport.setReadEnabled(true);
                            return;
                        case 2:
                            timeoutSeconds = this.timeoutStamp != 0L ? this.timeoutValue : 20;

                            flag = negotiateSsl(timeoutSeconds);
                    }
            }

            // Skipped when negotiateSsl returned false; the TLS callbacks then report the
            // connection.
            if (flag) {
                applySocketSettings();

                // Sets state 2 before reading is turned back on, so arriving data takes the
                // connected branch of onDataReceived.
                onConnectionState(null);
                this.transport.setReadEnabled(this.flushOnWrite);
                // Wakes threads waiting on syncObject, such as onDataReceived's wait for the
                // connected state.
                HashtableUtil.notifyAllWaiters(this.syncObject);
            }
        } catch (Exception error) {
            setException(error);
            onConnectionState(getException());
            try {
                this.transport.disconnect(false, false);
            }
            catch (ProtocolException2 ignored) {
            }
        }
    }

    /**
     * Wakes waiters and then polls every 20 ms until the queued work is done or an error is
     * recorded; posting threads use it to wait for their callback.
     */
    void waitForSsl() {
        HashtableUtil.notifyAllWaiters(this.syncObject);
        while ((this.pendingException == null) && (!this.eventQueue.isDone()))
            HashtableUtil.waitFor(this.syncObject, 20);
    }

    // splits incoming data into records of recordLength bytes
    private void processBufferedData(byte[] data, boolean complete) {
        // Example: recordLength 4 and 10 new bytes deliver two 4-byte records and keep 2 bytes for
        // the next call; each record is sent with endOfLine false.
        this.pendingData.write(data);
        while (this.pendingData.length() >= this.recordLength) {
            byte[] record = this.pendingData.copyRange(0, this.recordLength);
            this.pendingData = this.pendingData.removeRange(0, this.recordLength);
            notifyData(record, false);
            if (this.recordLength <= 0) {
                byte[] rest = this.pendingData.toByteArray();
                this.pendingData.clear();
                notifyData(rest, complete);
                break;
            }
        }
    }

    /**
     * Closes without blocking, drops close errors, and then clears the base state.
     */
    @Override
    public void shutdownConnection() throws ProtocolException2 {
        synchronized (this.syncObject) {
            try {
                doConnect(false, false);
            } catch (ProtocolException2 ignored) {
            }
            clearState();
        }
    }

    void sendMessage(String message) {
        dispatchMessage(message);
    }

    /**
     * From another thread the message is queued for the owner thread and the caller waits; on the
     * owner thread linkMonitor and then eventListener receive it.
     */
    public void dispatchMessage(String message) {
        if ((this.ownerThread != null) && (HashtableUtil.currentThread() != this.ownerThread)) {
            this.eventQueue.postMessage(message);
            waitForSsl();
            return;
        }
        if (this.linkMonitor != null)
            this.linkMonitor.dispatchMessage(message);
        if (this.eventListener != null)
            this.eventListener.dispatchMessage(message);
    }

    void relayNtlmRequest(byte[] certificate, String subject, String issuer, String status, boolean[] accept)
    {
        handleNtlmRequest(certificate, subject, issuer, status, accept);
    }

    /**
     * Decides whether a received certificate is accepted: acceptAnyServerCert accepts outright,
     * otherwise the thumbprints of clientCertificate and localCertificate are compared with the
     * received one. The listener then sees the same accept array with the decision so far.
     */
    public void handleNtlmRequest(byte[] certificate, String subject, String issuer, String status, boolean[] accept)
    {
        if ((this.ownerThread != null) && (HashtableUtil.currentThread() != this.ownerThread)) {
            this.eventQueue.postCertificate(certificate, subject, issuer, status, accept);
            waitForSsl();
            return;
        }
        KeyInfo trusted = getClientCertificate();
        KeyInfo received = new KeyInfo(certificate);
        if (this.acceptAnyServerCert) {
            accept[0] = true;
        } else if (trusted != null) {
            byte[] thumbprint = trusted.getThumbprint();
            // Consulted only when not already accepted and the thumbprint is not empty; a
            // thumbprint of "*" accepts any certificate.
            if ((!accept[0]) && (thumbprint.length > 0)) {
                if (StringCodec2.sameBytes(thumbprint, wildcard))
                    accept[0] = true;
                else
                    accept[0] = StringCodec2.sameBytes(thumbprint, received.getThumbprint());
            }
        }
        // Same comparison with the local certificate, again only when still not accepted.
        if ((!accept[0]) && (this.localCertificate != null)) {
            byte[] thumbprint = this.localCertificate.getThumbprint();
            if (thumbprint.length > 0) {
                if (StringCodec2.sameBytes(thumbprint, wildcard))
                    accept[0] = true;
                else
                    accept[0] = StringCodec2.sameBytes(thumbprint, received.getThumbprint());
            }
        }
        // linkMonitor, when present, gets the array instead of eventListener.
        if (this.linkMonitor != null) {
            this.linkMonitor.handleNtlmRequest(certificate, subject, issuer, status, accept);
            return;
        }
        if (this.eventListener != null)
            this.eventListener.handleNtlmRequest(certificate, subject, issuer, status, accept);
    }

    /**
     * Reports the outcome of a TLS handshake on the owner thread: success resumes reading, failure
     * records the error and closes the connection.
     */
    void onSslHandshake(ProtocolException2 error) {
        if ((this.ownerThread != null) && (HashtableUtil.currentThread() != this.ownerThread)) {
            this.eventQueue.postSslResult(error);
            waitForSsl();
            return;
        }
        if (error == null) {
            notifyStatus("SSL handshake complete.", this.pendingException);
            this.transport.setReaderPaused(false);
        } else {
            setException((Exception) error);
            notifyStatus("SSL connection broken.", this.pendingException);
            try {
                doConnect(false, false);
            } catch (ProtocolException2 ignored) {
            }
        }
        // A connected control, or any failure, produces a connected report; the failure case sets
        // state 0.
        if ((this.state == 2) || (error != null))
            onConnectionState(error);
        // Set in both cases, which isSecured combines with the session's SSL socket.
        this.secureState = 3;
    }

    /**
     * Reports the result of building the TLS socket and then swaps it into the transport.
     */
    void onSslChannelReady(ProtocolException2 error, Object plainSocket, Object secureSocket) {
        if ((this.ownerThread != null) && (HashtableUtil.currentThread() != this.ownerThread)) {
            this.eventQueue.postSslChannel(error, plainSocket, secureSocket);
            waitForSsl();
            // After the queued call has run on the owner thread, the swap is completed here on the
            // calling thread.
            completeSslChannel(error, plainSocket, secureSocket, false);
            return;
        }
        // Callbacks for a socket the transport no longer uses are ignored.
        if (this.transport.getSocketObject() != plainSocket)
            return;
        if (error != null) {
            setException((Exception) error);
            notifyStatus("SSL connection broken.", this.pendingException);
        } else {
            notifyStatus("SSL handshake complete.", this.pendingException);
        }
        completeSslChannel(error, plainSocket, secureSocket, false);
    }

    /**
     * Reports status only: with fromQueue true, completeSslChannel changes nothing.
     */
    void onSslChannelReadyDirect(ProtocolException2 error, Object plainSocket, Object secureSocket) {
        if (this.transport.getSocketObject() != plainSocket)
            return;
        if (error != null) {
            setException((Exception) error);
            notifyStatus("SSL connection broken.", this.pendingException);
        } else {
            notifyStatus("SSL handshake complete.", this.pendingException);
        }
        completeSslChannel(error, plainSocket, secureSocket, true);
    }

    /**
     * Installs the secure socket in the transport, then resumes reading on success or closes on
     * failure, and reports the connection state; all of this is skipped when fromQueue is set.
     */
    void completeSslChannel(ProtocolException2 error, Object plainSocket, Object secureSocket, boolean fromQueue) {
        if (this.transport.getSocketObject() != plainSocket)
            return;
        if (!fromQueue) {
            // A failure recorded before the swap closes the connection first.
            if (this.pendingException != null) {
                try {
                    doConnect(false, false);
                } catch (ProtocolException2 ignored) {
                }
            }
            Socket socket = (Socket) secureSocket;
            this.transport.setSocket(socket);
            if (this.pendingException == null) {
                this.transport.setSocketBlocking(socket, false);
                try {
                    this.transport.setReaderPaused(false);
                    // A 2-second read timeout is set on the secure socket once reading resumes.
                    socket.setSoTimeout(2000);
                } catch (Exception ignored) {
                }
            } else {
                try {
                    doConnect(false, false);
                } catch (ProtocolException2 ignored) {
                }
            }
            if ((this.state == 2) || (error != null))
                onConnectionState(error);
            this.secureState = 3;
        }
    }

    public void notifyStatus(String status, EncodingException error) {
        // Status events move to the owner thread only when fireFromMainThread is set.
        if ((this.fireFromMainThread) && (this.ownerThread != null) && (HashtableUtil.currentThread() != this.ownerThread)) {
            this.eventQueue.postStatus(status, error);
            waitForSsl();
            return;
        }
        if (error == null)
            fireConnectionStatus(status, 0, "OK", "");
        else
            fireConnectionStatus(status, error.getCode(), error.getMessage(), "");
    }

    /**
     * Sets state 2 on success or 0 on failure and reports it; from another thread the call is
     * queued for the owner thread.
     */
    public void onConnectionState(EncodingException error) {
        if ((this.ownerThread != null) && (HashtableUtil.currentThread() != this.ownerThread)) {
            this.eventQueue.postConnected(error);
            waitForSsl();
            return;
        }
        this.state = error == null ? 2 : 0;
        if (this.firewall != null)
            this.firewall.setConnected(this.state == 2);
        if (error != null) {
            fireConnected(error.getCode(), error.getMessage());
        } else {
            fireConnected(0, "OK");
            // With a proxy, ready-to-send is also raised here once connected.
            if ((this.firewall != null) && (this.firewall.getType() != 0))
                notifyReady();
        }
    }

    /**
     * Resets TLS progress and state to closed, then reports the disconnect; from another thread
     * the call is queued for the owner thread.
     */
    public void onDisconnectState(EncodingException error) {
        if ((this.ownerThread != null) && (HashtableUtil.currentThread() != this.ownerThread)) {
            this.eventQueue.postDisconnected(error);
            waitForSsl();
            return;
        }
        this.secureState = 0;
        this.state = 0;
        if (this.firewall != null)
            this.firewall.setConnected(false);
        notifyStatus("Remote host disconnected.", error);
        if (error != null)
            fireDisconnected(error.getCode(), error.getMessage());
        else
            fireDisconnected(0, "OK");
    }

    public void fireConnected(int code, String description) {
        if (this.dataListener != null)
            this.dataListener.onConnected(code, description);
    }

    /**
     * The detail argument is not forwarded to the listener.
     */
    public void fireConnectionStatus(String event, int code, String description, String detail) {
        if (this.dataListener != null)
            this.dataListener.onConnectionStatus(event, code, description);
    }

    public void notifyData(byte[] data, boolean endOfLine) {
        if (this.dataListener != null)
            this.dataListener.onDataIn(data, endOfLine);
    }

    public void onBinaryHint(int type, byte[] data) {
    }

    /**
     * Forwarded to the listener's onError; the proxy parsers call it with code 118 just before
     * failing.
     */
    @Override
    public void onStatus(int code, String description) {
        if (this.dataListener != null)
            this.dataListener.onError(code, description);
    }

    public void notifyReady() {
        if (this.dataListener != null)
            this.dataListener.onReadyToSend();
    }

    public void fireDisconnected(int code, String description) {
        if (this.dataListener != null)
            this.dataListener.onDisconnected(code, description);
    }
    /** A reply the protocol can't follow: the failure is kept for the waiting call and the connection is dropped. */
    void abortWith(EncodingException error) {
        notifyFailure(error);
        // The close does not block and drops its own errors, so the recorded failure is what
        // remains.
        closeQuietly();
    }

    /** The received bytes held back until a record of RecordLength bytes is complete. */
    public byte[] getPendingData() {
        // Read under syncObject, like the other state queries.
        synchronized (this.syncObject) {
            return this.pendingData.toByteArray();
        }
    }

}
