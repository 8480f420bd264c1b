/*
 * Empty package-private class with no members and no behavior.
 */
package QualaRex;

class BoaClosure {
}
