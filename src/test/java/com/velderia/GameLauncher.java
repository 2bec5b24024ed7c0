package com.velderia;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game as its host does (not a test: its name keeps it out of "mvn test"): Robolectric
 * builds PlayCanvas17 through create, start, resume and visible and runs the main looper's due work. Then it
 * prints the content's views and what reached the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher
{
	@Test
	public void launch()
	{
		PlayCanvas17 activity = Robolectric.buildActivity(PlayCanvas17.class).setup().get();
		shadowOf(activity.getMainLooper()).idle();
		ViewGroup root = activity.rootLayout;
		System.out.println("content: " + root.getClass().getName() + " " + root.getWidth() + "x" + root.getHeight());
		for (int i = 0; i < root.getChildCount(); i++)
		{
			View view = root.getChildAt(i);
			System.out.println("  " + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight()
					+ " at (" + view.getLeft() + ", " + view.getTop() + ")");
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game"))
			System.out.println("engine: " + item.msg);
	}
}
