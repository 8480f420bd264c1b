package QualaRex;

import java.util.Vector;

/**
 * One packet of the CIMD2 protocol (SmppConnection with protocol 1): STX, the operation code and
 * packet number ("03:001"), then "code:value" parameters, each followed by a TAB, a two-digit hex
 * checksum and ETX. Built with the add methods and finish, or parsed from received bytes and read
 * parameter by parameter with nextParameter and the value methods. A response carries the
 * operation code plus 50 and the same packet number; parameter 900 holds an error code and 901
 * its text.
 */
class CimdMessage
{
	private int operation;
	private int packetNumber;
	private Vector codes = new Vector();
	private Vector values = new Vector();
	private byte[] extra = new byte[0];
	private byte[] packet = null;
	private int cursor = -1;

	public CimdMessage(int operation, int packetNumber)
	{
		this.operation = operation;
		this.packetNumber = packetNumber;
	}

	/** Parses a received packet; the checksum field (two characters without a colon) is skipped. */
	public CimdMessage(byte[] data)
	{
		packet = data;
		int start = 0, end = data.length;
		while (start < end && data[start] != 2)
			start++;
		if (end > start && data[end - 1] == 3)
			end--;
		String[] fields = StringCodec2.toText(data, start + 1, Math.max(0, end - start - 1)).split("\t");
		for (int i = 0; i < fields.length; i++)
		{
			int colon = fields[i].indexOf(':');
			if (colon < 0)
				continue;
			int code = parseNumber(fields[i].substring(0, colon));
			String value = fields[i].substring(colon + 1);
			if (i == 0)
			{
				operation = code;
				packetNumber = parseNumber(value);
			}
			else
			{
				codes.addElement(Integer.valueOf(code));
				values.addElement(value);
			}
		}
	}

	private static int parseNumber(String text)
	{
		try
		{
			return Integer.parseInt(text.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	private static String digits(int value, int width)
	{
		String text = "" + value;
		while (text.length() < width)
			text = "0" + text;
		return text;
	}

	public void addParameter(int code, String value)
	{
		codes.addElement(Integer.valueOf(code));
		values.addElement(value == null ? "" : value);
	}

	public void addIntParameter(int code, int value)
	{
		addParameter(code, "" + value);
	}

	public void addBytesParameter(int code, byte[] value)
	{
		addParameter(code, StringCodec2.toText(value));
	}

	/** Bytes put as they are after the parameters (already "code:value" TAB ...). */
	public void appendRaw(byte[] data)
	{
		byte[] joined = new byte[extra.length + data.length];
		System.arraycopy(extra, 0, joined, 0, extra.length);
		System.arraycopy(data, 0, joined, extra.length, data.length);
		extra = joined;
	}

	/** The parameter part of the packet, given whole. */
	public void setData(byte[] data)
	{
		codes.clear();
		values.clear();
		extra = data;
	}

	/** Builds the packet bytes, ending with the checksum and ETX. */
	public void finish()
	{
		ByteArrayBuilder out = new ByteArrayBuilder();
		out.append((byte)2);
		out.appendBytes(StringCodec2.toBytes(digits(operation, 2) + ":" + digits(packetNumber, 3) + "\t"));
		for (int i = 0; i < codes.size(); i++)
			out.appendBytes(StringCodec2.toBytes(digits(((Integer)codes.elementAt(i)).intValue(), 3) + ":" + values.elementAt(i) + "\t"));
		out.appendBytes(extra);
		byte[] body = out.toByteArray();
		int sum = 0;
		for (int i = 0; i < body.length; i++)
			sum = (sum + (body[i] & 0xFF)) & 0xFF;
		String checksum = Integer.toHexString(sum).toUpperCase();
		out.appendBytes(StringCodec2.toBytes(checksum.length() < 2 ? "0" + checksum : checksum));
		out.append((byte)3);
		packet = out.toByteArray();
	}

	public byte[] toByteArray()
	{
		if (packet == null)
			finish();
		return packet;
	}

	public int getOperationCode()
	{
		return operation;
	}

	public int getPacketNumber()
	{
		return packetNumber;
	}

	public String getOperationName()
	{
		switch (operation)
		{
		case 1: return "Login";
		case 2: return "Logout";
		case 3: return "Submit message";
		case 4: return "Enquire message status";
		case 5: return "Delivery request";
		case 6: return "Cancel message";
		case 20: return "Deliver message";
		case 23: return "Deliver status report";
		case 30: return "Set";
		case 40: return "Alive";
		case 98: return "General error response";
		case 99: return "Nack";
		}
		if (operation > 50 && operation < 98)
		{
			CimdMessage request = new CimdMessage(operation - 50, 0);
			if (!request.getOperationName().startsWith("Operation "))
				return request.getOperationName() + " response";
		}
		return "Operation " + operation;
	}

	private String valueOf(int code)
	{
		int index = codes.indexOf(Integer.valueOf(code));
		return index < 0 ? null : (String)values.elementAt(index);
	}

	public boolean isError()
	{
		return operation == 98 || operation == 99 || valueOf(900) != null;
	}

	public int getErrorCode()
	{
		String code = valueOf(900);
		return code == null ? 0 : parseNumber(code);
	}

	public String getErrorText()
	{
		String text = valueOf(901);
		if (text != null)
			return text;
		return getErrorCode() != 0 ? errorDescription(getErrorCode()) : "";
	}

	/** Whether response answers this packet: the same packet number, and the response code or an error/nack. */
	public boolean matchesResponse(CimdMessage response)
	{
		return response.packetNumber == packetNumber
			&& (response.operation == operation + 50 || response.operation == 98 || response.operation == 99);
	}

	public CimdMessage createResponse()
	{
		return new CimdMessage(operation + 50, packetNumber);
	}

	public boolean hasNextParameter()
	{
		return cursor + 1 < codes.size();
	}

	/** Moves to the next parameter and returns its code; 0 when there is none. */
	public int nextParameter()
	{
		if (!hasNextParameter())
			return 0;
		cursor++;
		return ((Integer)codes.elementAt(cursor)).intValue();
	}

	public String stringValue()
	{
		return cursor >= 0 && cursor < values.size() ? (String)values.elementAt(cursor) : "";
	}

	/** The value of a binary parameter, sent as hex digits. */
	public byte[] bytesValue()
	{
		return StringCodec2.decode(8, StringCodec2.toBytes(stringValue()));
	}

	public int intValue()
	{
		return parseNumber(stringValue());
	}

	public void skipValue()
	{
	}

	public static String errorDescription(int code)
	{
		switch (code)
		{
		case 0: return "No error";
		case 1: return "Unexpected operation";
		case 2: return "Syntax error";
		case 3: return "Unsupported parameter error";
		case 4: return "Connection to SMS Center lost";
		case 5: return "No response from SMS Center";
		case 6: return "General system error";
		case 7: return "Cannot find information";
		case 8: return "Parameter formatting error";
		case 9: return "Requested operation failed";
		case 100: return "Invalid login";
		case 101: return "Incorrect access type";
		case 102: return "Too many users with this login ID";
		case 103: return "Login refused by SMS Center";
		case 300: return "Incorrect destination address";
		case 301: return "Incorrect number of destination addresses";
		case 302: return "Syntax error in user data parameter";
		case 303: return "Incorrect bin/head/normal user data parameter combination";
		case 304: return "Incorrect data coding scheme parameter usage";
		case 305: return "Incorrect validity period parameters usage";
		case 306: return "Incorrect originator address usage";
		case 307: return "Incorrect protocol identifier parameter usage";
		case 310: return "Incorrect status report request parameter usage";
		case 312: return "Incorrect priority parameter usage";
		}
		return "Error " + code;
	}
}
