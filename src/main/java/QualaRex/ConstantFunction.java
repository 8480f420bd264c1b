/*
 * An argument whose evaluation ignores its inputs and always returns the string given at
 * construction.
 */
package QualaRex;

class ConstantFunction extends ArgumentBase
{
    private String val;

    int kind;

    public ConstantFunction(int arity, String s, int k)
    {
        super(k);
        // getKind returns this first constructor value, while k goes to the base class.
        kind = arity;
        val = s;
    }

    @Override
    public int getKind()
    {
        return kind;
    }

    @Override
    protected Object evaluate(String[] args) throws ArgumentException
    {
        return val;
    }
}
