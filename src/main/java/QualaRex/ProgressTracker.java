/*
 * Turns a count into a whole percentage of a set total, keeping the previous result, initially -1,
 * when either value is not positive.
 */
package QualaRex;

class ProgressTracker
{
	long total = 0;
	private int percent = -1;

	public void setTotal(long total)
	{
		this.total = total;
	}

	int updatePercent(long val)
	{
		if (total > 0 && val > 0)
		{

			percent = (int) (100 * val / total);
		}
		return percent;
	}

}
