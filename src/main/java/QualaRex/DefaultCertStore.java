/*
 * Package-private subclass of CertStoreBase that declares no members of its own.
 */
package QualaRex;

class DefaultCertStore extends CertStoreBase
{
}
