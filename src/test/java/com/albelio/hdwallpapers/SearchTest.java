/*
 * Covers search from the action bar on both screens. The hits grid replaces the list or category
 * grid, and back restores it. Paging restarts for each new query even after a failed page, a query
 * with no hits leaves an empty adapter, and the settings dialog's horizontal option changes the
 * orientation sent next.
 */
package com.albelio.hdwallpapers;

import static com.albelio.hdwallpapers.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albelio.hdwallpapers.Model.DataHandle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    CatagoriesActivity categories;

    @Before
    public void setUp() throws Exception {
        startPixabay();
        categories = Robolectric.buildActivity(CatagoriesActivity.class).setup().get();
        // Every test here needs the action bar's search view, so setUp waits until the activity
        // has one.
        waitFor(() -> categories.searchView != null);
    }

    @Test
    public void searchFromCategoriesShowsHitsAndBackReturnsToTheList() throws Exception {
        search(categories, "sky");
        waitFor(() -> filled(categories.recyclerView));
        assertEquals(View.GONE, categories.catagories_rv.getVisibility());
        // A first search sends per_page=50 and orientation=all, with no page parameter.
        assertEquals(hits("q=sky&per_page=50&orientation=all"), urls(categories.dataArray));

        // After the search field collapses, back must hide the hits grid and bring the category
        // list back.
        menuItem(categories, R.id.action_search).collapseActionView();
        categories.onBackPressed();
        assertEquals(View.GONE, categories.recyclerView.getVisibility());
        assertEquals(View.VISIBLE, categories.catagories_rv.getVisibility());
    }

    @Test
    public void searchInsideACategoryShowsHitsAndBackReturnsToTheGrid() throws Exception {
        final MainActivity grid = openCategory("Nature");
        search(grid, "blue sky");
        waitFor(() -> filled(grid.recycler_search));
        assertEquals(View.GONE, grid.recyclerView.getVisibility());
        // The space in "blue sky" must reach the API as +, which is why the query reads blue+sky.
        assertEquals(hits("q=blue+sky&per_page=50&orientation=all"), urls(grid.dataArraySearch));

        menuItem(grid, R.id.action_search).collapseActionView();
        grid.onBackPressed();
        assertEquals(View.GONE, grid.recycler_search.getVisibility());
        assertEquals(View.VISIBLE, grid.recyclerView.getVisibility());
    }

    @Test
    public void aNewSearchPagesFromItsOwnSecondPageAfterAFailedPage() throws Exception {
        search(categories, "sky");
        waitFor(() -> filled(categories.recyclerView));
        // Loads page 2 of "sky" and then makes page 3 fail. The new search must still page from
        // its own page 2, not from where "sky" stopped.
        categories.recyclerView.scrollBy(0, 100000);
        waitFor(() -> categories.dataArray.size() > 50);
        pixabayReachable(false);
        categories.recyclerView.scrollBy(0, 100000);
        waitFor(() -> categories.loadMore);
        pixabayReachable(true);

        search(categories, "blue");
        waitFor(() -> filled(categories.recyclerView));
        categories.recyclerView.scrollBy(0, 100000);
        waitFor(() -> categories.dataArray.size() >= 100);
        // Only the first 100 are compared, because a further page may already be appended.
        assertEquals(firstTwoPages("q=blue&orientation=all"), urls(categories.dataArray).subList(0, 100));
    }

    @Test
    public void aQueryWithNoHitsLeavesAnEmptyGrid() throws Exception {
        search(categories, "nohitsatall");
        // Waiting for the adapter rather than for rows, because no rows ever appear.
        waitFor(() -> categories.recyclerView.getAdapter() != null);
        assertEquals(0, categories.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void choosingHorizontalMakesTheNextSearchLandscapeOnly() throws Exception {
        // Opens the settings dialog through the same menu action a tap would use.
        categories.onOptionsItemSelected(menuItem(categories, R.id.action_settings));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking the horizontal checkbox must take effect for the next search without the dialog
        // being closed.
        dialog.findViewById(R.id.horizontal_cbox).performClick();

        search(categories, "sky");
        waitFor(() -> filled(categories.recyclerView));
        // The request must carry orientation=horizontal, and every hit must be strictly wider than
        // it is tall.
        assertEquals(hits("q=sky&per_page=50&orientation=horizontal"), urls(categories.dataArray));
        for (DataHandle hit : categories.dataArray) {
            assertTrue(Integer.parseInt(hit.getPreviewWidth()) > Integer.parseInt(hit.getPreviewHeight()));
        }
    }

    @Test
    public void theAboutButtonOpensAbout() throws Exception {
        categories.onOptionsItemSelected(menuItem(categories, R.id.action_settings));
        // The About button must start the About activity, which the test then builds from the
        // recorded intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.about_btn).performClick();
        Intent opened = shadowOf(categories).getNextStartedActivity();
        About about = Robolectric.buildActivity(About.class, opened).setup().get();
        assertEquals("About", about.getSupportActionBar().getTitle());
        ViewGroup content = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        // The second child of the layout's root holds the attribution line.
        assertEquals("Images provided by Pixabay.", ((TextView) content.getChildAt(1)).getText().toString());
    }
}
