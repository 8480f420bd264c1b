/*
 * Subclasses supply create(), which returns a QueryFilterValidator.
 */
package QualaRex;

abstract class HandlerFactory {

	public abstract QueryFilterValidator create();

}
