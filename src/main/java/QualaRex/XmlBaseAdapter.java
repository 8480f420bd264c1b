/*
 * Declares a package-private subclass of IndefiniteLengthSequence that adds no members of its own.
 */
package QualaRex;

class XmlBaseAdapter extends IndefiniteLengthSequence { }
