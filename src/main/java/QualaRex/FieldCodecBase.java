package QualaRex;

/**
 * A DER element kept as its tag and raw content; adds nothing to BerDecoder2.
 */
class FieldCodecBase extends BerDecoder2
{
}
