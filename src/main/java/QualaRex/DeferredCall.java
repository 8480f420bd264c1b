/*
 * Holds one pending callback for a FirewallControl. Each setter records an operation code and its
 * arguments, and fire() later calls the matching target method while holding the target's sync
 * object, then wakes the waiters on that object. A later setter called before fire() replaces the
 * code, but fields left by earlier setters stay set. isDone reports whether the recorded call has
 * been taken.
 */
package QualaRex;

class DeferredCall
{
    private FirewallControl target;
    private Object                 lock;
    /**
     * Codes 2 through 8 each select one target method in fire(). The field starts at 0, so isDone
     * is true before any setter runs.
     */
    private int                        operation;
    private ProtocolException2               error;
    private String                         name;
    private Object                argument1;
    private Object                argument2;
    private byte[]                         data;
    private String                    algorithm;
    private String                    parameter;
    private String                      message;
    private boolean[]                    flags;

    DeferredCall(FirewallControl target)
    {
        this.target = target;
        // Shares the target's sync object, so fire() runs in step with other users of that lock.
        this.lock = target.getSyncObject();
    }

    void setError(ProtocolException2 error)
    {
        this.operation = 4;
        this.error = error;
    }

    void setNamedError(String name, ProtocolException2 error)
    {
        this.operation = 7;
        this.name = name;
        this.error = error;
    }

    void setAbort(ProtocolException2 error)
    {
        operation = 5;
        this.error = error;
    }

    void setSignedResult(byte[] data, String algorithm, String parameter, String message, boolean[] flags)
    {
        this.operation = 3;
        this.data = data;
        this.algorithm = algorithm;
        this.parameter = parameter;
        this.message = message;
        this.flags = flags;
    }

    void setMessage(String message)
    {
        this.operation = 2;
        this.message = message;
    }

    void setCallbackResult(ProtocolException2 error, Object argument1, Object argument2)
    {
        this.operation = 6;
        this.error = error;
        this.argument1 = argument1;
        this.argument2 = argument2;
    }

    void setFailure(ProtocolException2 error)
    {
        this.operation = 8;
        this.error = error;
        // Clears the callback arguments so no values from an earlier setCallbackResult are kept.
        this.argument1 = null;
        this.argument2 = null;
    }

    void fire()
    {
        synchronized(lock)
        {
            // The code is taken and reset before dispatch, so a setter called from inside the
            // target method records a new call instead of having it wiped afterwards.
            int state = operation;

            // 0 marks that no call is pending
            operation = 0;

            switch (state)
            {
            case 2:
                target.dispatchMessage(message);
                break;

            case 3:
                target.handleNtlmRequest(data, algorithm, parameter, message, flags);
                break;

            case 4:
                target.onConnectionState(error);
                break;

            case 5:
                target.onDisconnectState(error);
                break;

            case 6:
                target.onSslChannelReadyDirect(error, argument1, argument2);
                break;

            case 7:
                target.notifyStatus(name, error);
                break;

            case 8:
                target.onSslHandshake(error);
                break;

            // Code 0, or any code outside 2 to 8, calls nothing but still wakes the waiters below.
            default:
                break;
            }

            // Runs after every fire, whether or not a target method was called.
            HashtableUtil.notifyAllWaiters(lock);
        }
    }

    boolean isDone()
    {
        return operation == 0;
    }
}
