/*
 * Exercises GameBridge's static helpers under Robolectric: the frame timer's delays and
 * cancelling, audio written through the shadowed AudioTrack, device and configuration queries,
 * data paths, shared drawing objects and raw config files. Engine calls are read back as "game"
 * log lines, and the PCM that playLoop writes is planted by reflection.
 */
package com.velderia;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.raldanex.lib.GameBridge;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class GameBridgeTest extends GameTestBase
{
	/** Fills GameBridge's PCM buffer as the engine does through JNI. */
	private static void engineBuffer(byte[] pcm) throws Exception
	{
		// The private static field is set directly so that playLoop has data to write.
		Field buffer = GameBridge.class.getDeclaredField("buffer");
		buffer.setAccessible(true);
		buffer.set(null, pcm);
	}

	@Test
	public void frameTimerTicksTheEngine()
	{
		start();
		// Clearing after start leaves only ticks in engine(), so the counts below are ticks alone.
		ShadowLog.clear();
		GameBridge.dispatchTime(0);
		// A second zero delay while one is still pending adds no tick: only one "a()" appears
		// after idling.
		GameBridge.dispatchTime(0);
		idle();
		assertEquals(List.of("a()"), engine());

		GameBridge.dispatchTime(100);
		// At 99 ms the 100 ms tick is not yet due; one more millisecond brings it.
		idleFor(99);
		assertEquals(1, engine().size());
		idleFor(1);
		assertEquals(2, engine().size());

		GameBridge.dispatchTime(50);
		// stopPlayback drops the pending 50 ms tick, so the count is still 2 after 100 ms.
		GameBridge.stopPlayback();
		idleFor(100);
		assertEquals(2, engine().size());

		// A cancel lets the next zero delay post again
		GameBridge.dispatchTime(0);
		GameBridge.stopPlayback();
		GameBridge.dispatchTime(0);
		idle();
		assertEquals(3, engine().size());
	}

	@Test
	public void audioPlaysThroughAudioTrack() throws Exception
	{
		List<byte[]> written = new ArrayList<>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.add(data));
		GameBridge.initAudio();
		// 440 Hz for 100 ms is 4410 frames of 4 bytes, or 17640 bytes per loop, so two loops
		// return 35280.
		assertEquals(2 * 17640, GameBridge.playEffect(440, 100, 50, 2));
		assertEquals(2, written.size());
		int loudest = 0;
		// Reads the first buffer as little-endian shorts across both channels. The tolerance of 2
		// allows for where the sine happens to be sampled near its peak.
		for (int i = 0; i < 17640; i += 2)
			loudest = Math.max(loudest, (short) ((written.get(0)[i] & 0xff) | (written.get(0)[i + 1] << 8)));
		assertEquals(Short.MAX_VALUE / 2, loudest, 2);

		engineBuffer(new byte[1000]);
		// Pause followed by resume leaves the track playing, so three writes of 1000 bytes count
		// 3000.
		GameBridge.pauseAudio();
		GameBridge.resumeAudio();
		assertEquals(3000, GameBridge.playLoop(3));
		GameBridge.releaseAudio();
	}

	@Test
	public void audioWithoutTrackOrBufferPlaysNothing() throws Exception
	{
		// Releasing first leaves no track. Pause and resume must then do nothing, and both play
		// calls return 0 even though a buffer is set.
		GameBridge.releaseAudio();
		GameBridge.pauseAudio();
		GameBridge.resumeAudio();
		engineBuffer(new byte[1000]);
		assertEquals(0, GameBridge.playEffect(440, 100, 50, 2));
		assertEquals(0, GameBridge.playLoop(1));

		GameBridge.initAudio();
		engineBuffer(null);
		assertEquals(0, GameBridge.playLoop(2));
		GameBridge.releaseAudio();
	}

	@Test
	public void deviceFacts()
	{
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(Integer.parseInt(GameBridge.getCPUCount()) > 0);
		assertFalse(GameBridge.getHardwareInfo().contains("\n"));
		assertTrue(GameBridge.getTotalMemory().matches("\\d+ kB"));
		assertEquals(32, GameBridge.GetBitsPerPixel(context));
		assertEquals(Configuration.KEYBOARD_NOKEYS, GameBridge.GetKeyboardType(context));
		// The same 320 and 470 reach the engine as the first two values of "i(...)" in
		// PlayCanvas17Test.
		assertEquals(320, GameBridge.GetScreenHRes(context));
		assertEquals(470, GameBridge.GetScreenVRes(context));
		assertEquals(Configuration.HARDKEYBOARDHIDDEN_UNDEFINED, GameBridge.HardKeyboardHidden(context));
		assertFalse(GameBridge.HasTrackBall(context));
	}

	@Test
	public void keyboardAndTrackballFollowTheConfiguration()
	{
		RuntimeEnvironment.setQualifiers("+qwerty-trackball");
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(Configuration.KEYBOARD_QWERTY, GameBridge.GetKeyboardType(context));
		assertTrue(GameBridge.HasTrackBall(context));
		// The context is reused after a second qualifier change, which shows the answer follows
		// the current configuration.
		RuntimeEnvironment.setQualifiers("+dpad");
		assertFalse(GameBridge.HasTrackBall(context));
	}

	@Test
	public void pathsAndIds()
	{
		start();
		assertEquals("com/raldanex/lib/GameBridge", GameBridge.getClassPath());
		assertEquals(activity.getFilesDir().getParent(), GameBridge.getDataDir());
		assertEquals(35, GameBridge.getSceneIndex());
		PlayCanvas17.filesPath = "/data/files/x/files";
		// Taking the parent would give "/data/files/x", so the path is derived from filesPath by
		// more than dropping its last part.
		assertEquals("/data/x", GameBridge.getDataDir());
	}

	@Test
	public void drawingHelpersAreShared() throws Exception
	{
		assertNotSame(GameBridge.createPaint(), GameBridge.createPaint());
		Bitmap bitmap = GameBridge.getSharedBitmap();
		assertSame(bitmap, GameBridge.getSharedBitmap());
		assertEquals(1, bitmap.getWidth());
		assertEquals(1, bitmap.getHeight());
		assertEquals(Bitmap.Config.ALPHA_8, bitmap.getConfig());

		// Binding first makes the shared canvas draw on the 1x1 shared bitmap, which is why its
		// width is 1.
		GameBridge.bindBitmapToCanvas();
		Method sharedCanvas = GameBridge.class.getDeclaredMethod("getSharedCanvas");
		sharedCanvas.setAccessible(true);
		Canvas canvas = (Canvas) sharedCanvas.invoke(null);
		assertSame(canvas, sharedCanvas.invoke(null));
		assertEquals(1, canvas.getWidth());
	}

	@Test
	public void configFilesOpenFromRawResources() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		for (String name : new String[] {"mm.cfg", "mms.cfg", "oem.cfg", "ss.cfg", "ss.sgn", "oemlayout"})
		{
			AssetFileDescriptor file = GameBridge.GetAssetFileDescriptor(context, name);
			assertNotNull(name, file);
			assertEquals(name, 0, file.getLength());
			file.close();
		}
		// Names are matched exactly: a name outside the list, or "mm_cfg" written with an
		// underscore, gives null.
		assertNull(GameBridge.GetAssetFileDescriptor(context, "game.cfg"));
		assertNull(GameBridge.GetAssetFileDescriptor(context, "mm_cfg"));
	}
}
