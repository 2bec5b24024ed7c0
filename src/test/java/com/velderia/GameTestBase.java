/*
 * Shared Robolectric set-up for the game's tests. Statics are reset before each test, settings go
 * into shared preferences before launch, start() builds PlayCanvas17 and drains the main looper,
 * and the log helpers read back what each tag logged.
 */
package com.velderia;

import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts PlayCanvas17 as its host does and reads what reached the engine and the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase
{
	protected ActivityController<PlayCanvas17> controller;
	protected PlayCanvas17 activity;

	@Before
	public void resetStatics()
	{
		// Tests and game code set these statics, so each test clears them first. A null
		// surfaceTexture makes the GL renderer create a new one.
		PlayCanvas17.exitPending = false;
		InterstitialAd.failNextLoad = false;
		Creatures.Renderer.surfaceTexture = null;
		Developed.primaryTouch = false;
		Developed.secondaryTouch = false;
	}

	/** Ad settings as umeng's online parameters, key then value. */
	protected static void settings(String... keyValues)
	{
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences("umeng_online_config", 0).edit();
		// Values come in key, value pairs, and an odd count throws. A null value removes the key,
		// which is how a test makes a setting missing.
		for (int i = 0; i < keyValues.length; i += 2)
			editor.putString(keyValues[i], keyValues[i + 1]);
		// commit writes at once, so the next launch reads the new values.
		editor.commit();
	}

	/** Launches the game; the log then holds what start-up logged. */
	protected PlayCanvas17 start()
	{
		controller = Robolectric.buildActivity(PlayCanvas17.class).setup();
		activity = controller.get();
		// Idling runs the work start-up posted with no delay, which is how "a()" reaches the
		// start-up log.
		idle();
		return activity;
	}

	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis)
	{
		// Advances the looper clock by millis and runs any work that falls due, so delays can be
		// checked to the millisecond.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The lines logged under tag since the last clear. */
	protected static List<String> log(String tag)
	{
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			lines.add(item.msg);
		return lines;
	}

	protected static List<String> engine()
	{
		return log("game");
	}
}
