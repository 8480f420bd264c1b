/*
 * Interface reporting whether something is locked and what value it holds.
 */
package QualaRex;

interface Lockable
{
	boolean isLocked();

	  Object lockedValue();
}
