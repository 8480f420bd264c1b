/*
 * Customizer subclass that adds and overrides nothing.
 */
package QualaRex;

class EmptyCustomizer extends Customizer
{
}
