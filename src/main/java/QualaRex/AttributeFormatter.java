package QualaRex;

/**
 * Derived classes format attribute values.
 *
 */
public abstract class AttributeFormatter
{
    /**
     * Format single value for attribute.
     *
     * @param attrValue Value of the attribute.
     * @param wildCards Array of wildcard patterns.
     *
     * @return Formatted string of attribute value.
     *
     * @exception FunctionException If there was an error during
     * processing of an attribute.
     */
    public abstract String formatSingle(
        String attrValue, String []wildCards) throws FunctionException;

    /**
     * Format the value that makes up the attribute. Exactly one
     * value is accepted.
     *
     * @param attrValues Values of attribute.
     * @param wildCards Array of wildcard patterns.
     *
     * @return Formatted value of the attribute.
     */
    public String format(String [] attrValues, String []wildCards) throws FunctionException
    {
        try
        {
            // Zero values or more than one value are rejected, and any error, whether from these
            // checks or from formatSingle, is wrapped in an FunctionException that carries this class's
            // name.
            if (attrValues.length > 1)
                throw new FunctionException(StringUtil.getClassName(this),
                                       "This formatter accepts only single valued attributes.");

            if (attrValues.length < 1)
                throw new FunctionException(StringUtil.getClassName(this),
                                       "Attribute value is required.");

            return formatSingle(attrValues [0], wildCards);
        }
        catch (Exception ex)
        {
            throw new FunctionException(StringUtil.getClassName(this),
                                   StringUtil.getErrorMessage(ex));
        }
    }
}
