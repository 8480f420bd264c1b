/*
 * Adds nothing to ObjectIdentifier beyond a no-argument constructor that calls the parent's.
 */
package QualaRex;

//-----------------------------------------------------------------------------
// Class Asn1Placeholder
//-----------------------------------------------------------------------------
class Asn1Placeholder extends ObjectIdentifier
{
	public Asn1Placeholder() { super(); }
}
