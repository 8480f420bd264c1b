package QualaRex;

/**
 * A name/value pair with optional PBES2 settings. Both strings default to "", not null.
 */
class Endpoint
{
  String name = "";
  String value = "";
  Pbes2Params settings = null;
}
