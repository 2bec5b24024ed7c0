/*
 * Feeds synthetic multi-pointer MotionEvents through the activity and checks what reaches the
 * engine. It covers the on-screen key's press and release, its hit and pointer-index rules,
 * gestures and flings, the mode set by Developed's touch flags, and the dropping of queued
 * touches. Engine calls are read as "m(x, y, count, mode, action)" log lines.
 */
package com.velderia;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;

public class TouchTest extends GameTestBase
{
	/** A touch event at time ms with one pointer per x, y pair, their ids counting from 0. */
	private static MotionEvent touch(long time, int action, float... xy)
	{
		return touchFromId(time, action, 0, xy);
	}

	private static MotionEvent touchFromId(long time, int action, int firstId, float... xy)
	{
		// Pointer ids count up from firstId, so a gesture can go on after id 0 has lifted.
		int count = xy.length / 2;
		PointerProperties[] properties = new PointerProperties[count];
		PointerCoords[] coords = new PointerCoords[count];
		for (int i = 0; i < count; i++)
		{
			properties[i] = new PointerProperties();
			properties[i].id = firstId + i;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Hands a touch to the activity as the window does, then runs the queued work. */
	private void send(MotionEvent event)
	{
		activity.dispatchTouchEvent(event);
		// Idling after each event lets queued touches be handled one by one, instead of later ones
		// being dropped as repeats.
		idle();
	}

	private View touchKey()
	{
		start();
		ShadowLog.clear();
		return PlayCanvas17.fallbackTouchKeys.keyLayouts.get(0);
	}

	@Test
	public void touchKeyGrowsAndReachesTheEngine()
	{
		View key = touchKey();
		// 20 pixels in from the key's top-left corner lands inside it.
		int x = key.getLeft() + 20, y = key.getTop() + 20;
		activity.dispatchTouchEvent(touch(0, ACTION_DOWN, x, y));
		// This is logged before any idle, so the key's press reaches the engine at once; the key
		// grows from 40 to 44 while held.
		assertEquals(List.of("m(0, 0, 46, 1, 0)"), engine());
		assertEquals(44, key.getLayoutParams().width);
		activity.dispatchTouchEvent(touch(10, ACTION_UP, x, y));
		assertEquals(List.of("m(0, 0, 46, 1, 0)", "m(0, 0, 46, 1, 1)"), engine());
		assertEquals(40, key.getLayoutParams().height);
		// Idling adds nothing, so the key's touches queue no gesture.
		idle();
		assertEquals(2, engine().size());
	}

	@Test
	public void touchKeyHitRules()
	{
		View key = touchKey();
		int y = key.getTop() + 20;
		// The key's edge pixel misses it: the touch goes on to gesture handling
		send(touch(0, ACTION_DOWN, key.getLeft(), y));
		assertEquals(List.of("m(" + key.getLeft() + ", " + y + ", 0, 0, 0)"), engine());

		// A second finger on the key presses it, and its release is found by its pointer index
		ShadowLog.clear();
		send(touch(10, ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT), 50, 50, key.getLeft() + 20, y));
		send(touch(20, ACTION_POINTER_UP | (1 << ACTION_POINTER_INDEX_SHIFT), 50, 50, key.getLeft() + 20, y));
		assertEquals(List.of("m(0, 0, 46, 1, 0)", "m(0, 0, 46, 1, 1)"), engine());

		// Once the first finger lifts, the third finger takes the key's finger's old index; its lift
		// leaves the key held
		send(touch(30, ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT), 50, 50, key.getLeft() + 20, y));
		send(touch(40, ACTION_POINTER_DOWN | (2 << ACTION_POINTER_INDEX_SHIFT), 50, 50, key.getLeft() + 20, y, 60, 60));
		// Trace of the pointers: the key finger is id 1 at index 1. When id 0 lifts, id 1 becomes
		// index 0 and id 2 becomes index 1, so the next lift at index 1 is id 2's.
		send(touch(50, ACTION_POINTER_UP, 50, 50, key.getLeft() + 20, y, 60, 60));
		send(touchFromId(60, ACTION_POINTER_UP | (1 << ACTION_POINTER_INDEX_SHIFT), 1, key.getLeft() + 20, y, 60, 60));
		assertEquals(44, key.getLayoutParams().width);
		// The last pointer up, id 1, releases the key and it returns to 40.
		send(touchFromId(70, ACTION_UP, 1, key.getLeft() + 20, y));
		assertEquals(40, key.getLayoutParams().width);

		// A cancelled gesture releases the key
		ShadowLog.clear();
		send(touch(80, ACTION_DOWN, key.getLeft() + 20, y));
		send(touch(90, ACTION_CANCEL, key.getLeft() + 20, y));
		// A cancel logs the same release as a lift.
		assertEquals(List.of("m(0, 0, 46, 1, 0)", "m(0, 0, 46, 1, 1)"), engine());
		assertEquals(40, key.getLayoutParams().width);

		// The key is attached once
		int views = activity.rootLayout.getChildCount();
		PlayCanvas17.fallbackTouchKeys.attachTouchKey();
		assertEquals(views, activity.rootLayout.getChildCount());
	}

	@Test
	public void gesturesReachTheEngine()
	{
		touchKey();
		send(touch(0, ACTION_DOWN, 100, 200));
		// A plain touch reports its point with count and mode 0, and down, move and up log as
		// actions 0, 2 and 1.
		assertEquals(List.of("m(100, 200, 0, 0, 0)"), engine());
		send(touch(50, ACTION_MOVE, 100, 300));
		assertEquals("m(100, 300, 0, 0, 2)", engine().get(1));
		send(touch(100, ACTION_UP, 100, 300));
		assertEquals("m(100, 300, 0, 0, 1)", engine().get(2));

		ShadowLog.clear();
		// A fling reports the point of its second event, and a single tap reports its own point;
		// both log as action 1.
		activity.onFling(touch(0, ACTION_DOWN, 100, 200), touch(100, ACTION_UP, 120, 320), 0, 1000);
		idle();
		activity.onSingleTapUp(touch(100, ACTION_UP, 130, 330));
		idle();
		assertEquals(List.of("m(120, 320, 0, 0, 1)", "m(130, 330, 0, 0, 1)"), engine());
	}

	@Test
	public void developedTouchFlagsSelectMode2()
	{
		touchKey();
		Developed.primaryTouch = true;
		send(touch(0, ACTION_DOWN, 100, 200));
		send(touch(50, ACTION_MOVE, 100, 300));
		send(touch(100, ACTION_UP, 100, 300));
		// With primaryTouch set, down, up and fling carry mode 2, while the move keeps mode 0.
		activity.onFling(touch(0, ACTION_DOWN, 100, 200), touch(100, ACTION_UP, 100, 300), 0, 1000);
		idle();
		assertEquals(List.of("m(100, 200, 0, 2, 0)", "m(100, 300, 0, 0, 2)", "m(100, 300, 0, 2, 1)", "m(100, 300, 0, 2, 1)"), engine());

		ShadowLog.clear();
		Developed.primaryTouch = false;
		Developed.secondaryTouch = true;
		// secondaryTouch gives mode 2 to the down only.
		send(touch(200, ACTION_DOWN, 100, 200));
		send(touch(300, ACTION_UP, 100, 200));
		assertEquals(List.of("m(100, 200, 0, 2, 0)", "m(100, 200, 0, 0, 1)"), engine());
	}

	@Test
	public void queuedTouchesAfterTheHandledOneAreDropped()
	{
		touchKey();
		activity.dispatchTouchEvent(touch(0, ACTION_DOWN, 100, 200));
		// Both events are queued before idling, and the up is dropped once the down has been
		// handled.
		activity.dispatchTouchEvent(touch(10, ACTION_UP, 100, 200));
		idle();
		assertEquals(List.of("m(100, 200, 0, 0, 0)"), engine());
	}
}
