/*
 * Declares a type that adds nothing to BaseElement.
 */
package QualaRex;

class SequenceElement extends BaseElement {
}
