/*
 * Public subtype of DivideFormatter that declares no members and inherits all of its behaviour.
 */
package QualaRex;

public class StubTransport extends DivideFormatter {


}
