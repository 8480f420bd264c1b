package QualaRex;

/** Percent completion calculator. */
class ProgressTracker2
{
    long              total      = 0;
    private int       percentage = -1;

    /** Computes the percentage completion. */
    int computePercent(long value)
    {
        // Without a positive total or value, the last percentage is kept, which is -1 at first.
        if ((total > 0) && (value > 0))
            percentage = (int)((value * 100) / total);

        return percentage;
    }
}
