/*
 * Parses a parenthesised filter held as bytes into a tree of BerCodec blocks. getFilter parses on
 * first use and keeps the root. parseFilterBody handles '&', '|' and '!' groups by cutting each
 * balanced sub-filter out with nextSubFilter into a new parser over the same array, and hands a
 * single comparison to parseItem. Index errors from reading past the end become EncodingException
 * code 335.
 */
package QualaRex;

import java.io.ByteArrayOutputStream;

/** Implements support for filter parts. */
class FilterParser2
{
  /** Filter text in binary format. */
  private byte[] data;
  /** Current parsing position. */
  private int position;
  /** Current filter. */
  private BerCodec rootFilter = null;

  FilterParser2(byte[] messageBuffer, int bufferPos)
  {
    data = messageBuffer;
    position = bufferPos;
  }

  /** Parse the next subfilter. */
  private FilterParser2 nextSubFilter()
    throws EncodingException
  {
    // skip blanks
    while ((char)data[position] == ' ' || ((char)data[position] >= '\t' && (char)data[position] <= '\r'))
      ++position;
    // balance counts open parentheses from fpos; for "(a=1)(b=2)" it reaches 1 at the first '('
    // and 0 at the first ')', so a parser for "(a=1)" is returned and position is left on "(b=2)".
    int balance = 0;
    int fpos = position;
    if (data[position] != '(')
      return null;
    while (position < data.length) {
      switch (data[position++]) {
      case '(':
        balance += 1;
        break;
      case ')':
        balance -= 1;
        break;
      // A backslash skips the next byte, so escaped parentheses do not change the balance.
      case '\\':
        ++position;
        break;
      }
      if (balance == 0)
        return new FilterParser2(data, fpos);
    }
    throw new EncodingException(335, "Error in filter.");
  }
  
  /** Special processing of ':' operator. */
  private void addExtensibleMatch(BerCodec filter, String field, String value)
  {
    // For "cn:dn:rule" the type is "cn" and the rule is "rule", since ndx + 4 skips ":dn:";
    // without ":dn", "cn:rule" splits at the first colon, and a field with no colon is only a
    // type.
    int ndx = field.indexOf(":dn");
    String matchRule = "";
    String matchAttr = "";
    String attributeType = "";
    boolean dnAttributes = (ndx >= 0);
    if (dnAttributes) {
      attributeType = field.substring(0, ndx);
      matchRule = (field.length() > ndx + 4 ? field.substring(ndx + 4) : "");
    }
    else {
      ndx = field.indexOf(":");
      if (ndx > -1) {
        attributeType = field.substring(0, ndx);
        matchRule = field.substring(ndx + 1);
      }
      else
        attributeType = field;
    }
    if (matchRule.length() > 0)
      filter.writeRawBytes(StringCodec2.encode(matchRule), 129);
    if (attributeType.length() > 0)
      filter.writeRawBytes(StringCodec2.encode(attributeType), 130);
    filter.writeRawBytes(StringCodec2.encode(value), 131);
    filter.writeBooleanTagged(dnAttributes, 132);
    filter.setTag(169);
  }

  /** Main parse routine. */
  private BerCodec parseItem()
    throws EncodingException
  {
    byte[] buf;
    int start = position;
    int meth = 0;
    BerCodec result = new BerCodec();
    BerCodec filters = null;
    byte b;
    try {
      // determine method
      while (data[position] != '=')
        ++position;
      // The byte before '=' picks the operator: '>', '<' and '~' give tags 165, 166 and 168, ':'
      // goes to extensible matching, and any other byte leaves meth 0 for plain equality.
      switch (data[position-1]) {
      case '>' :
        meth = 165;
        break;
      case '<' :
        meth = 166;
        break;
      case '~' :
        meth = 168;
        break;
      case ':' :
        String fieldName = StringCodec2.decode(data, start, position - 1 - start);
        // The value is read from the rest of the array and cut at its first ')' past the start.
        String searchValue = StringCodec2.decode(data, position + 1, data.length - (position + 1));
        if (searchValue.indexOf(")") > 0)
          searchValue = searchValue.substring(0, searchValue.indexOf(")"));
        addExtensibleMatch(result, fieldName, searchValue);
        BerCodec holder = new BerCodec();
        holder.writeSubBlock(result);
        return holder;
      }
      // For two-byte operators the attribute name stops before the operator byte.
      int end = (meth == 0 ? position : position - 1);
      buf = new byte[end - start];
      System.arraycopy(data, start, buf, 0, end - start);
      result.writeOctetString(buf);
      ++position;
      ByteArrayOutputStream field = new ByteArrayOutputStream();
      // Trace of "cn=a*b*c)": 'a' sets 163, the first '*' switches to 164 and writes "a" under tag
      // 128, the second writes "b" under 129, and "c" is written under 130 after the loop; "cn=*)"
      // stays at 135 and becomes a presence test.
      while ((b = data[position++]) != ')') {
        // wildcard
        if (b == '*') {
          switch (meth) {
          case 0:
            meth = 135;
            break;
          case 135:
            meth = 164;
            break;
          case 163:
            meth = 164;
            filters = new BerCodec();
            filters.writeRawBytes(field.toByteArray(), 128);
            break;
          case 164: {
            byte[] part = field.toByteArray();
            if (part.length > 0)
              filters.writeRawBytes(part, 129);
            break;
          }
          // A '*' after '>', '<' or '~' is rejected.
          default:
            throw new EncodingException(335, "Error in filter.");
          }
          field = new ByteArrayOutputStream();
          continue;
        }
        switch (meth) {
        case 0:
          meth = 163;
          break;
        case 135:
          meth = 164;
          filters = new BerCodec();
          break;
        }
        // escape '\'
        if (b == '\\') {
          // A hex digit after the backslash starts a two-digit hex escape; any other byte is taken
          // literally.
          if ((data[position] >= '0' && data[position] <= '9') || (data[position] >= 'A' && data[position] <= 'F') || (data[position] >= 'a' && data[position] <= 'f')) {
            b = CipherStream.hexByte(data, position);
            position += 2;
          }
          else
            b = data[position++];
        }
        field.write(b);
      }
      // finish expression
      switch (meth) {
      // A presence test carries only the attribute name, not the octet string already written into
      // result.
      case 135: {
        BerCodec presence = new BerCodec();
        presence.writeRawBytes(buf, meth);
        return presence;
      }
      case 163:
      case 165:
      case 166:
      case 168:
        result.writeOctetString(field.toByteArray());
        break;
        
      case 164: {
        // A trailing '*' leaves an empty final part, which is not written.
        byte[] tmp = field.toByteArray();
        if (tmp.length > 0)
          filters.writeRawBytes(tmp, 130);
        filters.setTagSequence();
        result.writeSubBlock(filters);
        break;
      }
      }
      result.setTag(meth);
      return result;
    }
    catch (ArrayIndexOutOfBoundsException x) {
      String message = "Error in filter: " + EncodingException.messageOf(x);
      throw new EncodingException(335, message);
    }
  }

  /** Main parse routine. */
  private void parseFilterBody()
    throws EncodingException
  {
    try {
      if (data[position++] != '(')
        throw new EncodingException(335, "Error in filter.");
      rootFilter = new BerCodec();
      int type;
      switch (data[position]) {
      case '&' :
        type = 160;
        break;
      case '|' :
        type = 161;
        break;
      case '!' :
        type = 162;
        break;
      default:
        rootFilter.writeSubBlock(parseItem());
        return;
      }
      ++position;
      FilterParser2 sub;
      // nextSubFilter returns null at the first non-blank byte that is not '(', such as the
      // group's closing ')'.
      while ((sub = nextSubFilter()) != null)
        rootFilter.writeSubBlock(sub.getFilter());
      rootFilter.setTag(type);
    }
    catch (ArrayIndexOutOfBoundsException x) {
      String message = "Error in filter: " + EncodingException.messageOf(x);
      throw new EncodingException(335, message);
    }
  }

  /** Convert filter to BER block. */
  BerCodec getFilter()
    throws EncodingException
  {
    if (rootFilter == null)
      parseFilterBody();
    return rootFilter;
  }
}
