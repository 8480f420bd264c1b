package QualaRex;

/** Class CredentialHasher - for internal use only. */
class CredentialHasher extends IndexedItem
{
  /** Joins the parts with NUL separators and transforms the result when an index is set. */
  public String computeDigest(String password, String attributeName, String userDn)
  {
    // NUL separators keep the parts apart, so "ab"+"c" and "a"+"bc" give different strings. An
    // index of -1 returns the joined text unchanged.
    String digestString = userDn + '\0' + password + '\0' + attributeName;
    if (index != -1)
      digestString = StringCodec2.encode(index, digestString);
    return digestString;
  }
}
