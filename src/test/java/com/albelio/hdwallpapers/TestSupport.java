/*
 * Gives the Robolectric tests one PixabayServer, reached through the pixabay.url property that
 * HttpConnectionHandler reads on each request. It also provides a wait loop that idles the main
 * looper so background work can post its results, expected hit lists fetched straight from the
 * server, and user actions on the app's screens. startPixabay must run before any activity is
 * built, and pixabayReachable only after it, since that needs the server.
 */
package com.albelio.hdwallpapers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.albelio.hdwallpapers.Model.DataHandle;

import org.json.JSONArray;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import pixabay.PixabayServer;

/** Runs the Pixabay stand-in once for all tests and drives the app as a user would. */
class TestSupport {

    /**
     * Started on first use and never stopped; later calls reuse it.
     */
    private static PixabayServer server;

    static void startPixabay() throws Exception {
        if (server == null) {
            server = PixabayServer.start();
        }
        // The property is set again on every call, so a test that left it at the offline path
        // cannot affect the next test.
        System.setProperty("pixabay.url", server.url());
    }

    /** Makes every Pixabay request fail, as a brief network drop does, or work again. */
    static void pixabayReachable(boolean reachable) {
        // Appending /offline moves every rewritten request under that path: a request to
        // base/api/?q=sky becomes base/offline/api/?q=sky.
        System.setProperty("pixabay.url", reachable ? server.url() : server.url() + "/offline");
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before the first sleep, so one that already holds returns at
        // once. Otherwise each round sleeps 20 ms to let worker threads progress and then runs
        // what they posted.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The webformat URLs of the stand-in's answer to this API query. */
    static List<String> hits(String query) throws Exception {
        try (InputStream in = new URL(server.url() + "/api/?" + query).openStream()) {
            // The \A delimiter makes next return the whole response as a single token.
            JSONArray hits = new org.json.JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("hits");
            List<String> urls = new ArrayList<>();
            for (int i = 0; i < hits.length(); i++) {
                urls.add(hits.getJSONObject(i).getString("webformatURL"));
            }
            return urls;
        }
    }

    /** The webformat URLs of pages 1 and 2 of this API query, 50 hits a page. */
    static List<String> firstTwoPages(String query) throws Exception {
        // Page 1 is asked for without any page parameter and page 2 with page=2. For example,
        // "q=sky&orientation=all" fetches that query plus &per_page=50, then plus
        // &page=2&per_page=50.
        List<String> pages = hits(query + "&per_page=50");
        pages.addAll(hits(query + "&page=2&per_page=50"));
        return pages;
    }

    /**
     * Maps items to preview URLs, the same values hits returns, so the two lists compare directly.
     */
    static List<String> urls(List<DataHandle> items) {
        List<String> urls = new ArrayList<>();
        for (DataHandle item : items) {
            urls.add(item.getPreviewURL());
        }
        return urls;
    }

    /** Opens a category grid as a tap on the categories list does, and waits for its first page. */
    static MainActivity openCategory(String name) throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("name", name)).setup().get();
        // Waits for both the adapter, meaning the first page arrived, and the search view, so
        // callers can search straight away.
        waitFor(() -> activity.itemsViewAdapter != null && activity.searchView != null);
        return activity;
    }

    /** Taps the first tile of a category grid and waits for the image of the screen it opens. */
    static ImageDetails openDetails(final MainActivity grid) throws Exception {
        waitFor(() -> grid.recyclerView.getChildCount() > 0);
        grid.recyclerView.getChildAt(0).performClick();
        // The tile tap is recorded rather than launched, so its intent is replayed into a new
        // ImageDetails.
        Intent opened = shadowOf(grid).getNextStartedActivity();
        final ImageDetails details = Robolectric.buildActivity(ImageDetails.class, opened).setup().get();
        // A non-null bitmap means the image has loaded, which the action buttons require.
        waitFor(() -> details.bitmap != null);
        return details;
    }

    static MenuItem menuItem(android.app.Activity activity, int id) {
        // The menu is read from the appcompat action bar's Toolbar, so this works only on
        // activities that use that action bar.
        Toolbar toolbar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        return toolbar.getMenu().findItem(id);
    }

    /** Types the query into the action bar's search field and submits it. */
    static void search(android.app.Activity activity, String query) {
        MenuItem item = menuItem(activity, R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
    }

    /**
     * True once the adapter is set and at least one row has been laid out.
     */
    static boolean filled(RecyclerView grid) {
        return grid.getAdapter() != null && grid.getChildCount() > 0;
    }
}
