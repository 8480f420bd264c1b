package QualaRex;

/**
 * The labels, record types and alert names of SSL 3.0 / TLS 1.0 (RFC 2246), and the small byte
 * helpers the record layer of SslConnection3 uses.
 */
class TlsConstants
{
  static final byte[] LABEL_MASTER_SECRET = StringCodec2.toBytes("master secret");
  static final byte[] LABEL_KEY_EXPANSION = StringCodec2.toBytes("key expansion");
  static final byte[] LABEL_CLIENT_WRITE_KEY = StringCodec2.toBytes("client write key");
  static final byte[] LABEL_SERVER_WRITE_KEY = StringCodec2.toBytes("server write key");
  static final byte[] LABEL_IV_BLOCK = StringCodec2.toBytes("IV block");
  static final byte[] LABEL_CLIENT_FINISHED = StringCodec2.toBytes("client finished");
  static final byte[] LABEL_SERVER_FINISHED = StringCodec2.toBytes("server finished");
  // SSL 3.0 Finished senders
  static final byte[] SENDER_CLIENT = { 0x43, 0x4C, 0x4E, 0x54 };
  static final byte[] SENDER_SERVER = { 0x53, 0x52, 0x56, 0x52 };

  static byte[] concatBytes(byte[]... parts)
  {
    int length = 0;
    for (byte[] part : parts) if (part != null) length += part.length;
    byte[] result = new byte[length];
    int offset = 0;
    for (byte[] part : parts) {
      if (part == null) continue;
      System.arraycopy(part, 0, result, offset, part.length);
      offset += part.length;
    }
    return result;
  }

  /** True for the content types of an SSL 3.0 / TLS record header: change_cipher_spec, alert, handshake, application_data. */
  static boolean isAlertLevel(byte contentType)
  {
    return (contentType >= 20) && (contentType <= 23);
  }

  static String alertName(int description)
  {
    switch (description) {
    case 0: return "close_notify";
    case 10: return "unexpected_message";
    case 20: return "bad_record_mac";
    case 21: return "decryption_failed";
    case 22: return "record_overflow";
    case 30: return "decompression_failure";
    case 40: return "handshake_failure";
    case 41: return "no_certificate";
    case 42: return "bad_certificate";
    case 43: return "unsupported_certificate";
    case 44: return "certificate_revoked";
    case 45: return "certificate_expired";
    case 46: return "certificate_unknown";
    case 47: return "illegal_parameter";
    case 48: return "unknown_ca";
    case 49: return "access_denied";
    case 50: return "decode_error";
    case 51: return "decrypt_error";
    case 60: return "export_restriction";
    case 70: return "protocol_version";
    case 71: return "insufficient_security";
    case 80: return "internal_error";
    case 90: return "user_canceled";
    case 100: return "no_renegotiation";
    default: return "unknown alert " + description;
    }
  }

  /** Whether the CN of a subject ("CN=host, O=...") names the host; "*.domain" matches one label. */
  static boolean matchesCommonName(String subject, String host)
  {
    if ((host == null) || (host.length() == 0)) return true;
    if (subject == null) return false;
    for (String part : subject.split(",")) {
      part = part.trim();
      if (!part.toUpperCase().startsWith("CN=")) continue;
      String cn = part.substring(3).trim();
      if ((cn.length() > 1) && (cn.charAt(0) == '"')) cn = cn.substring(1, cn.length() - 1);
      if (cn.equalsIgnoreCase(host)) return true;
      if (cn.startsWith("*.")) {
        int dot = host.indexOf('.');
        if ((dot > 0) && host.substring(dot).equalsIgnoreCase(cn.substring(1))) return true;
      }
    }
    return false;
  }
}
