/*
 * Pairs an int value with a flag that starts out false.
 */
package QualaRex;

class ValueFlag
{
	int value;
	boolean flag = false;

	ValueFlag(int value)
	{
		this.value = value;
	}
}
