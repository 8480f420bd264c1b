/*
 * Holds one compile-time boolean switch, set to true.
 */
package QualaRex;

public class Flags {
	public static final boolean ENABLED = true;
}
