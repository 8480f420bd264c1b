/*
 * Connects a secure channel to a session. configure loads a certificate and private key into the
 * channel and registers this object as both its listener and its handler, so configure has to run
 * before feed. feed pushes raw bytes into the channel. processBytes keeps a copy of the latest
 * chunk the channel returns so that getData can hand it out, and processRange forwards decoded
 * bytes to the session as a packet. The other callbacks do nothing.
 */
package QualaRex;

class ChannelHandler implements BlockSink, CallbackSink {

    private TdsSession session;
    private SslConnection3 channel;
    private byte[] data;

    public ChannelHandler(TdsSession session) {
        this.session = session;
        channel = new SslConnection3(false);
    }

    public void configure(CertificateEntry config) {
        // The certificate bytes and the private key, encoded as PEM under the label "PRIVATE KEY",
        // are joined into one blob.
        channel.setLocalCertificate(new KeyInfo2(TlsConstants.concatBytes(config.getEncodedCertificate(), StringCodec2.toPem(config.getPrivateKey().getEncoded(), "PRIVATE KEY"))));
        channel.setEnabledProtocols(192);
        channel.setText("*");
        channel.setRequireClientAuth(false);
        channel.setListener(this);
        channel.setHandler(this);
        // Drops any chunk kept from an earlier use.
        data = null;
        channel.setDeferredMode(true);
    }

    public byte[] getData() {
        return data;
    }

    public void reset4()
	{}

    public void feed(byte[] d) throws ErrorUtil {
        // Null or empty input is ignored rather than written.
        if (d != null && d.length > 0) {
            channel.writeBytes(d, 0, d.length);
        }
    }

    public int processBytes(byte[] line, int offset, int length) throws ErrorUtil {
        if (line != null && length > 0) {
            // Copies the range so that data does not share the channel's array.
            data = new byte[length];
            System.arraycopy(line, offset, data, 0, length);
        } else {
            // Null or empty output clears data, so getData then returns null.
            data = null;
        }
        return 0;
    }

    /**
     * Sends the decoded bytes to the session as a packet with type 0 and code 18.
     */
    public void processRange(byte[] targets, int offset, int length, int startMark, int endMark) throws ErrorUtil {
        session.sendPacket((short) 0, (short) 18, StringCodec2.copyRange(targets, offset, length));
    }

    public void setFlag(boolean value) {
    }

	public void writeBytes(byte[] stringBuffer) {			
	}
	
	public void onError(ErrorUtil exception) {			
	}
	
	public void flush() {
	}

	public void reset() {
	}

	public void reportFailure(String statement) {
	}

	public void onDeliver(byte[] row, String methodName, String userId, String userIp,
			boolean[] isLastRequestInSession) {
	}
}
