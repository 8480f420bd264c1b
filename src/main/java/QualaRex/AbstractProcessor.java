/*
 * Abstract subtype of BlockCipher4 that declares no members of its own.
 */
package QualaRex;

public abstract class AbstractProcessor extends BlockCipher4 {

}
