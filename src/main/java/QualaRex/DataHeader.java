/*
 * Declares an IndexOfFunction subclass that adds no members.
 */
package QualaRex;

public class DataHeader extends IndexOfFunction {
}
