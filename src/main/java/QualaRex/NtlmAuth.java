package QualaRex;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.MD4Digest;

/**
 * NTLM messages (NTLMv2 responses) for HTTP NTLM and Negotiate authentication: the negotiate
 * message when there is no challenge yet, and the authenticate message answering the server's
 * challenge. The session key of the last authenticate message decrypts keys the server sends.
 */
public class NtlmAuth {
	private static final byte[] SIGNATURE = {'N', 'T', 'L', 'M', 'S', 'S', 'P', 0};
	private static final int FLAGS = 0x00000001 | 0x00000200 | 0x00008000 | 0x00080000 | 0x20000000 | 0x40000000 | 0x80000000 | 0x00000004;

	private boolean unicode = true;
	private String workstation = "";
	private byte[] sessionKey = null;
	private boolean extendedProtection;
	private boolean useNtlmV2 = true;
	private boolean noLmResponse = false;
	private java.security.cert.X509Certificate certificate;
	private String moduleOptions = "";
	private String realm = "";
	private String kdc = "";
	private boolean autoSetProps = false;
	private final StringBuffer log = new StringBuffer();

	public NtlmAuth(boolean useSspi, boolean kerberos, boolean extendedProtection) {
		this.extendedProtection = extendedProtection;
	}

	/** The trace of the Kerberos exchanges. */
	public String getLog() {
		return log.toString();
	}

	/** NTLMv2 responses, or NTLMv1 (DES) ones when false. */
	public void setUseNtlmV2(boolean value) {
		useNtlmV2 = value;
	}

	/** The server certificate whose hash binds the exchange to the TLS channel (extended protection). */
	public void setCertificate(java.security.cert.X509Certificate value) {
		certificate = value;
	}

	/** Kerberos login module options, "name=value" pairs separated by ';'. */
	public void setModuleOptions(String value) {
		moduleOptions = value;
	}

	public void setRealm(String value) {
		realm = value;
	}

	public void setKdc(String value) {
		kdc = value;
	}

	/** Whether the Kerberos realm and KDC are guessed from the user and service names when no configuration gives them. */
	public void setAutoSetProps(boolean value) {
		autoSetProps = value;
	}

	/** Sends an empty LM response. */
	public void setNoLmResponse(boolean value) {
		noLmResponse = value;
	}

	/** Options as "Name=value" pairs separated by ';' or new lines: Workstation. */
	public void configure(String options) {
		if (options == null) return;
		for (String part : options.split("[;\r\n]+")) {
			int i = part.indexOf('=');
			if (i > 0 && part.substring(0, i).trim().equalsIgnoreCase("Workstation")) workstation = part.substring(i + 1).trim();
		}
	}

	public void setUnicode(boolean value) {
		unicode = value;
	}

	/** Whether the base64 token is an authenticate message, the last one of the exchange. */
	public static boolean isComplete(String token) {
		try {
			byte[] b = StringCodec2.fromBase64(token);
			return b.length >= 12 && b[8] == 3;
		} catch (Exception ex) {
			return false;
		}
	}

	/** The negotiate message when the challenge is empty, else the authenticate message answering it. */
	public byte[] createToken(String scheme, String user, String domain, String password, String host, byte[] challenge, Object context) throws CodedException {
		if ("Kerberos".equalsIgnoreCase(scheme)) {
			byte[] token = SpnegoTokens.getSpnegoToken(user, domain, password, host, moduleOptions, realm, kdc, autoSetProps, log);
			if (token == null) throw new CodedException(160, "Kerberos authentication failed: " + log);
			return token;
		}
		if (challenge == null || challenge.length == 0) return negotiate();
		try {
			return authenticate(user, domain, password, challenge);
		} catch (CodedException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new CodedException(ex, 160, "NTLM authentication failed: " + CodedException.messageOf(ex));
		}
	}

	/** Decrypts a key the server sent with the session key of the exchange (RC4). */
	public byte[] decryptKey(byte[] data, int offset, boolean[] secure) throws CodedException {
		if (sessionKey == null) throw new CodedException(160, "No NTLM session key.");
		try {
			Cipher rc4 = Cipher.getInstance("ARCFOUR");
			rc4.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey, "ARCFOUR"));
			return rc4.doFinal(data, offset, data.length - offset);
		} catch (Exception ex) {
			throw new CodedException(ex, 160, "Cannot decrypt the key: " + CodedException.messageOf(ex));
		}
	}

	/** Encrypts data from offset with the session key of the exchange (RC4), the reverse of decryptKey; unencrypted when not confidential. */
	public byte[] wrapToken(byte[] data, int offset, boolean confidential) throws CodedException {
		if (!confidential) return StringCodec2.copyRange(data, offset, data.length - offset);
		if (sessionKey == null) throw new CodedException(160, "No NTLM session key.");
		try {
			Cipher rc4 = Cipher.getInstance("ARCFOUR");
			rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "ARCFOUR"));
			return rc4.doFinal(data, offset, data.length - offset);
		} catch (Exception ex) {
			throw new CodedException(ex, 160, "Cannot encrypt the token: " + CodedException.messageOf(ex));
		}
	}

	private byte[] negotiate() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(SIGNATURE, 0, 8);
		int32(out, 1);
		int32(out, useNtlmV2 ? FLAGS : FLAGS & ~0x00080000);
		for (int i = 0; i < 16; i++) out.write(0); // no domain, no workstation
		return out.toByteArray();
	}

	private byte[] authenticate(String user, String domain, String password, byte[] challenge) throws Exception {
		if (challenge.length < 32 || challenge[8] != 2) throw new CodedException(160, "The NTLM challenge is invalid.");
		byte[] serverChallenge = StringCodec2.copyRange(challenge, 24, 8);
		byte[] targetInfo = EMPTY_BYTES;
		if (challenge.length >= 48) {
			int len = (challenge[40] & 255) | (challenge[41] & 255) << 8;
			int off = (challenge[44] & 255) | (challenge[45] & 255) << 8 | (challenge[46] & 255) << 16 | (challenge[47] & 255) << 24;
			if (off + len <= challenge.length) targetInfo = StringCodec2.copyRange(challenge, off, len);
		}

		MD4Digest md4 = new MD4Digest();
		byte[] pw = password.getBytes(StandardCharsets.UTF_16LE);
		md4.update(pw, 0, pw.length);
		byte[] ntHash = new byte[16];
		md4.doFinal(ntHash, 0);
		if (!useNtlmV2) return authenticateV1(user, domain, password, ntHash, serverChallenge);
		if (extendedProtection && certificate != null && targetInfo.length >= 4)
			targetInfo = withChannelBindings(targetInfo, certificate.getEncoded());
		byte[] v2Hash = hmac(ntHash, (user.toUpperCase() + domain).getBytes(StandardCharsets.UTF_16LE));

		byte[] clientChallenge = new byte[8];
		new SecureRandom().nextBytes(clientChallenge);
		long time = (System.currentTimeMillis() + 11644473600000L) * 10000L;
		ByteArrayOutputStream blob = new ByteArrayOutputStream();
		int32(blob, 0x00000101);
		int32(blob, 0);
		for (int i = 0; i < 8; i++) blob.write((int)(time >>> (8 * i)));
		blob.write(clientChallenge, 0, 8);
		int32(blob, 0);
		blob.write(targetInfo, 0, targetInfo.length);
		int32(blob, 0);
		byte[] blobBytes = blob.toByteArray();

		byte[] proof = hmac(v2Hash, concat(serverChallenge, blobBytes));
		byte[] ntResponse = concat(proof, blobBytes);
		byte[] lmResponse = concat(hmac(v2Hash, concat(serverChallenge, clientChallenge)), clientChallenge);
		sessionKey = hmac(v2Hash, proof);
		return authenticateMessage(user, domain, noLmResponse ? EMPTY_BYTES : lmResponse, ntResponse);
	}

	/** NTLMv1: the challenge DES-encrypted with the NT hash (and the LM hash, unless there is no LM response). */
	private byte[] authenticateV1(String user, String domain, String password, byte[] ntHash, byte[] serverChallenge) throws Exception {
		byte[] ntResponse = desl(ntHash, serverChallenge);
		byte[] lmResponse = EMPTY_BYTES;
		if (!noLmResponse) {
			byte[] pw = StringCodec2.copyOf(password.toUpperCase().getBytes(StandardCharsets.ISO_8859_1));
			byte[] key = new byte[14];
			System.arraycopy(pw, 0, key, 0, Math.min(14, pw.length));
			byte[] magic = "KGS!@#$%".getBytes(StandardCharsets.ISO_8859_1);
			byte[] lmHash = concat(des(key, 0, magic), des(key, 7, magic));
			lmResponse = desl(lmHash, serverChallenge);
		}
		MD4Digest md4 = new MD4Digest();
		md4.update(ntHash, 0, ntHash.length);
		sessionKey = new byte[16];
		md4.doFinal(sessionKey, 0);
		return authenticateMessage(user, domain, lmResponse, ntResponse);
	}

	private byte[] authenticateMessage(String user, String domain, byte[] lmResponse, byte[] ntResponse) {
		byte[] dom = text(domain), usr = text(user), ws = text(workstation);
		int offset = 64;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(SIGNATURE, 0, 8);
		int32(out, 3);
		offset = field(out, lmResponse.length, offset);
		offset = field(out, ntResponse.length, offset);
		offset = field(out, dom.length, offset);
		offset = field(out, usr.length, offset);
		offset = field(out, ws.length, offset);
		field(out, 0, offset); // no session key
		int32(out, (useNtlmV2 ? FLAGS : FLAGS & ~0x00080000) & (unicode ? -1 : ~1) | (unicode ? 0 : 2));
		out.write(lmResponse, 0, lmResponse.length);
		out.write(ntResponse, 0, ntResponse.length);
		out.write(dom, 0, dom.length);
		out.write(usr, 0, usr.length);
		out.write(ws, 0, ws.length);
		return out.toByteArray();
	}

	private static final byte[] EMPTY_BYTES = new byte[0];

	/** The 16-byte hash padded to 21 bytes, as three DES keys each encrypting the challenge. */
	private static byte[] desl(byte[] hash, byte[] challenge) throws Exception {
		byte[] key = new byte[21];
		System.arraycopy(hash, 0, key, 0, 16);
		return concat(concat(des(key, 0, challenge), des(key, 7, challenge)), des(key, 14, challenge));
	}

	/** DES-ECB of data with the 56-bit key at offset, spread over eight bytes. */
	private static byte[] des(byte[] key, int offset, byte[] data) throws Exception {
		byte[] k = new byte[8];
		for (int i = 0; i < 8; i++) {
			int bit = i * 7;
			int b = (key[offset + bit / 8] & 255) << 8 | (bit / 8 + 1 < 7 ? key[offset + bit / 8 + 1] & 255 : 0);
			k[i] = (byte)(((b >> (9 - bit % 8)) & 0x7F) << 1);
		}
		Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DES"));
		return des.doFinal(data, 0, 8);
	}

	/** The target info with an MsvAvChannelBindings pair (MD5 of the "tls-server-end-point" bindings of the certificate) before its end. */
	private static byte[] withChannelBindings(byte[] targetInfo, byte[] certificate) throws Exception {
		byte[] appData = concat("tls-server-end-point:".getBytes(StandardCharsets.ISO_8859_1), java.security.MessageDigest.getInstance("SHA-256").digest(certificate));
		ByteArrayOutputStream bindings = new ByteArrayOutputStream();
		for (int i = 0; i < 16; i++) bindings.write(0);
		int32(bindings, appData.length);
		bindings.write(appData, 0, appData.length);
		byte[] hash = java.security.MessageDigest.getInstance("MD5").digest(bindings.toByteArray());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(targetInfo, 0, targetInfo.length - 4);
		out.write(0x0A);
		out.write(0);
		out.write(16);
		out.write(0);
		out.write(hash, 0, 16);
		out.write(targetInfo, targetInfo.length - 4, 4);
		return out.toByteArray();
	}

	private byte[] text(String s) {
		return s.getBytes(unicode ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1);
	}

	private static int field(ByteArrayOutputStream out, int length, int offset) {
		out.write(length & 255);
		out.write(length >> 8 & 255);
		out.write(length & 255);
		out.write(length >> 8 & 255);
		int32(out, offset);
		return offset + length;
	}

	private static void int32(ByteArrayOutputStream out, int v) {
		for (int i = 0; i < 4; i++) out.write(v >>> (8 * i) & 255);
	}

	private static byte[] hmac(byte[] key, byte[] data) throws Exception {
		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec(key, "HmacMD5"));
		return mac.doFinal(data);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
