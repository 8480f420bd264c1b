/*
 * Adds nothing to StringAttribute; it only gives that type a separate package-private name.
 */
package QualaRex;

class DnSetItem extends StringAttribute {
}
