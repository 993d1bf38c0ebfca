/*
 * Shows a vertical list of twenty fixed image categories and, when a search is submitted, swaps it
 * for a row-based grid of image results fetched as JSON over HTTP. Search() resets the paging
 * state and starts getResults, which loads the first 50 hits into dataArray and installs the
 * adapter. Reaching the end of the grid starts OnScrollList tasks that fetch later pages into
 * toclear, which is merged into dataArray on the UI thread. The orientation filter comes from the
 * default shared preferences key "name", which the settings dialog writes. The "apprater"
 * preferences decide when onResume shows the rating dialog.
 */
package com.albelio.hdwallpapers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.fivehundredpx.greedolayout.GreedoLayoutManager;
import com.fivehundredpx.greedolayout.GreedoSpacingItemDecoration;
import com.albelio.hdwallpapers.Adapters.CatagoriesAdapter;
import com.albelio.hdwallpapers.Adapters.ItemsViewAdapter;
import com.albelio.hdwallpapers.Model.DataHandle;
import com.albelio.hdwallpapers.Others.AdManager;
import com.albelio.hdwallpapers.Others.ChacheHTTPRequest;
import com.albelio.hdwallpapers.Others.CustomRecyclerView;
import com.albelio.hdwallpapers.Others.HttpConnectionHandler;
import com.albelio.hdwallpapers.Others.MeasUtils;
import com.albelio.hdwallpapers.Others.SettingsManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatagoriesActivity extends AppCompatActivity {



    AdManager adManager ;
    GreedoLayoutManager layoutManager;
    ItemsViewAdapter itemsViewAdapter;
    DataHandle result;
    private HttpConnectionHandler request;
    /**
     * Built with the activity as its context when the field is initialised; Search() turns on HTTP
     * caching through it before every first-page request.
     */
    ChacheHTTPRequest chacheHTTPRequest = new ChacheHTTPRequest(this);
    SearchView searchView;
    String orientation;
    CustomRecyclerView recyclerView;
    /**
     * Holds the already encoded query; both tasks read it when they build their URLs, so it must
     * be set before Search() runs.
     */
    String searchText;
    /**
     * Set to true by OnScrollList when a response is null or has no "hits"; its onPostExecute then
     * skips the merge for that round.
     */
    boolean loadMore;
    static String APP_TITLE = "Hd Wallpapers";
    RecyclerView catagories_rv;
    /**
     * names and pic are parallel arrays of 20 entries each: index i of one is the label for the
     * drawable at index i of the other, so a new category must go into both at the same position.
     */
    String names[] = {"Nature", "Backgrounds", "Science", "Education", "People", "Feelings","Religion", "Health", "Places", "Animals","Industry", "Food", "Computer", "Sports", "Transportation", "Fashion", "Travel","Buildings", "Business", "Music" };
      int pic[] = {R.drawable.nature, R.drawable.backgrounds, R.drawable.science, R.drawable.education, R.drawable.people, R.drawable.feeling, R.drawable.religion, R.drawable.health, R.drawable.places, R.drawable.animals, R.drawable.industry, R.drawable.food, R.drawable.computer, R.drawable.sports, R.drawable.transportation, R.drawable.fashion, R.drawable.travel, R.drawable.buildings, R.drawable.bussiness, R.drawable.music };

    /**
     * Starts at 2 because the getResults request sends no page parameter and so loads the first
     * page. OnScrollList does nothing once this reaches 10, so at most pages 2 to 9 are added: 50
     * + 8 × 50 = 450 items.
     */
    int nextPage = 2 ;

    private String TAG = "HDWALL";

    /**
     * Backs the results adapter and is only changed on the UI thread: appended to in getResults,
     * merged into from toclear, cleared in Search().
     */
    ArrayList <DataHandle> dataArray = new ArrayList<DataHandle>();

    ArrayList <DataHandle> toclear = new ArrayList<DataHandle>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catagories);

        // A missing "dontshowagain" key reads as true here, so on a first launch "later" is reset
        // to false. onResume reads the same key with a default of false.
        SharedPreferences prefs = getSharedPreferences("apprater",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        if (prefs.getBoolean("dontshowagain", true)) {
            editor.putBoolean("later", false);
            editor.commit();
        }

        // The interstitial ad unit id comes from resources; onResume calls createAd again on every
        // return to the activity.
        adManager = new AdManager(this, getString(R.string.admob_interstitial));
        adManager.createAd();

        getSupportActionBar().setTitle("Categories");

        orientation = getSavedOrientation();
        catagories_rv = findViewById(R.id.catagories_rv);
        recyclerView = findViewById(R.id.recycler_view);

        // 4 dp converted to pixels for the gap the decoration puts between grid items.
        int spacing = MeasUtils.dpToPx(4.0F, this);

        recyclerView.addItemDecoration(new GreedoSpacingItemDecoration(spacing));

        // This local LinearLayoutManager drives only the category list; the GreedoLayoutManager
        // field used by the results grid is a separate object.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        CatagoriesAdapter catagoriesAdapter = new CatagoriesAdapter(this,names, pic);
        catagories_rv.setLayoutManager(layoutManager);
        catagories_rv.setAdapter(catagoriesAdapter);
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()){
            // Opening the settings dialog returns false, so the selection is not reported as
            // consumed; every other item goes to the superclass.
            case R.id.action_settings:
                Settings();
                result = false;
                break;


            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem mSearch = menu.findItem(R.id.action_search);
        searchView = (SearchView) mSearch.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                // Re-read on every submit so that a choice made in the settings dialog applies to
                // the next search.
                orientation = getSavedOrientation();
                // encode the query so it can be placed in the request URL
                searchText = Uri.encode(query);
                Search();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false on every keystroke means searches run only on submit, never as
                // the user types.
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }



    @Override
    public void onBackPressed() {

        // The results grid is closed only while the search field is collapsed: the adapter is
        // detached and the category list shown again. In every other case the activity finishes.
        if (searchView.isIconified() && recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setAdapter(null);
            recyclerView.setVisibility(View.GONE);
            catagories_rv.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
            finish();
        }
    }




    public void Search(){
        // The old adapter is detached and both lists are emptied first, so a new query never shows
        // hits or pending pages from the last one, and its paging starts again from page 2.
        recyclerView.setAdapter(null);
        dataArray.clear();
        toclear.clear();
        nextPage = 2;
        recyclerView.removeAllViews();
        // The maximum row height is a third of the display height; for example, a 1920 px tall
        // display gives rows at most 640 px high.
        int rowHeight = getWindowManager().getDefaultDisplay().getHeight();
        // At this point itemsViewAdapter is null on the first search and the previous search's
        // adapter after that; onPostExecute rebuilds the layout manager with the new adapter.
        layoutManager =  new GreedoLayoutManager(itemsViewAdapter);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setMaxRowHeight(rowHeight / 3);
        catagories_rv.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        request = new HttpConnectionHandler();
        chacheHTTPRequest.enableHttpCaching();
        new getResults().execute();

       // Scrolling is slowed to 0.35 of normal fling speed when the device reports low memory.
       recyclerView.setFlingSpeedFactor(
                SettingsManager.get().hasLowMemory(this) ? 0.35 : 1.0);
        // Each search installs a fresh listener that replaces the previous one.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The end test holds when the visible children plus the first visible position
                // reach the total; for example, 10 children from position 40 of 50 gives 50 >= 50,
                // which starts a fetch.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                 // load the next page once the end of the list is reached
                 if (   (visibleItemCount + pastVisibleItems >= totalItemCount) ) {

                     // No more pages are requested once the list holds 500 items or more.
                     if (totalItemCount < 500) {
                         new OnScrollList().execute();
                     }
                }

            }
        });

    }



    /**
     * Builds a dialog whose three checkboxes behave as one choice. Each click writes the "name"
     * preference at once with apply(), so there is no confirm button, and the new value takes
     * effect on the next submitted search.
     */
    public void Settings(){

        final AlertDialog.Builder settingDialog = new AlertDialog.Builder(this);

        final LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.settingdialog, null);

        settingDialog.setView(dialogView);

        orientation = getSavedOrientation();

        final CheckBox all_cbox = dialogView.findViewById(R.id.all_cbox);
        final CheckBox horizontal_cbox = dialogView.findViewById(R.id.horizontal_cbox);
        final CheckBox vertical_cbox = dialogView.findViewById(R.id.vertical_cbox);
        Button about = dialogView.findViewById(R.id.about_btn);

        // A null value or "all" checks only the first box. A stored value that is none of the
        // three strings leaves all boxes as the layout defines them.
        if ( orientation != null && !orientation.equals("all")) {


            if (orientation.equals("horizontal")) {
                all_cbox.setChecked(false);
                horizontal_cbox.setChecked(true);
                vertical_cbox.setChecked(false);
            }
            else if(orientation.equals("vertical")){
                all_cbox.setChecked(false);
                horizontal_cbox.setChecked(false);
                vertical_cbox.setChecked(true);
            }

        }
        else{
            all_cbox.setChecked(true);
            horizontal_cbox.setChecked(false);
            vertical_cbox.setChecked(false);
        }


        all_cbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.getDefaultSharedPreferences(CatagoriesActivity.this).edit().putString("name","all").apply();
                horizontal_cbox.setChecked(false);
                vertical_cbox.setChecked(false);

            }
        });

        horizontal_cbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.getDefaultSharedPreferences(CatagoriesActivity.this).edit().putString("name","horizontal").apply();
                all_cbox.setChecked(false);
                vertical_cbox.setChecked(false);

            }
        });


        vertical_cbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.getDefaultSharedPreferences(CatagoriesActivity.this).edit().putString("name","vertical").apply();
                all_cbox.setChecked(false);
                horizontal_cbox.setChecked(false);

            }
        });


        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent about = new Intent(CatagoriesActivity.this,About.class);
                startActivity(about);
            }
        });




        AlertDialog alertDialog = settingDialog.create();
        alertDialog.show();
    }


    /**
     * Returns "all" when the key has never been written; the value is inserted as is into the
     * orientation parameter of both request URLs.
     */
    public String getSavedOrientation(){

        return PreferenceManager.getDefaultSharedPreferences(this).getString("name", "all");
    }



    /**
     * Fetches the first page of results for searchText on a background thread and installs a new
     * adapter and layout manager when it finishes.
     */
    class getResults extends AsyncTask<String, String, String>
    {

        JSONArray jar_array;
        JSONObject jp_obj;

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressWarnings("deprecation")
        @Override
        protected String doInBackground(String... params){


            // Requests 50 results with no page parameter, using the current search text and
            // orientation.
            jp_obj = request.getJson("https://pixabay.com/api/?key=YOUR_PIXABAY_API_KEY&q="+searchText+"&per_page=50&orientation="+orientation+"&response_group=high_resolution&safesearch=true&image_type=photo");

            if(jp_obj != null) {
            try {
                // The "hits" field is read as a string and parsed again into an array.
                jar_array = new JSONArray(jp_obj.getString("hits"));

                if(jp_obj!= null){
                    // An empty hits array makes getJSONObject(0) throw, which the catch below
                    // absorbs, so dataArray stays empty and an empty grid is shown. A hit that
                    // lacks any of the keys read below stops the loop, keeping only the hits added
                    // before it.
                    String json_check = jar_array.getJSONObject(0).getString("previewHeight");


                    if(json_check != null) {
                        for (int j = 0; j < jar_array.length(); j++) {

                            JSONObject c = jar_array.getJSONObject(j);
                            String preheight = c.getString("webformatHeight");
                            String prewidth = c.getString("webformatWidth");
                            String prelink = c.getString("webformatURL");
                            String userImage = c.getString("userImageURL");
                            String user = c.getString("user");
                            String userId = c.getString("user_id");
                            String hdUrl = c.getString("fullHDURL");


                             // The shared result field is overwritten for each hit, and
                             // OnScrollList writes the same field.
                             result = new DataHandle(preheight,prewidth,prelink,userImage,user,userId,hdUrl);

                            dataArray.add(result);

                        }
                    }
                }


            } catch (JSONException e) {

                e.printStackTrace();
            }

        }


            else if(jp_obj == null){
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            // Runs on the UI thread. The adapter is built over the same dataArray list, so later
            // merges into that list followed by notifyDataSetChanged show up in this adapter. The
            // layout manager is rebuilt because it takes the adapter in its constructor.
            itemsViewAdapter = new ItemsViewAdapter(CatagoriesActivity.this, dataArray);
            layoutManager = new GreedoLayoutManager(itemsViewAdapter);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(itemsViewAdapter);
            int rowHeight = getWindowManager().getDefaultDisplay().getHeight();
            layoutManager.setMaxRowHeight(rowHeight / 3);

            super.onPostExecute(s);
        }
    }


    /**
     * Fetches the next page for the current query in the background, stages its hits in toclear,
     * and appends them to the grid in onPostExecute.
     */
    class OnScrollList extends AsyncTask<String, String, String>
    {

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressWarnings("deprecation")
        @Override
        protected String doInBackground(String... params){
            JSONObject jp_obj;
            JSONArray jar_array;

            // Once nextPage is 10 no request is made, and onPostExecute reuses the loadMore value
            // left by the previous task.
            if( nextPage != 10) {

                 jp_obj = request.getJson("https://pixabay.com/api/?key=YOUR_PIXABAY_API_KEY&q="+searchText+"&page="+nextPage+"&per_page=50&orientation="+orientation+"&safesearch=true&response_group=high_resolution&image_type=photo");

                Log.d(TAG,"Page = " + nextPage);

                if (jp_obj != null && jp_obj.has("hits")) {
                    // The page number advances only for a response that has "hits", so a failed
                    // request asks for the same page again on the next scroll to the end.
                    nextPage = nextPage +1 ;
                    loadMore = false;

                    try {
                        jar_array = new JSONArray(jp_obj.getString("hits"));

                        if(jp_obj!= null){
                            // This check reads "webformatHeight", while getResults reads
                            // "previewHeight"; either way an empty page throws and is caught
                            // below, and nothing is staged.
                            String json_check = jar_array.getJSONObject(0).getString("webformatHeight");


                            if(json_check != null) {
                                for (int j = 0; j < jar_array.length(); j++) {

                                    JSONObject c = jar_array.getJSONObject(j);
                                    String preheight = c.getString("webformatHeight");
                                    String prewidth = c.getString("webformatWidth");
                                    String prelink = c.getString("webformatURL");
                                    String userImage = c.getString("userImageURL");
                                    String user = c.getString("user");
                                    String userId = c.getString("user_id");
                                    String hdUrl = c.getString("fullHDURL");


                                    result = new DataHandle(preheight,prewidth,prelink,userImage,user,userId,hdUrl);
                                    // Hits are collected in toclear on the background thread and
                                    // merged into dataArray in onPostExecute, on the UI thread,
                                    // because dataArray backs the adapter. The lock keeps the next
                                    // task's hits from landing between that merge and the clear.
                                    synchronized (toclear) {
                                        toclear.add(result);
                                    }

                                }
                            }
                        }

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                }

                else  {
                    // onPostExecute appends nothing for this response; the next response with hits
                    // clears the flag again.
                    loadMore = true;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Merging and clearing inside one lock moves each staged hit into dataArray exactly
            // once before the adapter is told the data changed.
            if (!loadMore) {
                synchronized (toclear) {
                    dataArray.addAll(toclear);
                    itemsViewAdapter.notifyDataSetChanged();
                    toclear.clear();
                }
            }
            cancel(true);
            super.onPostExecute(s);
        }
    }



    @Override
    protected void onResume() {
        super.onResume();

        // A new ad is created on every resume, as well as once in onCreate.
        adManager.createAd();

        SharedPreferences prefs = getSharedPreferences("apprater",
                MODE_PRIVATE);

        // The rating prompt is suppressed for good once the user has chosen "Never" or has opened
        // the rating page.
        if (prefs.getBoolean("dontshowagain", false) || prefs.getBoolean("done", false) ) { return ;}



        SharedPreferences.Editor editor = prefs.edit();

        int count = prefs.getInt("count", 0);
        boolean later = prefs.getBoolean("later", false);

        // The dialog appears only when the stored count is exactly 3 and "Later" was not chosen;
        // for example, count 3 with later false shows it, and choosing "Later" resets count to 0
        // and sets later to true.
        if (count == 3 && !later) showRateDialog(this, editor);



    }


    /**
     * Builds the rating dialog, whose three buttons each record the user's choice in the
     * preferences behind the given editor. "Rate App" opens the app's store page with ACTION_VIEW
     * and sets "done". "Later" sets "later" and resets "count" to 0. "Never" sets "dontshowagain".
     * A null editor shows the dialog without saving any choice.
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(mContext);
        dialog.setTitle("Rate "+APP_TITLE);
        dialog.setCancelable(true);
        dialog.setMessage("If you enjoy using "+APP_TITLE+", please take a moment to rate it. Thanks for your support!");

        dialog.setPositiveButton("Rate App", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.albelio.hdwallpapers")));
                if (editor != null) {
                    editor.putBoolean("done", true);
                    editor.commit();
                }
            }
        });

        dialog.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (editor != null) {
                    editor.putBoolean("later", true);
                    editor.putInt("count", 0);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        dialog.setNeutralButton("Never", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        android.app.AlertDialog alertDialog = dialog.create();
        alertDialog.show();

    }


    }
