package QualaRex;

/**
 * A SEQUENCE OF object identifiers, as in the extended key usage extension (2.5.29.37).
 */
class GeneralNameSequence extends AbstractSequence
{
  @Override
  protected BerDecoder2 newElement()
  {
    return new ObjectIdentifier();
  }
}
