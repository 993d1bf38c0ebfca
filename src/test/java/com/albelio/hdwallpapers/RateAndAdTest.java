/*
 * Checks the rate prompt, which counts exits from a category grid in the "apprater" preferences
 * and appears on the categories screen. It also checks the interstitial a grid prepares for the
 * detail screen. Both features keep state outside any single activity: the count lives in
 * preferences and the ad in a static field.
 */
package com.albelio.hdwallpapers;

import static com.albelio.hdwallpapers.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.albelio.hdwallpapers.Others.AdManager;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RateAndAdTest {

    @Before
    public void setUp() throws Exception {
        startPixabay();
    }

    @Test
    public void threeExitsFromAGridOfferTheRateDialog() throws Exception {
        for (int i = 0; i < 3; i++) {
            // Three back presses from freshly opened grids raise the count to 3, the value that
            // afterNever writes directly.
            openCategory("Nature").onBackPressed();
        }
        CatagoriesActivity categories = Robolectric.buildActivity(CatagoriesActivity.class).setup().get();
        // The dialog must already be showing once the categories screen has been set up.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate Hd Wallpapers", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's work is posted to the main looper; idling runs it before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Rating opens the app's own store listing through a market URI.
        assertEquals("market://details?id=com.albelio.hdwallpapers", shadowOf(categories).getNextStartedActivity().getDataString());
    }

    @Test
    public void afterNeverTheDialogStaysAway() {
        // Seeds the count at 3 without visiting any grid; commit writes it before the activity
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit().putInt("count", 3).commit();
        Robolectric.buildActivity(CatagoriesActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button is the "never" choice in this test.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(CatagoriesActivity.class).setup();
        // The same instance means the second categories screen opened no new dialog.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aGridPreparesTheInterstitialThatImageDetailsShows() throws Exception {
        MainActivity grid = openCategory("Nature");
        InterstitialAd ad = AdManager.getAd();
        // Non-null means the grid created an ad and it finished loading.
        assertNotNull(ad);
        openDetails(grid);
        // The test takes the same ad object reporting not loaded as the sign that the detail
        // screen used it.
        assertFalse(ad.isLoaded());
    }
}
