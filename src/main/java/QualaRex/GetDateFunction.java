package QualaRex;

/**
 * Returns the current time stamp of the database system as a datetime value. This value is equal to CURRENT_TIMESTAMP and SYSDATETIME.
 * Example:<pre>GETDATE()</pre>
 * Return Type:<pre>datetime</pre>
 * @hide
 */
public class GetDateFunction extends DateFunctionBase implements Function {

    /**
     * Only the descriptive info is defined here; evaluation comes from DateFunctionBase.
     */
    @Override
    public String getInfo() {
        return "<rsb:info title='GETDATE()' desc='Returns the current time stamp of the database system as a datetime value. This value is equal to CURRENT_TIMESTAMP and SYSDATETIME.'>"
                + "<ns prefix=SqlDate         name=http://www.vendor.example/formatters/string />"
                + "<output desc='Returns current time stamp of the database system.' xs:type='datetime'/>"
                + "</rsb:info>";
    }
}
