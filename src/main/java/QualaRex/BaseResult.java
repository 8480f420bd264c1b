/*
 * Public concrete subclass that inherits all of BaseResultType's behaviour unchanged.
 */
package QualaRex;


public class BaseResult extends BaseResultType
{
}
