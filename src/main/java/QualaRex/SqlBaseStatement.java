/*
 * Subclass of VersionedSequence that adds no members of its own.
 */
package QualaRex;

class SqlBaseStatement extends VersionedSequence {

}
