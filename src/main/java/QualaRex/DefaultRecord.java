/*
 * Adds nothing to PadRightFunction, so it behaves exactly like its parent.
 */
package QualaRex;

public class DefaultRecord extends PadRightFunction {

}
