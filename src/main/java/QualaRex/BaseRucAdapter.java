package QualaRex;

import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;

/**
 * The encrypted private key of a PKCS#12 shrouded key bag (a PKCS#8 EncryptedPrivateKeyInfo), kept
 * as read until the key is asked for.
 */
class BaseRucAdapter extends EncryptedPrivateKeyInfo
{
  public BaseRucAdapter(EncryptedPrivateKeyInfo info)
  {
    super(info.getEncryptionAlgorithm(), info.getEncryptedData());
  }
}
