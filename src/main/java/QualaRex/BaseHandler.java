package QualaRex;

/**
 * Adds nothing to BaseFormatter.
 */
public class BaseHandler extends BaseFormatter
{
}
