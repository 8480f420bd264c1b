/*
 * Holds at most one deferred FtpClient callback. A schedule method stores its arguments and an
 * action code, and execute later runs that callback and wakes threads waiting on the shared
 * payload object.
 */
package QualaRex;

class PendingOperation {
    private FtpClient target = null;
    private Object payload = null;
    private int action = 0;

    /**
     * Action codes: 0 means idle, 1 socket step, 2 list entry, 3 data block, and 4 state
     * change. Each schedule call overwrites the action that is pending.
     */
    private int handle = 0;
    private String name = "";
    private String value = "";
    private boolean flag = false;
    private long length = 0L;
    private long position = 0L;
    private byte[] data;
    private String key;

    PendingOperation(FtpClient target, Object payload) {
        data = StringCodec2.EMPTY;
        key = "";
        this.target = target;
        this.payload = payload;
    }

    void execute() {
        int act = action;
        // The action is cleared before dispatch, so a callback that schedules a new operation is
        // not wiped out afterward; isIdle reports true from this point.
        action = 0;
        switch (act) {
            case 1:
                target.onTransferEnded(handle);
                break;
            case 2:
                target.addListEntry(name, value, flag, length, key);
                break;
            case 3:
                target.onDataBlock(handle, position, data);
                break;
            case 4:
                target.onStateChanged(handle);
                break;
        }
        // Waiters on payload are notified after every call, including when the action was 0 and
        // nothing ran.
        synchronized (payload) { HashtableUtil.notifyAllWaiters(payload); }
    }

    boolean isIdle() {
        return action == 0;
    }

    void scheduleClose(int fileNumber) {
        handle = fileNumber;
        action = 1;
    }

    /**
     * Code 2 reaches addListEntry with value holding the permissions and key holding the factory
     * string.
     */
    void scheduleOpen(String name, String permissions, boolean flag, long length, String factory) {
        this.name = name;
        value = permissions;
        this.flag = flag;
        this.length = length;
        key = factory;
        action = 2;
    }

    void scheduleWrite(int handle, long offset, byte[] b) {
        this.handle = handle;
        position = offset;
        data = b;
        action = 3;
    }

    void scheduleRelease(int fileNumber) {
        handle = fileNumber;
        action = 4;
    }
}
