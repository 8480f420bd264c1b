/*
 * Gives completed work as a whole percent of the set total; until both are positive it returns -1
 * or the last percent.
 */
package QualaRex;

class ProgressTracker3
{
  long total;
  private int percentDone;

  ProgressTracker3()
  {
    total = 0;
    percentDone = -1;
  }

  public void setTotal(long total)
  {
    this.total = total;
  }

  int computePercent(long completed)
  {
    if (total > 0 && completed > 0)
    {
      // Multiplying in long before dividing keeps the fraction, e.g. 1 of 3 gives 33.
      percentDone = (int)((100L * completed)/total);
    }
    return percentDone;
  }
}
