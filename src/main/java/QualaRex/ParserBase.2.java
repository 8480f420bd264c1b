package QualaRex;

class ParserBase extends FixedValueEncoder
{
}
