/*
 * Opens the detail screen from the first tile of the Nature grid and checks what it shows and
 * every action it offers. These are the tap that hides and shows the bars, saving behind the
 * storage permission, setting the wallpaper, and sharing through a chooser. It also covers the
 * failure messages, the Pixabay links, and the guard that holds the buttons until the image has
 * loaded. Permissions are granted on the shadow application, toasts are read from ShadowToast, and
 * started activities are read from the activity's shadow, so nothing leaves the Robolectric host.
 */
package com.albelio.hdwallpapers;

import static com.albelio.hdwallpapers.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageDetailsTest {

    Application app;

    @Before
    public void setUp() throws Exception {
        startPixabay();
        // The shadow application receives the granted permissions and records the broadcasts that
        // the tests inspect.
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aTileOpensItsImageWithTheAuthorAndATapTogglesTheBars() throws Exception {
        ImageDetails details = openDetails(openCategory("Nature"));
        // The detail screen must show the same webformat URL as the first tile of page 1.
        assertEquals(hits("category=nature&per_page=50").get(0), details.imageUrl);
        // Only the suffix is checked, so the host may be the local server while the id and size
        // pattern must still match.
        assertTrue(details.userImage.endsWith("/user/" + details.userId + "_250x250.png"));
        assertEquals("user" + details.userId, details.username_txt.getText().toString());

        // The arguments are down time, event time, ACTION_DOWN, x = 10, y = 10 and no meta state.
        // The same single DOWN event is sent twice: the first hides both bars and the second shows
        // them again, so the toggle needs no UP event.
        MotionEvent tap = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0);
        details.image.dispatchTouchEvent(tap);
        assertEquals(View.GONE, details.top_btn.getVisibility());
        assertEquals(View.GONE, details.down_view.getVisibility());
        details.image.dispatchTouchEvent(tap);
        assertEquals(View.VISIBLE, details.top_btn.getVisibility());
        assertEquals(View.VISIBLE, details.down_view.getVisibility());
    }

    @Test
    public void downloadAsksForStorageThenSavesThePng() throws Exception {
        final ImageDetails details = openDetails(openCategory("Nature"));
        details.download_btn.performClick();
        // The click alone saves nothing; it only requests WRITE_EXTERNAL_STORAGE, which shows up
        // as the shadow's last permission request.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(details).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not deliver the permission result by itself, so the test grants on the
        // app and then calls the callback by hand with request code 100. That code has to be the
        // one the activity checks for the download.
        details.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Saving finishes asynchronously, so the test idles the looper until the flag is set.
        waitFor(() -> details.isWallpaperDownloaded);
        assertEquals("Picture Has Been Saved To Gallery", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WallPic").listFiles();
        // Exactly one file is expected in Pictures/WallPic, so a save that also left a second file
        // would fail here.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png") && saved[0].length() > 0);
        // The last broadcast must be the media scanner request for that exact file path.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved[0].getAbsolutePath(), scan.getData().getPath());
    }

    @Test
    public void setWallpaperSetsTheImage() throws Exception {
        // Both wallpaper permissions are granted before the screen opens, so the click goes
        // straight to setting the wallpaper.
        shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER, Manifest.permission.SET_WALLPAPER_HINTS);
        final ImageDetails details = openDetails(openCategory("Nature"));
        details.set_wall.performClick();
        waitFor(() -> details.isWallpaperSet);
        assertEquals("Wallpaper set.", ShadowToast.getTextOfLatestToast());
        // The shadow WallpaperManager keeps the bitmap set for FLAG_SYSTEM, and a non-null value
        // shows the image reached it.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void shareOpensAChooserForTheImage() throws Exception {
        // With storage already granted, the share click starts the chooser right away and makes no
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageDetails details = openDetails(openCategory("Nature"));
        details.share_btn.performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aSaveOrShareThatFailsSaysSo() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A plain file named WallPic where the folder would go blocks the save, which must then
        // show its failure toast.
        new File(pictures, "WallPic").createNewFile();
        ImageDetails details = openDetails(openCategory("Nature"));
        details.download_btn.performClick();
        // waitFor is used because the failed save reports asynchronously, unlike the share failure
        // checked below.
        waitFor(() -> "The picture could not be saved.".equals(ShadowToast.getTextOfLatestToast()));

        // Fixes the ids the shadow resolver hands out for inserts, then registers a stream for an
        // Images URI that throws on every write and on close.
        shadowOf(details.getContentResolver()).setNextDatabaseIdForInserts(0);
        shadowOf(details.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }

            @Override
            public void close() throws IOException {
                throw new IOException("No space left on device");
            }
        });
        details.share_btn.performClick();
        // The share failure is asserted right after the click, and no chooser may have been
        // started.
        assertEquals("The picture could not be shared.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void theLogoAndTheAvatarOpenPixabay() throws Exception {
        ImageDetails details = openDetails(openCategory("Nature"));
        details.pixabay_logo.performClick();
        // The logo opens the Pixabay home page and the avatar opens the page of the author whose
        // id the screen holds.
        assertEquals("https://pixabay.com/", shadowOf(details).getNextStartedActivity().getDataString());
        details.user_imageview.performClick();
        assertEquals("https://pixabay.com/users/" + details.userId, shadowOf(details).getNextStartedActivity().getDataString());
    }

    @Test
    public void buttonsWaitUntilTheImageHasLoaded() throws Exception {
        // All permissions are granted first, so each button reaches its loaded-image check instead
        // of stopping at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SET_WALLPAPER, Manifest.permission.SET_WALLPAPER_HINTS);
        // Builds the screen directly from an intent whose link is the local server's
        // /get/0_640.png, which the test calls missing. It never waits for a bitmap, so every
        // button is pressed before an image is there.
        Intent missing = new Intent(app, ImageDetails.class).putExtra("link", System.getProperty("pixabay.url") + "/get/0_640.png");
        ImageDetails details = Robolectric.buildActivity(ImageDetails.class, missing).setup().get();
        for (View button : new View[]{details.download_btn, details.set_wall, details.share_btn}) {
            // Clearing earlier toasts makes each assertion see only the toast from its own button.
            ShadowToast.reset();
            button.performClick();
            assertEquals("Wait for image to be loaded.", ShadowToast.getTextOfLatestToast());
        }
    }
}
