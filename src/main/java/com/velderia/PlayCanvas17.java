/*
 * Runs the game's activity. It builds a root FrameLayout, gives GameBridge the screen size and a
 * message handler, reads the start, middle and end settings, and sets up a banner, an interstitial
 * and the chartboost object. Touches either go to the touch-key objects or become TouchEvent
 * messages on DelayedActionHandler, which passes them and timer ticks to GameBridge on the thread
 * that created it. A back press sets the shared exitPending flag, and the next ad callback that
 * sees it clears it and shows the exit dialog. onCreate must run before setupRenderer, the
 * handlers or the static ad helpers, since they use the layout, dialog and ad objects it creates.
 */
package com.velderia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chartboost.sdk.a_2;
import com.raldanex.lib.GameBridge;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.shhoot.aalienn.R;

/**
 * Main activity of the game. It hosts the game views, forwards touch input
 * and manages the ads and the exit dialog.
 */
public class PlayCanvas17 extends Activity implements GestureDetector.OnGestureListener {

    /**
     * The running instance of this activity.
     */
    public static PlayCanvas17 instance;

    /**
     * The absolute path of the app's files directory.
     */
    public static String filesPath;

    /**
     * The Android SDK version number that we are running on.
     */
    public static int sdkVersion;

    // Game views
    public static Defending gameView;
    public static Creatures overlayView;

    // Main message handler
    public static DelayedActionHandler timerHandler;
    
    // Touch keys used when useDeveloped is set
    private static boolean useDeveloped = false;
    /**
     * useDeveloped picks which of developedTouchKeys and fallbackTouchKeys setupRenderer fills and
     * which onTouchEvent and message 100 consult; nothing in this class sets it to true.
     */
    public static Developed developedTouchKeys = null;
    
    // Default touch keys
    public static Developed fallbackTouchKeys = null;
    
    /**
     * Receives every touch except ACTION_UP from onTouchEvent and calls back the OnGestureListener
     * methods below.
     */
    private GestureDetector gestureDetector;
	/**
	 * Shared by the static helpers and created in onCreate, so loadInterstitial throws
	 * NullPointerException if called before that.
	 */
	static InterstitialAd interstitialAd;
	private static AdView bannerAd;
    
	/**
	 * 0 requests an interstitial, 1 calls showChartboostInterstitial, 2 calls
	 * showChartboostMoreApps; it is static, so it keeps the value from the latest onCreate.
	 */
	private static int middleAction=0;
	/**
	 * Percent threshold compared with a random integer from 0 to 100; it stays 10 until onCreate
	 * stores the middle_pro setting or defaultProbability.
	 */
	private static int middleProbability=10;
	/**
	 * Static and rebuilt by each onCreate, so it belongs to the most recently created activity.
	 */
	static AlertDialog exitDialog ;
	private ImageView dialogIcon;
	private AlertDialog.Builder exitDialogBuilder;
	public static a_2 chartboost=null;
	private final int adGravity= Gravity.TOP| Gravity.RIGHT;
	private final String bannerAdId="YOUR_ADMOB_BANNER_UNIT_ID";
	private final String interstitialAdId="YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
	private final String chartboostAppId = "YOUR_CHARTBOOST_APP_ID";
	private final String chartboostAppSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
	/**
	 * Passed to GameBridge.i; onCreate recomputes both from the design size only when both differ
	 * from 1.0.
	 */
	private float scaleX =1.0f;
	private float scaleY =1.0f;
	private float designWidth =0;
	private float designHeight =0;
	private float scaleFactor =0;
	/**
	 * Gates onScroll; when false, drags send no TouchEvent.
	 */
	private boolean scrollEnabled=true;
	
	/**
	 * Used when middle_pro is missing or blank.
	 */
	private final int defaultProbability=20;
	/**
	 * Acted on once at the end of onCreate: 0 requests an interstitial, 1 calls
	 * showChartboostInterstitial, 2 calls showChartboostMoreApps.
	 */
	private int startMode=0;
	/**
	 * Back-key action, with the same codes as startMode; stays 2 unless the end setting gives 0 or
	 * 1.
	 */
	private int endMode=2;
	
    /**
     * Returns defaultValue for null or whitespace-only text and parses the trimmed text otherwise,
     * so " 15 " gives 15; non-numeric text throws NumberFormatException, which onCreate does not
     * catch.
     */
    private static int parseIntSetting(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }

        final String trimmedValue = value.trim();
        if (trimmedValue.length() == 0) {
            return defaultValue;
        }

        return Integer.parseInt(trimmedValue);
    }
	
	private int startSetting = 0;
	private int middleSetting = 0;
	private int endSetting = 2;
	// Handles touch key start (100), more apps (101) and the chance-based middle ads (102 and 1-99)
	public static Handler mainHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			// 100 attaches whichever touch keys useDeveloped selects, and is ignored while they
			// are still null. 102 can only load an interstitial. 1..99 pick their action
			// from middleAction.
			if (msg.what == 100) {
				// Attach the active touch keys
				if (useDeveloped) {
					if (developedTouchKeys != null) {
						developedTouchKeys.attachTouchKey();
					}
				} else {
					if (fallbackTouchKeys != null) {
						fallbackTouchKeys.attachTouchKey();
					}
				}
			}else if(msg.what == 101){
				showChartboostMoreApps();
			}
			else if(msg.what == 102){
				// The random value runs from 0 to 100, so the load happens for middleProbability +
				// 1 of 101 outcomes: 20 gives 21 of 101, about 21 percent, and 0 still gives 1 of
				// 101.
				if((int) (Math.random() * 101) <=middleProbability){
					loadInterstitial();
				}
			}
			else if(msg.what >0 && msg.what <100 ){
				if((int) (Math.random() * 101) <=middleProbability){
					if(middleAction == 0){
						loadInterstitial();
					}else if(middleAction == 1){
						showChartboostInterstitial();
					}else if(middleAction == 2){
						showChartboostMoreApps();
					}
				}
			}
		}
	};

	
	/**
	 * Order matters: the dialog, GameBridge links and settings come first, and the ad objects must
	 * exist before the startMode action at the end uses them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
   
		// Exit dialog
		dialogIcon= new ImageView(this);
		dialogIcon.setImageResource(R.drawable.icon);
		exitDialogBuilder = new AlertDialog.Builder(this);
		// The builder roles map to More (positive), Yes (negative) and No (neutral), so quitting
		// is the negative button.
		exitDialog = exitDialogBuilder.setMessage("Quit this game?")
				.setView(dialogIcon)
				.setPositiveButton("More",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								showChartboostMoreApps();
								exitDialog.dismiss();
							}
						})
				.setNegativeButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int which) {
									loadInterstitial();
									// finish only schedules the activity's end, so GameBridge.o
									// and the dismiss below still run.
									PlayCanvas17.this.finish();
								    GameBridge.o();
									exitDialog.dismiss();
							}
						})
				.setNeutralButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								exitDialog.dismiss();
							}
						}).create();
		// umeng
		com.umeng.a.a_2.c(this);
		// These statics are overwritten by each new activity.
		instance = this;
		filesPath = getFilesDir().getAbsolutePath();
		sdkVersion = Build.VERSION.SDK_INT;
		
		// Create the overall container view for the different screen views we need to display
		rootLayout = new FrameLayout(this);
		
		this.gestureDetector = new GestureDetector(getBaseContext(), this);
		
		// Capture the screen resolution so we can create a suitable viewport
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		timerHandler = new DelayedActionHandler();
		GameBridge.frameCallback = timerHandler;
		GameBridge.gameHost = this;
		
		// Both scales start at 1.0, so this runs only when both were changed; it divides design
		// size by screen size, e.g. 480 over 960 pixels gives 0.5.
		if(scaleX !=1.0f && scaleY !=1.0f){
			scaleX =designWidth/dm.widthPixels;
			scaleY =designHeight/dm.heightPixels;
		}
		



		 // GameBridge.frameCallback and gameHost are set just before this call.
		 GameBridge.i(getApplicationContext(), dm.widthPixels, dm.heightPixels, scaleX, scaleY,scaleFactor);


		
		// Read the start, middle and end actions
		startSetting=PlayCanvas17.parseIntSetting(com.umeng.a.a_2.a(this, "start"), 0);
		middleSetting= PlayCanvas17.parseIntSetting(com.umeng.a.a_2.a(this, "middle"), 0);
		endSetting= PlayCanvas17.parseIntSetting(com.umeng.a.a_2.a(this, "end"), 2);
		middleProbability=PlayCanvas17.parseIntSetting(com.umeng.a.a_2.a(this, "middle_pro"), defaultProbability);
		// Values other than 0, 1 and 2 fall through these branches and leave each mode at its
		// earlier value, so a start value of 5 keeps startMode 0.
		if(startSetting==1){
			startMode=1;
		}else if(startSetting==0){
			startMode=0;
		}else if(startSetting==2){
			startMode=2;
		}
		if(middleSetting==1){
			middleAction=1;
		}else if(middleSetting==0){
			middleAction=0;
		}else if(middleSetting==2){
			middleAction=2;
		}
		if(endSetting==1){
			endMode=1;
		}else if(endSetting==0){
			endMode=0;
		}else if(endSetting==2){
			endMode=2;
		}


		// Interstitial ad
		interstitialAd = new InterstitialAd(PlayCanvas17.this);
		interstitialAd.setAdUnitId(interstitialAdId);
		// Loading and showing are tied: onAdLoaded shows the ad as soon as it arrives, a failed
		// load falls back to showChartboostInterstitial, and closing it shows the exit dialog if a
		// back press set exitPending.
		interstitialAd.setAdListener(new AdListener(){
	    		@Override
	        	public void onAdLoaded() {
					if (interstitialAd.isLoaded()) {
						interstitialAd.show();
				    }
	    		}
	    		@Override
	    		public void onAdFailedToLoad(int errorCode) {
	    			showChartboostInterstitial();
		    		}
	    		@Override
	    		public void onAdClosed(){
	    			if (exitPending){
	    				exitPending = false;
	    				showExitDialog();
	    			}
	    		}

		});
		// Banner ad
	    bannerAd = new AdView(this);
	    bannerAd.setAdUnitId(bannerAdId);
	    bannerAd.setAdSize(AdSize.BANNER);
	    bannerAd.loadAd(new AdRequest.Builder().build());
		FrameLayout.LayoutParams bannerLp = new FrameLayout.LayoutParams(
				            FrameLayout.LayoutParams.WRAP_CONTENT,
				            FrameLayout.LayoutParams.WRAP_CONTENT);
		bannerLp.gravity =adGravity;
		// View.setAlpha exists from API 11, so older devices keep an opaque banner.
		if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
			bannerAd.setAlpha(0.8f);
		}
		rootLayout.addView(bannerAd, bannerLp);	
		// Set up Chartboost
	    chartboost = a_2.a();
	    chartboost.a(this,chartboostAppId, chartboostAppSignature, chartboostListener);
		chartboost.b();
	    chartboost.j();
	    chartboost.h();
    	// Runs every time onCreate runs, so each new activity instance repeats the start action.
    	if(startMode==0){
    		loadInterstitial();
    	}else if(startMode==1){
    		showChartboostInterstitial();
    	}else if(startMode==2){
    		showChartboostMoreApps();
	   }
	}
	/**
	 * Only requests an ad; the AdListener shows it in onAdLoaded, so every successful call puts an
	 * interstitial on screen.
	 */
	public static void loadInterstitial() {
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}
	static void showChartboostInterstitial(){
		if(chartboost!=null){
				chartboost.i();
		}
	}
    public static void showChartboostMoreApps(){
        if(chartboost!=null){
                chartboost.k();
        }
    }
	/**
	 * 0 builds a Defending view and any other value a Creatures view; each call adds another view
	 * to rootLayout and a new touch-key object bound to timerHandler, and rootLayout only exists
	 * after onCreate.
	 */
	public final void setupRenderer(int rendererType) {
		if (rendererType == 0) {
			gameView = new Defending(this);
			rootLayout.addView(gameView);
		} else {
			overlayView = new Creatures(this);
			rootLayout.addView(overlayView);
		}
		setContentView(rootLayout);
		
		// Create the touch keys.
		if (useDeveloped) {
			developedTouchKeys = new Developed(this, rootLayout, timerHandler);
		} else {
			fallbackTouchKeys = new Developed(this, rootLayout, timerHandler);
		}
		fallbackTouchKeys.attachTouchKey();

	}

	/**
	 * chartboost.a on start and chartboost.c on stop both receive this activity.
	 */
	public void onStart() {
		super.onStart();
		if (chartboost != null) {
			chartboost.a(this);
		}	
	}
	
	public void onStop() {
		super.onStop();
		if (chartboost != null) {
			chartboost.c(this);
		}
		  
	}
	
	/**
	 * Called to pause game play, the banner ad and the umeng session.
	 */
	protected void onPause() {
		super.onPause();
		GameBridge.h();
		bannerAd.pause();
		com.umeng.a.a_2.a(this);
        
	}
	
	/**
	 * Called to resume game play.
	 */
	protected void onResume() {
		super.onResume();
		bannerAd.resume();
		GameBridge.j();
		com.umeng.a.a_2.b(this);
		
	}
	
	/**
	 * Called to close the ad services.
	 */
	protected void onDestroy() {
		if (chartboost != null) {
			chartboost.e(this);
		}
		bannerAd.destroy();
		super.onDestroy();
	}
	
	/**
	 * Set by the back key and cleared by the first callback that shows the exit dialog, so one
	 * back press shows it at most once.
	 */
	static boolean exitPending=false;
	/**
	 * Message codes: 1 is a timer tick, 2 and 4 carry a TouchEvent, 3 calls GameBridge.w.
	 */
	public final class DelayedActionHandler extends Handler {
		private boolean paused;
		private boolean timerRunning = false;
		private boolean deferred;
    	/**
    	 * A zero or negative delay is queued only while no such tick is pending, so repeated calls
    	 * post one message; positive delays are always queued and leave timerRunning alone, so
    	 * several can be pending.
    	 */
    	public final void scheduleMessage(long delayMillis) {
    		// If the delay is zero then ensure we only get at most one message
    		if (delayMillis <= 0) {
    			if (!timerRunning) {
    	    		timerRunning = true;
    				sendMessageDelayed(obtainMessage(1), delayMillis);
    			}
    		} else {
    			sendMessageDelayed(obtainMessage(1), delayMillis);
    		}
    	}
    	
    	/**
    	 * Drops pending code-1 messages and clears both flags so the next zero-delay schedule is
    	 * accepted; touch messages stay queued.
    	 */
    	public final void cancelMessages() {
    		removeMessages(1);
    		timerRunning = false;
    		deferred = false;
    	}
    	
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Timer event
				if (paused) {
					deferred = true;
				} else {
					// Cleared before GameBridge.a so a zero-delay schedule made during that call
					// is accepted.
					timerRunning = false;
					GameBridge.a();
				}
				break;
			case 2:
			case 4:
				// Touch event
				TouchEvent event = (TouchEvent)msg.obj;
				GameBridge.m(event.x, event.y, event.count, event.mode, event.action);
				// Pending code-4 messages are removed, so a run of them queued behind this one is
				// not delivered.
				removeMessages(4);
				break;
			case 3:
				GameBridge.w();
				break;
			}
		}
	}
	static void showExitDialog() {
		exitDialog.show();
	}
	// Chartboost listener
	public com.chartboost.sdk.b chartboostListener=new com.chartboost.sdk.b(){

		@Override
		public void c() {
			loadInterstitial();
			
		}

		@Override
		public void f() {
			loadInterstitial();
		}

		@Override
		public void d() {
			if (exitPending){
				exitPending = false;
				showExitDialog();
			}
			
		}

		@Override
		public void e() {
			if (exitPending){
				exitPending = false;
				showExitDialog();
			}
		}
       @Override
       public void g() {
           if (exitPending){
               exitPending = false;
               showExitDialog();
           }
       }
       @Override
       public void h() {
           if (exitPending){
               exitPending = false;
               showExitDialog();
           }
       }

	};
     /**
     * The main FrameLayout for the activity. The game views will be embedded into this layout.
     */
    public FrameLayout rootLayout = null;
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key so the activity stays open; the endMode action
		// starts and an ad callback that sees exitPending shows the dialog.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			exitPending = true;
			if(endMode==2){
				showChartboostMoreApps();
			}else if(endMode==0){
				loadInterstitial();
			}else if(endMode==1){
				showChartboostInterstitial();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}			

		return true;
	}
    
    /**
     * Called when user touches the screen.
     */
    public boolean onTouchEvent(MotionEvent event) {
		// If the touch keys handle this event, pass it on to the default handling, otherwise process the event locally.
		if (useDeveloped) {
			// Touch keys that report the event as handled give it the default Activity handling, and
			// no TouchEvent is sent.
			if (developedTouchKeys != null && developedTouchKeys.initialized) {
				if (developedTouchKeys.handleTouch(event)) {
					return super.onTouchEvent(event);
				}
			}
		} else {
			if (fallbackTouchKeys != null && fallbackTouchKeys.initialized) {
				if (fallbackTouchKeys.handleTouch(event)) {
					return super.onTouchEvent(event);
				}
			}
		}
		
    	// ACTION_UP becomes a release TouchEvent here and never reaches gestureDetector; other
    	// actions go to the detector, whose result is returned.
    	boolean action = true;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (Developed.primaryTouch) {
				// Arguments are x, y, count, mode and action; action codes here are 0 for down, 1
				// for release, fling and tap, and 2 for scroll.
				TouchEvent touch = new TouchEvent((int)event.getX(), (int)event.getY(), Developed.activeCount, 2, 1);
				touch.sendAsync(timerHandler);
			} else {
				TouchEvent touch = new TouchEvent((int)event.getX(), (int)event.getY(), Developed.activeCount, 0, 1);
				touch.sendAsync(timerHandler);
			}
			
		} else {
			action = this.gestureDetector.onTouchEvent(event);
		}
		
		return action;
    }

	@Override
	public boolean onDown(MotionEvent e) {
		TouchEvent touch;
		
		// Mode 2 is used when primaryTouch or secondaryTouch is set; the release paths check only
		// primaryTouch.
		if (Developed.primaryTouch) {
			touch = new TouchEvent((int)e.getX(), (int)e.getY(), Developed.activeCount, 2, 0);
		} else if (Developed.secondaryTouch) {
			touch = new TouchEvent((int)e.getX(), (int)e.getY(), Developed.activeCount, 2, 0);
		} else {
			touch = new TouchEvent((int)e.getX(), (int)e.getY(), Developed.activeCount, 0, 0);
		}
		
		touch.sendAsync(timerHandler);    	
		
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		TouchEvent touch;
		
		// Uses the fling's end point e2 and ignores the velocities.
		if (Developed.primaryTouch) {
			touch = new TouchEvent((int)e2.getX(), (int)e2.getY(), Developed.activeCount, 2, 1);
		} else {
			touch = new TouchEvent((int)e2.getX(), (int)e2.getY(), Developed.activeCount, 0, 1);
		}
		
		touch.sendAsync(timerHandler);    	       
		
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// Unsupported for now
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (scrollEnabled ) {
				// Sends count 0 and mode 0 whatever the touch flags, and ignores the distances.
				TouchEvent touch = new TouchEvent((int)e2.getX(), (int)e2.getY(), 0, 0, 2);
				touch.sendAsync(timerHandler);
		}
		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		// Unsupported for now
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Taps always send count 0 and mode 0, while ACTION_UP sends activeCount.
		TouchEvent touch = new TouchEvent((int)e.getX(), (int)e.getY(), 0, 0, 1);
		touch.sendAsync(timerHandler);    	       
		return false;
	}
}
