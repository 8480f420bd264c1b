/*
 * Marker interface with no methods; implementing it adds no behavior.
 */
package QualaRex;

public interface Handler {
}
