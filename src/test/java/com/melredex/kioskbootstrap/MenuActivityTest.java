/*
 * Robolectric test that each menu button finishes the menu and starts the expected intent, or none
 * at all.
 */
package com.melredex.kioskbootstrap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    /**
     * A new menu is built for every click, because each click finishes the one it is made on.
     */
    static Intent click(int id) {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(id).performClick();
        assertTrue(menu.isFinishing());
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void eachButtonActsAndClosesTheMenu() {
        // The start-app button records no started activity on the menu.
        assertNull(click(R.id.start_app_btn));
        Intent browser = click(R.id.start_browser_btn);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://kiosk-home.example"), browser.getData());
        assertEquals(Settings.ACTION_SETTINGS, click(R.id.settings_btn).getAction());
    }
}
