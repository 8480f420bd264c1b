/*
 * Adds nothing to FileModifiedFunction and inherits all of its behaviour.
 */
package QualaRex;

public class ProviderExtension extends FileModifiedFunction {
}
