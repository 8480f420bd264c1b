/*
 * Declares a package-private concrete subtype of CertStoreBase that adds no members of its own.
 */
package QualaRex;

class ConcreteCipherSpec extends CertStoreBase {
}
