/*
 * Runs a kiosk lock: on the init or start-settings intent it lays transparent system overlays over
 * the status bar area and a bottom strip, then sends its own task to the back so the kiosk app or
 * Settings stays in front. The overlays swallow every touch in those strips, and a long press on
 * one opens a password dialog drawn above other apps. A correct password removes the overlays and
 * opens MenuActivity; a wrong one or a cancel moves this task back again. In settings mode a
 * right-edge return button is also added, which relaunches the kiosk app and restores the plain
 * lock. blockingViews is the shared record of attached overlays, and blocking always clears it
 * first.
 */
package com.melredex.kioskbootstrap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MainActivity extends Activity {
    static final String TAG = "BOOTSTRAP";


    // TODO: change this package and class name to match your kiosk application 
    static final String APP_PACKAGE_NAME = "com.SEE.retail";
    /**
     * Built from the package constant so both stay in step; startApp passes the pair to
     * setClassName.
     */
    static final String APP_ACTIVITY_CLASSNAME = APP_PACKAGE_NAME + ".SeeRetailApp";

    /**
     * Background for every StatusBarBlockerView; being transparent, the strips hide nothing
     * visually but still absorb touches.
     */
    static final int STATUS_BAR_BLOCKING_VIEW_COLOR = Color.TRANSPARENT;

    /**
     * Every overlay currently added to the window manager; unblockStatusBarAndRecentApps removes
     * exactly these, so a view added without being recorded here would stay on screen.
     */
    Set<View> blockingViews;
	/**
	 * True while this app is showing Settings; blockStatusBarAndRecentApps reads it to decide
	 * whether to add the return button, and onResume resets it each time.
	 */
	boolean isStartingSettings;
    
    public MainActivity() {
    	blockingViews = new HashSet<View>(); 
    	isStartingSettings = false;
    }
    
    
    
    
    /**
     * requestWindowFeature has to run before any content is set, so the title and fullscreen setup
     * come ahead of super.onCreate and setContentView.
     */
    protected void onCreate(Bundle savedInstanceState) {
    	// Start in full screen mode
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
    }


    protected void onNewIntent(Intent intent) {
    	// update the current intent so that getIntent() returns the latest one
        super.onNewIntent(intent);
        setIntent(intent);
    }
    
    
    protected void onResume() {
        super.onResume();
        // Cleared on every resume so settings mode left from an earlier intent does not bring back
        // the return button.
        isStartingSettings = false;
        // onNewIntent has already replaced this intent when the activity is relaunched, so the
        // action seen here is the latest; comparing with the literal first makes a null action
        // match neither branch.
        Intent intent = getIntent();
        if("android.intent.action.KIOSK_START_SETTINGS".equals(intent.getAction())) {
        	// The flag must be set before blocking, because blockStatusBarAndRecentApps reads it
        	// to add the return button overlay.
        	isStartingSettings = true;
        	// we need to block everything including this app while settings is in the foreground  
        	blockStatusBarAndRecentApps();
        	startSettings();
        	
        	// send bootstrap to the back of the activity stack 
        	moveTaskToBack(true);
        	
        }else if("android.intent.action.KIOSK_INIT".equals(intent.getAction())) {
        	// block the status bar and recent apps button
        	blockStatusBarAndRecentApps();
        	// send bootstrap to the back of the activity stack 
        	moveTaskToBack(true);
        }
    }





	/**
	 * Reached only from the return button: re-applies the lock with isStartingSettings already
	 * false, so only the two strips come back, then launches the kiosk activity; if it is not
	 * installed a toast reports it and the lock stays.
	 */
	private void startApp() {
		blockStatusBarAndRecentApps();
    	// start the kiosk app  
		try {
        	Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName(APP_PACKAGE_NAME, APP_ACTIVITY_CLASSNAME);
            // CLEAR_TOP closes activities above an existing instance of the kiosk activity in its
            // task instead of stacking another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
             
            startActivity(intent);
        
         } catch (ActivityNotFoundException anf) {
            Toast.makeText(this, "Failed to find " + APP_ACTIVITY_CLASSNAME + " Is is installed?", Toast.LENGTH_LONG).show();
         } 
        
	}


	/**
	 * Opens the system Settings screen; onResume calls it only after the overlays, including the
	 * return button, are in place.
	 */
	private void startSettings() {
		// launch the settings app
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
		
        
	}


	/**
	 * Detaches each recorded overlay synchronously with removeViewImmediate, then empties the set
	 * so a later block starts from nothing; with no overlays recorded it does nothing.
	 */
	private void unblockStatusBarAndRecentApps(){
        WindowManager manager = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
		Iterator<View> iterator = blockingViews.iterator();
        while (iterator.hasNext()) {
        	View v = iterator.next();
        	manager.removeViewImmediate(v);
        }
        blockingViews.clear();
   	}
	
	
	/**
	 * Starts by removing existing overlays so repeated resumes never stack duplicate strips. It
	 * then adds, in order, the optional return button panel, a top strip as tall as the status bar
	 * and a bottom strip of 50 scaled pixels, recording each in blockingViews.
	 */
	private void blockStatusBarAndRecentApps(){
        unblockStatusBarAndRecentApps();
        WindowManager manager = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));

        if(isStartingSettings){
        	// if settings is in the foreground we put a view on top of settings with a return button 
            LinearLayout l = new LinearLayout(this);
            l.setOrientation(LinearLayout.VERTICAL);
            l.setBackgroundColor(0xFFFFFF);
            
            WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
            // TYPE_SYSTEM_ERROR puts this window above ordinary app windows, including Settings.
            localLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            
            localLayoutParams.gravity = Gravity.RIGHT; // make return button on the right of the screen
            // Not focusable, so key input goes to the app behind; not touch-modal, so touches
            // outside the wrapped button area reach Settings.
            localLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            
            localLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            localLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            localLayoutParams.format = PixelFormat.TRANSPARENT;
            
            ImageButton button = new ImageButton (this);
            // Looks the drawable up by name in this package at runtime rather than through R.
            int imageResource = this.getResources().getIdentifier("returnbutton", "drawable", this.getPackageName());
            button.setImageResource(imageResource);
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Cleared before startApp so its reblock adds only the two strips and no
					// second return button.
					isStartingSettings = false;
					startApp();
				}
			});
            
            l.addView(button);
           
            manager.addView(l, localLayoutParams);
            // Recorded so the next unblock removes the return button panel too.
            blockingViews.add(l);
        }
        
        // Clear the status bar area
        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
        localLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        
        localLayoutParams.gravity = Gravity.TOP;
        // Same flags as the return panel: the strip takes no keys, and touches outside its bounds
        // pass through to the app below.
        localLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                // Draws over status bar
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        
        localLayoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        // Matches the system status bar height so the strip covers exactly that area; see
        // getStatusBarHeight for the fallback.
        localLayoutParams.height = getStatusBarHeight();
        localLayoutParams.format = PixelFormat.TRANSPARENT;
        
        StatusBarBlockerView statusBarBlocker = new StatusBarBlockerView(this);
        
        manager.addView(statusBarBlocker, localLayoutParams);
        blockingViews.add(statusBarBlocker);
        
        // Clear the bottom area
        WindowManager.LayoutParams localLayoutParams_bottom = new WindowManager.LayoutParams();
        localLayoutParams_bottom.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        
        localLayoutParams_bottom.gravity = Gravity.BOTTOM;
        localLayoutParams_bottom.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        
        localLayoutParams_bottom.width = WindowManager.LayoutParams.FILL_PARENT;
        DisplayMetrics metrics=getResources().getDisplayMetrics();
        // scaledDensity includes the user's font scale, so at density 2.0 and font scale 1.0 the
        // strip is 100 pixels tall, and taller if fonts are enlarged.
        localLayoutParams_bottom.height = (int)(50*metrics.scaledDensity);
        localLayoutParams_bottom.format = PixelFormat.TRANSPARENT;
        
        StatusBarBlockerView statusBarBlocker_bottom = new StatusBarBlockerView(this);
        
        manager.addView(statusBarBlocker_bottom, localLayoutParams_bottom);
        blockingViews.add(statusBarBlocker_bottom);

	}	
    
    /**
     * Reads the platform's status_bar_height dimension in pixels; when the lookup returns 0 (not
     * found) it falls back to 25 times scaledDensity, e.g. 25 × 2.0 = 50 pixels, truncated to an
     * int.
     */
    private int getStatusBarHeight() {
      int result = 0;
      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
      if (resourceId != 0) {
          result = getResources().getDimensionPixelSize(resourceId);
      }else{
    	  Log.e(TAG, "Failed to get the status bar height! defaulting to 25 x the screen pixel density");
          DisplayMetrics metrics=getResources().getDisplayMetrics();
          result = (int)(25*metrics.scaledDensity);
      }

      return result;
    }
	

    /**
     * Asks for the password in a dialog over every app, as the bootstrap is in the back.
     */
    static void showPasswordDialog(MainActivity activity) {
        // The field masks its input as a password; the same field goes to the confirm listener,
        // which reads its text on OK.
        EditText field = new EditText(activity);
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(field)
                .setPositiveButton(android.R.string.ok, new PasswordConfirmListener(activity, field))
                .setNegativeButton(android.R.string.cancel, new DialogCancelClickListener(activity))
                .create();
        // Both the negative button and the back key end in a cancel, so each path is handled here
        // as a rejection.
        dialog.setOnCancelListener(new DialogCancelListener(activity));
        field.setOnEditorActionListener(new PasswordEditorActionListener(activity, dialog));
        // Raising the dialog's window type lets it appear even though this activity sits behind
        // the kiosk app; it has to be set before show.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        dialog.show();
    }

    /**
     * Lifts the lock and opens the menu. When the menu finishes, onResume locks again.
     */
    static void onPasswordAccepted(MainActivity activity) {
        activity.unblockStatusBarAndRecentApps();
        activity.startActivity(new Intent(activity, MenuActivity.class));
    }

    /**
     * The lock stays; the bootstrap goes back behind the kiosk app.
     */
    static void onPasswordRejected(MainActivity activity) {
        activity.moveTaskToBack(true);
    }

    /**
     * A childless overlay strip: it intercepts and consumes every touch in its bounds and feeds
     * them only to a detector that reacts to long presses.
     */
    public class StatusBarBlockerView extends ViewGroup {
        /**
         * One detector per strip, bound to the outer activity, so a long press on either strip
         * opens the password dialog.
         */
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new LongPressListener(MainActivity.this));

        public StatusBarBlockerView(Context context) {
            super(context);
            this.setBackgroundColor(STATUS_BAR_BLOCKING_VIEW_COLOR);
        }

        /**
         * Nothing to place, since the view has no children.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
        }

        /**
         * Returning true routes every touch to this view's own onTouchEvent.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return true;
        }

        /**
         * Returning true also keeps the later events of a gesture coming here, which the detector
         * needs to time a long press.
         */
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // A long press opens the password dialog; every touch is still absorbed.
            gestureDetector.onTouchEvent(ev);
            return true;
        }
    }
    
    
    
}
