/*
 * Public class with no members of its own; its behaviour comes from PowerFormatter.
 */
package QualaRex;

public class ConnectionHandle extends PowerFormatter {
}
