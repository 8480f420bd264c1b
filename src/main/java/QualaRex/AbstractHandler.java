/*
 * Declares a package-private class that adds nothing to HandlerSupport and inherits all of its
 * behavior.
 */
package QualaRex;

class AbstractHandler extends HandlerSupport
{
}
