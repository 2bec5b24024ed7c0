/*
 * Launches the game once and prints the root layout's size, then each child's class, size and
 * position, then every engine log line. It asserts nothing and is meant to be read.
 */
package com.velderia;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

/**
 * Starts the game as its host does (not a test: its name keeps it out of "mvn test"): Robolectric
 * builds PlayCanvas17 through create, start, resume and visible and runs the main looper's due work. Then it
 * prints the content's views and what reached the engine.
 */
public class GameLauncher extends GameTestBase
{
	@Test
	public void launch()
	{
		start();
		ViewGroup root = activity.rootLayout;
		System.out.println("content: " + root.getClass().getName() + " " + root.getWidth() + "x" + root.getHeight());
		for (int i = 0; i < root.getChildCount(); i++)
		{
			View view = root.getChildAt(i);
			System.out.println("  " + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight()
					+ " at (" + view.getLeft() + ", " + view.getTop() + ")");
		}
		// Nothing is cleared after start, so these lines include every start-up engine call.
		for (String line : engine())
			System.out.println("engine: " + line);
	}
}
