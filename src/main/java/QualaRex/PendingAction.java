package QualaRex;

import java.util.Vector;

/**
 * The events a control's worker threads raise while a call runs on the owner thread: each is
 * queued here and run on the owner thread by execute (from the call's wait loop); the worker
 * waits until the queue is done.
 */
class PendingAction
{
	private final FirewallControl control;
	private final Vector queue = new Vector();

	PendingAction(FirewallControl control)
	{
		this.control = control;
	}

	/** Runs the queued events, oldest first, on the calling (owner) thread. */
	void execute()
	{
		while (true)
		{
			Runnable event;
			synchronized (control.getSyncObject())
			{
				if (queue.isEmpty())
					return;
				event = (Runnable) queue.elementAt(0);
			}
			try
			{
				event.run();
			}
			finally
			{
				synchronized (control.getSyncObject())
				{
					queue.removeElement(event);
					HashtableUtil.notifyAllWaiters(control.getSyncObject());
				}
			}
		}
	}

	boolean isDone()
	{
		synchronized (control.getSyncObject())
		{
			return queue.isEmpty();
		}
	}

	private void post(Runnable event)
	{
		synchronized (control.getSyncObject())
		{
			queue.addElement(event);
			HashtableUtil.notifyAllWaiters(control.getSyncObject());
		}
	}

	void postMessage(final String message)
	{
		post(() -> control.dispatchMessage(message));
	}

	void postCertificate(final byte[] certificate, final String subject, final String issuer, final String status, final boolean[] accept)
	{
		post(() -> control.handleNtlmRequest(certificate, subject, issuer, status, accept));
	}

	void postSslResult(final ProtocolException2 error)
	{
		post(() -> control.onSslHandshake(error));
	}

	void postSslChannel(final ProtocolException2 error, final Object plainSocket, final Object secureSocket)
	{
		post(() -> control.onSslChannelReadyDirect(error, plainSocket, secureSocket));
	}

	void postStatus(final String status, final EncodingException error)
	{
		post(() -> control.notifyStatus(status, error));
	}

	void postConnected(final EncodingException error)
	{
		post(() -> control.onConnectionState(error));
	}

	void postDisconnected(final EncodingException error)
	{
		post(() -> control.onDisconnectState(error));
	}
}
