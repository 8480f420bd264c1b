/*
 * Declares an empty package-private class with no members.
 */
package QualaRex;

class XsaClosure {
}
