/*
 * Plain data holder: a label, text, an optional CertificateChoice handler and an enabled flag,
 * with no behaviour.
 */
package QualaRex;

class AttrBinding {
    String label = "";
    String text = "";
    CertificateChoice handler = null;
    boolean enabled = false;
}
