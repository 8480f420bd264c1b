/*
 * Abstract type with no members of its own; all behaviour comes from ValueHolder.
 */
package QualaRex;

public abstract class BaseOperation extends ValueHolder {
}
