package QualaRex;

/**
 * One certificate of a certificate store as a store lists it: the store type, the store access
 * data and password that open the store again, and the certificate's subject.
 */
class StorageSlot
{
	private final int storeType;
	private final byte[] storeData;
	private final String password;
	private final String subject;

	StorageSlot(int storeType, byte[] storeData, String password, String subject)
	{
		this.storeType = storeType;
		this.storeData = StringCodec2.copy(storeData);
		this.password = password;
		this.subject = subject;
	}

	int getStoreType()
	{
		return storeType;
	}

	byte[] getStoreData()
	{
		return StringCodec2.copy(storeData);
	}

	String getPassword()
	{
		return password;
	}

	String getSubject()
	{
		return subject;
	}

	/**
	 * The common name (CN) of the subject, or the whole subject when it has none.
	 */
	String getDisplayName()
	{
		if (subject == null)
			return "";
		for (String part : subject.split(","))
		{
			String p = part.trim();
			if (p.regionMatches(true, 0, "CN=", 0, 3))
				return p.substring(3).trim();
		}
		return subject;
	}
}
