package QualaRex;

/**
 * Adds nothing to FieldCodecBase and acts only as a distinct type.
 */
class BlankSequence extends FieldCodecBase
{
}
