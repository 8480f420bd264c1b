package QualaRex;

/**
 * Holds a name split into name, domain and version, from text shaped like "name@domain/version".
 */
class VersionedName
{
	String key = "";
	String fullName = "";
	String name = "";
	String domain = "";
	String version = "";

	VersionedName(String localName)
	{
		parse(localName, "", "");
	}
	
	VersionedName(String localName, String defaultDomain)
	{
		parse(localName, defaultDomain, "");
	}
	
	VersionedName(String localName, String defaultDomain, String defaultVersion)
	{
		parse(localName, defaultDomain, defaultVersion);
	}

	public void clear()
	{
		fullName = "";
		name = "";
		domain = "";
		version = "";
		key = "";
	}

	/**
	 * The version is split off first at the first "/", then the domain at the first "@" of what
	 * remains. For example "a@b/1" gives key "a@b" and full name "a@b/1".
	 */
	public void parse (String fullName, String defaultDomain, String defaultVersion)
	{
		clear();

		int i = fullName.indexOf("/");

		if (i >= 0)
		{
			this.version = fullName.substring(i + 1);
			this.name = fullName.substring(0, i);
		}
		else
		{
			this.version = defaultVersion;
			this.name = fullName;
		}

		i = this.name.indexOf("@");

		if (i >= 0)
		{
			this.domain = this.name.substring(i + 1);
			this.name = this.name.substring(0, i);
		}
		else
		{
			this.domain = defaultDomain;
		}

		// An empty part is left out of the key, so "@b" gives key "b" and no "@" appears.
		if (this.name.length() == 0)
		{
			this.key = this.domain;
		}
		else if (this.domain.length() == 0)
		{
			this.key = this.name;
		}
		else
		{
			this.key = this.name + "@" + this.domain;
		}

		if (this.version.length() == 0)
		{
			this.fullName = this.key;
		}
		else
		{
			this.fullName = this.key + "/" + this.version;
		}
	}

	//////////////////////////////////////////////////////////////////////
	/**
	  * Determines whether the specified Object is equal to the current Object.
	  * @param obj The Object to compare with the current Object.
	  * @return Boolean. True if the specified Object is equal to the current Object; otherwise, false.
	  * This method determines whether the specified Object is equal to the current Object.
	*/
	@Override
    public boolean equals(Object obj)
	{
		// Equality ignores case and compares only the key, so the version and a plain String with
		// the same text both count as equal.
		if (obj instanceof VersionedName)
		{
			return this.key.equalsIgnoreCase(((VersionedName)obj).key);
		}

		if (obj instanceof String)
		{
			return this.key.equalsIgnoreCase((String)obj);
		}

		return false;
	}

	//////////////////////////////////////////////////////////////////////
	/**
	  * Serves as a hash function for a particular type.
	  * @return Integer. A hash code for the current Object
	  * This method serves as a hash function for a particular type.
	*/
	@Override
    public int hashCode()
	{
		// This hash folds case of the key the same way equals does, so objects that are equal
		// by key land in the same hash bucket.
		int h = 0;
		for (int i = 0; i < this.key.length(); i++)
		{
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(this.key.charAt(i)));
		}
		return h;
	}
}
