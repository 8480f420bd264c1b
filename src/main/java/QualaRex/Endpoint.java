package QualaRex;

/**
 * A name/value pair with its optional encrypted key info (a PKCS#12 shrouded key bag). Both strings default to "", not null.
 */
class Endpoint
{
  String name = "";
  String value = "";
  SqlBaseStatement settings = null;
}
