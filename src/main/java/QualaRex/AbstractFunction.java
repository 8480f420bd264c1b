package QualaRex;

/**
 *
 * @exclude
 */
public abstract class AbstractFunction extends FunctionBase {

}
