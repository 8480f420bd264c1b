/*
 * Adds nothing to IfEqualsFormatter, only a different class name.
 */
package QualaRex;

public class FunctionStub extends IfEqualsFormatter {
}
