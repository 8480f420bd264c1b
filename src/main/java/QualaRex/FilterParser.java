/*
 * Parses an LDAP-style text filter such as (&(cn=a)(sn=b*)) from a byte array into BER, starting
 * at a given position. getFilter parses lazily and caches the result. parseComposite reads the
 * opening parenthesis, then either wraps nested sub-filters under an and, or, or not tag, or hands
 * a single comparison to parseItem. nextSubFilter finds each balanced parenthesized span and
 * returns a new parser on the same array. Running off the array surfaces as CodedException2 code
 * 335.
 */
package QualaRex;

import java.io.ByteArrayOutputStream;

class FilterParser
{
    private byte[] data;
    /**
     * Read cursor into data. Each parser has its own cursor, so parsing a sub-filter does not move
     * the parent's.
     */
    private int pos;
    /**
     * Cached result, null until getFilter first runs parseComposite.
     */
    private BerCodec parsed = null;

    FilterParser(byte[] data, int pos)
    {
        this.data = data;
        this.pos = pos;
    }

    private FilterParser nextSubFilter() throws CodedException2
    {
        // Skips spaces and control characters tab through carriage return. Running past the array
        // end raises an index exception, which parseComposite turns into error 335.
        while ((char) data[pos] == ' ' || (char) data[pos] >= '\t' && (char) data[pos] <= '\r')
        {
            pos++;
        }
        int depth = 0;
        int start = pos;
        // Any byte other than '(' here, such as the composite's closing ')', ends the sub-filter
        // list.
        if (data[pos] != '(')
        {
            return null;
        }
        // Counts parentheses until they balance, and a backslash skips the next byte. For
        // (cn=x\)y) the depth rises to 1, the escaped ')' is skipped, and it returns to 0 only at
        // the last ')'.
        while (pos < data.length)
        {
            switch (data[pos++])
            {
                case '(':
                    depth++;
                    break;
                case ')':
                    depth--;
                    break;
                case '\\':
                    pos++;
                    break;
            }
            if (depth == 0)
            {
                // The parent's pos now sits just past this sub-filter, ready for the next one,
                // while the new parser starts at its '('.
                return new FilterParser(data, start);
            }
        }
        // Reaching the array end with depth above 0 means the parentheses never balanced.
        throw new CodedException2(335, "Error in filter.");
    }

    /**
     * Builds an extensible match from text of the form attr:dn:rule or attr:rule. For
     * cn:dn:caseMatch, dnname is cn, mr is caseMatch and the dn flag is true. For cn:caseMatch the
     * flag stays false. Empty parts are left out, the value is always written, and the whole is
     * wrapped under tag 169.
     */
    private void addDnAttribute(BerCodec target, String realname, String value)
    {
        boolean useDn = false;
        String dnname = "";
        String mr = "";
        int ix = realname.indexOf(":dn");
        if (ix >= 0)
        {
            dnname = realname.substring(0, ix);
            mr = ix + 4 <= realname.length() ? realname.substring(ix + 4) : "";
            useDn = true;
        }
        else
        {
            ix = realname.indexOf(":");
            if (ix > -1)
            {
                dnname = realname.substring(0, ix);
                mr = realname.substring(ix + 1);
            }
            else
            {
                dnname = realname;
            }
        }
        // Context tags 129 to 132 carry the rule, attribute, value and dn flag, in that order.
        if (mr.length() > 0)
        {
            target.writeTagged(StringCodec2.stringToBytes(mr), 129);
        }
        if (dnname.length() > 0)
        {
            target.writeTagged(StringCodec2.stringToBytes(dnname), 130);
        }
        target.writeTagged(StringCodec2.stringToBytes(value), 131);
        target.writeBooleanTagged(useDn, 132);
        target.wrap(169);
    }

    /**
     * Parses one comparison from the attribute name to its closing ')'. The BER tag is chosen from
     * the character before '=' and from where any '*' appears in the value.
     */
    private BerCodec parseItem() throws CodedException2
    {
        int start = pos;
        int kind = 0;
        BerCodec result = new BerCodec();
        BerCodec subItem = null;
        try
        {
            // Scans to the first '='. Input with no '=' runs off the array and is reported below
            // as error 335.
            while (data[pos] != '=')
            {
                pos++;
            }
            String value;
            String realname;
            // The byte before '=' picks the operator: ':=' is extensible, '<=' is less-or-equal,
            // '>=' is greater-or-equal and '~=' is approximate. A plain '=' leaves kind at 0.
            switch (data[pos - 1])
            {
                case ':':
                    realname = StringUtil.bytesToString(data, start, pos - 1 - start);
                    // The value runs to the first ')' found after its first character. Escapes are
                    // not decoded on this path, and pos is not moved past it.
                    value = StringUtil.bytesToString(data, pos + 1, data.length - (pos + 1));
                    if (value.indexOf(")") > 0) value = value.substring(0, value.indexOf(")"));
                    addDnAttribute(result, realname, value);
                    BerCodec returned = new BerCodec();
                    returned.writeSubBlock(result);
                    return returned;
                case '<':
                    kind = 0xa6;
                    break;
                case '>':
                    kind = 0xa5;
                    break;
                case '~':
                    kind = 0xa8;
                    break;
            }
            // With an operator character, the name stops before it; a plain '=' ends the name at
            // '='. For cn>=5 both cases yield cn.
            int len = kind == 0 ? pos : pos - 1;
            byte[] attrname = new byte[len - start];
            System.arraycopy(data, start, attrname, 0, len - start);
            result.writeOctetString(attrname);

            pos++;
            ByteArrayOutputStream temp = new ByteArrayOutputStream();
            // A state machine over kind: 0 means no value byte seen yet, 0xa3 is equality, 0x87 is
            // present and 0xa4 is substrings. temp holds the segment since the last '*'.
            while (true)
            {
                byte b = data[pos++];

                // For cn=*) the star turns 0 into 0x87, and ')' returns a present filter holding
                // only the name. For cn=ab*c) the 'a' gives 0xa3, the star gives 0xa4 with initial
                // part ab (0x80), and ')' adds final part c (0x82).
                if (b == '*')
                {
                    switch (kind)
                    {
                        case 0:
                            kind = 0x87;
                            break;
                        case 0xa3:
                            kind = 0xa4;
                            subItem = new BerCodec();
                            subItem.writeTagged(temp.toByteArray(), 0x80);
                            break;
                        case 0x87:
                            kind = 0xa4;
                            break;
                        // Segments between two stars become any parts (0x81), and the empty one
                        // from '**' is dropped.
                        case 0xa4:
                            byte[] itemData = temp.toByteArray();
                            if (itemData.length > 0)
                            {
                                subItem.writeTagged(itemData, 0x81);
                            }
                            break;
                        // A star after '<=', '>=' or '~=' is rejected.
                        default:
                            throw new CodedException2(335, "Error in filter.");
                    }
                    temp = new ByteArrayOutputStream();
                    continue;
                }
                if (b == ')')
                {
                    switch (kind)
                    {
                        // Simple comparisons store the value as a second octet string after the
                        // name.
                        case 0xa3:
                        case 0xa5:
                        case 0xa6:
                        case 0xa8:
                            result.writeOctetString(temp.toByteArray());
                            break;
                        case 0xa4:
                            byte[] itemData = temp.toByteArray();
                            if (itemData.length > 0)
                            {
                                subItem.writeTagged(itemData, 0x82);
                            }
                            // Substring parts go into one SEQUENCE that follows the attribute
                            // name.
                            subItem.setTagSequence();
                            result.writeSubBlock(subItem);
                            break;
                        case 0x87:
                            BerCodec returned = new BerCodec();
                            returned.writeTagged(attrname, kind);
                            return returned;
                    }
                    // The item is wrapped with its final kind as the filter tag.
                    result.wrap(kind);
                    return result;
                }
                // The first value byte turns plain into equality. A byte after a leading '*' turns
                // present into substrings with no initial part.
                switch (kind)
                {
                    case 0:
                        kind = 0xa3;
                        break;
                    case 0x87:
                        kind = 0xa4;
                        subItem = new BerCodec();
                        break;
                }
                // After a backslash, a hex digit means two hex characters form one byte; any other
                // byte is taken as is. Either way the byte is stored as data and never acts as '*'
                // or ')'.
                if (b == '\\')
                {
                    if (data[pos] >= '0' && data[pos] <= '9' || data[pos] >= 'A' && data[pos] <= 'F' || data[pos] >= 'a' && data[pos] <= 'f')
                    {
                        b = Base64Encoder.decodeHexByte(data, pos);
                        pos += 2;
                    }
                    else
                    {
                        b = data[pos++];
                    }
                }
                temp.write(b);
            }
        }
        catch (ArrayIndexOutOfBoundsException err)
        {
            // Reading past the array, as with a missing ')' or '=', becomes error 335 with the
            // index message.
            String msg = "Error in filter: " + CodedException2.messageOf(err);
            throw new CodedException2(335, msg);
        }
    }

    private void parseComposite() throws CodedException2
    {
        try
        {
            // Both forms start with '(', and pos then points at an operator or an attribute name.
            if (data[pos++] != '(')
                throw new CodedException2(335, "Error in filter.");
            parsed = new BerCodec();

            // which type?
            int type;
            // Tags 0xa0, 0xa1 and 0xa2 are the and, or and not choices. Nested filters are written
            // in order, then wrapped.
            switch (data[pos])
            {
                case '&':
                    type = 0xa0;
                    break;
                case '|':
                    type = 0xa1;
                    break;
                case '!':
                    type = 0xa2;
                    break;
                default:
                    // A single comparison is parsed by parseItem from the attribute name just
                    // after '('.
                    parsed.writeSubBlock(parseItem());
                    return;
            }
            // Skips the operator so nextSubFilter sees the first nested '('.
            pos++;
            FilterParser subFilter;
            // Each nested filter is parsed recursively by its own parser. The loop ends at the
            // first byte that is not '(', normally the closing ')'.
            while ((subFilter = nextSubFilter()) != null)
            {
                parsed.writeSubBlock(subFilter.getFilter());
            }
            parsed.wrap(type);
        }
        catch (ArrayIndexOutOfBoundsException err)
        {
            String msg = "Error in filter: " + CodedException2.messageOf(err);
            throw new CodedException2(335, msg);
        }
    }

    BerCodec getFilter() throws CodedException2
    {
        // Parsing runs only while parsed is null, so later calls return the cached codec.
        if (parsed == null) parseComposite();
        return parsed;
    }
}
