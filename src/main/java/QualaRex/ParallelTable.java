/*
 * Pairs an int array with an object array read by the same index.
 */
package QualaRex;

class ParallelTable
{
	private int[] ints;
	private Object[] objs;
	
	public ParallelTable(int[] is, Object[] os) 
	{
		this.ints = is;
		this.objs = os;
	}
	
	/**
	 * Counts only the object array, so the int array must be at least as long.
	 */
	public int size()
	{
		return this.objs.length;
	}
	
	public int intAt(int i) 
	{
		return this.ints[i];
	}
	
	public Object objectAt(int i) 
	{
		return this.objs[i];
	}
}
