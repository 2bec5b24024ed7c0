/*
 * Hands this view's surface to GameBridge.e once the surface exists, then queues message 3 on
 * PlayCanvas17's timer handler. Size changes and destruction are ignored.
 */
package com.velderia;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.raldanex.lib.GameBridge;

/**
 * The surface path beside Creatures' GL path: the engine draws on this view's surface itself.
 */
public class Defending extends SurfaceView implements SurfaceHolder.Callback
{
	public Defending(Context context)
	{
		super(context);
		// Registering the callback here is what makes surfaceCreated fire once the holder has a
		// surface.
		getHolder().addCallback(this);
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder)
	{
		GameBridge.e(holder.getSurface(), 0, null);

		PlayCanvas17.timerHandler.sendEmptyMessage(3);
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder)
	{
	}
}
