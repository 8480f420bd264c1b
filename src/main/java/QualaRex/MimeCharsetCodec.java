/*
 * Converts mail text between Java strings and bytes: it folds header values and writes them as RFC
 * 2047 Base64 encoded words, decodes such words and ISO-2022-JP escape runs back, decodes and
 * encodes bodies with a chosen charset, reads the charset parameter of a Content-Type value, and
 * dot-stuffs a byte buffer. The constructor picks a mode from the default locale, and the mode
 * sets two charsets. The primary charset drives body decoding and can be replaced by
 * parseCharsetFromType. The secondary charset drives body encoding and is the preferred charset of
 * encodeHeaderWithCharset. encodeHeaderLine groups words into runs of one charset and hands each
 * run to appendEncodedWords, which builds plain or encoded words and passes every piece to
 * appendFolded to keep lines within the limit.
 */
package QualaRex;

import java.util.Locale;
import java.util.Vector;

class MimeCharsetCodec extends StringCodec2 {
  private static Vector knownCharsets = new Vector();
  /**
   * Charset names of the current mode; setMode replaces it with a new Vector on every call.
   */
  private Vector charsetChain = new Vector();
  /**
   * After setMode this is always 0 or 1, because any other value is mapped to 0.
   */
  private int mode;
  /**
   * Charset for decoding bodies in decodeWithPrimary and decodeBytes; parseCharsetFromType
   * overwrites it, and null or empty selects the default decoder.
   */
  private String primaryCharset;
  /**
   * Charset for encoding bodies in encodeString and the preferred header charset of
   * encodeHeaderWithCharset; null or empty selects the defaults.
   */
  private String secondaryCharset;
  /**
   * Single-byte patterns searched when choosing a fold point, plus the line break that a fold
   * inserts.
   */
  private static final byte[] SPACE = { ' ' };
  private static final byte[] TAB = { '\t' };
  private static final byte[] CRLF = { '\r', '\n' };

  static {
      knownCharsets.addElement("");
      knownCharsets.addElement("US-ASCII");
  }

  /**
   * setMode(5) and setMode(-1) both give mode 0. Mode 0 clears both charsets, so bodies use the
   * default codec. Mode 1 encodes bodies as ISO-2022-JP, while its empty primary charset leaves
   * decoding on the default.
   */
  void setMode(int mode) {
      this.mode = mode >= 0 && mode < 2 ? mode : 0;
      this.charsetChain = new Vector();
      switch (this.mode) {
      case 0:
          this.primaryCharset = null;
          this.secondaryCharset = null;
          this.charsetChain.addElement("");
          this.charsetChain.addElement("US-ASCII");
          break;
      case 1:
          this.secondaryCharset = "ISO-2022-JP";
          this.primaryCharset = "";
          this.charsetChain.addElement("");
          this.charsetChain.addElement("US-ASCII");
          this.charsetChain.addElement("ISO-2022-JP");
      }

  }

  public MimeCharsetCodec() {
      this(true);
  }

  /**
   * With calcCharset false, setMode is not called: mode stays 0, both charsets stay null and
   * charsetChain stays empty until setMode or resetMode runs.
   */
  public MimeCharsetCodec(boolean calcCharset) {
      if (calcCharset) {
          Locale loc = Locale.getDefault();
          if (loc.equals(Locale.JAPAN) || loc.equals(Locale.JAPANESE)) {
              this.setMode(1);
          } else {
              this.setMode(0);
          }
      }

  }

  int getMode() {
      return this.mode;
  }

  /**
   * Reapplying the mode discards any charsets set through the setters or parseCharsetFromType.
   */
  void resetMode() {
      this.setMode(this.mode);
  }

  String getCharsetSpec() {
      String p = this.primaryCharset == null ? "" : this.primaryCharset;
      // The secondary part is added only when it is non-empty and differs from the primary.
      // Primary "UTF-8" with secondary "ISO-2022-JP" gives "UTF-8/ISO-2022-JP"; an empty primary
      // with secondary "ISO-2022-JP" gives "ISO-2022-JP".
      if (this.secondaryCharset != null && this.secondaryCharset.length() > 0 && !p.equals(this.secondaryCharset)) {
          if (p.length() > 0) {
              p = p + "/";
          }

          p = p + this.secondaryCharset;
      }

      return p;
  }

  void setCharsetSpec(String v) {
      if (v == null) {
          v = "";
      }

      // 47 is the code of '/'. Without a slash both charsets take the whole value, so "UTF-8" sets
      // both to "UTF-8" and null sets both to "".
      int slash = v.indexOf(47);
      this.primaryCharset = slash == -1 ? v : v.substring(0, slash);
      this.secondaryCharset = slash == -1 ? v : v.substring(slash + 1);
  }

  String getPrimaryCharset() {
      return this.primaryCharset == null ? "" : this.primaryCharset;
  }

  void setPrimaryCharset(String pc) {
      this.primaryCharset = pc;
  }

  void setSecondaryCharset(String sc) {
      this.secondaryCharset = sc == null ? "" : sc;
  }

  String getSecondaryCharset() {
      return this.secondaryCharset == null ? "" : this.secondaryCharset;
  }

  private static String charsetForChar(char c) {
      // The mask is non-zero for any char at or above 0x80, so 'A' maps to "" (plain) and 'é' maps
      // to "UTF-8"; no other charset is chosen here.
      return (c & '\uff80') != 0 ? "UTF-8" : "";
  }

  String encodeHeader(String text, int maxLength) {
      // With no preferred charset, each run containing non-ASCII characters falls back to UTF-8.
      return encodeHeaderLine("", text, maxLength, "");
  }

  String encodeHeaderWithCharset(String fieldName, String text, int maxLength) {
      // The secondary charset becomes the preferred one, so in mode 1 non-ASCII text becomes
      // ISO-2022-JP encoded words.
      return encodeHeaderLine(fieldName, text, maxLength, this.secondaryCharset == null ? "" : this.secondaryCharset);
  }

  // -------------------------------------------------------------------------
  // Header encoder
  // -------------------------------------------------------------------------

  /**
   * Appends current to out and, once the line exceeds maxLength, moves the text
   * after the last space or tab onto a new line. Returns the current line length.
   */
  private static int appendFolded(ByteArrayBuilder out, byte[] current, int lineStartAbsPos, int maxLength) {
      int curLen = current.length;
      out.appendBytes(current);
      // lineStartAbsPos is the length of the current line before this append, so total is its new
      // length; for example, 70 plus 6 bytes against a limit of 76 stays unfolded.
      int total = lineStartAbsPos + curLen;
      if (total <= maxLength) return total;

      // Last fold point in the buffer
      int pos = Math.max(out.lastIndexOfInBuffer(SPACE), out.lastIndexOfInBuffer(TAB));
      // pos is the last space or tab anywhere in the buffer; if there is none, the overlong line
      // is left as it is.
      if (pos == -1) return total;

      // No fold when only whitespace lies between a line break and the fold point
      for (int j = pos - 1; j > 0; j--) {
          // Walking back over whitespace before pos: if a CR or LF comes first, the fold point
          // already starts a line and folding would only add an empty one. Index 0 is never
          // checked.
          byte c = out.byteAt(j);
          if (c == '\n' || c == '\r') return total;
          if (c != ' ' && c != '\t') break;
      }

      // Move the text from the fold point onto a new line
      byte[] remainder = out.subArrayFrom(pos);
      out.truncate(pos);
      out.appendBytes(CRLF);
      out.appendBytes(remainder);
      return remainder.length;
  }

  /** Appends s to out as plain words or as Base64 encoded words, folding long lines. */
  private static void appendEncodedWords(ByteArrayBuilder out, String s, String charset, String outCharset, int maxLength) {
      int lastCrlf = out.lastIndexOfInBuffer(CRLF);
      // With no CRLF, lastCrlf is -1 and after is 1, so the whole buffer counts as the current
      // line. Otherwise the line starts after the last CRLF; for example, a buffer length of 50
      // with a CRLF at index 20 gives a line of 28.
      int after = lastCrlf + 2;
      // Length of the current line
      int startLineAbsPos = out.length() - ((after == 1) ? 0 : after);

      if (charset.equals("") || charset.equals("US-ASCII")) {
          // Plain words, split at whitespace
          StringBuffer notEncoded = new StringBuffer();
          for (int i = 0; i < s.length(); i++) {
              char c = s.charAt(i);
              // Each separator starts the next word, so every word except the first carries its
              // leading whitespace, and a fold can fall just before it.
              if (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
                  startLineAbsPos = appendFolded(
                      out,
                      stringToBytes(notEncoded.toString()),
                      startLineAbsPos, maxLength
                  );
                  notEncoded = new StringBuffer(c + "");
              } else {
                  notEncoded.append(c);
              }
          }
          // Last word
          appendFolded(out, stringToBytes(notEncoded.toString()), startLineAbsPos, maxLength);
          return;
      }

      // Base64
      ByteArrayBuilder encBuf = new ByteArrayBuilder();
      CipherStream encoder = new CipherStream(null, new Object());
      encoder.setEncoding(1);        // Base64
      encoder.setLineWrapping(false);

      int pos = 0;
      // An empty outCharset means the text before this run was not encoded, so a leading space or
      // tab is written plainly ahead of the first encoded word; after an encoded run, the word
      // buffer starts with a space instead.
      if (outCharset.equals("")) {
          // A leading space or tab stays unencoded
          char c = s.charAt(pos);
          if (c == ' ' || c == '\t') {
              pos++;
              startLineAbsPos = appendFolded(
                  out,
                  new byte[]{ (byte)c },
                  startLineAbsPos, maxLength
              );
          }
      } else {
          // Separate from the preceding encoded word
          encBuf.setBytes(SPACE);
      }

      // Encoded word prefix and suffix
      byte[] charsetName = stringToBytes("=?" + charset + "?B?");
      byte[] eomWord = stringToBytes("?=");

      // Max bytes per word
      int currentBytes;
      // Room for one word's content, in source bytes: maxLength minus 4, minus the prefix and
      // suffix, times 3/4 for Base64 growth. With maxLength 76 and UTF-8 this is (76 - 4 - 12) * 3
      // / 4 = 45.
      int wordsBytes = (maxLength - 2 - 2 - (charsetName.length + eomWord.length)) * 3 / 4;

      while (pos < s.length()) {
          try {
              // Room left on the current line. Below 16 it is measured from the last space or tab
              // instead, and if that is still below 16 a full wordsBytes - 1 is used and folding
              // handles the rest; for example, wordsBytes 45 and a line of 30 leave 15, so the
              // fallback applies.
              currentBytes = wordsBytes - startLineAbsPos;
              if (currentBytes < 16) {
                  // Measure from the last fold point instead
                  int lastFold = Math.max(
                      out.lastIndexOfInBuffer(SPACE),
                      out.lastIndexOfInBuffer(TAB)
                  );
                  lastFold = out.length() - lastFold;
                  currentBytes = wordsBytes - lastFold;
              }
              if (currentBytes < 16) currentBytes = wordsBytes - 1;
              // Characters in the current word
              int bytesInCurrentLine = currentBytes * 3 / 4;
              bytesInCurrentLine /= 2;
              int advance = pos + bytesInCurrentLine;
              // Near the end, the rest of s is taken; otherwise two characters are held back, so
              // pos 0 with 16 characters ends the word at 14.
              if (advance > s.length()) {
                  // The last word might be shorter
                  advance = s.length();
              } else {
                  advance -= 2;
              }
              // At least one character per word, so a small maximum line length still moves on.
              if (advance <= pos) advance = pos + 1;
              String part = s.substring(pos, advance);
              byte[] bytes = encode(part, charset);
              encoder.setInput(bytes);
              encoder.encode();
              byte[] wordEnc = encoder.getEncoded();
              // Build the encoded word
              encBuf.appendRange(
                  charsetName, 0, charsetName.length
              );
              encBuf.appendRange(
                  wordEnc, 0, wordEnc.length
              );
              encBuf.appendRange(
                  eomWord, 0, eomWord.length
              );
              // More words follow on a new line
              if (advance < s.length()) {
                  encBuf.appendRange(CRLF, 0, CRLF.length);
              }

              // Encoded words are folded against wordsBytes, not maxLength.
              startLineAbsPos = appendFolded(
                  out, encBuf.toArray(), startLineAbsPos, wordsBytes
              );
              pos = advance;
              encBuf.setBytes(SPACE);
          } catch (Exception ex) {
              // Any failure while encoding stops the loop, and the rest of s is not written.
              break;
          }
      }
  }

  /**
   * Splits s into words, each keeping its leading whitespace in part, and collects consecutive
   * words of one charset in encPart. characterSet is the charset of that run, outCharset is the
   * charset of the run before it, and inCharset is the charset the current word has committed to,
   * reset at every space. A run is written through appendEncodedWords when the charset changes, at
   * an unescaped quote and at the end.
   */
  private static String encodeHeaderLine(String fieldName, String s, int maxLength, String preferPrimary) {
      ByteArrayBuilder buf = new ByteArrayBuilder();
      // The field name is written first and counts toward the first line's length.
      buf.appendString(fieldName);
      StringBuffer part = new StringBuffer();
      StringBuffer encPart = new StringBuffer();
      String characterSet = "";
      String outCharset = "";
      // Charset of the current word
      String inCharset = "";
      for (int i = 0; i < s.length(); i++) {
          char c = s.charAt(i);
          // CR and LF become spaces
          if (c == '\r') c = '\n';
          if (c == '\n') {
              c = ' ';
          }
          if (c == ' ' || c == '\t') {
              // A word
              encPart.append(part);
              // Clearing inCharset lets the new word's first non-ASCII character decide its
              // charset again.
              part = new StringBuffer(c + "");
              inCharset = "";
              continue;
          }
          if (c == '"') {
              // Quotes are not encoded
              if (part.toString().endsWith("\\")) {
                  // Escaped quotes stay in the word
                  part.append(c);
              } else {
                  // Complete the word
                  encPart.append(part);
                  // The pending run is flushed in its charset, the quote is written plainly, and
                  // all three charsets are reset, so the text after the quote starts a fresh run.
                  if (encPart.length() > 0) {
                      appendEncodedWords(
                          buf,
                          encPart.toString(),
                          characterSet,
                          outCharset,
                          maxLength
                      );
                  }
                  encPart = new StringBuffer();
                  // Append quote
                  appendEncodedWords(buf, "\"", "", characterSet, maxLength);
                  // Reset charsets
                  characterSet = outCharset = inCharset = "";
                  part = new StringBuffer();
              }
              continue;
          }
          String charsetSpec = charsetForChar(c);
          // A character joins the word unchanged when its charset matches the word's committed
          // one, which includes any ASCII character while the word has committed to none; so after
          // a run switches to UTF-8, the ASCII words that follow stay in that run.
          if (charsetSpec.equals(inCharset)) {
              // Current charset is in use
              part.append(c);
              continue;
          }
          if (charsetSpec.equals(characterSet)) {
              inCharset = charsetSpec;
          } else if (!characterSet.equals(preferPrimary) && preferPrimary.length() > 0) {
              // Switch to the preferred charset
              if (encPart.length() > 0) {
                  // With a preferred charset, the first non-ASCII character in a run of another
                  // charset flushes the earlier words, and the current word opens a run in
                  // preferPrimary. After that neither switch branch fires, so every later
                  // character joins that run until the next unescaped quote.
                  appendEncodedWords(
                      buf,
                      encPart.toString(),
                      characterSet,
                      outCharset,
                      maxLength
                  );
              }
              encPart = new StringBuffer();
              outCharset = characterSet;
              characterSet = inCharset = preferPrimary;
          } else if (!charsetSpec.equals("") && preferPrimary.length() == 0) {
              // Switch to the charset the character needs
              if (encPart.length() > 0) {
                  // Without a preferred charset, a non-ASCII character in a plain run flushes the
                  // earlier words and opens a UTF-8 run with the current word, leading space
                  // included: "Hi Zoë" writes "Hi" plainly and " Zoë" as encoded words.
                  appendEncodedWords(
                      buf,
                      encPart.toString(),
                      characterSet,
                      outCharset,
                      maxLength
                  );
              }
              encPart = new StringBuffer();
              outCharset = characterSet;
              characterSet = inCharset = charsetSpec;
          }
          part.append(c);
      }
      encPart.append(part);

      appendEncodedWords(buf, encPart.toString(), characterSet, outCharset, maxLength);
      return bytesToString(buf.toArray());
  }

  // -------------------------------------------------------------------------
  // Header decoder
  // -------------------------------------------------------------------------

  String decodeHeader(String s) {
      int pos = 0;
      String value = "";
      CipherStream b64 = new CipherStream(null, new Object());

      int start = 0;
      // Each pass handles one "=?charset?coding?text?=" word; a missing "?=" or '?' stops the
      // loop, and the rest is appended as raw text.
      while ((start = s.indexOf("=?", pos)) != -1) {
          start += 2;

          int end = s.indexOf("?=", start);
          if (end == -1) break;

          String segment = s.substring(pos, start - 2);
          int acoding = s.indexOf('?', start);
          if (acoding == -1) break;

          String charset = s.substring(start, acoding);
          start = acoding + 1;

          acoding = s.indexOf('?', start);
          if (acoding == -1) break;

          String coding = s.substring(start, acoding);
          if (s.indexOf("?=", acoding + 1) == -1) break;
          // Added only once the word is whole, so a break above leaves it in the remaining text.
          value += value.length() > 0 ? segment.trim() : segment;
          pos = s.indexOf("?=", acoding + 1);

          String part = s.substring(acoding + 1, pos);
          // If a word fails to decode it adds nothing; the text before it is already in value.
          try {
              b64.setEncodedInput(stringToBytes(part));

              // "B" in either case selects Base64 (mode 1). Any other coding uses mode 2, and
              // underscores in its result become spaces.
              int mode = (coding.equalsIgnoreCase("b")) ? 1 : 2;
              b64.setEncoding(mode);
              b64.decode(1);
              String decoded = decode(b64.getDecoded(), charset);
              if (mode == 2) decoded = decoded.replace('_', ' ');
              value += decoded;
          } catch (Exception ex) {

          }

          // Skip the word and optional whitespace
          pos += 2;
          // Moves past "?=" and at most one following space.
          if (s.indexOf(' ', pos) == pos) pos++;
      }

      // Remaining text
      value += s.substring(pos);

      // Second pass over the joined text: each run opened by ESC $ @ or ESC $ B and closed by ESC
      // ( B or ESC ( J is decoded as ISO-2022-JP, escapes included, and text outside such runs is
      // copied as is.
      String out = "";
      int escEnd = 0;
      while (true) {
          int escStart = value.indexOf("\u001b$@", escEnd);
          // ESC $ B is searched for only when no ESC $ @ follows escEnd.
          if (escStart == -1) escStart = value.indexOf("\u001b$B", escEnd);
          if (escStart == -1) break;
          out += value.substring(escEnd, escStart);
          escEnd = value.indexOf("\u001b(B", escStart);
          if (escEnd == -1) escEnd = value.indexOf("\u001b(J", escStart);
          if (escEnd == -1) { escEnd = value.length(); break; }
          escEnd += 3;
          try {
              String chunk = value.substring(escStart, escEnd);
              out += decode(stringToBytes(chunk), "ISO-2022-JP");
          } catch (Exception ex) {

          }
      }
      // Text after the last ISO-2022-JP run
      if (escEnd < value.length()) out += value.substring(escEnd);
      return out.trim();
  }

  // -------------------------------------------------------------------------
  // Body decoder
  // -------------------------------------------------------------------------

  /**
   * Decode body/content using this instance charset (set by parseCharsetFromType)
   * or the default charset in case it is not set. No charset detection
   */
  String decodeWithPrimary(byte[] data, int off, int len) {
      if (primaryCharset != null && primaryCharset.length() > 0) {
          return decode(data, off, len, primaryCharset);
      }
      // The default path gets a copy of only the off..off+len slice.
      return decodeDefault(copyRange(data, off, len));
  }

  /** Decode an in-memory byte buffer. */
  String decodeBytes(byte[] data) {
      if (primaryCharset != null && primaryCharset.length() > 0) {
          return decode(data, primaryCharset);
      }
      return decodeDefault(data);
  }

  // -------------------------------------------------------------------------
  // Body encoder
  // -------------------------------------------------------------------------

  byte[] encodeString(String text) throws ErrorUtil {
      // Bodies are encoded with the secondary charset but decoded with the primary one, so in mode
      // 1 this produces ISO-2022-JP while decoding stays on the default.
      return (secondaryCharset != null && secondaryCharset.length() > 0)
             ? encode(text, secondaryCharset)
             : encodeDefault(text);
  }

  // -------------------------------------------------------------------------
  // Content-Type charset parser
  // -------------------------------------------------------------------------

  void parseCharsetFromType(String ctype) {
      // "text/plain; charset=\"UTF-8\"; format=flowed" gives "UTF-8" after cutting at the next
      // ';', trimming and removing the quotes. The key is found case-insensitively; if it is
      // missing, or no '=' follows it, primaryCharset is left unchanged. Only the decoding charset
      // is changed.
      int p = ctype.toLowerCase().indexOf("charset");
      if (p == -1) return;

      p = ctype.indexOf('=', p);
      if (p == -1) return;

      p++;
      int q = ctype.indexOf(';', p);
      if (q == -1) {
          primaryCharset = ctype.substring(p);
      } else {
          primaryCharset = ctype.substring(p, q);
      }

      primaryCharset = primaryCharset.trim();
      if (primaryCharset.startsWith("\"")) {
          primaryCharset = primaryCharset.substring(1);
      }
      if (primaryCharset.endsWith("\"")) {
          primaryCharset = primaryCharset.substring(
              0, primaryCharset.length() - 1
          );
      }
  }

  // -------------------------------------------------------------------------
  // DOT-stuffing
  // -------------------------------------------------------------------------

  static ByteArrayBuilder foldLines(ByteArrayBuilder buf) {
      // Builds a new buffer in which every line starting with '.' gets a second dot, so ".a\n.b"
      // becomes "..a\n..b".
      int start = 0;
      byte[] dot = stringToBytes(".");
      byte[] nldot = stringToBytes("\n.");
      ByteArrayBuilder out = new ByteArrayBuilder();
      // Double leading dot
      if (buf.indexOfFromStart(dot) == 0) {
          out.appendBytes(dot);
          out.appendBytes(dot);
          start = 1;
      }
      int pos = start;
      // A match at position 0 is a line break followed by a dot line, so it is stuffed too.
      while ((pos = buf.indexOfFrom(nldot, start)) >= 0) {
          // Copies the text up to the match, writes "\n..", then moves start past the matched
          // "\n.".
          out.appendBytes(buf.subArray(start, pos));
          out.appendBytes(nldot);
          out.appendBytes(dot);
          start = pos + 2;
      }
      out.appendBytes(buf.subArray(start, buf.length()));
      return out;
  }
}
