/*
 * Declares no members and inherits everything from AsnElement.
 */
package QualaRex;

class ContentInfoSubclass extends AsnElement
{

}
