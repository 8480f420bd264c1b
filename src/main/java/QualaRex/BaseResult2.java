/*
 * Declares a package-local result type that adds no members to ResultBase.
 */
package QualaRex;

class BaseResult2 extends ResultBase {
}
