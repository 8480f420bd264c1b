/*
 * Plain holder pairing a label and a value string with a decoder reference, starting as empty
 * strings and null.
 */
package QualaRex;

class NamedRef {
  String label = "";
  String value = "";
  BerDecoder2 handler = null;
}
