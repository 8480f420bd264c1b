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
    private static final String[] socksErrors = { "", "General SOCKS server failure.", "Connection not allowed by ruleset.", "Network unreachable.", "Host unreachable.", "Connection refused.", "TTL expired.", "Command not supported.", "Address type not supported." };

    private static final String[] identdErrors = { "", "Request rejected or failed.", "Request rejected because SOCKS server cannot connect to identd on the client.", "Request rejected because the client program and identd report different user-ids." };

    private int state;

    private int firewallPhase;

    private int pendingMode;

    private boolean flushOnWrite;

    private byte[] delimiter;

    private int maxLineLength;

    private boolean singleLineMode;

    private int remotePort;

    private String remoteHost;

    protected int localPort;

    protected String localHost;

    private String resolvedHost;

    protected SocketHandler transport;

    protected String domain;

    private NtlmAuth ntlmAuthenticator;

    private boolean noLMResponse;

    protected boolean useSystemSspi;

    protected boolean extendedProtection;

    private String kerberosSpn;

    protected FirewallSettings firewall;

    private byte[] extraHeaders;

    private boolean savedBlocking;

    private byte[] savedBuffer;

    private DigestAuth3 ntlm;

    private ByteArrayBuilder responseBuffer;

    private ByteArrayBuilder authBuffer;

    private int contentLength;

    private int bytesRead;

    private boolean chunked;

    private byte[] replyBytes;

    private boolean resolveRemote;

    private PendingAction eventQueue;

    private boolean fireFromMainThread;

    private static final byte[] wildcard = StringCodec2.toBytes("*");

    private OutputStream outputStream;

    protected boolean closeStreamAfterTransfer;

    private boolean autoStart;

    private boolean fileMode;

    private boolean connectionFlag;

    private int fileBytesRead;

    private int connectTimeout;

    private SslSocketHandler2 sslSession;

    public String sslProvider;

    private KeyInfo clientCertificate;

    protected KeyInfo localCertificate;

    protected KeyInfo serverCertificate;

    protected int secureState;

    private int authMode;

    protected int activeAuthMode;

    private boolean clientMode;

    private boolean useDefaultCredentials;

    private boolean reuseSession;

    private boolean includeCertChain;

    private boolean acceptAnyServerCert;

    private boolean renegotiation;

    private ControlListener eventListener;

    private ChunkFilter linkMonitor;

    protected String response;

    private String responseCharset;

    private ControlEventSink dataListener;

    protected boolean listenerControl;

    protected boolean sslAutoDetect;

    private boolean useNTLMV2;

    private String kerberosModuleOptions;

    private String kerberosRealm;

    private String kerberosKdc;

    private boolean autoSetKerberosProps;

    private int readLimit;

    private int recordLength;

    private ByteArrayBuilder pendingData;

    private String httpErrorEncoding;

    public FirewallControl(Object paramObject1, Object paramObject2) {
        this(paramObject1, null, paramObject2);
    }

    public FirewallControl(Object paramObject1, Socket paramSocket, Object paramObject2)
    {
        super(paramObject2);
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

        registerListeners(paramObject1);
        if (this.listenerControl)
            this.authMode = 0;

        this.eventQueue = new PendingAction(this);
        this.transport = new SocketHandler(this, paramSocket, paramObject2)
        {
            @Override
            public void onError(ProtocolException2 parammk)
            {
                FirewallControl.this.onConnectResult(parammk);
            }

            @Override
            public void onDisconnectError(EncodingException parammk)
            {
                FirewallControl.this.notifyConnectFailure(parammk);
            }

            @Override
            public void onBytesReceived(byte[] paramArrayOfByte, boolean paramBoolean)
            {
                FirewallControl.this.onDataReceived(paramArrayOfByte, paramBoolean);
            }

            @Override
            public void reportError(EncodingException paramIOException)
            {
                FirewallControl.this.onSocketError((ProtocolException2) paramIOException);
            }

            @Override
            public void onIdle() {
                FirewallControl.this.onWritable();
            }

            @Override
            public void onBinaryHint(int paramInt, byte[] paramArrayOfByte) {
                FirewallControl.this.onBinaryHint(paramInt, paramArrayOfByte);
            }
        };
        if (paramSocket != null) {
            this.remoteHost = HashtableUtil.getRemoteHostAddress(paramSocket);
            this.remotePort = HashtableUtil.getRemotePort(paramSocket);
        }
    }

    @Override
    public void setOwner(Object paramObject) {
        super.setOwner(paramObject);
        if (this.transport != null)
            this.transport.setOwner(paramObject);
    }

    public void registerListeners(Object paramObject)
    {
        if ((paramObject instanceof ControlEventSink))
            this.dataListener = ((ControlEventSink)paramObject);
        if ((paramObject instanceof ControlListener))
            this.eventListener = ((ControlListener)paramObject);
        this.listenerControl = ((paramObject instanceof ControlListener));
    }

    @Override
    public void dispose(boolean paramBoolean) {
        if ((paramBoolean) && (!this.disposed)) {
            try {
                doConnect(false, false);
            }
            catch (Exception localException)
            {
            }
        }
        if (this.transport != null)
            this.transport.dispose();
        super.dispose(paramBoolean);
    }

    public void setAutoStart(boolean paramBoolean)
    {
        this.autoStart = paramBoolean;
    }

    @Override
    protected String accessProperty(ConfigEntry paramConfigQuery)
            throws ProtocolException2
    {
        if (paramConfigQuery.matchesName("Domain"))
        {
            if (paramConfigQuery.isValueless())
                return this.domain;
            this.domain = paramConfigQuery.getRawValue();
        }
        else if (paramConfigQuery.matchesName("LocalHost"))
        {
            if (paramConfigQuery.isValueless())
                return getLocalHost();
            setLocalHost(paramConfigQuery.getValue());
        }
        else if (paramConfigQuery.matchesName("LocalPort"))
        {
            if (paramConfigQuery.isValueless())
                return getLocalPort() + "";
            setLocalPort(paramConfigQuery.getInt());
        }
        else if (paramConfigQuery.matchesName("FirewallData"))
        {
            if (paramConfigQuery.isValueless())
                return StringCodec2.toText(getFirewallData());
            setFirewallData(StringCodec2.toBytes(paramConfigQuery.getRawValue()));
        }
        else if (paramConfigQuery.matchesName("FirewallListener"))
        {
            if (paramConfigQuery.isValueless())
                return isResolveRemote() + "";
            setResolveRemote(paramConfigQuery.getBoolean());
        }
        else if (paramConfigQuery.matchesName("SingleLineMode"))
        {
            if (paramConfigQuery.isValueless())
                return isSingleLineMode() + "";
            setSingleLineMode(paramConfigQuery.getBoolean());
        }
        else if (paramConfigQuery.matchesName("TcpNoDelay"))
        {
            if (paramConfigQuery.isValueless())
                return isTcpNoDelay() + "";
            setTcpNoDelay(paramConfigQuery.getBoolean());
        }
        else if (paramConfigQuery.matchesName("InBufferSize"))
        {
            if (paramConfigQuery.isValueless())
                return getInBufferSize() + "";
            setInBufferSize(paramConfigQuery.getInt());
        }
        else if (paramConfigQuery.matchesName("OutBufferSize"))
        {
            if (paramConfigQuery.isValueless())
                return getOutBufferSize() + "";
            setOutBufferSize(paramConfigQuery.getInt());
        }
        else if (paramConfigQuery.matchesName("MaxLineLength"))
        {
            if (paramConfigQuery.isValueless())
                return getMaxLineLength() + "";
            setMaxLineLength(paramConfigQuery.getInt());
        }
        else if (paramConfigQuery.matchesName("UseHTTPPolicyFileMethod"))
        {
            if (paramConfigQuery.isValueless())
                return isUseHttpPolicyFileMethod() + "";
            setUseHttpPolicyFileMethod(paramConfigQuery.getBoolean());
        }
        else if (paramConfigQuery.matchesName("hf13FireConnectionStatusFromMainThread"))
        {
            if (paramConfigQuery.isValueless())
                return this.fireFromMainThread + "";
            this.fireFromMainThread = paramConfigQuery.getBoolean();
        }
        else if (paramConfigQuery.matchesName("HF12FireFromMasterThread"))
        {
            if (paramConfigQuery.isValueless())
                return isClosed2() + "";
            setFirewallFromMaster(paramConfigQuery.getBoolean());
        }
        else if (paramConfigQuery.matchesName("UseIPv6"))
        {
            if (paramConfigQuery.isValueless())
                return isUseIPv6() + "";
            setUseIPv6(paramConfigQuery.getBoolean());
        }
        else if (paramConfigQuery.matchesName("MaxTransferRate"))
        {
            if (paramConfigQuery.isValueless())
                return getMaxTransferRate() + "";
            setMaxTransferRate(paramConfigQuery.getLong());
        }
        else if (paramConfigQuery.matchesName("SSLIncludeCertChain"))
        {
            if (paramConfigQuery.isValueless())
                return isIncludeCertChain() + "";
            setIncludeCertChain(paramConfigQuery.getBoolean());
        }
        else if ((paramConfigQuery.matchesName("SSLProtocol")) || (paramConfigQuery.matchesName("SSLContextProtocol")))
        {
            if (paramConfigQuery.isValueless())
                return getSslProtocol();
            setSslProtocol(paramConfigQuery.getRawValue());
        }
        else if (paramConfigQuery.matchesName("SSLPreferPFSCipherSuites"))
        {
            if (paramConfigQuery.isValueless())
                return isPreferPfsCipherSuites() + "";
            setPreferPfsCipherSuites(paramConfigQuery.getBoolean());
        }
        else if (paramConfigQuery.matchesName("SSLPreferEnabledCipherSuites"))
        {
            if (paramConfigQuery.isValueless())
                return isPreferEnabledCipherSuites() + "";
            setPreferEnabledCipherSuites(paramConfigQuery.getBoolean());
        }
        else if (paramConfigQuery.matchesName("SSLEnabledCipherSuites"))
        {
            if (paramConfigQuery.isValueless())
                return getEnabledCipherSuites();
            setEnabledCipherSuites(paramConfigQuery.getRawValue());
        }
        else if (paramConfigQuery.matchesName("ReuseSSLSession"))
        {
            if (paramConfigQuery.isValueless())
                return isReuseSession() + "";
            setReuseSession(paramConfigQuery.getBoolean());
        }
        else if (paramConfigQuery.matchesName("SSLProvider"))
        {
            if (paramConfigQuery.isValueless())
                return getSslProvider() + "";
            setSslProvider(paramConfigQuery.getValue());
        }
        else if (paramConfigQuery.matchesName("SSLCipherStrength"))
        {
            if (paramConfigQuery.isValueless())
                return getSslCipherStrength() + "";
            setSslCipherStrength(paramConfigQuery.getInt());
        }
        else if (paramConfigQuery.matchesName("SSLEnabledProtocols"))
        {
            if (paramConfigQuery.isValueless())
                return getEnabledProtocols() + "";
            setEnabledProtocols(paramConfigQuery.getInt());
        }
        else if (paramConfigQuery.matchesName("SSLClientMode"))
        {
            if (paramConfigQuery.isValueless())
                return isClientMode() + "";
            setClientMode(paramConfigQuery.getBoolean());
        }
        else if (paramConfigQuery.matchesName("UseDefaultCredentials"))
        {
            if (paramConfigQuery.isValueless())
                return isUseDefaultCredentials() + "";
            setUseDefaultCredentials(paramConfigQuery.getBoolean());
        }
        else if (paramConfigQuery.matchesName("AcceptAnyServerCert"))
        {
            if (paramConfigQuery.isValueless())
                return isAcceptAnyServerCert() + "";
            setAcceptAnyServerCert(paramConfigQuery.getBoolean());
        }
        else if (paramConfigQuery.matchesName("SSLEnableRenegotiation"))
        {
            if (paramConfigQuery.isValueless())
                return isRenegotiation() + "";
            setRenegotiation(paramConfigQuery.getBoolean());
        }
        else if (paramConfigQuery.matchesName("ExtendedProtection"))
        {
            if (paramConfigQuery.isValueless())
                return this.extendedProtection + "";
            this.extendedProtection = paramConfigQuery.getBoolean();
        }
        else if (paramConfigQuery.matchesName("FirewallAutoDetect"))
        {
            if (this.firewall == null) { this.firewall = new FirewallSettings();
            }
            if (paramConfigQuery.isValueless())
                return this.firewall.isAutoDetect() + "";
            this.firewall.setAutoDetect(paramConfigQuery.getBoolean());
        }
        else if (paramConfigQuery.matchesName("FirewallType"))
        {
            if (this.firewall == null) { this.firewall = new FirewallSettings();
            }
            if (paramConfigQuery.isValueless())
                return this.firewall.getType() + "";
            this.firewall.setType(paramConfigQuery.getInt());
        }
        else if (paramConfigQuery.matchesName("FirewallHost"))
        {
            if (this.firewall == null) { this.firewall = new FirewallSettings();
            }
            if (paramConfigQuery.isValueless())
                return this.firewall.getHost();
            this.firewall.setHost(paramConfigQuery.getValue());
        }
        else if (paramConfigQuery.matchesName("FirewallPort"))
        {
            if (this.firewall == null) { this.firewall = new FirewallSettings();
            }
            if (paramConfigQuery.isValueless())
                return this.firewall.getPort() + "";
            this.firewall.setPort(paramConfigQuery.getInt());
        }
        else if (paramConfigQuery.matchesName("FirewallUser"))
        {
            if (this.firewall == null) { this.firewall = new FirewallSettings();
            }
            if (paramConfigQuery.isValueless())
                return this.firewall.getUser();
            this.firewall.setUser(paramConfigQuery.getValue());
        }
        else if (paramConfigQuery.matchesName("FirewallPassword"))
        {
            if (this.firewall == null) { this.firewall = new FirewallSettings();
            }
            if (paramConfigQuery.isValueless())
                return this.firewall.getPassword();
            this.firewall.setPassword(paramConfigQuery.getValue());
        }
        else if (paramConfigQuery.matchesName("FirewallAuthorization"))
        {
            if (this.firewall == null) { this.firewall = new FirewallSettings();
            }
            if (paramConfigQuery.isValueless())
                return this.firewall.getAuthorization();
            this.firewall.setAuthorization(paramConfigQuery.getValue());
        }
        else if (paramConfigQuery.matchesName("CloseStreamAfterTransfer"))
        {
            if (paramConfigQuery.isValueless())
                return this.closeStreamAfterTransfer + "";
            this.closeStreamAfterTransfer = paramConfigQuery.getBoolean();
        }
        else if (paramConfigQuery.matchesName("UseSystemSSPI"))
        {
            if (paramConfigQuery.isValueless())
                return this.useSystemSspi + "";
            this.useSystemSspi = paramConfigQuery.getBoolean();
        }
        else if (paramConfigQuery.matchesName("KerberosSPN"))
        {
            if (paramConfigQuery.isValueless())
                return this.kerberosSpn;
            this.kerberosSpn = paramConfigQuery.getValue();
        }
        else if (paramConfigQuery.matchesName("TCPKeepAlive"))
        {
            if (paramConfigQuery.isValueless())
                return isTcpKeepAlive() + "";
            setTcpKeepAlive(paramConfigQuery.getBoolean());
        }
        else if (paramConfigQuery.matchesName("KeepAliveTime"))
        {
            if (paramConfigQuery.isValueless())
                return getKeepAliveTime() + "";
            setKeepAliveTime(paramConfigQuery.getInt());
        }
        else if (paramConfigQuery.matchesName("KeepAliveInterval"))
        {
            if (paramConfigQuery.isValueless())
                return getKeepAliveInterval() + "";
            setKeepAliveInterval(paramConfigQuery.getInt());
        }
        else if (paramConfigQuery.matchesName("LingerTime"))
        {
            if (paramConfigQuery.isValueless())
                return getLingerTime() + "";
            setLingerTime(paramConfigQuery.getInt());
        }
        else if (paramConfigQuery.matchesName("Linger"))
        {
            if (paramConfigQuery.isValueless())
                return isLinger() + "";
            setLinger(paramConfigQuery.getBoolean());
        }
        else if (paramConfigQuery.matchesName("NoLMResponseNTLMv1"))
        {
            if (paramConfigQuery.isValueless())
                return this.noLMResponse + "";
            this.noLMResponse = paramConfigQuery.getBoolean();
        }
        else if (paramConfigQuery.matchesName("UseNTLMV2"))
        {
            if (paramConfigQuery.isValueless())
                return isUseNTLMV2() + "";
            setUseNTLMV2(paramConfigQuery.getBoolean());
        }
        else if (paramConfigQuery.matchesName("KerberosModuleOptions"))
        {
            if (paramConfigQuery.isValueless())
                return this.kerberosModuleOptions;
            this.kerberosModuleOptions = paramConfigQuery.getValue();
        }
        else if (paramConfigQuery.matchesName("KerberosRealm"))
        {
            if (paramConfigQuery.isValueless())
                return this.kerberosRealm;
            this.kerberosRealm = paramConfigQuery.getValue();
        }
        else if (paramConfigQuery.matchesName("KerberosKDC"))
        {
            if (paramConfigQuery.isValueless())
                return this.kerberosKdc;
            this.kerberosKdc = paramConfigQuery.getValue();
        }
        else if (paramConfigQuery.matchesName("AutoSetKerberosProps"))
        {
            if (paramConfigQuery.isValueless())
                return this.autoSetKerberosProps + "";
            this.autoSetKerberosProps = paramConfigQuery.getBoolean();
        }
        else if ((paramConfigQuery.matchesName("KerberosLog")) && (paramConfigQuery.isValueless()))
        {
            if (this.ntlmAuthenticator != null)
                return this.ntlmAuthenticator.getLog();
        }
        else if (paramConfigQuery.matchesName("HTTPErrorEncoding"))
        {
            if (paramConfigQuery.isValueless())
                return this.httpErrorEncoding;
            this.httpErrorEncoding = paramConfigQuery.getValue();
        }
        else if (paramConfigQuery.matchesName("ConnectionTimeout"))
        {
            if (paramConfigQuery.isValueless())
                return this.connectTimeout + "";
            this.connectTimeout = paramConfigQuery.getInt();
        }
        else if (paramConfigQuery.matchesName("Recordlength"))
        {
            if (paramConfigQuery.isValueless())
                return this.recordLength + "";
            this.recordLength = paramConfigQuery.getInt();
        }
        else
        {
            return super.accessProperty(paramConfigQuery);
        }
        return "";
    }

    public void setUseNTLMV2(boolean paramBoolean)
    {
        this.useNTLMV2 = paramBoolean;
    }

    public boolean isUseNTLMV2()
    {
        return this.useNTLMV2;
    }

    public void setUseIPv6(boolean paramBoolean)
    {
        this.transport.setUseIPv6(paramBoolean);
    }

    public boolean isUseIPv6()
    {
        return this.transport.isUseIPv6();
    }

    public String getHttpErrorEncoding() {
        return this.httpErrorEncoding;
    }

    @Override
    void prepareConnect() {
        super.prepareConnect();
        if (this.ownerThread == null)
            this.eventQueue.execute();
    }

    @Override
    void onSocketStep(int paramInt) throws ProtocolException2 {
        try {
            super.onSocketStep(paramInt);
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

    public void setCloseStreamAfterTransfer(boolean paramBoolean)
    {
        this.closeStreamAfterTransfer = paramBoolean;
    }

    public boolean isSingleLineMode()
    {
        return this.singleLineMode;
    }

    public void setSingleLineMode(boolean paramBoolean)
    {
        synchronized (this.syncObject) {
            this.singleLineMode = paramBoolean;
            if ((paramBoolean) && (this.autoStart))
                setFlushOnWrite(false);
            if (this.state == 2)
                this.transport.setLineMode(paramBoolean);
        }
    }

    public void setResolveRemote(boolean paramBoolean) throws ProtocolException2 {
        synchronized (this.syncObject) {
            if ((this.state != 0) && (this.state != 3))
                throw new ProtocolException2(211, "Action impossible in control's present state.");
            this.resolveRemote = paramBoolean;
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

    public void setIncludeCertChain(boolean paramBoolean)
    {
        this.includeCertChain = paramBoolean;
    }

    public boolean isReuseSession()
    {
        return this.reuseSession;
    }

    public void setReuseSession(boolean paramBoolean)
    {
        this.reuseSession = paramBoolean;
    }

    public void setAuthMode(int paramInt) throws ProtocolException2 {
        synchronized (this.syncObject) {
            if ((this.state == 1) || (this.state == 2)) {
                throw new ProtocolException2(212, "Action impossible while connected.");
            }

            this.authMode = paramInt;
        }
    }

    public int getAuthMode()
    {
        return this.authMode;
    }

    void updateActiveAuthMode() {
        this.activeAuthMode = (this.authMode == 0 ? 1 : this.authMode);
    }

    public boolean isClientMode()
    {
        return this.clientMode;
    }

    public void setClientMode(boolean paramBoolean)
    {
        this.clientMode = paramBoolean;
    }

    public boolean isRenegotiation()
    {
        return this.renegotiation;
    }

    public void setRenegotiation(boolean paramBoolean)
    {
        this.renegotiation = paramBoolean;
    }

    public boolean isUseDefaultCredentials()
    {
        return this.useDefaultCredentials;
    }

    public void setUseDefaultCredentials(boolean paramBoolean)
    {
        this.useDefaultCredentials = paramBoolean;
    }

    public void connectSsl()
            throws ProtocolException2
    {
        startSsl();
    }

    boolean isSecured()
    {
        return (this.secureState == 3) && (this.sslSession != null) && (this.sslSession.sslSocket != null);
    }

    void closeSocketsFor(boolean paramBoolean, Socket paramSocket) throws IOException {
        SSLSocket localSSLSocket = this.sslSession != null ? this.sslSession.sslSocket : null;
        Socket localSocket = this.sslSession != null ? this.sslSession.socket : null;
        if (localSocket == null)
            localSocket = paramSocket;
        closeSockets(paramBoolean, localSSLSocket, localSocket);
    }

    void closeSockets(boolean paramBoolean, Socket paramSocket1, Socket paramSocket2) throws IOException {
        if ((paramSocket1 != null) && (isSecured()))
            paramSocket1.close();
        if ((paramSocket2 != null) && (!paramBoolean)) {
            paramSocket2.close();
            if ((this.sslSession != null) && (paramSocket2 == this.sslSession.socket))
                this.sslSession.socket = null;
        }
    }

    void renegotiateSsl() throws ProtocolException2 {
        if (!isSecured()) {
            return;
        }
        Socket localSocket = this.transport.getSocket();
        this.transport.setReaderPaused(true);
        this.transport.setSocket(this.sslSession.socket);
        if (this.sslSession.isSslSocket(localSocket)) {
            try {
                closeSockets(true, localSocket, this.sslSession.socket);

                this.transport.setSocket(this.sslSession.socket);
            } catch (IOException localIOException) {
            }
        }
        this.transport.setReaderPaused(false);
        try {
            this.sslSession.socket.setSoTimeout(100);
        } catch (Exception localException) {
        }
        this.secureState = 0;
    }

    void startSsl() throws ProtocolException2 {
        startSslWithTimeout(this.timeoutStamp != 0L ? this.timeoutValue : 20);
    }

    void startSslWithTimeout(int paramInt)
            throws ProtocolException2
    {
        synchronized (this.syncObject) {
            if (!isConnected())
                throw new ProtocolException2(211, "StartSSL can only be invoked while the control is connected.");
            try {
                negotiateSsl(paramInt);
            } catch (ProtocolException2 localmk) {
                try {
                    doConnect(false, false);
                }
                catch (ProtocolException2 localmk1)
                {
                }
                throw localmk;
            }
        }
    }

    public void negotiateSecurityToken(byte[] paramArrayOfByte, String paramString1, String paramString2, String paramString3, boolean[] paramArrayOfBoolean)
    {
        synchronized (this.syncObject) {
            if ((this.state == 1) || (this.state == 2))
                relayNtlmRequest(paramArrayOfByte, paramString1, paramString2, paramString3, paramArrayOfBoolean);
        }
    }

    public void sendCommand(String paramString)
    {
        synchronized (this.syncObject) {
            sendMessage(paramString);
        }
    }

    public void onSslError(ProtocolException2 paramIOException, Object paramObject1, Object paramObject2)
    {
        synchronized (this.syncObject) {
            onSslChannelReady(paramIOException, paramObject1, paramObject2);
        }
    }

    protected boolean ensureSslProvider() throws ProtocolException2 {
        if (this.initialized) return false;
        if (this.sslSession == null) {
            this.sslSession = SslProviderFactory.create(this, this.syncObject);

            if (this.sslSession == null)
                throw new ProtocolException2(13001, "Cannot find SSL security provider.");
        }
        return true;
    }

    public void setSslCipherStrength(int paramInt) throws ProtocolException2 {
        if (ensureSslProvider())
            this.sslSession.setMinKeySize(paramInt);
    }

    public int getSslCipherStrength() {
        return this.sslSession != null ? this.sslSession.getMinKeySize() : 0;
    }

    public void setSslProtocol(String paramString) throws ProtocolException2 {
        if (ensureSslProvider())
            this.sslSession.setProtocol(paramString);
    }

    public String getSslProtocol() {
        return this.sslSession != null ? this.sslSession.getProtocol() : "";
    }

    public void setPreferPfsCipherSuites(boolean paramBoolean) throws ProtocolException2 {
        if (ensureSslProvider())
            this.sslSession.setDheFirst(paramBoolean);
    }

    public boolean isPreferPfsCipherSuites() {
        return this.sslSession != null ? this.sslSession.isDheFirst() : false;
    }

    public void setPreferEnabledCipherSuites(boolean paramBoolean) throws ProtocolException2 {
        if (ensureSslProvider())
            this.sslSession.setUseEnabledSuites(paramBoolean);
    }

    public boolean isPreferEnabledCipherSuites() {
        return this.sslSession != null ? this.sslSession.isUseEnabledSuites() : false;
    }

    public void setEnabledCipherSuites(String paramString) throws ProtocolException2 {
        if (ensureSslProvider())
            this.sslSession.setCipherSuites(paramString);
    }

    public String getEnabledCipherSuites() {
        return this.sslSession != null ? this.sslSession.getCipherSuitesText() : "";
    }

    public void setEnabledProtocols(int paramInt) throws ProtocolException2 {
        if (ensureSslProvider())
            this.sslSession.setCipherMask(paramInt);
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

    public KeyInfo getSslKeyStore()
    {
        return this.sslSession != null ? (KeyInfo) this.sslSession.getTrustStoreInfo() : null;
    }

    public void setClientCertificate(KeyInfo paramKeyInfo) throws ProtocolException2 {
        this.clientCertificate = paramKeyInfo;
    }

    public KeyInfo getClientCertificate() {
        return this.clientCertificate;
    }

    public KeyInfo getServerCertificate() {
        return this.serverCertificate;
    }

    public void setServerCertificate(KeyInfo paramKeyInfo) {
        if (paramKeyInfo != null) {
            if (!paramKeyInfo.hasPrivateKey())
                throw new ProtocolException2(223, "SSLCert must have a private key.");
            if (paramKeyInfo.getCertificate() == null)
                throw new ProtocolException2(281, "SSLCert must have an X509 certificate.");
        }
        this.serverCertificate = paramKeyInfo;
    }

    public void setSslProvider(String paramString) throws ProtocolException2 {
        synchronized (this.syncObject) {
            this.sslProvider = StringCodec2.nullToEmpty(paramString);
            if ((paramString.length() > 0) && (ensureSslProvider()))
                this.sslSession.setProvider(paramString);
        }
    }

    public String getSslProvider() {
        if (this.sslSession != null)
            return this.sslSession.getProvider();
        return this.sslProvider;
    }

    public void setAcceptAnyServerCert(boolean paramBoolean)
    {
        this.acceptAnyServerCert = paramBoolean;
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

    public void connectWithSocket(Socket paramSocket) throws ProtocolException2 {
        synchronized (this.syncObject) {
            if (this.state != 0)
                throw new ProtocolException2(211, "Action impossible in control's present state.");
            this.transport.setSocket(paramSocket);
        }
    }

    public void connectTo(String paramString, int paramInt) throws ProtocolException2 {
        setRemoteHost(paramString);
        setRemotePort(paramInt);

        openConnection(true);
    }

    public void connect() throws ProtocolException2 {
        openConnection(false);
    }

    public String sendAndReceive() throws ProtocolException2 {
        synchronized (this.syncObject) {
            if (this.state != 2)
                throw new ProtocolException2(1117, "Action impossible while not connected.");
            resetState();
            try
            {
                String str = readResponse();
                return str;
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

    String readResponseAt(int paramInt)
            throws ProtocolException2
    {
        return readResponseWithLength(paramInt, null);
    }

    String readResponseWithLength(int paramInt, String paramString)
            throws ProtocolException2
    {
        if (this.state != 2) {
            throw new ProtocolException2(1117, "Action impossible while not connected.");
        }
        this.readLimit = paramInt;
        this.responseCharset = paramString;
        this.response = null;
        this.responseBuffer.clear();
        this.responseBuffer.setCharset(this.charsetConfig.getCharsetSpec());

        setFlushOnWrite(true);
        while (this.response == null) {
            if (!isConnected())
                throw (this.pendingException == null ? new ProtocolException2(32000, "Connection closed.") : this.pendingException);
            processEvents();
        }
        this.readLimit = 0;
        this.responseCharset = null;
        return this.response;
    }

    public void sendRaw(byte[] paramArrayOfByte)
            throws ProtocolException2
    {
        writeBytes(paramArrayOfByte);
    }

    public void sendLine(String paramString)
            throws ProtocolException2
    {
        writeBytes(this.charsetConfig.encode(paramString + "\r\n"));
    }

    public FirewallSettings getFirewall() {
        return this.firewall;
    }

    public void setFirewall(FirewallSettings paramFirewallSettings)
            throws ProtocolException2
    {
        synchronized (this.syncObject) {
            if ((this.state != 0) && (this.state != 3))
                throw new ProtocolException2(211, "Action impossible in control's present state.");
            if (paramFirewallSettings != null) {
                try {
                    this.firewall = ((FirewallSettings)paramFirewallSettings.clone());
                } catch (Exception localException) {
                    this.firewall = paramFirewallSettings;
                }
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

    public void setFirewallDataRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
            throws ProtocolException2
    {
        synchronized (this.syncObject) {
            if ((this.state != 0) && (this.state != 3))
                throw new ProtocolException2(211, "Action impossible in control's present state.");
            if (paramArrayOfByte == null)
            {
                this.extraHeaders = EMPTY_BYTES;
            } else {
                this.extraHeaders = new byte[paramInt2];
                System.arraycopy(paramArrayOfByte, paramInt1, this.extraHeaders, 0, paramInt2);
            }
        }
    }

    public void setFirewallData(byte[] paramArrayOfByte)
            throws ProtocolException2
    {
        setFirewallDataRange(paramArrayOfByte, 0, paramArrayOfByte == null ? 0 : paramArrayOfByte.length);
    }

    public void setLocalHost(String paramString)
            throws ProtocolException2
    {
        synchronized (this.syncObject) {
            if ((this.state != 0) && (this.state != 3))
                throw new ProtocolException2(107, "Cannot change the LocalHost at this time. A connection is in progress.");
            this.localHost = paramString;
            this.transport.setLocalHost(StringCodec2.nullToEmpty(paramString));
        }
    }

    public String getLocalHost() {
        synchronized (this.syncObject) {
            String str;
            if ((this.state == 2) && (this.localHost.length() > 0)) {
                str = this.localHost; return str; }
            return this.transport.getLocalHost();
        }
    }

    public void setLocalPort(int paramInt) throws ProtocolException2 {
        synchronized (this.syncObject) {
            if ((this.state != 0) && (this.state != 3))
                throw new ProtocolException2(106, "Cannot change the LocalPort at this time. A connection is in progress.");
            this.transport.setLocalPort(paramInt);
        }
    }

    public int getLocalPort()
    {
        synchronized (this.syncObject) {
        	return (this.state == 2) && (this.localPort != 0) ? this.localPort : this.transport.getLocalPort();
        }
    }

    public void setRemoteHost(String paramString)
            throws ProtocolException2
    {
        synchronized (this.syncObject) {
            if ((this.state != 0) && (this.state != 3))
                throw new ProtocolException2(101, "Cannot change the RemoteHost at this time. A connection is in progress.");
            this.remoteHost = StringCodec2.nullToEmpty(paramString);
        }
    }

    public String getRemoteHost() {
        return this.remoteHost;
    }

    public void setRemotePort(int paramInt) throws ProtocolException2 {
        synchronized (this.syncObject) {
            if ((this.state != 0) && (this.state != 3))
                throw new ProtocolException2(100, "Cannot change the RemotePort at this time. A connection is in progress.");
            this.remotePort = paramInt;
        }
    }

    public int getRemotePort() {
        return this.remotePort;
    }

    @Override
    void resetState() {
        super.resetState();
        this.secureState = 0;
    }

    public void openConnection(boolean paramBoolean)
            throws ProtocolException2
    {
        synchronized (this.syncObject) {
            boolean bool = (this.timeoutValue > 0) || ((paramBoolean) && (this.connectTimeout > 0));
            int i = bool && (this.timeoutStamp == 0L) ? 1 : 0;
            if (paramBoolean) {
                if (this.state == 1)
                    throw new ProtocolException2(1105, "Already connecting. If you want to reconnect, close the current connection first.");
                if (this.state == 2)
                    throw new ProtocolException2(104, "Already connected. If you want to reconnect, close the current connection first.");
                if (i != 0)
                    resetState();
                else
                    this.secureState = 0;
            }
            try {
                doConnect(paramBoolean, bool);
                return;
            } finally {
                if (i != 0) {
                    this.timeoutStamp = 0L;
                    if (this.flushRequested)
                        prepareConnect();
                }
            }
        }
    }

    void doConnect(boolean paramBoolean1, boolean paramBoolean2)
            throws ProtocolException2
    {
        int i = this.timeoutValue;
        boolean bool = false;
        if ((paramBoolean1) && (paramBoolean2) && (this.connectTimeout > 0)) {
            this.timeoutValue = this.connectTimeout;
            bool = true;
            resetState();
        }
        try {
            if (paramBoolean1) {
                updateActiveAuthMode();
                if ((this.firewall != null) && (this.firewall.getType() != 0)) {
                    this.transport.setRemoteHost(this.firewall.getHost());
                    this.transport.setRemotePort(this.firewall.getPort());
                } else {
                    this.transport.setRemoteHost(this.remoteHost);
                    this.transport.setRemotePort(this.remotePort);
                }
                if (this.linkMonitor != null)
                    this.linkMonitor.reset();
                this.state = 1;
                this.firewallPhase = 0;
                this.responseBuffer.clear();
                setException((Exception) null);
                this.transport.setReadEnabled(true);
            } else {
                if (this.state == 0) {
                    this.transport.disconnect(false, false);
                    return;
                }
                this.state = 3;
            }
            this.pendingMode = (paramBoolean2 ? 1 : 2);
            int j = this.state;
            try {
                this.transport.disconnect(paramBoolean1, paramBoolean2);
            } catch (ProtocolException2 localmk1) {
                this.state = 0;
                throw localmk1;
            }
            if (this.pendingMode == 1)
                while (j == this.state)
                    try {
                        processEvents();
                    } catch (ProtocolException2 localmk2) {
                        this.state = 0;
                        this.transport.disconnect(false, false);
                        throw localmk2;
                    }
        }
        finally
        {
            if (bool)
                this.timeoutValue = i;
        }
    }

    public boolean isConnectionFlag() {
        return this.connectionFlag;
    }

    public void setConnectionFlag(boolean paramBoolean)
    {
        this.connectionFlag = paramBoolean;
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

    public void setFlushOnWrite(boolean paramBoolean) {
        synchronized (this.syncObject) {
            this.flushOnWrite = paramBoolean;
            if (this.state == 2)
                this.transport.setReadEnabled(paramBoolean);
        }
    }

    public boolean isFlushOnWrite() {
        return this.flushOnWrite;
    }

    public void setDelimiter(byte[] paramArrayOfByte) {
        synchronized (this.syncObject) {
            this.delimiter = StringCodec2.copyOf(paramArrayOfByte);
            if (this.state == 2)
                this.transport.setDelimiter(this.delimiter);
        }
    }

    public byte[] getDelimiter() {
        return this.delimiter;
    }

    public void sendFile(String paramString)
            throws ProtocolException2
    {
        try
        {
            this.fileMode = true;
            this.fileBytesRead = 0;
            sendStreamAndClose(new BufferedInputStream(new FileInputStream(paramString)), true);
        } catch (IOException localIOException) {
            String str = "Could not open file: " + ProtocolException2.describe(localIOException);
            throw new ProtocolException2(303, str);
        }
    }

    public void sendStream(InputStream paramInputStream)
            throws ProtocolException2
    {
        this.fileMode = false;
        sendStreamAndClose(paramInputStream, this.closeStreamAfterTransfer);
    }

    public void sendStreamAndClose(InputStream paramInputStream, boolean paramBoolean)
            throws ProtocolException2
    {
        try
        {
            int i = (this.timeoutValue > 0) && (this.timeoutStamp == 0L) ? 1 : 0;
            if (i != 0)
                resetState();
            try {
                byte[] arrayOfByte = new byte[getOutBufferSize() == 0 ? 65536 : getOutBufferSize()];
                int j = -1;
                while ((j = paramInputStream.read(arrayOfByte, 0, arrayOfByte.length)) > 0) {
                    synchronized (this.syncObject)
                    {
                        sendChunkAt(arrayOfByte, 0, j, 1);
                        if (this.fileMode)
                            this.fileBytesRead += j;
                    }
                }
            } finally {
                if (i != 0) {
                    this.timeoutStamp = 0L;
                    if (this.flushRequested)
                        prepareConnect();
                }
            }
        } catch (IOException localIOException) {
            throw new ProtocolException2(305, "Cannot read from stream: " + ProtocolException2.describe(localIOException));
        } finally {
            try {
                if ((paramBoolean) && (paramInputStream != null))
                    paramInputStream.close();
            }
            catch (IOException localIOException2)
            {
            }
        }
    }

    public void setOutputStream(OutputStream paramOutputStream)
            throws ProtocolException2
    {
        this.outputStream = paramOutputStream;
    }

    protected void closeQuietly()
    {
        try {
            doConnect(false, false);
        }
        catch (ProtocolException2 localIOException) {
        }
    }

    public void sendData(byte[] paramArrayOfByte)
            throws ProtocolException2
    {
        if ((paramArrayOfByte != null) && (paramArrayOfByte.length > 0))
            this.transport.sendUrgent(paramArrayOfByte);
    }

    public void writeBytes(byte[] paramArrayOfByte)
            throws ProtocolException2
    {
        if ((paramArrayOfByte == null) || (paramArrayOfByte.length == 0)) return;
        sendBytes(paramArrayOfByte, 0, paramArrayOfByte.length);
    }

    public void sendBytes(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
            throws ProtocolException2
    {
        this.fileMode = false;
        if ((paramArrayOfByte == null) || (paramInt2 == 0)) return;
        synchronized (this.syncObject) {
            if (this.state != 2)
                throw new ProtocolException2(1117, "Action impossible while not connected.");
            int i = (this.timeoutValue > 0) && (this.timeoutStamp == 0L) ? 1 : 0;
            if (i != 0)
                resetState();
            try {
                this.transport.write(paramArrayOfByte, paramInt1, paramInt2);
            } finally {
                if (i != 0) {
                    this.timeoutStamp = 0L;
                    if (this.flushRequested)
                        prepareConnect();
                }
            }
        }
    }

    void sendChunked(byte[] paramArrayOfByte, int paramInt1, int paramInt2, int paramInt3, int paramInt4) throws ProtocolException2 {
        synchronized (this.syncObject) {
            while (paramInt2 > 0) {
                if (this.state != 2)
                    throw new ProtocolException2(1117, "Action impossible while not connected.");
                int i = paramInt2 > paramInt4 ? paramInt4 : paramInt2;
                this.transport.writeLoop(paramArrayOfByte, paramInt1, i, paramInt3);
                paramInt1 += i;
                paramInt2 -= i;
            }
        }
    }

    void sendChunk(byte[] paramArrayOfByte, int paramInt) throws ProtocolException2 {
        sendChunked(paramArrayOfByte, 0, paramArrayOfByte.length, paramInt, 65536);
    }

    void sendChunkAt(byte[] paramArrayOfByte, int paramInt1, int paramInt2, int paramInt3) throws ProtocolException2 {
        sendChunked(paramArrayOfByte, paramInt1, paramInt2, paramInt3, 65536);
    }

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

    public void setMaxLineLength(int paramInt) {
        synchronized (this.syncObject) {
            this.maxLineLength = paramInt;
            this.transport.setMaxPacketSize(paramInt);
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

    public void setLinger(boolean paramBoolean)
            throws ProtocolException2
    {
        synchronized (this.syncObject) {
            this.transport.setLingerEnabled(paramBoolean);
        }
    }

    public boolean isLinger() {
        return this.transport.isLingerEnabled();
    }

    public void setLingerTime(int paramInt)
            throws ProtocolException2
    {
        synchronized (this.syncObject) {
            this.transport.setLingerTime(paramInt);
        }
    }

    public int getLingerTime() {
        return this.transport.getLingerTime();
    }

    public void setKeepAliveFlag(boolean paramBoolean) throws ProtocolException2 {
        synchronized (this.syncObject) {
            this.transport.setOobInline(paramBoolean);
        }
    }

    public void setTcpNoDelay(boolean paramBoolean) throws ProtocolException2 {
        synchronized (this.syncObject) {
            this.transport.setTcpNoDelay(paramBoolean);
        }
    }

    public boolean isTcpNoDelay() {
        return this.transport.isTcpNoDelay();
    }

    public void setTcpKeepAlive(boolean paramBoolean) throws ProtocolException2 {
        synchronized (this.syncObject) {
            this.transport.setKeepAlive(paramBoolean);
        }
    }

    public boolean isTcpKeepAlive() {
        return this.transport.isKeepAlive();
    }

    public void setKeepAliveTime(int paramInt) throws ProtocolException2 {
        synchronized (this.syncObject) {
            this.transport.setKeepAliveTime(paramInt);
        }
    }

    public int getKeepAliveTime() {
        return this.transport.getKeepAliveTime();
    }

    public void setKeepAliveInterval(int paramInt) throws ProtocolException2 {
        synchronized (this.syncObject) {
            this.transport.setKeepAliveInterval(paramInt);
        }
    }

    public int getKeepAliveInterval() {
        return this.transport.getKeepAliveInterval();
    }

    public void setInBufferSize(int paramInt) throws ProtocolException2 {
        synchronized (this.syncObject) {
            this.transport.setReceiveBufferSize(paramInt);
        }
    }

    public int getInBufferSize() {
        return this.transport.getReceiveBufferSize();
    }

    public void setOutBufferSize(int paramInt) throws ProtocolException2 {
        synchronized (this.syncObject) {
            this.transport.setSendBufferSize(paramInt);
        }
    }

    public int getOutBufferSize() {
        return this.transport.getSendBufferSize();
    }

    void setMaxTransferRate(long paramLong)
            throws ProtocolException2
    {
        synchronized (this.syncObject) {
            this.transport.setRateLimit(paramLong);
        }
    }

    long getMaxTransferRate() {
        return this.transport.getRateLimit();
    }

    @Override
    public void setSocketTimeout(int paramInt) {
        super.setSocketTimeout(paramInt);
    }

    private void sendConnectRequest() throws ProtocolException2 {
        String str = "CONNECT " + this.remoteHost + ":" + this.remotePort + " " + "HTTP/1.0" + "\r\n";

        String auth = this.firewall.getAuthorization();
        if (auth.length() > 0) {
            str = str + "Proxy-Authorization: Basic " + auth + "\r\n";
        }

        this.transport.write(StringCodec2.toBytes(str.toString()));
        if (this.extraHeaders.length > 0)
            this.transport.write(this.extraHeaders);
        this.transport.write(CRLF_BYTES);
    }

    private void processReplyBytes(byte[] paramArrayOfByte, boolean paramBoolean)
            throws ProtocolException2
    {
        if (this.replyBytes == null) {
            if (paramBoolean) {
                this.authBuffer.appendRange(paramArrayOfByte, 0, paramArrayOfByte.length);
                int i = this.authBuffer.length();
                if (this.authBuffer.byteAt(i - 1) == 13)
                    i--;
                this.replyBytes = this.authBuffer.copyRange(0, i);
            } else {
                this.authBuffer.append(paramArrayOfByte);
            }
        }
        else if ((paramBoolean) && ((paramArrayOfByte.length == 0) || (paramArrayOfByte[0] == 13))) {
            try
            {
                // the status digit of "HTTP/1.x NNN"
                if (this.replyBytes[9] == 50)
                    onProxyReady();
                else if (this.replyBytes[9] == 52)
                    throw new ProtocolException2(118, "Firewall error. " + StringCodec2.decode(this.replyBytes, this.httpErrorEncoding) + ".");
            }
            catch (IndexOutOfBoundsException localIndexOutOfBoundsException)
            {
                throw new ProtocolException2(118, "Firewall error. " + StringCodec2.decode(this.replyBytes, this.httpErrorEncoding) + ".");
            }
        }
    }

    private String getAuthScheme()
    {
        return this.firewall.getType() == 4 ? "NTLM" : "Negotiate";
    }

    private Object getNoContext()
    {
        return null;
    }

    String buildNtlmAuth(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5) {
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
            byte[] arrayOfByte = StringCodec2.decodeBase64(paramString5);

            arrayOfByte = this.ntlmAuthenticator.createToken(paramString1, paramString2, this.domain, paramString3, paramString4, arrayOfByte, getNoContext());

            if (arrayOfByte == null)
                return "";
            return StringCodec2.toBase64(arrayOfByte).replaceAll("\r\n", "");
        } catch (Exception localException) {
        	throw new ProtocolException2(0, ProtocolException2.describe(localException));
        }
    }

    String buildNtlmBlock(String paramString, int paramInt, boolean[] paramArrayOfBoolean) {
        if (this.ntlmAuthenticator == null) {
            return "";
        }
        try {
            byte[] arrayOfByte1 = StringCodec2.decodeBase64(paramString);

            byte[] arrayOfByte2 = this.ntlmAuthenticator.decryptKey(arrayOfByte1, paramInt, paramArrayOfBoolean);

            return StringCodec2.toBase64(arrayOfByte2);
        } catch (Exception localException) {
        	throw new ProtocolException2(0, ProtocolException2.describe(localException));
        }
    }

    String buildNtlmBytes(byte[] paramArrayOfByte, int paramInt, boolean paramBoolean) {
        if (this.ntlmAuthenticator == null) {
            return "";
        }
        try {
            byte[] arrayOfByte = this.ntlmAuthenticator.wrapToken(paramArrayOfByte, paramInt, paramBoolean);

            return StringCodec2.toBase64(arrayOfByte).replaceAll("\r\n", "");
        } catch (Exception localException) {
        	throw new ProtocolException2(0, ProtocolException2.describe(localException));
        }
    }

    String buildNtlmHeader(String paramString1, String paramString2) {
        if (this.ntlmAuthenticator == null) {
            return "";
        }
        buildNtlmBlock(paramString1, 0, new boolean[1]);
        byte[] arrayOfByte1 = StringCodec2.toBytes(paramString2);

        byte[] arrayOfByte2 = new byte[4 + arrayOfByte1.length];
        arrayOfByte2[0] = 1;
        System.arraycopy(arrayOfByte1, 0, arrayOfByte2, 4, arrayOfByte1.length);
        return buildNtlmBytes(arrayOfByte2, 0, true);
    }

    private void sendHttpAuthRequest() throws ProtocolException2 {
        String authToken = buildNtlmAuth(getAuthScheme(), this.firewall.getUser(), this.firewall.getPassword(), getRemoteHost(), "");

        String request = "CONNECT " + this.remoteHost + ":" + this.remotePort + " " + "HTTP/1.0" + "\r\n" + "Proxy-Authorization: " + getAuthScheme() + " " + authToken + "\r\n" + "Proxy-Connection: Keep-Alive" + "\r\n";

        this.transport.write(StringCodec2.toBytes(request.toString()));
        if (this.extraHeaders.length > 0)
            this.transport.write(this.extraHeaders);
        this.transport.write(CRLF_BYTES);
        this.firewallPhase = 1;
    }

    private void sendHttpConnectRequest() throws ProtocolException2
    {
        String str = "CONNECT " + this.remoteHost + ":" + this.remotePort + " " + "HTTP/1.0" + "\r\n" + "Host: " + this.remoteHost + ":" + this.remotePort + "\r\n" + "Content-Length: 0" + "\r\n" + "Proxy-Connection: Keep-Alive" + "\r\n" + "Pragma: no-cache" + "\r\n";

        this.transport.write(StringCodec2.toBytes(str.toString()));
        if (this.extraHeaders.length > 0)
            this.transport.write(this.extraHeaders);
        this.transport.write(CRLF_BYTES);
        this.firewallPhase = 1;
    }

    private void processHttpReply(byte[] data, boolean complete) {
        this.responseBuffer.append(data);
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
                if (line.length() == 0) {
                    this.firewallPhase = 3;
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
                if ((this.firewallPhase != 3) || (this.contentLength > 0)) break;
            case 3:
                this.bytesRead += data.length;
                if (this.bytesRead >= this.contentLength)
                    this.firewallPhase = 4;
                else
                    break;
            case 4:
                this.ntlm.setCredentials(this.firewall.getUser(), this.firewall.getPassword());
                this.ntlm.setRequest("CONNECT", this.firewall.getExtra(), EMPTY_BYTES);
                authHeader = this.ntlm.toHeader();
                text = "CONNECT " + getRemoteHost() + ":" + getRemotePort() + " " + "HTTP/1.0" + "\r\n" + "Content-Length: 0" + "\r\n" + "Proxy-Connection: Keep-Alive" + "\r\n" + "Pragma: no-cache" + "\r\n" + "Proxy-Authorization: " + authHeader + "\r\n" + "\r\n";

                requestBytes = StringCodec2.toBytes(text);
                this.transport.write(requestBytes);
                this.firewallPhase = 5;
                break;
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

        this.responseBuffer.clear();
    }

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
                    String authScheme = getAuthScheme();
                    if (text.length() > authScheme.length() + 1)
                        this.authBuffer.appendText(text.substring(authScheme.length() + 1));
                } else if ((headerName.equalsIgnoreCase("Transfer-Encoding")) && 
                        (text.length() > 0) && (text.equalsIgnoreCase("Chunked"))) {
                    this.chunked = true;
                }if ((complete) && (data.length == 0))
                    this.firewallPhase = (this.chunked ? 6 : 3);
                this.responseBuffer.clear();
                if ((this.firewallPhase != 3) || (this.contentLength > 0)) break;
            case 3:
                // body line plus its CRLF
                this.bytesRead += data.length + 2;

                this.responseBuffer.clear();
                if (this.bytesRead >= this.contentLength) {
                    if ((this.chunked) && (this.contentLength > 0)) {
                        this.firewallPhase = 6;
                        break;
                    }
                    authToken = buildNtlmAuth(getAuthScheme(), this.firewall.getUser(), this.firewall.getPassword(), getRemoteHost(), this.authBuffer.getText());
                    text = "CONNECT " + getRemoteHost() + ":" + getRemotePort() + " " + "HTTP/1.0" + "\r\n" + "Proxy-Authorization: " + getAuthScheme() + " " + authToken + "\r\n" + "Proxy-Connection: Keep-Alive" + "\r\n" + "\r\n";
                    this.transport.write(StringCodec2.toBytes(text));
                    this.chunked = false;
                    this.contentLength = 0;
                    this.bytesRead = 0;
                    this.firewallPhase = 4;
                }
                break;
            case 6:
                if (this.responseBuffer.length() > 0) {
                    this.contentLength = Integer.parseInt(this.responseBuffer.getText(), 16);

                    this.bytesRead = 0;
                    this.firewallPhase = 3;
                }
                this.responseBuffer.clear(); break;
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
            case 5:
                this.responseBuffer.clear();
                if ((complete) && (data.length == 0))
                    onProxyReady();
                break;
        }
    }

    private void sendSocks4Request()
            throws ProtocolException2
    {
        byte[] arrayOfByte = resolveAddress(this.remoteHost);
        if (arrayOfByte[0] != 1) {
            try {
                this.remoteHost = HashtableUtil.getHostAddress2(this.remoteHost, isUseIPv6());
                arrayOfByte = resolveAddress(this.remoteHost);
            } catch (Exception localException) {
                throw new ProtocolException2(118, "Firewall error. Only resolved ip addresses are accepted.");
            }
        }
        byte[] userBytes = StringCodec2.toBytes(firewall.getUser());

        byte[] arrayOfByte2 = new byte[9 + userBytes.length];

        arrayOfByte2[0] = 4;
        arrayOfByte2[1] = 1;

        arrayOfByte2[2] = (byte)(this.remotePort >> 8);
        arrayOfByte2[3] = (byte)(this.remotePort & 0xFF);

        System.arraycopy(arrayOfByte, 1, arrayOfByte2, 4, 4);

        System.arraycopy(userBytes, 0, arrayOfByte2, 8, userBytes.length);
        arrayOfByte2[(arrayOfByte2.length - 1)] = 0;

        this.transport.write(arrayOfByte2);
    }

    private void processSocks4Reply(byte[] paramArrayOfByte, boolean paramBoolean)
            throws ProtocolException2
    {
        if (paramArrayOfByte[1] == 90) {
            onProxyReady();
            return;
        }

        String str;
        try {
            str = paramArrayOfByte[1] + ": " + identdErrors[(paramArrayOfByte[1] - 90)];
        } catch (ArrayIndexOutOfBoundsException e) {
            str = paramArrayOfByte[1] + ": <not known>";
        }
        throw new ProtocolException2(118, "Firewall error. " + str + ".");
    }

    private void sendSocks4aRequest()
            throws ProtocolException2
    {
        try
        {
            sendSocks4Request();
        } catch (ProtocolException2 localmk) {
            if (localmk.getCode() != 118)
            {
                throw localmk;
            }

            byte[] arrayOfByte1 = StringCodec2.toBytes(this.firewall.getUser());

            byte[] arrayOfByte2 = resolveAddress(this.remoteHost);
            int i = arrayOfByte2.length;

            byte[] arrayOfByte3 = new byte[8 + arrayOfByte1.length + 1 + (i - 2) + 1];

            arrayOfByte3[0] = 4;
            arrayOfByte3[1] = 1;

            arrayOfByte3[2] = (byte)(this.remotePort >> 8);
            arrayOfByte3[3] = (byte)(this.remotePort & 0xFF);

            // SOCKS4a: address 0.0.0.1 means the host name follows the user id
            arrayOfByte3[6] = 0;
            arrayOfByte3[5] = 0;
            arrayOfByte3[4] = 0;
            arrayOfByte3[7] = 1;

            System.arraycopy(arrayOfByte1, 0, arrayOfByte3, 8, arrayOfByte1.length);

            arrayOfByte3[(8 + arrayOfByte1.length)] = 0;

            System.arraycopy(arrayOfByte2, 2, arrayOfByte3, 9 + arrayOfByte1.length, i - 2);

            arrayOfByte3[(arrayOfByte3.length - 1)] = 0;

            this.transport.write(arrayOfByte3);
        }
    }

    private void sendSocks5Greeting() throws ProtocolException2
    {
        byte[] arrayOfByte = new byte[4];

        arrayOfByte[0] = 5;

        arrayOfByte[1] = 2;

        arrayOfByte[2] = 0;
        arrayOfByte[3] = 2;

        this.transport.write(arrayOfByte);
    }

    private void sendSocks5Auth() throws ProtocolException2 {
        byte[] userBytes = StringCodec2.toBytes(this.firewall.getUser());
        byte[] arrayOfByte2 = StringCodec2.toBytes(this.firewall.getPassword());

        byte[] arrayOfByte3 = new byte[3 + userBytes.length + arrayOfByte2.length];

        arrayOfByte3[0] = 1;

        arrayOfByte3[1] = (byte)userBytes.length;

        System.arraycopy(userBytes, 0, arrayOfByte3, 2, userBytes.length);

        arrayOfByte3[(2 + userBytes.length)] = (byte)arrayOfByte2.length;

        System.arraycopy(arrayOfByte2, 0, arrayOfByte3, 3 + userBytes.length, arrayOfByte2.length);

        this.transport.write(arrayOfByte3);
    }

    // SOCKS address: type 1 followed by four IPv4 bytes, or type 3 followed by the name length and the name
    private byte[] resolveAddress(String paramString) {
        StringTokenizer localStringTokenizer = new StringTokenizer(paramString, ".");
        byte[] arrayOfByte1 = new byte[5];
        arrayOfByte1[0] = 1;
        int i = 1;
        while (localStringTokenizer.hasMoreTokens()) {
            try {
                if (i <= 4) {
                    arrayOfByte1[(i++)] = (byte)Integer.parseInt(localStringTokenizer.nextToken());
                    continue;
                }
                i = 6;
            } catch (NumberFormatException localNumberFormatException) {
                i = 6;
                continue;
            }
            break;
        }
        if ((i == 1) || (i == 6)) {
      	byte length = (byte)paramString.length();

            arrayOfByte1 = new byte[2 + length];

            arrayOfByte1[0] = 3;

            arrayOfByte1[1] = length;

            System.arraycopy(StringCodec2.toBytes(paramString), 0, arrayOfByte1, 2, length);
        }

        return arrayOfByte1;
    }

    private void sendSocks5Request() throws ProtocolException2
    {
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
        byte[] arrayOfByte1 = resolveAddress(this.remoteHost);

        int i = arrayOfByte1.length;
        byte[] arrayOfByte2 = new byte[5 + i];

        arrayOfByte2[0] = 5;

        arrayOfByte2[1] = 1;

        arrayOfByte2[2] = 0;

        System.arraycopy(arrayOfByte1, 0, arrayOfByte2, 3, i);

        arrayOfByte2[(3 + i)] = (byte)(this.remotePort >> 8);
        arrayOfByte2[(4 + i)] = (byte)(this.remotePort & 0xFF);

        this.transport.write(arrayOfByte2);
    }

    private void sendSocks5ConnectBlank() throws ProtocolException2 {
        byte[] arrayOfByte1 = resolveAddress("");

        int i = arrayOfByte1.length;
        byte[] arrayOfByte2 = new byte[5 + i];

        arrayOfByte2[0] = 5;

        arrayOfByte2[1] = 2;

        arrayOfByte2[2] = 0;

        System.arraycopy(arrayOfByte1, 0, arrayOfByte2, 3, i);

        arrayOfByte2[(3 + i)] = 0;
        arrayOfByte2[(4 + i)] = 0;

        this.transport.write(arrayOfByte2);
    }

    private void parseSocks5Address(byte paramByte1, byte paramByte2) throws ProtocolException2 {
        byte i = 0;
        String str = "";
        switch (paramByte1) {
            case 1:
                str = (paramByte2 & 0xFF) + ".";
                i = 5;
                break;
            case 3:
                i = (byte)(paramByte2 + 2);

                break;
            case 4:
                str = StringCodec2.toHex(paramByte2 & 0xFF, 1) + ":";
                i = 17;

                break;
            default:
                throw new ProtocolException2(118, "Firewall error. " + StringCodec2.printable(this.replyBytes) + ".");
        }if (this.resolveRemote) {
            this.resolvedHost = str;
        }
        this.firewallPhase = 4;
        this.transport.setMaxPacketSize(i);
    }

    private void parseSocks5Bound(byte[] paramArrayOfByte) throws ProtocolException2 {
        if (this.resolvedHost == null) {
            onProxyReady();
            return;
        }

        int i = 0;

        int j = 0;
        try {
            if (this.resolvedHost.endsWith(".")) {
                i = 3;
                this.resolvedHost += (paramArrayOfByte[0] & 0xFF) + "." + (paramArrayOfByte[1] & 0xFF) + "." + (paramArrayOfByte[2] & 0xFF);
            }
            else if (this.resolvedHost.length() == 0) {
                i = paramArrayOfByte.length - 2;
                this.resolvedHost = StringCodec2.toText(paramArrayOfByte, 0, i);
            } else {
                for (i = 0; i < 15; i++) {
                    this.resolvedHost += StringCodec2.toHex(paramArrayOfByte[i] & 0xFF, 1);
                    if (i < 14)
                        this.resolvedHost += ":";
                }
            }
            j = (paramArrayOfByte[i] & 0xFF) << 8 | paramArrayOfByte[(i + 1)] & 0xFF;
        } catch (Exception localException) {
            throw new ProtocolException2(118, "Firewall error. " + StringCodec2.printable(this.replyBytes) + ".");
        }
        if (this.localHost.length() == 0) {
            this.localHost = this.resolvedHost;
            this.localPort = j;
            this.firewallPhase = 3;
        } else {
            this.remoteHost = this.resolvedHost;
            this.remotePort = j;
            onProxyReady();
        }
        this.resolvedHost = null;
    }

    private void processSocks5Reply(byte[] paramArrayOfByte, boolean paramBoolean) throws ProtocolException2
    {
        switch (this.firewallPhase) {
            case 1:
                if (paramArrayOfByte[1] == 2) {
                    this.firewallPhase = 2;
                    sendSocks5Auth();
                    break;
                }
                else if (paramArrayOfByte[1] == 0) {
                    this.firewallPhase = 3;
                    sendSocks5Request();
                    break;
                }
                else if (paramArrayOfByte[1] == -1) {
                    this.firewallPhase = 0;
                    throw new ProtocolException2(118, "Firewall error. Authentication method not accepted by server.");
                }
                throw new ProtocolException2(118, "Firewall error. Authentication method not accepted by server.");

            case 2:
                if (paramArrayOfByte[1] == 0) {
                    this.firewallPhase = 3;
                    sendSocks5Request();
                } else {
                    throw new ProtocolException2(118, "Firewall error. User " + this.firewall.getUser() + " not accepted.");
                }
                break;
            case 3:
                if (paramArrayOfByte[1] == 0) {
                    parseSocks5Address(paramArrayOfByte[3], paramArrayOfByte[4]);
                } else {
                    String str;
                    try {
                        str = paramArrayOfByte[1] + ": " + socksErrors[paramArrayOfByte[1]];
                    } catch (ArrayIndexOutOfBoundsException localArrayIndexOutOfBoundsException) {
                        str = paramArrayOfByte[1] + ": Unassigned";
                    }
                    throw new ProtocolException2(118, "Firewall error." + str + ".");
                }
                break;
            case 4:
                parseSocks5Bound(paramArrayOfByte);
                break;
        }
    }

    private void applySocketSettings() {
        this.transport.setDelimiter(this.delimiter);
        this.transport.setMaxPacketSize(this.maxLineLength);
        this.transport.setLineMode(this.singleLineMode);
    }

    void onConnectResult(ProtocolException2 paramIOException) {
        if (paramIOException != null) {
            notifyStatus("Remote host disconnected.", paramIOException);

            setException((Exception) paramIOException);
            onConnectionState(paramIOException);
            return;
        }
        reportNoError();
        try
        {
            if ((this.firewall == null) || (this.firewall.getType() == 0)) {
                onProxyReady();
                return;
            }
            this.savedBlocking = this.transport.isLineMode();
            this.savedBuffer = this.transport.getDelimiter();
            this.transport.setLineMode(false);

            switch (this.firewall.getType()) {
                case 1:
                    this.transport.setDelimiter(LF_BYTE);
                    this.authBuffer.clear();
                    this.replyBytes = null;
                    sendConnectRequest();
                    break;
                case 2:
                    this.transport.setDelimiter(EMPTY_BYTES);
                    this.transport.setMaxPacketSize(8);
                    sendSocks4Request();
                    break;
                case 3:
                    this.firewallPhase = 1;
                    this.transport.setDelimiter(EMPTY_BYTES);
                    this.transport.setMaxPacketSize(2);
                    sendSocks5Greeting();
                    break;
                case 4:
                case 5:
                    this.transport.setLineMode(true);
                    this.authBuffer.clear();
                    this.replyBytes = null;
                    sendHttpAuthRequest();
                    break;
                case 6:
                    this.transport.setDelimiter(EMPTY_BYTES);
                    this.transport.setMaxPacketSize(8);
                    sendSocks4aRequest();
                    break;
                case 8:
                    this.transport.setLineMode(true);
                    this.authBuffer.clear();
                    this.replyBytes = null;
                    this.ntlm.reset();
                    sendHttpConnectRequest();
            }
        }
        catch (ProtocolException2 localmk)
        {
            setException((Exception) localmk);
            if (this.pendingMode == 1)
                this.state = 0;
            try {
                this.transport.disconnect(false, false);
            }
            catch (ProtocolException2 localmk1)
            {
            }
        }
    }

    void onDataReceived(byte[] paramArrayOfByte, boolean paramBoolean)
    {
        if (this.pendingException != null)
            return;
        if (this.state == 2) {
            if (this.response == null) {
                this.responseBuffer.append(paramArrayOfByte);
                if ((paramBoolean) || ((this.readLimit > 0) && (this.responseBuffer.length() >= this.readLimit))) {
                    if (this.responseCharset == null)
                        this.response = this.responseBuffer.toString();
                    else
                        this.response = StringCodec2.decode(this.responseBuffer.toByteArray(), this.responseCharset);
                    this.responseBuffer.clear();
                    setFlushOnWrite(false);
                }
            }
            else {
                try {
                    if (this.outputStream != null)
                        this.outputStream.write(paramArrayOfByte);
                } catch (Exception localException2) {
                    setException(localException2);
                }
            }
            if (this.recordLength > 0)
                processBufferedData(paramArrayOfByte, paramBoolean);
            else
                notifyData(paramArrayOfByte, paramBoolean);
            return;
        }

        try {
            if ((this.firewall == null) || (this.firewall.getType() == 0)) {
                // data arrived before the connection was reported; wait for it unless the socket changed or a disconnect started
                Socket localSocket = this.transport.getSocket();
                do {
                    if ((localSocket != this.transport.getSocket()) || (this.state == 3))
                        return;
                    HashtableUtil.waitFor(this.syncObject, 100);
                }
                while (this.state != 2);
                onDataReceived(paramArrayOfByte, paramBoolean);
                return;
            }
            switch (this.firewall.getType()) {
                case 1:
                    processReplyBytes(paramArrayOfByte, paramBoolean);
                    break;
                case 2:
                case 6:
                    processSocks4Reply(paramArrayOfByte, paramBoolean);
                    break;
                case 3:
                    processSocks5Reply(paramArrayOfByte, paramBoolean);
                    break;
                case 4:
                case 5:
                    processHttpReplyMore(paramArrayOfByte, paramBoolean);
                    break;
                case 8:
                    processHttpReply(paramArrayOfByte, paramBoolean);
            }
        }
        catch (ProtocolException2 localmk)
        {
            setException((Exception) localmk);
            if (this.pendingMode == 1)
                this.state = 0;
            try {
                this.transport.disconnect(false, false);
            }
            catch (ProtocolException2 localmk1)
            {
            }
        }
    }

    void notifyConnectFailure(EncodingException paramIOException)
    {
        if (paramIOException != null) {
            setException((Exception) paramIOException);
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

    void onSocketError(ProtocolException2 paramIOException) {
        if (this.state == 2)
            reportError(paramIOException);
    }

    void onWritable() {
        boolean flag = this.state == 2;
        if (this.authMode == 1) {
            flag = this.secureState == 3;
        }
        if (flag)
            notifyReady();
    }

    private boolean negotiateSsl(int paramInt) throws ProtocolException2 {
        synchronized (this.syncObject) {
            if (this.sslSession == null) {
                setSslProvider(this.sslProvider);
                if (this.sslSession == null)
                    ensureSslProvider();
            }

            this.sslSession.setKeyInfo(this.serverCertificate);
            this.sslSession.setKeyStoreInfo(this.clientCertificate);
            Socket localSocket1 = this.transport.getSocket();
            if (this.sslSession.isSslSocket(localSocket1)) {
                return true;
            }
            this.transport.setSocketBlocking(localSocket1, true);
            this.transport.setReaderPaused(true);

            Socket localSocket2 = this.sslSession.createSocket(localSocket1, getRemoteHost(), this.clientMode, 
                    false, 
                    isUnsupported(), 
                    this.reuseSession, 
                    this.sslAutoDetect);
            if (this.sslSession.getHandshakeError() != null) {
                throw this.sslSession.getHandshakeError();
            }
            if (paramInt > 0) {
                long l = System.currentTimeMillis() + paramInt * 1000;
                int i = this.state;
                while ((this.secureState != 3) && (this.state == i)) {
                    onSocketStep((int)(l - System.currentTimeMillis()));
                }
                if (this.state == 0) {
                    if (this.sslSession.getHandshakeError() != null)
                        throw this.sslSession.getHandshakeError();
                    throw new ProtocolException2(32000, "Remote host disconnected during SSL negotiation.");
                }
            }

            return localSocket2 == this.transport.getSocket();
        }
    }

    private void onProxyReady() {
        if ((this.firewall != null) && (this.firewall.getType() != 0)) {
            notifyStatus("Firewall connection complete.", null);
        }
        notifyStatus("Remote host connection complete.", null);
        finishConnect();
    }

    private void finishConnect() {
        try {
            this.transport.setReadEnabled(false);
            boolean flag = true;
            int i;
            switch (this.activeAuthMode) {
                case 1:
                    i = this.timeoutStamp != 0L ? this.timeoutValue : 20;

                    flag = negotiateSsl(i);
                    break;
                case 2:
                    switch (this.secureState) {
                        case 1:
                            this.secureState = 2;
                            this.transport.setDelimiter(CRLF_BYTES);
                            this.transport.setReadEnabled(true);
                            return;
                        case 2:
                            i = this.timeoutStamp != 0L ? this.timeoutValue : 20;

                            flag = negotiateSsl(i);
                    }
            }

            if (flag) {
                applySocketSettings();

                onConnectionState(null);
                this.transport.setReadEnabled(this.flushOnWrite);
                HashtableUtil.notifyAllWaiters(this.syncObject);
            }
        } catch (Exception localException) {
            setException(localException);
            onConnectionState(getException());
            try {
                this.transport.disconnect(false, false);
            }
            catch (ProtocolException2 localIOException1) {
            }
        }
    }

    void waitForSsl() {
        HashtableUtil.notifyAllWaiters(this.syncObject);
        while ((this.pendingException == null) && (!this.eventQueue.isDone()))
            HashtableUtil.waitFor(this.syncObject, 20);
    }

    // splits incoming data into records of recordLength bytes
    private void processBufferedData(byte[] paramArrayOfByte, boolean paramBoolean) {
        this.pendingData.write(paramArrayOfByte);
        while (this.pendingData.length() >= this.recordLength) {
            byte[] record = this.pendingData.copyRange(0, this.recordLength);
            this.pendingData = this.pendingData.removeRange(0, this.recordLength);
            notifyData(record, false);
            if (this.recordLength <= 0) {
                byte[] rest = this.pendingData.toByteArray();
                this.pendingData.clear();
                notifyData(rest, paramBoolean);
                break;
            }
        }
    }

    @Override
    public void shutdownConnection() throws ProtocolException2 {
        synchronized (this.syncObject) {
            try {
                doConnect(false, false);
            } catch (ProtocolException2 localmk) {
            }
            clearState();
        }
    }

    void sendMessage(String paramString) {
        dispatchMessage(paramString);
    }

    public void dispatchMessage(String paramString) {
        if ((this.ownerThread != null) && (HashtableUtil.currentThread() != this.ownerThread)) {
            this.eventQueue.postMessage(paramString);
            waitForSsl();
            return;
        }
        if (this.linkMonitor != null)
            this.linkMonitor.dispatchMessage(paramString);
        if (this.eventListener != null)
            this.eventListener.dispatchMessage(paramString);
    }

    void relayNtlmRequest(byte[] paramArrayOfByte, String paramString1, String paramString2, String paramString3, boolean[] paramArrayOfBoolean)
    {
        handleNtlmRequest(paramArrayOfByte, paramString1, paramString2, paramString3, paramArrayOfBoolean);
    }

    public void handleNtlmRequest(byte[] paramArrayOfByte, String paramString1, String paramString2, String paramString3, boolean[] paramArrayOfBoolean)
    {
        if ((this.ownerThread != null) && (HashtableUtil.currentThread() != this.ownerThread)) {
            this.eventQueue.postCertificate(paramArrayOfByte, paramString1, paramString2, paramString3, paramArrayOfBoolean);
            waitForSsl();
            return;
        }
        KeyInfo trusted = getClientCertificate();
        KeyInfo received = new KeyInfo(paramArrayOfByte);
        if (this.acceptAnyServerCert) {
            paramArrayOfBoolean[0] = true;
        } else if (trusted != null) {
            byte[] thumbprint = trusted.getThumbprint();
            if ((!paramArrayOfBoolean[0]) && (thumbprint.length > 0)) {
                if (StringCodec2.sameBytes(thumbprint, wildcard))
                    paramArrayOfBoolean[0] = true;
                else
                    paramArrayOfBoolean[0] = StringCodec2.sameBytes(thumbprint, received.getThumbprint());
            }
        }
        if ((!paramArrayOfBoolean[0]) && (this.localCertificate != null)) {
            byte[] thumbprint = this.localCertificate.getThumbprint();
            if (thumbprint.length > 0) {
                if (StringCodec2.sameBytes(thumbprint, wildcard))
                    paramArrayOfBoolean[0] = true;
                else
                    paramArrayOfBoolean[0] = StringCodec2.sameBytes(thumbprint, received.getThumbprint());
            }
        }
        if (this.linkMonitor != null) {
            this.linkMonitor.handleNtlmRequest(paramArrayOfByte, paramString1, paramString2, paramString3, paramArrayOfBoolean);
            return;
        }
        if (this.eventListener != null)
            this.eventListener.handleNtlmRequest(paramArrayOfByte, paramString1, paramString2, paramString3, paramArrayOfBoolean);
    }

    void onSslHandshake(ProtocolException2 paramException) {
        if ((this.ownerThread != null) && (HashtableUtil.currentThread() != this.ownerThread)) {
            this.eventQueue.postSslResult(paramException);
            waitForSsl();
            return;
        }
        if (paramException == null) {
            notifyStatus("SSL handshake complete.", this.pendingException);
            this.transport.setReaderPaused(false);
        } else {
            setException((Exception) paramException);
            notifyStatus("SSL connection broken.", this.pendingException);
            try {
                doConnect(false, false);
            } catch (ProtocolException2 localmk) {
            }
        }
        if ((this.state == 2) || (paramException != null))
            onConnectionState(paramException);
        this.secureState = 3;
    }

    void onSslChannelReady(ProtocolException2 paramException, Object paramObject1, Object paramObject2) {
        if ((this.ownerThread != null) && (HashtableUtil.currentThread() != this.ownerThread)) {
            this.eventQueue.postSslChannel(paramException, paramObject1, paramObject2);
            waitForSsl();
            completeSslChannel(paramException, paramObject1, paramObject2, false);
            return;
        }
        if (this.transport.getSocketObject() != paramObject1)
            return;
        if (paramException != null) {
            setException((Exception) paramException);
            notifyStatus("SSL connection broken.", this.pendingException);
        } else {
            notifyStatus("SSL handshake complete.", this.pendingException);
        }
        completeSslChannel(paramException, paramObject1, paramObject2, false);
    }

    void onSslChannelReadyDirect(ProtocolException2 paramException, Object paramObject1, Object paramObject2) {
        if (this.transport.getSocketObject() != paramObject1)
            return;
        if (paramException != null) {
            setException((Exception) paramException);
            notifyStatus("SSL connection broken.", this.pendingException);
        } else {
            notifyStatus("SSL handshake complete.", this.pendingException);
        }
        completeSslChannel(paramException, paramObject1, paramObject2, true);
    }

    void completeSslChannel(ProtocolException2 paramException, Object paramObject1, Object paramObject2, boolean paramBoolean) {
        if (this.transport.getSocketObject() != paramObject1)
            return;
        if (!paramBoolean) {
            if (this.pendingException != null) {
                try {
                    doConnect(false, false);
                } catch (ProtocolException2 localmk) {
                }
            }
            Socket localSocket = (Socket) paramObject2;
            this.transport.setSocket(localSocket);
            if (this.pendingException == null) {
                this.transport.setSocketBlocking(localSocket, false);
                try {
                    this.transport.setReaderPaused(false);
                    localSocket.setSoTimeout(2000);
                } catch (Exception localException) {
                }
            } else {
                try {
                    doConnect(false, false);
                } catch (ProtocolException2 localmk) {
                }
            }
            if ((this.state == 2) || (paramException != null))
                onConnectionState(paramException);
            this.secureState = 3;
        }
    }

    public void notifyStatus(String paramString, EncodingException paramException) {
        if ((this.fireFromMainThread) && (this.ownerThread != null) && (HashtableUtil.currentThread() != this.ownerThread)) {
            this.eventQueue.postStatus(paramString, paramException);
            waitForSsl();
            return;
        }
        if (paramException == null)
            fireConnectionStatus(paramString, 0, "OK", "");
        else
            fireConnectionStatus(paramString, paramException.getCode(), paramException.getMessage(), "");
    }

    public void onConnectionState(EncodingException paramException) {
        if ((this.ownerThread != null) && (HashtableUtil.currentThread() != this.ownerThread)) {
            this.eventQueue.postConnected(paramException);
            waitForSsl();
            return;
        }
        this.state = paramException == null ? 2 : 0;
        if (this.firewall != null)
            this.firewall.setConnected(this.state == 2);
        if (paramException != null) {
            fireConnected(paramException.getCode(), paramException.getMessage());
        } else {
            fireConnected(0, "OK");
            if ((this.firewall != null) && (this.firewall.getType() != 0))
                notifyReady();
        }
    }

    public void onDisconnectState(EncodingException paramException) {
        if ((this.ownerThread != null) && (HashtableUtil.currentThread() != this.ownerThread)) {
            this.eventQueue.postDisconnected(paramException);
            waitForSsl();
            return;
        }
        this.secureState = 0;
        this.state = 0;
        if (this.firewall != null)
            this.firewall.setConnected(false);
        notifyStatus("Remote host disconnected.", paramException);
        if (paramException != null)
            fireDisconnected(paramException.getCode(), paramException.getMessage());
        else
            fireDisconnected(0, "OK");
    }

    public void fireConnected(int paramInt, String paramString) {
        if (this.dataListener != null)
            this.dataListener.onConnected(paramInt, paramString);
    }

    public void fireConnectionStatus(String paramString1, int paramInt, String paramString2, String paramString3) {
        if (this.dataListener != null)
            this.dataListener.onConnectionStatus(paramString1, paramInt, paramString2);
    }

    public void notifyData(byte[] paramArrayOfByte, boolean paramBoolean) {
        if (this.dataListener != null)
            this.dataListener.onDataIn(paramArrayOfByte, paramBoolean);
    }

    public void onBinaryHint(int paramInt, byte[] paramArrayOfByte) {
    }

    @Override
    public void onStatus(int paramInt, String paramString) {
        if (this.dataListener != null)
            this.dataListener.onError(paramInt, paramString);
    }

    public void notifyReady() {
        if (this.dataListener != null)
            this.dataListener.onReadyToSend();
    }

    public void fireDisconnected(int paramInt, String paramString) {
        if (this.dataListener != null)
            this.dataListener.onDisconnected(paramInt, paramString);
    }
    /** A reply the protocol can't follow: the failure is kept for the waiting call and the connection is dropped. */
    void abortWith(EncodingException error) {
        notifyFailure(error);
        closeQuietly();
    }

    /** The received bytes held back until a record of RecordLength bytes is complete. */
    public byte[] getPendingData() {
        synchronized (this.syncObject) {
            return this.pendingData.toByteArray();
        }
    }

}
