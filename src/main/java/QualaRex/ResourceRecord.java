package QualaRex;

import java.util.Vector;

/**
 * One resource record of a DNS answer (DnsClient): its owner name, type and TTL, and its data
 * read into named fields by record type (A, NS, CNAME, SOA, PTR, MX, TXT, AAAA, SRV; other types
 * keep the raw data as "Data"). Names in the data may be compressed, so the whole packet is kept.
 */
class ResourceRecord
{
	private String name;
	private int ttl;
	private int type;
	private Vector fieldNames = new Vector();
	private Vector fieldValues = new Vector();
	private int selected = 0;

	public ResourceRecord(byte[] packet, int offset, int length, String name, int ttl, int type)
	{
		this.name = name;
		this.ttl = ttl;
		this.type = type;
		int end = Math.min(offset + length, packet.length);
		switch (type)
		{
		case 1:
			if (end - offset >= 4)
				addField("Address", (packet[offset] & 0xFF) + "." + (packet[offset + 1] & 0xFF) + "." + (packet[offset + 2] & 0xFF) + "." + (packet[offset + 3] & 0xFF));
			break;
		case 2:
			addField("NameServer", readName(packet, offset));
			break;
		case 5:
			addField("CanonicalName", readName(packet, offset));
			break;
		case 6:
		{
			int[] pos = { offset };
			addField("PrimaryNameServer", readName(packet, pos));
			addField("ResponsibleMailbox", readName(packet, pos));
			String[] names = { "Serial", "Refresh", "Retry", "Expire", "MinimumTTL" };
			for (int i = 0; i < names.length && pos[0] + 4 <= end; i++, pos[0] += 4)
				addField(names[i], "" + BinaryCodec.readBigEndianInt(packet, pos[0], 4));
			break;
		}
		case 12:
			addField("DomainName", readName(packet, offset));
			break;
		case 15:
			if (end - offset >= 2)
			{
				addField("Preference", "" + BinaryCodec.readBigEndianInt(packet, offset, 2));
				addField("MailExchange", readName(packet, offset + 2));
			}
			break;
		case 16:
		{
			// one or more character-strings, each with a length byte
			StringBuffer text = new StringBuffer();
			for (int pos = offset; pos < end; pos += 1 + (packet[pos] & 0xFF))
				text.append(StringCodec2.toText(packet, pos + 1, Math.min(packet[pos] & 0xFF, end - pos - 1)));
			addField("Text", text.toString());
			break;
		}
		case 28:
			if (end - offset >= 16)
			{
				StringBuffer address = new StringBuffer();
				for (int i = 0; i < 16; i += 2)
					address.append(i > 0 ? ":" : "").append(Integer.toHexString(BinaryCodec.readBigEndianInt(packet, offset + i, 2)));
				addField("Address", address.toString());
			}
			break;
		case 33:
			if (end - offset >= 6)
			{
				addField("Priority", "" + BinaryCodec.readBigEndianInt(packet, offset, 2));
				addField("Weight", "" + BinaryCodec.readBigEndianInt(packet, offset + 2, 2));
				addField("Port", "" + BinaryCodec.readBigEndianInt(packet, offset + 4, 2));
				addField("Target", readName(packet, offset + 6));
			}
			break;
		default:
			addField("Data", StringCodec2.toText(packet, offset, end - offset));
		}
	}

	private void addField(String fieldName, String value)
	{
		fieldNames.addElement(fieldName);
		fieldValues.addElement(value);
	}

	private static String readName(byte[] packet, int offset)
	{
		return readName(packet, new int[] { offset });
	}

	/** Reads a possibly compressed name at pos[0] and moves pos[0] past it. */
	private static String readName(byte[] packet, int[] pos)
	{
		ByteArrayBuilder name = new ByteArrayBuilder();
		pos[0] = DnsClient.readNameAt(new ByteArrayBuilder(packet), pos[0], name);
		return name.toString();
	}

	public String getName()
	{
		return name;
	}

	public int getType()
	{
		return type;
	}

	public int getTtl()
	{
		return ttl;
	}

	public int getFieldCount()
	{
		return fieldNames.size();
	}

	public void selectField(int index)
	{
		selected = index;
	}

	public String getFieldName()
	{
		return (String) fieldNames.elementAt(selected);
	}

	public String getFieldValue()
	{
		return (String) fieldValues.elementAt(selected);
	}

	/** The value of the named field (case-insensitive) as bytes; empty when the record has no such field. */
	public byte[] getValue(String fieldName)
	{
		for (int i = 0; i < fieldNames.size(); i++)
			if (((String) fieldNames.elementAt(i)).equalsIgnoreCase(fieldName))
				return StringCodec2.toBytes((String) fieldValues.elementAt(i));
		return new byte[0];
	}
}
