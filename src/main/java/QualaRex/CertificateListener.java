package QualaRex;

/**
 * Receives the events of a CertificateHandle.
 */
public interface CertificateListener extends CertificateEvents
{
}
