/*
 * Adds no members; it reuses IndefiniteLengthSequence unchanged under this type name.
 */
package QualaRex;

class StubCommand extends IndefiniteLengthSequence
{
}
