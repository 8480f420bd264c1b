/*
 * Checked exception that can be created with or without a message.
 */
package QualaRex;

public class ParseFailure extends Exception
{
    public ParseFailure() {
    }
    
    public ParseFailure(final String msg) {
        super(msg);
    }
}
