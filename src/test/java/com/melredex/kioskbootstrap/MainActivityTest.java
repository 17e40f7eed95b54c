/*
 * Robolectric tests that drive MainActivity through its two launch actions and check the overlay
 * windows it attaches to the WindowManager, the activities it starts and its password dialog. The
 * static helpers build on each other: launch starts the activity, overlays reads the shadow
 * WindowManager's view list, touch and longPress feed synthetic events to a strip, and enter fills
 * and submits the dialog that a long press opens. Overlay counts come from that shared window
 * list, so each assertion counts every overlay still attached at that moment.
 */
package com.melredex.kioskbootstrap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String INIT = "android.intent.action.KIOSK_INIT";
    static final String SETTINGS = "android.intent.action.KIOSK_START_SETTINGS";

    /**
     * setup() runs create, start and resume, so the overlays already exist when this returns; a
     * null action is allowed and the newIntent test uses it.
     */
    static ActivityController<MainActivity> launch(String action) {
        return Robolectric.buildActivity(MainActivity.class, new Intent(action)).setup();
    }

    /** Every window the WindowManager holds, but for activity and dialog DecorViews. */
    static List<View> overlays() {
        WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = new ArrayList<>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            // Activity and dialog windows also appear in this list as DecorViews, so they are
            // dropped by simple class name and only the views MainActivity adds directly are left.
            if (!v.getClass().getSimpleName().equals("DecorView")) views.add(v);
        }
        return views;
    }

    static WindowManager.LayoutParams params(View v) {
        return (WindowManager.LayoutParams) v.getLayoutParams();
    }

    static View returnOverlay() {
        // The return button is the only overlay with RIGHT gravity, since the strips use TOP and
        // BOTTOM; null means it has been removed.
        for (View v : overlays()) if (params(v).gravity == Gravity.RIGHT) return v;
        return null;
    }

    static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        // The touch lands at (5, 5), inside the view, with down time equal to event time and no
        // meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
    }

    static AlertDialog longPress(View v) {
        touch(v, MotionEvent.ACTION_DOWN);
        // Running the looper 100 ms past the long-press timeout fires the pending long-click
        // callback before the finger lifts.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        touch(v, MotionEvent.ACTION_UP);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static AlertDialog enter(String password, int button) {
        // Index 0 is the top strip, because the INIT layout adds it first; the dialog's custom
        // view is the password EditText.
        AlertDialog dialog = longPress(overlays().get(0));
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void kioskInitLaysTwoStripsAndMovesToBack() {
        MainActivity activity = launch(INIT).get();
        List<View> strips = overlays();
        assertEquals(2, strips.size());
        Resources res = activity.getResources();
        WindowManager.LayoutParams top = params(strips.get(0)), bottom = params(strips.get(1));
        assertEquals(Gravity.TOP, top.gravity);
        // The top strip's height equals the platform status bar dimension, looked up by name in
        // the android package.
        assertEquals(res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android")), top.height);
        assertEquals(Gravity.BOTTOM, bottom.gravity);
        // For example, a scaledDensity of 2.0 gives 100 px; the int cast truncates fractional
        // results.
        assertEquals((int) (50 * res.getDisplayMetrics().scaledDensity), bottom.height);
        for (View strip : strips) {
            assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, params(strip).type);
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params(strip).width);
        }
        // The activity goes to the back, so the app underneath is visible while the strips stay on
        // top.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void kioskStartSettingsAddsReturnButtonAndStartsSettings() {
        MainActivity activity = launch(SETTINGS).get();
        // Three overlays: the two strips plus the right-hand return button.
        assertEquals(3, overlays().size());
        ImageButton button = (ImageButton) ((ViewGroup) returnOverlay()).getChildAt(0);
        assertNotNull(button.getDrawable());
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void returnButtonDropsItselfAndStartsKioskApp() {
        MainActivity activity = launch(SETTINGS).get();
        // Draining the settings intent here makes the next call return the intent started by the
        // click.
        shadowOf(activity).getNextStartedActivity();
        ((ViewGroup) returnOverlay()).getChildAt(0).performClick();
        // Only the return overlay goes; both strips remain.
        assertEquals(2, overlays().size());
        assertNull(returnOverlay());
        assertEquals(new ComponentName("com.SEE.retail", "com.SEE.retail.SeeRetailApp"),
                shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void returnButtonWithoutKioskAppToastsAndKeepsStrips() {
        MainActivity activity = launch(SETTINGS).get();
        // With checkActivities on, starting a component the package manager cannot resolve fails,
        // which drives the activity's toast path.
        shadowOf(activity.getApplication()).checkActivities(true);
        ((ViewGroup) returnOverlay()).getChildAt(0).performClick();
        assertEquals("Failed to find com.SEE.retail.SeeRetailApp Is is installed?", ShadowToast.getTextOfLatestToast());
        assertEquals(2, overlays().size());
    }

    @Test
    public void newIntentIsTheActionActedOn() {
        // An intent with no action, as an explicit start sends, locks nothing.
        ActivityController<MainActivity> controller = launch(null);
        assertTrue(overlays().isEmpty());
        // As the platform delivers it: pause, the new intent, resume.
        controller.pause().newIntent(new Intent(SETTINGS)).resume();
        assertEquals(3, overlays().size());
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void longPressOnStripOpensPasswordDialogAndTapDoesNot() {
        launch(INIT);
        View strip = overlays().get(1);
        touch(strip, MotionEvent.ACTION_DOWN);
        touch(strip, MotionEvent.ACTION_UP);
        // The early ACTION_UP cancels the pending long press, so even after the timeout passes no
        // dialog appears.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        AlertDialog dialog = longPress(strip);
        assertTrue(dialog.isShowing());
        // The dialog uses the same window type as the strips, so it can show above them.
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, dialog.getWindow().getAttributes().type);
    }

    @Test
    public void rightPasswordOpensMenuWithoutOverlays() {
        MainActivity activity = launch(INIT).get();
        enter("<kiosk-password>", AlertDialog.BUTTON_POSITIVE);
        assertEquals(MenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A correct password removes every overlay, strips included.
        assertTrue(overlays().isEmpty());

        // A fresh lock checks the second submit path, the keyboard Done action, against the same
        // password.
        launch(INIT);
        AlertDialog dialog = longPress(overlays().get(0));
        EditText field = (EditText) shadowOf(dialog).getView();
        field.setText("<kiosk-password>");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void wrongPasswordAndCancelKeepTheLock() {
        launch(INIT);
        // An empty entry is rejected like any other wrong password.
        for (String wrong : new String[] {"wrong", ""}) {
            // Resetting makes the assertion read this round's toast instead of the previous one.
            ShadowToast.reset();
            enter(wrong, AlertDialog.BUTTON_POSITIVE);
            assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
            assertEquals(2, overlays().size());
        }
        // The negative button closes the dialog even with the right password typed, and the strips
        // stay, as checked at the end.
        assertFalse(enter("<kiosk-password>", AlertDialog.BUTTON_NEGATIVE).isShowing());
        AlertDialog dialog = longPress(overlays().get(0));
        // Back cancels the dialog without unlocking.
        dialog.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(2, overlays().size());
    }
}
