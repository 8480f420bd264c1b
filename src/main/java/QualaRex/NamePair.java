package QualaRex;

/**
 * Plain name/value holder; both fields start as null.
 */
class NamePair
{
    public String name;
    public String value;
// end class NamePair
}
