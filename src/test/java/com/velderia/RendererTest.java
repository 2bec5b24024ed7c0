/*
 * Drives the two rendering paths directly. setGameState chooses between the GL view and the
 * surface view; the GL renderer is fed a GL proxy and a mock EGL; and the surface view's fake
 * holder is fired by hand. Engine calls come back as "game" log lines, and the renderer and config
 * chooser are pulled out of GLSurfaceView by reflection.
 */
package com.velderia;

import android.opengl.GLSurfaceView;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import com.raldanex.lib.GameBridge;

import org.junit.Test;
import org.mockito.MockMakers;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

public class RendererTest extends GameTestBase
{
	/**
	 * This order is the column order of egl()'s rows. An attribute not listed here gives index -1
	 * and fails the lookup.
	 */
	private static final int[] attributes = {EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE,
			EGL10.EGL_ALPHA_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE};
	/**
	 * Every GL method the proxy receives, by name.
	 */
	private final List<String> calls = new ArrayList<>();

	/** What GLSurfaceView keeps under name. */
	@SuppressWarnings("unchecked")
	private static <T> T glSetting(GLSurfaceView view, String name) throws Exception
	{
		Field field = GLSurfaceView.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(view);
	}

	/** A GL whose glGenTextures gives texture 7. */
	private GL10 gl()
	{
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> {
			// Every call is recorded and answered as glGenTextures(n, textures, offset) would be,
			// writing 7 at the offset. A call of any other shape fails in the casts.
			calls.add(method.getName());
			((int[]) args[1])[(int) args[2]] = 7;
			return null;
		});
	}

	/**
	 * An EGL offering one config per row of red, green, blue, alpha, depth and stencil sizes. A
	 * subclass mock: loading EGL10's constants needs Android's native EGL, and a Proxy or the inline
	 * mock maker loads them.
	 */
	private static EGL10 egl(int[]... sizes)
	{
		List<EGLConfig> configs = new ArrayList<>();
		// Anonymous configs compare by identity, which lets the attribute answer find each
		// config's row.
		for (int[] ignored : sizes)
			configs.add(new EGLConfig() {});
		EGL10 egl = mock(EGL10.class, withSettings().mockMaker(MockMakers.SUBCLASS));
		when(egl.eglChooseConfig(any(), any(), any(), anyInt(), any())).then(call -> {
			// As in EGL, a null array asks only for the count, and the count is always written to
			// num_config[0].
			if (call.getArgument(2) != null)
				configs.toArray((EGLConfig[]) call.getArgument(2));
			((int[]) call.getArgument(4))[0] = configs.size();
			return true;
		});
		when(egl.eglGetConfigAttrib(any(), any(), anyInt(), any())).then(call -> {
			// For example, offered config 1 asked for EGL_GREEN_SIZE reads row 1, column 1, which
			// holds 6.
			int attribute = Arrays.stream(attributes).boxed().toList().indexOf(call.getArgument(2));
			((int[]) call.getArgument(3))[0] = sizes[configs.indexOf(call.getArgument(1))][attribute];
			return true;
		});
		return egl;
	}

	@Test
	public void gameStateChoosesTheRenderer()
	{
		start();
		FrameLayout root = activity.rootLayout;
		GameBridge.setGameState(0);
		// The view just below the last one is the renderer: state 0 gives the surface view, while
		// 5 and -1 give the GL view. The touch key stays last, above it.
		assertTrue(root.getChildAt(root.getChildCount() - 2) instanceof Defending);
		GameBridge.setGameState(5);
		assertTrue(root.getChildAt(root.getChildCount() - 2) instanceof Creatures);
		GameBridge.setGameState(-1);
		assertTrue(root.getChildAt(root.getChildCount() - 2) instanceof Creatures);
		assertSame(root, ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0));

		View key = root.getChildAt(root.getChildCount() - 1);
		assertSame(PlayCanvas17.fallbackTouchKeys.keyLayouts.get(0), key);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) key.getLayoutParams();
		// 320 * 160 / 1280 = 40, the key's resting size that TouchTest sees grow to 44.
		assertEquals(320 * 160 / 1280, params.width);
		assertEquals(320 * 160 / 1280, params.height);
		assertEquals(Gravity.RIGHT | Gravity.BOTTOM, params.gravity);
	}

	@Test
	public void glSurfaceHandsTheEngineATextureAndFrames() throws Exception
	{
		start();
		GLSurfaceView.Renderer renderer = glSetting(PlayCanvas17.overlayView, "mRenderer");
		GL10 gl = gl();
		ShadowLog.clear();
		renderer.onSurfaceCreated(gl, null);
		// Texture 7 comes from the proxy's glGenTextures. "w()" appears only after idling, so it
		// is posted rather than called directly.
		assertEquals(List.of("e(null, 7, surfaceTexture)"), engine());
		idle();
		assertEquals(List.of("e(null, 7, surfaceTexture)", "w()"), engine());

		// No frame yet: nothing to draw
		renderer.onDrawFrame(gl);
		assertEquals(2, engine().size());
		((Creatures.Renderer) renderer).onFrameAvailable(Creatures.Renderer.surfaceTexture);
		// Marking a frame available is what lets this onDrawFrame reach the engine.
		renderer.onDrawFrame(gl);
		assertEquals("p()", engine().get(2));
	}

	@Test
	public void surfaceTextureIsKeptUntilReleased() throws Exception
	{
		start();
		GLSurfaceView.Renderer renderer = glSetting(PlayCanvas17.overlayView, "mRenderer");
		renderer.onSurfaceCreated(gl(), null);
		Object first = Creatures.Renderer.surfaceTexture;
		ShadowLog.clear();
		calls.clear();
		// While a texture is still held, a new GL surface generates none: texture 0 is passed and
		// no GL call is made.
		renderer.onSurfaceCreated(gl(), null);
		assertEquals(List.of("e(null, 0, surfaceTexture)"), engine());
		assertEquals(List.of(), calls);
		assertSame(first, Creatures.Renderer.surfaceTexture);

		GameBridge.releaseSurfaceTexture();
		renderer.onSurfaceCreated(gl(), null);
		// The index is 1 because the log was not cleared after the previous line.
		assertEquals("e(null, 7, surfaceTexture)", engine().get(1));
		assertEquals(List.of("glGenTextures"), calls);
		assertNotSame(first, Creatures.Renderer.surfaceTexture);
	}

	@Test
	public void eglChoosesExactly565() throws Exception
	{
		start();
		GLSurfaceView.EGLConfigChooser chooser = glSetting(PlayCanvas17.overlayView, "mEGLConfigChooser");
		// The rows are 8888 with depth 24 and stencil 8, 565 with depth 16, and 565 with depth 0;
		// the depth 16 row is the one picked.
		EGL10 egl = egl(new int[] {8, 8, 8, 8, 24, 8}, new int[] {5, 6, 5, 0, 16, 0}, new int[] {5, 6, 5, 0, 0, 0});
		EGLConfig chosen = chooser.chooseConfig(egl, null);
		EGLConfig[] offered = new EGLConfig[3];
		// The mock offers the same objects on every query, so offered[1] is config 1.
		egl.eglChooseConfig(null, null, offered, 3, new int[1]);
		assertSame(offered[1], chosen);

		// null means configs were offered but none matched, whereas offering no configs at all
		// throws.
		assertNull(chooser.chooseConfig(egl(new int[] {8, 8, 8, 8, 0, 0}, new int[] {5, 6, 5, 8, 0, 0}), null));
		try
		{
			chooser.chooseConfig(egl(), null);
			fail("no config matched and none was refused");
		}
		catch (IllegalArgumentException expected)
		{
		}
	}

	@Test
	public void surfaceRendererHandsTheEngineItsSurface()
	{
		start();
		// State 0 builds the surface view and stores it in PlayCanvas17.gameView.
		GameBridge.setGameState(0);
		Defending view = PlayCanvas17.gameView;
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		ShadowLog.clear();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		// The fake holder's surface logs as null. The "w()" that follows idling comes from the
		// message 3 that Defending queues.
		assertEquals(List.of("e(null, 0, null)"), engine());
		idle();
		assertEquals(List.of("e(null, 0, null)", "w()"), engine());
	}
}
