/*
 * Drives the categories list and a category grid through Robolectric against the local Pixabay
 * server. It checks the first page, the next page appended on scroll, and paging after a failed
 * request. Expected hits are fetched straight from that server by TestSupport.hits, so each test
 * compares the app's list with the server's own answer, in order, rather than with fixed data.
 */
package com.albelio.hdwallpapers;

import static com.albelio.hdwallpapers.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    @Before
    public void setUp() throws Exception {
        // Points pixabay.url at the server before each test; the server itself starts only once.
        startPixabay();
    }

    @Test
    public void listsTheCategoriesAndATapOpensTheirGrid() throws Exception {
        CatagoriesActivity categories = Robolectric.buildActivity(CatagoriesActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Categories", categories.getSupportActionBar().getTitle());
        RecyclerView list = categories.findViewById(R.id.catagories_rv);
        assertEquals(20, list.getAdapter().getItemCount());
        // getChildAt(0) is the first row laid out, which after idling is the first category.
        assertEquals("Nature", ((TextView) list.getChildAt(0).findViewById(R.id.catagory_name)).getText().toString());

        list.getChildAt(0).performClick();
        // Robolectric records the started intent instead of launching it, so the test replays it
        // into a new MainActivity.
        Intent opened = shadowOf(categories).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        final MainActivity grid = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        // The adapter exists only after the first page has arrived; waitFor keeps idling the main
        // looper until then.
        waitFor(() -> grid.itemsViewAdapter != null);
        assertEquals("NATURE", grid.getSupportActionBar().getTitle());
        // The first request must be per_page=50 with no page parameter. The lists are compared
        // whole, so order and duplicates matter.
        assertEquals(hits("category=nature&per_page=50"), urls(grid.dataArray));
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPage() throws Exception {
        final MainActivity grid = openCategory("Nature");
        waitFor(() -> grid.recyclerView.getChildCount() > 0);
        // Scrolling far past the end stops at the bottom, which is what should trigger the page-2
        // request.
        grid.recyclerView.scrollBy(0, 100000);
        waitFor(() -> grid.dataArray.size() > 50);
        // firstTwoPages joins page 1 and page 2, so this proves page 2 was appended exactly once
        // after page 1.
        assertEquals(firstTwoPages("category=nature"), urls(grid.dataArray));
    }

    @Test
    public void aFailedPageDoesNotStopPagingAndASearchPagesFromItsOwnSecondPage() throws Exception {
        final MainActivity grid = openCategory("Nature");
        waitFor(() -> grid.recyclerView.getChildCount() > 0);
        // With the server unreachable, the scroll's page-2 request fails. Waiting on loadMore lets
        // that failure finish before the server comes back.
        pixabayReachable(false);
        grid.recyclerView.scrollBy(0, 100000);
        waitFor(() -> grid.loadMore);
        pixabayReachable(true);
        // A one-pixel scroll gives the grid a new scroll event, so it asks for the next page
        // again.
        grid.recyclerView.scrollBy(0, -1);
        waitFor(() -> grid.dataArray.size() > 50);

        // A search after category paging must run page 1 and then page 2 of its own query, not
        // carry on from the category's page count.
        search(grid, "sky");
        waitFor(() -> filled(grid.recycler_search));
        grid.recycler_search.scrollBy(0, 100000);
        waitFor(() -> grid.dataArraySearch.size() >= 100);
        // Only the first 100 are compared, because a further page may already be appended when the
        // wait ends.
        assertEquals(firstTwoPages("q=sky&orientation=all"), urls(grid.dataArraySearch).subList(0, 100));
    }
}
