package QualaRex;

import java.nio.charset.Charset;

/**
 * The charsets of the TDS wire: ASCII, UTF-16LE for Unicode text, and the code page a collation's
 * locale id stands for.
 */
class CharsetConstants
{
    public static final Charset ASCII = Charset.forName("US-ASCII");
    public static final Charset UTF16LE = Charset.forName("UTF-16LE");

    /**
     * The code page for a Windows locale id (the low 20 bits of a collation); Western code page
     * 1252 for any locale not listed.
     */
    public static Charset forCode(int lcid)
    {
        switch (lcid & 0x3FF)
        {
            case 0x11: return Charset.forName("windows-31j");
            case 0x12: return Charset.forName("x-windows-949");
            case 0x04: return Charset.forName((lcid & 0xFFFF) == 0x0404 ? "Big5" : "GBK");
            case 0x19: case 0x22: case 0x23: return Charset.forName("windows-1251");
            case 0x05: case 0x0E: case 0x15: case 0x1A: case 0x1B: case 0x24: return Charset.forName("windows-1250");
            case 0x08: return Charset.forName("windows-1253");
            case 0x1F: return Charset.forName("windows-1254");
            case 0x0D: return Charset.forName("windows-1255");
            case 0x01: return Charset.forName("windows-1256");
            case 0x1E: return Charset.forName("x-IBM874");
            default: return Charset.forName("windows-1252");
        }
    }
}
