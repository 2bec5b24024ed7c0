/*
 * Wraps one input's five integers so a Handler can carry them as the message object. The handler
 * either runs them at once (what 2) or queues them (what 4).
 */
package com.velderia;

import android.os.Handler;

/**
 * One touch or key for the engine, handed to PlayCanvas17.DelayedActionHandler, which passes its
 * fields on to the engine's m(x, y, count, mode, action).
 */
public final class TouchEvent
{
	public int x, y, count, mode, action;

	public TouchEvent(int x, int y, int count, int mode, int action)
	{
		this.x = x;
		this.y = y;
		this.count = count;
		this.mode = mode;
		this.action = action;
	}

	/**
	 * Delivers the event at once on the calling thread, as message 2.
	 */
	public final void dispatch(Handler handler)
	{
		// dispatchMessage skips the queue, so the handler's code finishes before this call
		// returns.
		handler.dispatchMessage(handler.obtainMessage(2, this));
	}

	/**
	 * Queues the event as message 4; queued repeats are dropped once one of them is handled.
	 */
	public final void sendAsync(Handler handler)
	{
		handler.sendMessage(handler.obtainMessage(4, this));
	}
}
