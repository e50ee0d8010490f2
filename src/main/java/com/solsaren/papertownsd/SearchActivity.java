/*
 * Shows a three-column grid of search results for the query passed in the launching intent under
 * "Search", and runs a new search for each query submitted in the toolbar box. GetSearchTask posts
 * the query to search.php and, on success, refills two shared lists: searchResultsAll with every
 * result and searchResults with a first page of at most 20, which the adapter displays. Scrolling
 * to the last item calls loadMore, which after a delay copies the next 20 entries across, with
 * currentSize and isLoading carrying paging progress.
 */
package com.solsaren.papertownsd;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    /**
     * Either VendorLibraryAdapter or SearchResultsAdapter, chosen in onCreate; both are built over
     * searchResults, so each change to that list is followed by a notify call on this adapter.
     */
    private RecyclerView.Adapter mAdapter;
    private SearchView searchView;

    private JSONParser jsonParser = new JSONParser();
    private JSONObject jsonObjectResult = null;
    private Utility utility = new Utility();

    private String Server_URL;
    /**
     * Built by appending "SudaBookie/search.php" to Server_URL, so the stored address must end
     * with a slash for the path to join.
     */
    private String Search_URL;
    /**
     * Count of records read in the current search loop, reset when a response reports success.
     */
    private int counter = 0;

    /**
     * Query from the launching intent; it drives the first search and prefills the search box, but
     * later submitted queries never update it.
     */
    private String Search;

    /**
     * After each search searchResults holds the first entries of searchResultsAll in the same
     * order, and loadMore only appends the next ones, so it stays a prefix.
     */
    private List<SearchResult> searchResults = new ArrayList<>();
    private List<SearchResult> searchResultsAll = new ArrayList<>();
    /**
     * Position in searchResultsAll of the next entry to show; loadMore compares it to the full
     * size to decide whether anything remains.
     */
    private int currentSize = 0;

    boolean isLoading = false;

    private Bitmap image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Paper Town");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent incoming = getIntent();
        Search = incoming.getStringExtra("Search");

        Server_URL = utility.readString(getApplicationContext(), "Server_URL");
        Search_URL = Server_URL+"SudaBookie/search.php";

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_results);
        // A staff account (AccountRank 1) edits the listed books instead of shopping them.
        if (utility.readNumber(getApplicationContext(), "AccountRank") == 1)
            mAdapter = new VendorLibraryAdapter(SearchActivity.this, searchResults);
        else
            mAdapter = new SearchResultsAdapter(SearchActivity.this, searchResults);

        // Three columns, matching the span count of 3 given to GridSpacingItemDecoration; its
        // column arithmetic assumes the real grid width.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, dpToPx(10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.addItemDecoration(new MyDividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL, 30));
        recyclerView.setAdapter(mAdapter);

        try {
            // The first search starts here; its results arrive later in onPostExecute, so the
            // scroll listener added next sees an empty list until then.
            new GetSearchTask(Search).execute();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        initScrollListener();
    }

    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // isLoading is raised by loadMore only when it posts a page and cleared by that
                // page's runnable, so scroll events wait for a pending page.
                if (!isLoading) {
                    // Fires only when the last displayed item is entirely on screen. With an empty
                    // list both sides are -1, and loadMore then does nothing.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == searchResults.size() - 1) {
                        // reached the last item, load the next page
                        loadMore();
                    }
                }
            }
        });
    }

    /**
     * Example: 45 results with 20 shown adds positions 20 to 39 after the delay, the next call
     * adds 40 to 44, and a third finds currentSize equal to 45 and posts nothing.
     */
    private void loadMore() {
        if (currentSize < searchResultsAll.size()) {
            Toast.makeText(getApplicationContext(), "Loading...", Toast.LENGTH_SHORT).show();
            isLoading = true;

            // The Handler is created on the main thread here, so the runnable runs there 3000 ms
            // later and may change the list and adapter directly.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Restarts from the displayed size, so copying continues right after the last
                    // item shown.
                    int temp = searchResults.size();
                    currentSize = temp;
                    int limit = currentSize + 20;
                    int count = 0;

                    while (currentSize < limit && currentSize < searchResultsAll.size()) {
                        searchResults.add(searchResultsAll.get(currentSize));
                        currentSize++;
                        count++;
                    }
                    // Announces only the appended range, starting at the old size, so existing
                    // cells are not rebound.
                    mAdapter.notifyItemRangeInserted(temp, count);
                    isLoading = false;
                }
            }, 3000);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Opens the box expanded, fills in the starting query without submitting it, then drops
        // focus so the field is not focused when the menu appears.
        searchView.setIconified(false);
        searchView.setQuery(Search, false);
        searchView.clearFocus();

        // run a new search when a query is submitted
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                try {
                    new GetSearchTask(s).execute();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Converts dp to pixels for this screen's density and rounds; for example 10 dp at density 2.0
     * gives 20 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Gives every cell the same total side inset and every gap between neighbouring columns
     * exactly spacing pixels, so columns keep equal widths.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spanCount 3 and spacing 30: column 0 gets left 30 and right 10, column 1 20
                // and 20, column 2 10 and 30, so inner gaps are 10+20=30. Integer division
                // truncates otherwise.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top inset and every row a bottom one, so rows are one
                // spacing apart and both ends padded.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the same numbers give left 0, 10, 20 and right 20, 10, 0, so outer
                // edges get nothing and inner gaps still total 30.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Runs one search off the main thread into lists of its own, which replace both result lists on
     * the main thread when the search succeeds; a failed search leaves them as they were. status
     * stays 0 only when no response came back, and onPostExecute then closes the activity; status 1
     * (server message or parse failure) only shows the error.
     */
    private class GetSearchTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog mProgressDialog = new ProgressDialog(SearchActivity.this);
        private int status = 0;
        private String error;
        private String Search;
        /**
         * Task-local lists filled off the main thread and copied into the activity's lists only in
         * onPostExecute.
         */
        private List<SearchResult> results = new ArrayList<>();
        private List<SearchResult> resultsAll = new ArrayList<>();

        private GetSearchTask(String Search) {
            this.Search = Search;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getResources().getString(R.string.searching));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });

            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            List<NameValuePair> params1 = new ArrayList<>();
            params1.add(new BasicNameValuePair("searchTitle", Search));

            // Blocking network call; a null result is reported as no connection with status still
            // 0.
            jsonObjectResult = jsonParser.makeHttpRequest(Search_URL, params1);

            if (jsonObjectResult == null) {
                error = "No Internet Connection";
                return false;
            } else {
                try {
                    // A missing or non-numeric successSearch throws into the catch, which sets
                    // status 1.
                    int successSearch = jsonObjectResult.getInt("successSearch");
                    if (successSearch == 1) {
                        JSONArray jsonArray = jsonObjectResult.getJSONArray("SearchInfo");
                        counter = 0;
                        // Walks the array from last element to first. Example: 45 records put
                        // records 44 down to 25 in results and all 45, in that order, in
                        // resultsAll.
                        for (int i = jsonArray.length()-1; i >= 0; i--) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String Library = jsonObject.getString("Library");
                            int ID = jsonObject.getInt("ID");
                            int VendorID = jsonObject.getInt("VendorID");
                            String VendorName = jsonObject.getString("VendorName");
                            String Name = jsonObject.getString("Name");
                            String Author = jsonObject.getString("Author");
                            int Price1 = jsonObject.getInt("Price1");
                            int Price1Updated = jsonObject.getInt("Price1Updated");
                            int Price2 = jsonObject.getInt("Price2");
                            int Price3 = jsonObject.getInt("Price3");
                            int Price6 = jsonObject.getInt("Price6");
                            int Price12 = jsonObject.getInt("Price12");
                            String Status = jsonObject.getString("Status");
                            // Search records carry no type, and ImageNew is set to 1 for every
                            // record built here.
                            String Type ="";
                            int Stars = jsonObject.getInt("Stars");
                            String ImageName = jsonObject.getString("Image");
                            int ImageNew = 1;
                            int Approved = jsonObject.getInt("Approved");

                            SearchResult searchResult = new SearchResult(Library, ID, VendorID, VendorName, Name, Author, Price1, Price1Updated, Price2, Price3, Price6, Price12, Status, Type, Stars, ImageName, ImageNew, Approved);

                            if (counter < 20) {
                                results.add(searchResult);
                            }
                            resultsAll.add(searchResult);

                            counter++;
                        }
                        currentSize = results.size();
                    } else {
                        status = 1;
                        // For any successSearch other than 1 the server's messageSearch text
                        // becomes the error; if that key is missing, the catch message replaces
                        // it.
                        error = jsonObjectResult.getString("messageSearch");
                        return false;
                    }
                } catch (Exception e) {
                    status = 1;
                    // When a record fails, counter is the number read before it, so "error in
                    // object2" means the third record read, counting back from the array's end.
                    error = "error in object" + counter;
                    return false;
                }
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            try {
                mProgressDialog.dismiss();
                if (success) {
                    // Refilled in place rather than reassigned, so the searchResults list given to
                    // the adapter in onCreate stays the one it shows; notifyDataSetChanged then
                    // rebinds the grid.
                    searchResults.clear();
                    searchResults.addAll(results);
                    searchResultsAll.clear();
                    searchResultsAll.addAll(resultsAll);
                    mAdapter.notifyDataSetChanged();
                } else {
                    if (status == 1) {
                        Toast.makeText(getApplicationContext().getApplicationContext(), error, Toast.LENGTH_LONG).show();
                    }
                    else if (status == 0) {
                        Toast.makeText(getApplicationContext().getApplicationContext(), error, Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
