package com.velderia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.raldanex.lib.GameBridge;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("NewApi")
public class Creatures extends GLSurfaceView
{
	private static String logTag = "2400";
	
	public Creatures(Context context)
	{
		super(context);
		
        // Init EGLContextFactory with OpenGLES version 2.0
		setEGLContextFactory(new ContextFactory());
		
        // EGL config chooser
		setEGLConfigChooser(new ConfigChooser());
		// The context factory and config chooser must be set before setRenderer, and the render
		// mode after it; GLSurfaceView rejects the other order.
		setRenderer(new Renderer());
		
        // Request render when needed, not request continuously
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
	
    /**
     * Initializes config for EGL for OpenGLES2.0 (to display color)
     */
	private static final class ConfigChooser implements GLSurfaceView.EGLConfigChooser
	{
		/**
		 * Asks only for an OpenGL ES 2 config with at least 4 bits per colour channel; the exact 5/6/5
		 * match is made later in findMatchingConfig.
		 */
		private static int[] configSpec = new int[] 
		{
				EGL10.EGL_RED_SIZE, 4,
				EGL10.EGL_GREEN_SIZE, 4,
				EGL10.EGL_BLUE_SIZE, 4,
				EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL10.EGL_NONE 
		};

        /** Store value of each configuration option */
		private int[] valueBuffer = new int[1];
		
		/**
		 * Colour sizes must match exactly (RGB565, no alpha); depth and stencil are minimums of 0,
		 * so every config passes that test.
		 */
		protected int redSize = 5;
		protected int greenSize = 6;
		protected int blueSize = 5;
		protected int alphaSize = 0;
		protected int depthSize = 0;
		protected int stencilSize = 0;
		
		@Override
		public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
		{
			// To config opengl values
			int[] numConfig = new int[1];
			
			// At the first time call with null config and get number EGLConfig support and return into numConfig
			egl.eglChooseConfig(display, configSpec, null, 0, numConfig);
			
			// Get number of config and save to configNums array
			int configNums = numConfig[0];
			// The first call only counts matches; with none there is nothing to choose from.
			if(configNums <= 0)
				throw new IllegalArgumentException("No configs match configSpec");
			
			// The second call with specified valid config return the numConfig
			EGLConfig[] configs = new EGLConfig[configNums];
			egl.eglChooseConfig(display, configSpec, configs, configNums, numConfig);
			
			// Null when no returned config is exactly 5/6/5/0.
			return findMatchingConfig(egl, display, configs);
		}
		
        /** Find EGLConfig for Depth and Stencil size */
		private EGLConfig findMatchingConfig(EGL10 egl, EGLDisplay display,	EGLConfig[] configs) 
		{
			EGLConfig result = null;			
			// The first exact match in the driver's returned order wins.
			for(EGLConfig config: configs)
			{
				int depth = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
				int stencil = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);
				
                // Config values
				if ((depth >= depthSize) && (stencil >= stencilSize)) 
				{
					int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
					int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
					int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
					int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);
					if ((r == redSize) && (g == greenSize)
							&& (b == blueSize) && (a == alphaSize)) 
					{
						result = config;
						break;
					}
				}
			}
			return result;
		}
		
        /** Read one attribute of an EGL config, 0 if it can't be read */
		private int getConfigAttrib(EGL10 egl, EGLDisplay display,
				EGLConfig config, int attribute) 
		{
			return egl.eglGetConfigAttrib(display, config, attribute, valueBuffer) ? valueBuffer[0] : 0;
		}
	}
	
    /** Retained OpenGLES2.0 for EGLContext */
	private static final class ContextFactory implements GLSurfaceView.EGLContextFactory 
	{
		@Override
		public final EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) 
		{			
			Log.w(logTag, "creating OpenGL ES 2.0 context");
			// Drains errors left by earlier EGL calls, so the check after creation reports only
			// eglCreateContext's own errors.
			checkEglError("Before eglCreateContext", egl);
			// Requests client version 2 for the new context.
			int[] attrib_list = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };			
			EGLContext context = egl.eglCreateContext(display, eglConfig,
					EGL10.EGL_NO_CONTEXT, attrib_list);
			checkEglError("After eglCreateContext", egl);
			return context;
		}
		
		@Override
		public final void destroyContext(EGL10 egl, EGLDisplay display,	EGLContext context) 
		{	
			egl.eglDestroyContext(display, context);
		}
	}
	
	public static final class Renderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener
	{
		/**
		 * Static, so it outlives each Renderer and each surface; a new texture is generated only
		 * while this is null.
		 */
		public static SurfaceTexture surfaceTexture = null;
		private boolean frameAvailable = false;
		
		/**
		 * Nothing is handed to p() until the first frame has arrived.
		 */
		@Override
		public final void onDrawFrame(GL10 gl)
		{
			// Update the texture once frames are available
			if(frameAvailable == true)
			{
				GameBridge.p();
			}
		}

		@Override
		public final void onSurfaceChanged(GL10 gl, int width, int height) 
		{
		}

		@Override
		public final void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			// When a SurfaceTexture already exists no texture is generated, and textures[0] is
			// passed on as 0.
			int[] textures = new int[1];
			if(surfaceTexture == null)
			{				
				gl.glGenTextures(1, textures, 0);
				// This will receive the frames
				surfaceTexture = new SurfaceTexture(textures[0]); 
				surfaceTexture.setOnFrameAvailableListener(this);
			}
			
			GameBridge.e(null, textures[0], surfaceTexture);
						
			PlayCanvas17.timerHandler.sendEmptyMessage(3);
		}
		
		public static void releaseSurface()
		{
			// Requires a live surfaceTexture; clearing it makes the next onSurfaceCreated generate
			// a fresh texture.
			surfaceTexture.setOnFrameAvailableListener(null);
			surfaceTexture = null;
		}
		
		@Override
		public final void onFrameAvailable(SurfaceTexture surfaceTexture)
		{
			// Once set it is never cleared here, so every later draw calls p().
			if (frameAvailable == false)
				frameAvailable = true;
			
			// Request render when a new frame is available
			GameBridge.requestRender();
		}
	}	
		
	private static void checkEglError(String prompt, EGL10 egl) 
	{
		int error;
		// eglGetError resets the error to EGL_SUCCESS after it is read, so the loop ends after
		// logging what was pending.
		while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) 
		{
			Log.e(logTag, String.format("%s: EGL error: 0x%x", prompt, error));
		}
	}
}
