/*
 * Holds at most one pending callback to an FtpClient. A prepare method stores the arguments and an
 * action code from 1 to 4. execute later dispatches the matching FtpClient method and then passes
 * the shared argument object to HashtableUtil.notifyAllWaiters. isIdle reports whether no action
 * is pending.
 */
package QualaRex;

class DeferredCall2 {
    private FtpClient target = null;
    private Object argument = null;
    private int actionType = 0;
    private int index = 0;
    private String primaryName = "";
    private String secondaryName = "";
    private boolean flagValue = false;
    private long timeValue = 0L;
    private long longValue = 0L;
    private byte[] bytesValue;
    private String extraName;

    DeferredCall2(FtpClient requestInfo, Object parameters) {
        this.bytesValue = ConfigurableBase.EMPTY_BYTES;
        this.extraName = "";
        this.target = requestInfo;
        this.argument = parameters;
    }

    void execute() {
        // The code is cleared before dispatch, so isIdle is already true while the callback runs,
        // and a prepare call made from inside the callback is not wiped afterwards.
        int currentAction = this.actionType;
        this.actionType = 0;
        switch(currentAction) {
            case 1:
                this.target.onTransferEnded(this.index);
                break;
            case 2:
                this.target.addListEntry(this.primaryName, this.secondaryName, this.flagValue, this.timeValue, this.extraName);
                break;
            case 3:
                this.target.onDataBlock(this.index, this.longValue, this.bytesValue);
                break;
            case 4:
                this.target.onStateChanged(this.index);
        }

        // Runs even when no action was pending, since code 0 matches no case.
        HashtableUtil.notifyAllWaiters(this.argument);
    }

    boolean isIdle() {
        return this.actionType == 0;
    }

    /**
     * Indexed and simple actions both use the index field; only the action code tells them apart.
     */
    void prepareIndexedAction(int index) {
        this.index = index;
        this.actionType = 1;
    }

    void prepareNamedAction(String partyFrom, String partyTo, boolean flag, long dateFrom, String filter) {
        this.primaryName = partyFrom;
        this.secondaryName = partyTo;
        this.flagValue = flag;
        this.timeValue = dateFrom;
        this.extraName = filter;
        this.actionType = 2;
    }

    void prepareDataAction(int index, long dateTime, byte[] data) {
        this.index = index;
        this.longValue = dateTime;
        // The array is kept by reference, not copied, and stays referenced after execute because
        // no field is cleared.
        this.bytesValue = data;
        this.actionType = 3;
    }

    void prepareSimpleAction(int code) {
        this.index = code;
        this.actionType = 4;
    }
}
