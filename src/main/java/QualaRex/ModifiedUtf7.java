package QualaRex;

/**
 * The modified UTF-7 of IMAP mailbox names (RFC 3501, 5.1.3): printable ASCII stays as it is
 * ("&amp;" becomes "&amp;-"), other characters go as "&amp;" + base64 of their UTF-16 with ","
 * for "/" and no padding + "-".
 */
class ModifiedUtf7
{
	static String encode(String text)
	{
		StringBuffer out = new StringBuffer();
		int i = 0;
		while (i < text.length())
		{
			char c = text.charAt(i);
			if (c >= 0x20 && c <= 0x7e)
			{
				out.append(c == '&' ? "&-" : String.valueOf(c));
				i++;
				continue;
			}
			int start = i;
			while (i < text.length() && (text.charAt(i) < 0x20 || text.charAt(i) > 0x7e))
				i++;
			byte[] utf16 = new byte[(i - start) * 2];
			for (int j = start; j < i; j++)
			{
				utf16[(j - start) * 2] = (byte) (text.charAt(j) >> 8);
				utf16[(j - start) * 2 + 1] = (byte) text.charAt(j);
			}
			String b64 = java.util.Base64.getEncoder().withoutPadding().encodeToString(utf16);
			out.append('&').append(b64.replace('/', ',')).append('-');
		}
		return out.toString();
	}
}
