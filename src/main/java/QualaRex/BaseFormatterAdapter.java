/*
 * Declares no members; all behavior is inherited from AddFormatter.
 */
package QualaRex;

public class BaseFormatterAdapter extends AddFormatter
{
	
	
}
