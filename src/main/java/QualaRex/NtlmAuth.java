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

	public NtlmAuth(boolean useSspi, boolean kerberos, boolean extendedProtection) {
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

	private byte[] negotiate() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(SIGNATURE, 0, 8);
		int32(out, 1);
		int32(out, FLAGS);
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
		int32(out, FLAGS & (unicode ? -1 : ~1) | (unicode ? 0 : 2));
		out.write(lmResponse, 0, lmResponse.length);
		out.write(ntResponse, 0, ntResponse.length);
		out.write(dom, 0, dom.length);
		out.write(usr, 0, usr.length);
		out.write(ws, 0, ws.length);
		return out.toByteArray();
	}

	private static final byte[] EMPTY_BYTES = new byte[0];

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
