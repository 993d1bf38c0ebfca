/*
 * Shows a grid of wallpaper images for one category and lets the user search for images, using two
 * RecyclerViews that take turns being visible. onCreate fetches the first page of the category in
 * the background with getResults, and scrolling near the end of the grid fetches more pages with
 * OnScrollList. Submitting a search runs the same two-step flow on the search grid through Search,
 * getResultsSearch and OnScrollListSearch. Each background task parses the JSON "hits" array into
 * DataHandle items, either directly into the shown list or into a staging list that the UI thread
 * appends and announces to the adapter. The Back key hides search results before it leaves, and
 * each exit updates a saved counter.
 */
package com.albelio.hdwallpapers;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.fivehundredpx.greedolayout.GreedoLayoutManager;
import com.fivehundredpx.greedolayout.GreedoSpacingItemDecoration;
import com.albelio.hdwallpapers.Adapters.ItemsViewAdapter;
import com.albelio.hdwallpapers.Model.DataHandle;
import com.albelio.hdwallpapers.Others.AdManager;
import com.albelio.hdwallpapers.Others.ChacheHTTPRequest;
import com.albelio.hdwallpapers.Others.CustomRecyclerView;
import com.albelio.hdwallpapers.Others.HttpConnectionHandler;
import com.albelio.hdwallpapers.Others.MeasUtils;
import com.albelio.hdwallpapers.Others.SettingsManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All four AsyncTask inner classes read and write this activity's fields, such as the lists, page
 * counters and loadMore, so they share state instead of passing results through their return
 * values.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Items shown in the category grid, backed by itemsViewAdapter; getResults fills it on a
     * background thread before the adapter exists.
     */
    ArrayList<DataHandle> dataArray=new ArrayList<>();
    /**
     * Staging list for one page from OnScrollList: the background thread adds items under its
     * lock, and onPostExecute moves them into dataArray and clears it.
     */
    ArrayList<DataHandle> toclear=new ArrayList<>();
    /**
     * Items shown in the search grid; Search clears it and getResultsSearch refills it for each
     * new query.
     */
    ArrayList<DataHandle> dataArraySearch=new ArrayList<>();
    ArrayList<DataHandle> toclearSearch=new ArrayList<>();
    /**
     * Holds only the most recently parsed item; each parser overwrites it once per hit before
     * adding it to a list.
     */
    DataHandle result;
    GreedoLayoutManager layoutManager;
    private HttpConnectionHandler request;
    CustomRecyclerView recyclerView;
    RecyclerView recycler_search;
    ItemsViewAdapter itemsViewAdapter;
    ItemsViewAdapter itemsViewAdapterSearch;
    GreedoLayoutManager layoutManagerSearch;
    /**
     * Next category page for OnScrollList; it starts at 2 because getResults loads the first page
     * without a page parameter.
     */
    int nextPage =2;
    /**
     * The search list's own page counter, set back to 2 by each new search.
     */
    int nextPageSearch =2;
    SearchView searchView;
    String searchText;
    int count;
    /**
     * name is the category from the launching intent, used in the request URL and the title;
     * orientation is read from preferences and added to every request.
     */
    String name,orientation;
    /**
     * Shared by both scroll tasks: doInBackground sets it, and onPostExecute reads it to decide
     * whether to append the staged page.
     */
    boolean loadMore;
    private String TAG = "HDWALL";
    ChacheHTTPRequest chacheHTTPRequest=new ChacheHTTPRequest(this);

    AdManager adManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Read before any request starts, because every URL built later includes it.
        orientation = getSavedOrientation();
        // There is no null check, so the launching intent has to supply a "name" extra or the next
        // line's toUpperCase throws.
        name = getIntent().getStringExtra("name");
        getSupportActionBar().setTitle(name.toUpperCase());
        recyclerView = findViewById(R.id.recycler_view);
        recycler_search = findViewById(R.id.recycler_search);
        int spacing = MeasUtils.dpToPx(4.0F, this);
        // The search grid gets its spacing once here, while the category grid gets its spacing in
        // getResults.onPostExecute.
        recycler_search.addItemDecoration(new GreedoSpacingItemDecoration(spacing));
        chacheHTTPRequest.enableHttpCaching();
        request = new HttpConnectionHandler();
        // The first page loads off the UI thread; layoutManager and itemsViewAdapter stay null
        // until its onPostExecute runs.
        new getResults().execute();

        // A lower factor slows flings on devices that SettingsManager reports as low-memory, which
        // gives fewer images per second to load during a fast scroll.
        recyclerView.setFlingSpeedFactor(SettingsManager.get().hasLowMemory(this) ? 0.35 : 1.0);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // These calls use layoutManager, which getResults sets only when it finishes, so a
                // scroll event before then would find it null.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                // Fires when the last visible position reaches the item count, meaning the bottom
                // of the grid is on screen. For example, first visible item 40 plus 10 visible
                // children gives 50, which is at least a total of 50.
                if ((pastVisibleItems + visibleItemCount) >= totalItemCount){
                    // Extra pages stop once 500 items are present. OnScrollList also stops at page
                    // 10, so the grid holds at most 50 plus 8 pages of 50, which is 450 items.
                    if(totalItemCount<500) {
                        new OnScrollList().execute();
                    }
                }
            }


        });
    }
    @Override
    protected void onResume() {
        // A new AdManager is built on every resume, so createAd runs each time the activity comes
        // back to the foreground, not only once.
        AdManager adManager = new AdManager(this,getString(R.string.admob_interstitial));
        adManager.createAd();

        super.onResume();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu,menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) menuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query is URL-encoded so spaces and symbols survive inside the q= parameter;
                // "red car" becomes "red+car". If the encoding is unavailable the raw text is
                // used.
                try {
                    searchText = URLEncoder.encode(query, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    searchText = query;
                }
                Search();
                // Returning false leaves the SearchView's default submit handling in place after
                // the custom search has started.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }


    public void Search() {
            // The old adapter is detached before its list is emptied, so the grid stays blank and
            // consistent until getResultsSearch attaches the new one.
            recycler_search.setAdapter(null);
            dataArraySearch.clear();
            toclearSearch.clear();
            nextPageSearch = 2;
            // Views already drawn are dropped as well, because the layout manager is replaced just
            // below.
            recycler_search.removeAllViews();
            recyclerView.setVisibility(View.GONE);
            Display display = getWindowManager().getDefaultDisplay();
            int height = display.getHeight();

            // On the first search itemsViewAdapterSearch has not yet been created;
            // getResultsSearch.onPostExecute replaces this manager with one built on the new
            // adapter.
            layoutManagerSearch = new GreedoLayoutManager(itemsViewAdapterSearch);
            recycler_search.setLayoutManager(layoutManagerSearch);
            // The maximum row height is a third of the display height, so a 1920 px tall screen
            // gives rows of at most 640 px.
            layoutManagerSearch.setMaxRowHeight(height/3);


        // Each search gets a new connection handler, and the same one is then used by
        // OnScrollListSearch for later pages.
        request = new HttpConnectionHandler();
        chacheHTTPRequest.enableHttpCaching();
        new getResultsSearch().execute();

        // A new listener is set on every search and replaces the previous one, so only one scroll
        // listener is active on the search grid.
        recycler_search.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = layoutManagerSearch.getChildCount();
                int totalItemCount = layoutManagerSearch.getItemCount();
                int pastVisibleItems = layoutManagerSearch.findFirstVisibleItemPosition();
                // Same end-of-list test and 500-item limit as the category grid, but it reads
                // layoutManagerSearch and loads pages of the current query.
                if ((pastVisibleItems + visibleItemCount) >= totalItemCount){
                    if(totalItemCount<500) {
                        new OnScrollListSearch().execute();
                    }
                }
            }


        });

    }
    @Override
    public void onBackPressed() {
        // Back only switches from search results to the category grid when the search field is
        // collapsed and results are showing. Otherwise the activity closes.
        if (searchView.isIconified() && recycler_search.getVisibility() == View.VISIBLE) {
            recycler_search.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }else {
            // The saved counter is updated after the default back handling, and finish() is then
            // called directly.
            super.onBackPressed();
            SharedPreferences prefs = getSharedPreferences("apprater",
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // count is the number of exits saved under "apprater"; the branch below cycles it
            // through 0 to 3 unless "later" is set.
            count = prefs.getInt("count", 0);
            boolean later = prefs.getBoolean("later", false);
            // When count has reached 3 or "later" is true, the count goes back to 0. Otherwise it
            // goes up by one, so exits give 0→1→2→3→0.
            if (count==3||later){
                editor.putInt("count", 0);
                editor.commit();
            }else{
                int newCount = prefs.getInt("count", 0) + 1;
                if (editor != null) {
                    editor.putInt("count", newCount);
                    editor.commit();
                }
            }
            finish();
        }
    }

    /**
     * Returns the orientation that every request sends, stored under the key "name" in the default
     * preferences; it is "all" when nothing has been saved.
     */
    public String getSavedOrientation() {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPreferences.getString("name", "all");
    }


    /**
     * Loads the next page of the current search into toclearSearch on a background thread, and
     * onPostExecute adds it to the shown list.
     */
    class OnScrollListSearch extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String... params) {
            // Pages are only requested while the counter is not 10, so search paging covers pages
            // 2 to 9.
            if (nextPageSearch!=10) {
                JSONObject object = request.getJson("https://pixabay.com/api/?key=YOUR_PIXABAY_API_KEY&q="+searchText+"&page=" + nextPageSearch + "&per_page=50&orientation="+orientation+"&&response_group=high_resolution&safesearch=true&image_type=photo");
                Log.d(TAG,"Page = "+ nextPageSearch);
                // The page counter only moves forward when the response contains "hits", so a
                // failed request is retried at the same page on the next scroll.
                if (object != null&&object.has("hits")) {
                    nextPageSearch = nextPageSearch+1;
                    loadMore=false;
                    JSONArray jsonarray = null;
                    try {
                        // An empty hits array makes getJSONObject(0) just below throw
                        // JSONException, which the catch absorbs, so nothing is staged but the
                        // counter has already advanced.
                        jsonarray = new JSONArray(object.getString("hits"));

                        if (object != null) {
                            String json_check = jsonarray.getJSONObject(0).getString("webformatHeight");

                            if (json_check != null) {

                                for (int j = 0; j < jsonarray.length(); j++) {
                                    JSONObject c = jsonarray.getJSONObject(j);
                                    String preheight = c.getString("webformatHeight");
                                    String prewidth = c.getString("webformatWidth");
                                    String prelink  = c.getString("webformatURL");
                                    String userImage = c.getString("userImageURL");
                                    String user  = c.getString("user");
                                    String userId = c.getString("user_id");
                                    String hdUrl = c.getString("fullHDURL");
                                    result = new DataHandle(preheight,prewidth,prelink,userImage,user,userId,hdUrl);
                                    // Locked on the staging list because this runs on a worker
                                    // thread, while onPostExecute drains the same list on the UI
                                    // thread.
                                    synchronized (toclearSearch) {
                                        toclearSearch.add(result);
                                    }
                                }

                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A response without hits sets loadMore, and onPostExecute then skips
                    // appending. The next response with hits sets it back to false.
                    loadMore=true;

                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String s) {
            if (loadMore){

            }else{
                // Items are copied, the adapter is told, and only then is the staging list
                // cleared, so a page is never shown twice or lost between the steps.
                synchronized (toclearSearch) {
                    dataArraySearch.addAll(toclearSearch);
                    itemsViewAdapterSearch.notifyDataSetChanged();
                    toclearSearch.clear();
                }
            }
            // The task has already finished here, so this cancel has nothing left to stop.
            cancel(true);
            super.onPostExecute(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }

    /**
     * Fetches the first page of results for searchText, fills dataArraySearch directly in the
     * background, and then builds the search adapter.
     */
    class getResultsSearch extends AsyncTask<String,String,String> {
        JSONObject jp_obj;
        JSONArray jar_array;
        @Override
        protected String doInBackground(String... params) {

            // No page parameter is sent here, so this is the first page; later pages start at
            // nextPageSearch = 2.
            jp_obj = request.getJson("https://pixabay.com/api/?key=YOUR_PIXABAY_API_KEY&q="+searchText+"&per_page=50&orientation="+orientation+"&safesearch=true&response_group=high_resolution&image_type=photo");

            // A null response adds nothing, but onPostExecute still attaches an empty adapter and
            // shows the search grid.
            if (jp_obj != null) {


                try {
                    jar_array = new JSONArray(jp_obj.getString("hits"));

                    if (jp_obj != null) {
                        // This check reads previewHeight, while the items use the webformat
                        // fields; a missing previewHeight throws JSONException and skips the whole
                        // page.
                        String json_check = jar_array.getJSONObject(0).getString("previewHeight");

                        if (json_check != null) {

                            for (int j = 0; j < jar_array.length(); j++) {
                                JSONObject c = jar_array.getJSONObject(j);
                                String preheight = c.getString("webformatHeight");
                                String prewidth = c.getString("webformatWidth");
                                String prelink  = c.getString("webformatURL");
                                String userImage = c.getString("userImageURL");
                                String user  = c.getString("user");
                                String userId = c.getString("user_id");
                                String hdUrl = c.getString("fullHDURL");
                                result = new DataHandle(preheight,prewidth,prelink,userImage,user,userId,hdUrl);
                                dataArraySearch.add(result);

                            }

                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else if (jp_obj == null) {

            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // The adapter is created only after the list is filled, so its first layout already
            // sees the whole page.
            itemsViewAdapterSearch = new ItemsViewAdapter(MainActivity.this, dataArraySearch);

            layoutManagerSearch = new GreedoLayoutManager(itemsViewAdapterSearch);
            recycler_search.setLayoutManager(layoutManagerSearch);
            recycler_search.setAdapter(itemsViewAdapterSearch);
            Display display = getWindowManager().getDefaultDisplay();
            int height = display.getHeight();
            layoutManagerSearch.setMaxRowHeight(height/3);
            // The search grid is made visible only here, after the results are attached; Search
            // hid the category grid earlier.
            recycler_search.setVisibility(View.VISIBLE);
            super.onPostExecute(s);
        }
    }
    /**
     * Category counterpart of OnScrollListSearch: it stages the next category page in toclear and
     * appends it to dataArray on the UI thread.
     */
    class OnScrollList extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String... params) {
            // Category paging also stops at page 10, so pages 2 to 9 are loaded after the first.
            if (nextPage!=10) {
                // Uses the category parameter with the current nextPage. Since AsyncTask.execute
                // runs tasks one at a time by default on current platforms, repeated scroll
                // triggers fetch pages in order.
                JSONObject object = request.getJson("https://pixabay.com/api/?key=YOUR_PIXABAY_API_KEY&category="+name+"&page=" + nextPage + "&per_page=50&orientation="+orientation+"&response_group=high_resolution&safesearch=true&image_type=photo");

                Log.d(TAG,"Page = "+ nextPage);
                if (object != null&&object.has("hits")) {
                    // Moving to the next page before parsing means a page whose parsing fails is
                    // not requested again.
                    nextPage = nextPage+1;
                    loadMore=false;
                    JSONArray jsonarray = null;
                    try {
                        jsonarray = new JSONArray(object.getString("hits"));

                        if (object != null) {
                            String json_check = jsonarray.getJSONObject(0).getString("webformatHeight");

                            if (json_check != null) {

                                for (int j = 0; j < jsonarray.length(); j++) {
                                    JSONObject c = jsonarray.getJSONObject(j);
                                    String preheight = c.getString("webformatHeight");
                                    String prewidth = c.getString("webformatWidth");
                                    String prelink  = c.getString("webformatURL");
                                    String userImage = c.getString("userImageURL");
                                    String user  = c.getString("user");
                                    String userId = c.getString("user_id");
                                    String hdUrl = c.getString("fullHDURL");
                                    result = new DataHandle(preheight,prewidth,prelink,userImage,user,userId,hdUrl);
                                    synchronized (toclear) {
                                        toclear.add(result);
                                    }
                                }

                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A response without hits leaves nextPage unchanged, so the same page is
                    // requested on the next scroll event.
                    loadMore=true;
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String s) {
            // An empty branch on purpose: when the last response had no hits, nothing is added and
            // the adapter is not told of any change.
            if (loadMore){

            }else{
                synchronized (toclear) {
                    dataArray.addAll(toclear);
                    itemsViewAdapter.notifyDataSetChanged();
                    toclear.clear();
                }
            }
            cancel(true);
            super.onPostExecute(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }


    /**
     * Loads the first category page when the activity starts and sets up the category grid's
     * adapter, layout manager and spacing.
     */
    class getResults extends AsyncTask<String,String,String> {
        JSONObject jp_obj;
        JSONArray jar_array;
        @Override
        protected String doInBackground(String... params) {

            // This is the first page of the category; OnScrollList continues from page 2.
            jp_obj = request.getJson("https://pixabay.com/api/?key=YOUR_PIXABAY_API_KEY&category="+name+"&per_page=50&orientation="+orientation+"&safesearch=true&response_group=high_resolution&image_type=photo");

            if (jp_obj != null) {


                try {
                    jar_array = new JSONArray(jp_obj.getString("hits"));

                    if (jp_obj != null) {
                        // If hits is empty, getJSONObject(0) throws and the catch leaves dataArray
                        // empty, so the grid opens with no items.
                        String json_check = jar_array.getJSONObject(0).getString("previewHeight");

                        if (json_check != null) {

                            for (int j = 0; j < jar_array.length(); j++) {
                                JSONObject c = jar_array.getJSONObject(j);
                                String preheight = c.getString("webformatHeight");
                                String prewidth = c.getString("webformatWidth");
                                String prelink  = c.getString("webformatURL");
                                String userImage = c.getString("userImageURL");
                                String user  = c.getString("user");
                                String userId = c.getString("user_id");
                                String hdUrl = c.getString("fullHDURL");
                                result = new DataHandle(preheight,prewidth,prelink,userImage,user,userId,hdUrl);
                                // Adding straight to dataArray is only safe here because the
                                // adapter for this list is created in onPostExecute, after this
                                // loop ends.
                                dataArray.add(result);

                            }

                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else if (jp_obj == null) {

            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // Both the adapter and the layout manager are built here, which is the point after
            // which the scroll listener from onCreate can use layoutManager.
            itemsViewAdapter = new ItemsViewAdapter(MainActivity.this, dataArray);

            layoutManager = new GreedoLayoutManager(itemsViewAdapter);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(itemsViewAdapter);
            Display display = getWindowManager().getDefaultDisplay();
            int height = display.getHeight();
            // The same rule as the search grid: rows are capped at a third of the display height.
            layoutManager.setMaxRowHeight(height/3);
            int spacing = MeasUtils.dpToPx(4.0F, MainActivity.this);
            // The spacing decoration is added each time this task finishes, and since onCreate
            // runs it once, the category grid gets a single decoration.
            recyclerView.addItemDecoration(new GreedoSpacingItemDecoration(spacing));
            super.onPostExecute(s);
        }
    }



}
