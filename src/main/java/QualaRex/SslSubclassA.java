/*
 * Declares no members and inherits everything from IndefiniteLengthSequence.
 */
package QualaRex;

class SslSubclassA extends IndefiniteLengthSequence
{

}
