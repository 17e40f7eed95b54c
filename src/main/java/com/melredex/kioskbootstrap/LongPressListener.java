/*
 * Turns a long press detected on an overlay blocking strip into the password dialog; other
 * gestures keep the no-op defaults of SimpleOnGestureListener.
 */
package com.melredex.kioskbootstrap;

import android.view.GestureDetector;
import android.view.MotionEvent;

class LongPressListener extends GestureDetector.SimpleOnGestureListener {
    final MainActivity activity;

    LongPressListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        MainActivity.showPasswordDialog(activity);
    }
}
