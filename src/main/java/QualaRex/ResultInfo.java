package QualaRex;

/**
 * A command result answered with an EOF packet alone: its warning count and status flags.
 */
class ResultInfo
{
    private int warningCount;
    private int statusFlags;

    public ResultInfo(int warningCount, int statusFlags)
    {
        this.warningCount = warningCount;
        this.statusFlags = statusFlags;
    }

    public int getWarningCount()
    {
        return warningCount;
    }

    public int getStatusFlags()
    {
        return statusFlags;
    }
}
