package com.raldanex.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.velderia.Creatures;
import com.velderia.PlayCanvas17;
import com.velderia.AudioEngine;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class GameBridge
{
	private static final String TAG = "funnygame";

	static
	{
		// Loads the native "game" library when this class is first used; none of the native
		// methods below can run before this.
		System.loadLibrary("game");
	}
		
	public GameBridge(Context context, int width, int height, int density)
	{
	}
	
	public native static void i(Context ctx, int gameWidth, int gameHeight, float scaleX, float scaleY, float density);
	public native static void a();
	public native static void b();
	public native static void h();
	public native static void j();
	public native static void o();
	public native static void w();
	public native static void e(Surface surface, int textureId, SurfaceTexture surfaceTexture);
	public native static void p();
	public native static void m(int x, int y, int count, int mode, int action);
	
	/**
	 * Stays null until assigned elsewhere; dispatchTime and stopPlayback dereference it, so it
	 * must be set before either is called.
	 */
	public static PlayCanvas17.DelayedActionHandler frameCallback = null;
	public static String dataPath; 
	public static int flag;		
	private static AudioEngine audioEngine = new AudioEngine();
	private static byte[] buffer;
	public static PlayCanvas17 gameHost;
		
	public static void requestRender()
	{
		PlayCanvas17.overlayView.requestRender();
	}
	
	public static void releaseSurfaceTexture()
	{
		Creatures.Renderer.releaseSurface();
	}

	/**
	 * Only 0 selects renderer mode 0; any other value, such as 5 or -1, selects mode 1.
	 */
	public static void setGameState(int state)
	{
		if(state == 0)
			gameHost.setupRenderer(0);
		else
			gameHost.setupRenderer(1);
	}
	
	public static String getClassPath()
	{
		// Slash-separated name in the form JNI class lookups use, e.g.
		// "com/raldanex/lib/GameBridge".
		return GameBridge.class.getName().replace('.', '/');
	}
    
    // Path of the app data folder
	public static String getDataDir()
    {
		// Removes every "/files" occurrence, not only a trailing one: "/data/data/x/files" gives
		// "/data/data/x".
		return PlayCanvas17.filesPath.replace("/files", "");
    }
	
	public static int getSceneIndex()
	{
		return PlayCanvas17.sdkVersion;
	}

	public static void dispatchTime(long time)
	{
		frameCallback.scheduleMessage(time);
	}
	
	public static void stopPlayback()
	{
		frameCallback.cancelMessages();
	}
	
	public static void sendDelayedMessage(int callbackIndex, int delay)
	{
		PlayCanvas17.mainHandler.sendEmptyMessageDelayed(callbackIndex, delay);
	}
	
	public static int playEffect(int frequency, int lengthMs, int volume, int numLoop)
	{		
		return audioEngine.playEffect(frequency, lengthMs, volume, numLoop);
	}
	
	public static int playLoop(int numLoop)
	{		
		return audioEngine.playLoop(numLoop, buffer);
	}
	
	public static void initAudio()
	{
		audioEngine.init();
	}
	
	public static void resumeAudio()
	{
		audioEngine.resume();
	}
	
	public static void pauseAudio()
	{
		audioEngine.pause();
	}
	
	public static void releaseAudio()
	{
		audioEngine.release(); 
	}
	
	private static Canvas sharedCanvas = null;
	/**
	 * Created once and then reused by every caller.
	 */
	private static Canvas getSharedCanvas()
	{
		if(sharedCanvas == null)
		{
			sharedCanvas = new Canvas();
		}
		return sharedCanvas;
	}
	
	public static Paint createPaint()
	{	
		return new Paint();	
	}
	
	private static Bitmap sharedBitmap = null;
	public static Bitmap getSharedBitmap()
	{
		if(sharedBitmap == null)
		{
			// A single 1x1 alpha-only bitmap, created on first call and shared afterwards.
			sharedBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
		}
		return sharedBitmap;
	}
	
	/**
	 * Binds the shared bitmap field as it stands, so getSharedBitmap must have run once first,
	 * or the canvas is left with no bitmap.
	 */
	public static void bindBitmapToCanvas()
	{
		getSharedCanvas().setBitmap(sharedBitmap);
	}
	
	/**
	 * Returns the CPU count as a string, or "" when the file cannot be opened or read.
	 */
	public static String getCPUCount()
	{
        String ncpuInfo = "";
        String ncpuCount = "";
        int dashPos = 0;
        try 
        {
        	// Get number of CPUs
             /* Construct (arrays) */
        	byte[] ncpuBytes = new byte[1024];
        	
             /* Open "/sys/devices/system/cpu/present" file */
             FileInputStream fStream = new FileInputStream("/sys/devices/system/cpu/present");
             
             /* Read NCPU info from file to array */
             int len = fStream.read(ncpuBytes, 0, 1024);
             
             /* Re-format NCPU content array to string */
             if (len >= 0) {
                  ncpuInfo = new String(ncpuBytes, 0, len);
                  dashPos = ncpuInfo.indexOf("-");
             }
             
             // Reads the number after the dash and adds 1: "0-7" gives "8", "0-11" gives "12". With
             // no dash, dashPos is -1 and the whole text is used, so "0" gives "1".
             int ncpuIndex = Integer.parseInt(ncpuInfo.substring(dashPos + 1).trim());
             ncpuCount = Integer.toString(ncpuIndex + 1);
             
             /* Close stream */
             fStream.close();
        
        } 
        catch (IOException e) 
        {
             
        }
        return ncpuCount;
	}
	
	/**
	 * Get HW Info based on CPU info
	 * @return {String} HW info of device OS
	 */
	public static String getHardwareInfo() 
	{
		// Only the first 1024 bytes are read, so a "Hardware" line past that point yields "".
		String hwInfo = "";
		try 
		{
			/* Buffer for the cpuinfo content */
            byte[] hwBytes = new byte[1024];
            
            /* Open stream of "/proc/cpuinfo" file */
			FileInputStream fStream = new FileInputStream("/proc/cpuinfo");
			
			/* Read cpuinfo to array */
			int len = fStream.read(hwBytes, 0, 1024);
			
			/* Convert array to string for info management */
			if (len >= 0) {
				hwInfo = new String(hwBytes, 0, len);
			}
			
			/* HW INFO: parse line "Hardware: xxx" from cpuinfo string */
			int startPos = hwInfo.indexOf("Hardware");
			int endPos = -1;
			if (startPos >= 0) {
				startPos = hwInfo.indexOf(':', startPos);
				if (startPos >= 0) {
					endPos = hwInfo.indexOf('\n', startPos);
					// Keeps the text between the colon and the next newline, or the end of what was
					// read, trimmed: "Hardware\t: abc\n" gives "abc".
					hwInfo = hwInfo.substring(startPos + 1, endPos >= 0 ? endPos : hwInfo.length());
					hwInfo = hwInfo.trim();
				} else {
					hwInfo = "";
				}
			} else {
				hwInfo = "";
			}
			/* Close stream */
			fStream.close();
		} catch (IOException e) {
		}
		
		return hwInfo;
	}
	
	/**
	 * Get total memory from /proc/meminfo
	 * @return {String} Memory info of device OS
	 */
	public static String getTotalMemory() 
	{
		// Returns the value with its unit, e.g. "MemTotal:  2048000 kB" gives "2048000 kB", or ""
		// when the line is not found in the first 1024 bytes.
		String memInfo = "";
		try 
		{
			/* Open "/proc/meminfo" file stream */
			FileInputStream fStream = new FileInputStream("/proc/meminfo");
			
			/* Open bytes array and read memory info from "/proc/meminfo" file */
			byte[] memBytes = new byte[1024];
			int len = fStream.read(memBytes, 0, 1024);

			/* Convert bytes array to string for managing string of memory info */
			if (len >= 0) {
				memInfo = new String(memBytes, 0, len);
			}

			/* Parse line "MemTotal: xxx" from memory string */
			int startPos = memInfo.indexOf("MemTotal");
			int endPos = -1;
			if (startPos >= 0) {
				startPos = memInfo.indexOf(':', startPos);
				if (startPos >= 0) {
					endPos = memInfo.indexOf('\n', startPos);
					memInfo = memInfo.substring(startPos + 1, endPos >= 0 ? endPos : memInfo.length());
					memInfo = memInfo.trim();
				} else {
					memInfo = "";
				}
			} else {
				memInfo = "";
			}
			
			/* Close stream */
			fStream.close();
			
		} catch (IOException e) {
		}
		
		return memInfo;
	}
	
	public static int GetBitsPerPixel(Context context)
	{
		WindowManager wmgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wmgr.getDefaultDisplay();
		PixelFormat pixelFormat = new PixelFormat();
		// Fills bitsPerPixel for the default display's current pixel format.
		PixelFormat.getPixelFormatInfo(disp.getPixelFormat(), pixelFormat);
		return pixelFormat.bitsPerPixel;
	}

	public static int GetKeyboardType(Context context)
	{
		return context.getResources().getConfiguration().keyboard;
	}

	// Get horizontal resolution (width pixel size)
	public static int GetScreenHRes(Context context)
	{
		WindowManager wmgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dmetrics = new DisplayMetrics();
		wmgr.getDefaultDisplay().getMetrics(dmetrics);
		return dmetrics.widthPixels;
	}

	// Get vertical resolution (height pixel size)
	public static int GetScreenVRes(Context context)
	{
		WindowManager wmgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dmetrics = new DisplayMetrics();
		wmgr.getDefaultDisplay().getMetrics(dmetrics);
		return dmetrics.heightPixels;
	}

	public static int HardKeyboardHidden(Context context)
	{
		return context.getResources().getConfiguration().hardKeyboardHidden;
	}

	public static boolean HasTrackBall(Context context)
	{
		int navCfg = context.getResources().getConfiguration().navigation;
		// True only for trackball navigation; D-pad and other values give false.
		return navCfg == Configuration.NAVIGATION_TRACKBALL;
	}
	
	public static AssetFileDescriptor GetAssetFileDescriptor(Context context, String fileName)
	{
		AssetFileDescriptor fileDesc = null;
		
		try {
			// Only these six names are looked up; any other name returns null without touching
			// resources.
			if(fileName.equals("mm.cfg") || fileName.equals("mms.cfg") || fileName.equals("oem.cfg") ||
					fileName.equals("ss.cfg") || fileName.equals("ss.sgn") || fileName.equals("oemlayout"))
			{
				// Raw resource names cannot contain dots, so "mm.cfg" is looked up as "mm_cfg".
				fileName = fileName.replace('.', '_');
				Uri pathUri = Uri.parse("android.resource://com.example.funnygame/raw/" + fileName);
				fileDesc = context.getContentResolver().openAssetFileDescriptor(pathUri, "r");
			}
		} catch (FileNotFoundException e) {
		}
		
		// Null for unlisted names and for listed ones whose resource is absent.
		return fileDesc;
	}
}
