package com.velderia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.shhoot.aalienn.R;

import java.util.ArrayList;
import java.util.List;

public final class Developed {
    private FrameLayout container;
	public static boolean ready = false;
	public static boolean paused = false;
	public static int activeCount = 0;
	public static boolean primaryTouch = false;
	public static boolean secondaryTouch = false;
    
	// Key codes for control
	private KeyLayout rightKey, leftKey, downKey, upKey;
	private KeyLayout touchKey0, touchKey1, touchKey2, touchKey3;
	
	// Screen width, used for scaling the keys
	private int screenWidth;
	/**
	 * Key size in pixels for a 1280-pixel-wide screen; attachTouchKey scales it to the real width.
	 */
	private final int baseKeySize = 160;
	// keySize, keyMargin will be re-calculated and depends on the screen length of each device
	private final int keySize = baseKeySize;		// size of keys in layout (used for initial layout) 
	private final int keyMargin = 30;		// margin between keys (used for initial layout)
	
	private float lastX = 0, lastY = 0;
	private float scale = 0;
	private boolean tracking = false;
	private int trackSteps = 0;
    
    // list of key layouts
	public List<KeyLayout> keyLayouts = new ArrayList<KeyLayout>();
	
	private final float scaleFactor = 2.6f;
	
	// Handle delay events
	private PlayCanvas17.DelayedActionHandler listener;
	
    // Inner class
    // layout for displaying the key images
	// Represents the Key in UI 
    public class KeyLayout extends FrameLayout 
    {

    	// Triggered flag
    	private boolean pressed = false;     	
    	public float touchX, touchY;
        // Key code
        public int keyCode = -1;
        
        // Res id
        public int backgroundRes = -1;
        
    	public int pointerId = -1; 	// to specify which pointer used for a key layout when many pointers simultaneously press
        
        public KeyLayout(Context context, int inKeyCode, int resource) {
            super(context);
            keyCode = inKeyCode;
            backgroundRes = resource;
            
            //initalise full image initially for all layouts
            setBackgroundResource(backgroundRes);

        }
        
        public void setClick(boolean isClicked) {
			pressed = isClicked;
		}

        // Animation when clicking keys
        public final void animatePress()
		{
			// Callers set pressed first: true grows the key by 4 px and sends an event with last
			// argument 0; false shrinks it by 4 px and sends one with 1. The flag is then
			// inverted.
			if(pressed == true)
			{
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams(); 
				params.width += 4;
				params.height += 4;
				setLayoutParams(params);
				
				new TouchEvent(0, 0, keyCode, 1, 0).dispatch(Developed.this.listener);
				
				pressed = false;
			}
			else 
			{			
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
				params.width -= 4;
				params.height -= 4;
				setLayoutParams(params);
				
				new TouchEvent(0, 0, keyCode, 1, 1).dispatch(Developed.this.listener);
				
				pressed = true;
			}
		}
    }
	
	public Developed(Context context, FrameLayout iContainer, PlayCanvas17.DelayedActionHandler cb) 
	{
        container = iContainer;
        
		// create Key layout views
        rightKey = new KeyLayout(context, KeyEvent.KEYCODE_DPAD_RIGHT, R.drawable.kright);
        leftKey = new KeyLayout(context, KeyEvent.KEYCODE_DPAD_LEFT, R.drawable.kleft);
        
        upKey = new KeyLayout(context, KeyEvent.KEYCODE_DPAD_UP, R.drawable.kup);
        downKey = new KeyLayout(context, KeyEvent.KEYCODE_DPAD_DOWN, R.drawable.kdown);
        
        // Touch key layouts
        touchKey0 = new KeyLayout(context, KeyEvent.KEYCODE_R, R.drawable.ktouch0);
        touchKey1 = new KeyLayout(context, KeyEvent.KEYCODE_D, R.drawable.ktouch1);
        touchKey2 = new KeyLayout(context, KeyEvent.KEYCODE_F, R.drawable.ktouch2);
        touchKey3 = new KeyLayout(context, KeyEvent.KEYCODE_S, R.drawable.ktouch3);
        
        // screen size
        screenWidth = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        
        listener = cb;
    }
    
    public final void attachTouchKey()
	{
		// Guards against adding touchKey0 to the container twice, which addView would reject for a
		// view that already has a parent.
		if(initialized == false)
		{
			keyLayouts.clear();
			
			// Multiplies before dividing to keep integer precision: width 1920 gives size
			// 1920*160/1280 = 240 and margin 1920*30/1300 = 44.
			int keySize = screenWidth * baseKeySize / 1280;
			int keyMargin = screenWidth * Developed.this.keyMargin / 1300;
			
	        // only show the touch shortcut key
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					keySize, keySize, Gravity.RIGHT
							| Gravity.BOTTOM);
			params.rightMargin = keyMargin;
			params.bottomMargin = keyMargin;
			// Only touchKey0 is attached and hit-tested; the other keys are created but never
			// added.
			container.addView(touchKey0, params);
			keyLayouts.add(touchKey0);
	
			
			initialized = true;
		}
	}
    
	public boolean initialized = false;

	@SuppressLint("NewApi")
	public final boolean handleTouch(MotionEvent event)
	{		
		boolean consumed = false;
		
		// Bits above 8 of the action hold the index of the pointer that changed.
		int pointerIndex = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        if (pointerIndex < event.getPointerCount()) 
        {   	        	
        	int x, y;
        	switch (event.getAction() & MotionEvent.ACTION_MASK) 
        	{
			// Button touch(pressed) down by a finger
			case MotionEvent.ACTION_POINTER_DOWN:
				
			// For first finger (first pointer) touched screen
			case MotionEvent.ACTION_DOWN:	        		
        		// ACTION_POINTER_DOWN falls through here, so every new finger is hit-tested the
        		// same way as the first.
        		x = (int) event.getX(pointerIndex);
                y = (int) event.getY(pointerIndex);

                // Loop through layouts to check if a key pressed. One key each pressed
                for(int i = 0; i < keyLayouts.size(); i++)
                {	                	
                	KeyLayout keyLayout = keyLayouts.get(i);
	                // Strict comparisons mean a touch exactly on an edge pixel misses the key; at
	                // most one key is pressed per event.
	                if (x > keyLayout.getLeft() && x < keyLayout.getRight() && y > keyLayout.getTop() && y < keyLayout.getBottom()) 
	                {
	    				keyLayout.setClick(true);
	    				keyLayout.touchX = x;
	    				keyLayout.touchY = y;
	                	// Records the pointer's id, which stays the same while other fingers lift, so
	                	// ACTION_POINTER_UP can find the key that pointer pressed.
	                	keyLayout.pointerId = event.getPointerId(pointerIndex);
	    				keyLayout.animatePress();
	    				consumed = true;
	    				break;
	                }
                }          			                
                break;
            
            case MotionEvent.ACTION_UP:
            // A cancelled gesture releases the key like a lift
            case MotionEvent.ACTION_CANCEL:
            	// lift a finger off screen	                	
            	// loop through layouts to check if a key released                	
            	for(int i = 0; i < keyLayouts.size(); i++)
            	{		                	
                	KeyLayout keyLayout = keyLayouts.get(i);
                	// When the last finger lifts, only the first key still holding a pointer is
                	// released.
                	if(keyLayout.pointerId != -1) 		
                	{
                		keyLayout.setClick(false);
	    				keyLayout.animatePress();
	    				keyLayout.pointerId = -1;
		            	consumed = true;
		            	break;
                	}
            	}
            		
    			break;

            case MotionEvent.ACTION_POINTER_UP:
            	// released a finger already in screen, but still many touching fingers
            	for(int i = 0; i < keyLayouts.size(); i++)
            	{
                	KeyLayout keyLayout = keyLayouts.get(i);
                	if(keyLayout.pointerId == event.getPointerId(pointerIndex))
                	{
                		keyLayout.setClick(false);
	    				keyLayout.animatePress();
	    				keyLayout.pointerId = -1;
		            	consumed = true;
		            	break;
                	}
            	}

    			break;
    		}
        }  

        // True only when a key was pressed or released by this event.
        return consumed;
    }
}
