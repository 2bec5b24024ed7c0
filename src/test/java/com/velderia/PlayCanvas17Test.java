/*
 * Checks PlayCanvas17 end to end under Robolectric. It covers what start-up builds and logs, and
 * how the start, middle and end ad settings choose between an interstitial, a chartboost
 * interstitial and more apps. It also covers the main handler's messages, the interstitial
 * fallback, the exit dialog and the lifecycle calls. Each test reads effects from the "game",
 * "admob", "chartboost" and "umeng" log tags and from the activity's views and statics.
 */
package com.velderia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.chartboost.sdk.b;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.raldanex.lib.GameBridge;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PlayCanvas17Test extends GameTestBase
{
	@Test
	public void startBuildsTheGame()
	{
		start();
		// Start-up's first engine call carries the screen size also seen in GameBridgeTest, 320 by
		// 470.
		assertEquals("i(320, 470, 1, 1, 0)", engine().get(0));
		assertTrue(engine().contains("a()"));
		assertEquals("start", log("umeng").get(0));
		assertTrue(log("chartboost").contains("start YOUR_CHARTBOOST_APP_ID"));
		// The default start action loads an interstitial, which is shown
		assertTrue(log("admob").containsAll(List.of("interstitial loadAd", "interstitial show")));
		assertSame(activity, PlayCanvas17.instance);
		assertSame(activity, GameBridge.gameHost);
		assertSame(PlayCanvas17.timerHandler, GameBridge.frameCallback);
		assertEquals(activity.getFilesDir().getAbsolutePath(), PlayCanvas17.filesPath);
		assertEquals(35, PlayCanvas17.sdkVersion);
		assertNotNull(PlayCanvas17.exitDialog);

		FrameLayout root = activity.rootLayout;
		assertTrue(root.getChildAt(0) instanceof Creatures);
		// The banner is added last, so it sits above the game view.
		AdView banner = (AdView) root.getChildAt(root.getChildCount() - 1);
		assertEquals(0.8f, banner.getAlpha(), 0.001f);
		assertEquals(Gravity.TOP | Gravity.RIGHT, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		assertEquals(root.getWidth(), banner.getRight());
	}

	private static String adShown()
	{
		// The checks run in this order because a failed interstitial also logs "interstitial
		// loadAd" before the chartboost fallback, so that case still reads as "interstitial".
		return log("admob").contains("interstitial loadAd") ? "interstitial"
				: log("chartboost").contains("showInterstitial") ? "chartboost"
				: log("chartboost").contains("showMoreApps") ? "more apps" : "none";
	}

	/** The ad that a middle message (50) brings, with middle_pro at 100 (always). */
	private static String middleAction()
	{
		// Clearing first makes the answer reflect only this message.
		ShadowLog.clear();
		PlayCanvas17.mainHandler.sendEmptyMessage(50);
		idle();
		return adShown();
	}

	private String endAction()
	{
		ShadowLog.clear();
		// The back key is consumed, and the ad named by the end setting is shown before the exit
		// dialog.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		return adShown();
	}

	@Test
	public void adSettingsPickTheActions()
	{
		// This trace maps the values 0, 1 and 2 to interstitial, chartboost and more apps: start
		// 1, middle 2, end 0.
		settings("start", "1", "middle", "2", "end", "0", "middle_pro", "100");
		start();
		assertEquals("chartboost", adShown());
		assertEquals("more apps", middleAction());
		assertEquals("interstitial", endAction());
	}

	@Test
	public void adSettingsRules()
	{
		// Blank gives the default, spaces are trimmed, a value outside 0..2 leaves the default
		settings("start", " ", "middle", " 1 ", "end", "3", "middle_pro", "100");
		start();
		// Together with the next block, these traces give the defaults: start 0, middle 0 and end
		// 2.
		assertEquals("interstitial", adShown());
		assertEquals("chartboost", middleAction());
		assertEquals("more apps", endAction());

		// Missing gives the default (middle); start 7 is outside 0..2 and leaves 0
		settings("start", "7", "middle", null);
		ShadowLog.clear();
		start();
		assertEquals("interstitial", adShown());
		assertEquals("interstitial", middleAction());

		// Text that is no number aborts onCreate
		settings("end", "two");
		try
		{
			// The number is parsed during onCreate and the failure is not caught there, so the
			// exception reaches the test.
			Robolectric.buildActivity(PlayCanvas17.class).create();
			fail("onCreate went on");
		}
		catch (NumberFormatException expected)
		{
		}
	}

	@Test
	public void engineDelayedMessageAttachesTheKeyLater()
	{
		start();
		// A fresh Developed replaces fallbackTouchKeys, so the test watches an instance that
		// start-up did not attach.
		Developed touchKeys = new Developed(activity, activity.rootLayout, PlayCanvas17.timerHandler);
		PlayCanvas17.fallbackTouchKeys = touchKeys;
		// Message 100 with a 500 ms delay attaches the key exactly when the clock reaches 500.
		GameBridge.sendDelayedMessage(100, 500);
		idleFor(499);
		assertFalse(touchKeys.initialized);
		idleFor(1);
		assertTrue(touchKeys.initialized);
		assertSame(activity.rootLayout, touchKeys.keyLayouts.get(0).getParent());
	}

	@Test
	public void mainHandlerMessagesFollowTheMiddleChance()
	{
		settings("middle", "1", "middle_pro", "100");
		start();
		ShadowLog.clear();
		// With middle 1, code 101 shows more apps and code 102 an interstitial, neither of which
		// is the middle action. Of 0, 1, 99 and 103, exactly two bring the middle action, here
		// chartboost.
		GameBridge.sendDelayedMessage(101, 0);
		idle();
		assertEquals(List.of("showMoreApps"), log("chartboost"));
		ShadowLog.clear();
		GameBridge.sendDelayedMessage(102, 0);
		idle();
		assertEquals(List.of("interstitial loadAd", "interstitial show"), log("admob"));
		ShadowLog.clear();
		for (int what : new int[] {0, 1, 99, 103})
			GameBridge.sendDelayedMessage(what, 0);
		idle();
		assertEquals(List.of("showInterstitial", "showInterstitial"), log("chartboost"));

		// A negative chance keeps every one of these messages silent, 102 included. Middle stays 1
		// from the earlier settings.
		settings("middle_pro", "-1");
		start();
		ShadowLog.clear();
		for (int what : new int[] {1, 99, 102})
			GameBridge.sendDelayedMessage(what, 0);
		idle();
		assertEquals(List.of(), log("admob"));
		assertEquals(List.of(), log("chartboost"));
	}

	@Test
	public void interstitialIsShownOrFallsBackToChartboost()
	{
		start();
		ShadowLog.clear();
		PlayCanvas17.loadInterstitial();
		assertEquals(List.of("interstitial loadAd", "interstitial show"), log("admob"));
		assertEquals(List.of(), log("chartboost"));

		ShadowLog.clear();
		// The flag makes the load fail, and the fallback then shows a chartboost interstitial.
		InterstitialAd.failNextLoad = true;
		PlayCanvas17.loadInterstitial();
		assertEquals(List.of("interstitial loadAd"), log("admob"));
		assertEquals(List.of("showInterstitial"), log("chartboost"));

		// An ad closed while an exit is pending opens the exit dialog, once
		PlayCanvas17.exitPending = true;
		PlayCanvas17.loadInterstitial();
		assertTrue(PlayCanvas17.exitDialog.isShowing());
		assertFalse(PlayCanvas17.exitPending);
	}

	@Test
	public void chartboostCallbacks()
	{
		start();
		b listener = activity.chartboostListener;
		ShadowLog.clear();
		listener.c();
		listener.f();
		assertEquals(List.of("interstitial loadAd", "interstitial show", "interstitial loadAd", "interstitial show"), log("admob"));

		listener.d();
		assertFalse(PlayCanvas17.exitDialog.isShowing());
		// Each round sets exitPending and dismisses the dialog afterwards, so every callback
		// starts from the same state.
		for (Runnable closed : new Runnable[] {listener::d, listener::e, listener::g, listener::h})
		{
			PlayCanvas17.exitPending = true;
			closed.run();
			assertTrue(PlayCanvas17.exitDialog.isShowing());
			assertFalse(PlayCanvas17.exitPending);
			PlayCanvas17.exitDialog.dismiss();
		}
	}

	@Test
	public void backKeyOpensTheExitDialogAfterTheAd()
	{
		start();
		// With no settings the end action is 2, more apps, and the dialog is up once the call
		// returns.
		assertEquals("more apps", endAction());
		AlertDialog dialog = PlayCanvas17.exitDialog;
		assertTrue(dialog.isShowing());
		assertEquals("Quit this game?", shadowOf(dialog).getMessage().toString());
		// Keys other than back are not consumed.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void exitDialogButtons()
	{
		start();
		ShadowLog.clear();
		AlertDialog dialog = PlayCanvas17.exitDialog;
		dialog.show();
		assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		// Each click is followed by idle so that any work the button posts runs before the
		// asserts.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertFalse(dialog.isShowing());

		dialog.show();
		assertEquals("More", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(List.of("showMoreApps"), log("chartboost"));
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		dialog.show();
		assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(List.of("interstitial loadAd", "interstitial show"), log("admob"));
		assertTrue(activity.isFinishing());
		assertEquals(List.of("o()"), engine());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void lifecycleReachesEngineAndAds()
	{
		start();
		ShadowLog.clear();
		controller.pause();
		assertEquals(List.of("h()"), engine());
		assertEquals(List.of("banner pause"), log("admob"));
		assertEquals(List.of("onPause"), log("umeng"));

		ShadowLog.clear();
		controller.resume();
		assertEquals(List.of("j()"), engine());
		assertEquals(List.of("banner resume"), log("admob"));
		assertEquals(List.of("onResume"), log("umeng"));

		ShadowLog.clear();
		// Chartboost's log sees only stop and start here; pause and resume were checked on the
		// other tags above.
		controller.pause().stop().start();
		assertEquals(List.of("onStop", "onStart"), log("chartboost"));
		// The controller is started but not resumed, so stop can come straight before destroy.
		controller.stop().destroy();
		assertTrue(log("chartboost").contains("onDestroy"));
		assertTrue(log("admob").contains("banner destroy"));
	}
}
