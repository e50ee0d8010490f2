/*
 * Shows one category of medical items as a three-column grid, loaded from a server script and
 * revealed page by page. onCreate builds the grid and starts GetMedicalTask, which parses the JSON
 * response off the UI thread into medicalListAll and the row arrays, saves the arrays to local
 * storage, and hands its first 25 items to medicalList, the list the adapter draws. Scrolling to
 * the last item calls loadMore, which appends pages of 20 from medicalListAll after a delay, with
 * isLoading blocking overlapping loads. The filter menu sorts the shown items and sets isFiltering
 * so the next appended page refreshes the whole grid. A failed fetch is retried by new tasks
 * before the activity closes.
 */
package com.solsaren.papertownsd;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MedicalsActivity extends AppCompatActivity {

    /**
     * 100 rows until a fetch replaces them with at least 100, one per entry of a longer response.
     * In the offline reader, a row whose first int is 0 marks the end of the data.
     */
    private int[][] j_medical_int = new int[100][7];
    /**
     * Ten string columns per row, where row i matches row i of j_medical_int; the columns hold
     * vendor name, title, author, edition, category, tag, description, image, type and status, in
     * that order.
     */
    private String[][] j_medical_string = new String[100][10];

    /**
     * makeHttpRequest's result is written to jsonObjectResult; a null result is reported as no
     * connection.
     */
    private JSONParser jsonParser = new JSONParser();
    /**
     * READMedical_URL is the stored server base plus the category script path, built in onCreate
     * before the first fetch.
     */
    private String WishlistRemove_URL, Wishlist_URL, Server_URL, READMedical_URL, Review_URL;
    /**
     * Written by the fetch task on its background thread.
     */
    private JSONObject jsonObjectResult = null;
    private Bitmap image;
    private Utility utility = new Utility();
    /**
     * counter counts the entries parsed in the current fetch, so a parse failure can report how
     * far it got.
     */
    private int LoginStatus = 0, counter = 0;
    private MedicalsAdapter mAdapter;
    /**
     * Replaced in onCreate by the intent extra; it is sent to the server and also suffixes every
     * storage key this activity writes.
     */
    private String Category = "null";
    /**
     * The same list instance is given to the adapter, so every change here must be followed by a
     * notify call on mAdapter.
     */
    private List<Medical> medicalList = new ArrayList<>();
    /**
     * Every parsed item; medicalList holds a prefix of it that grows page by page.
     */
    private List<Medical> medicalListAll = new ArrayList<>();
    private RecyclerView recyclerView;

    /**
     * Index in medicalListAll of the next item loadMore will append.
     */
    private int currentSize = 0;
    /**
     * True from posting a page load until its runnable finishes; checked by the scroll listener to
     * avoid stacking loads.
     */
    boolean isLoading = false;
    /**
     * Set by a sort so the next page append redraws everything instead of a range insert, since
     * sorted positions no longer match.
     */
    boolean isFiltering = false;
    /**
     * Counts retries across chained fetch tasks, which is why it lives on the activity rather than
     * on the task.
     */
    private int tryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        setSupportActionBar(toolbar);

        // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Category = getIntent().getStringExtra("Category");
        Server_URL = utility.readString(getApplicationContext(),"Server_URL");
        READMedical_URL = Server_URL + "SudaBookie/readMedicalCategoryInfo.php";
        LoginStatus = utility.readNumber(getApplicationContext(),"LoginStatus");

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // The adapter is created over the still-empty medicalList; the fetch fills it later.
        mAdapter = new MedicalsAdapter(MedicalsActivity.this, medicalList);

        GridLayoutManager mLayoutManger = new GridLayoutManager(getApplicationContext(), 3);
        recyclerView.setLayoutManager(mLayoutManger);
        // dpToPx(0) gives 0, so this decoration adds no spacing in this grid.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, dpToPx(0), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new MyDividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL, 30));
        recyclerView.setAdapter(mAdapter);

        // Reads the flag a successful fetch writes under the same key.
        utility.readNumber(getApplicationContext(), "Medical " + Category);
        try {
            // Type 0 makes the task show its progress dialog.
            new GetMedicalTask(0).execute();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Attached after the fetch starts, so scroll callbacks can arrive while medicalList is
        // still empty.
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

                // The cast holds because GridLayoutManager extends LinearLayoutManager.
                LinearLayoutManager LayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (!isLoading && LayoutManager != null) {
                    // With an empty list both sides are -1 (RecyclerView.NO_POSITION), so loadMore
                    // is reached and its own size check decides.
                    if (LayoutManager.findLastCompletelyVisibleItemPosition() == medicalList.size() - 1) {
                        loadMore();
                    }
                }
            }
        });
    }

    /**
     * Appends the next page of up to 20 items from medicalListAll after a 3 second delay. Example:
     * with 25 shown and 60 in total, the runnable adds indices 25 to 44 and added becomes 20.
     */
    private void loadMore() {
        // Once every item of medicalListAll is shown this is false and scrolling to the end does
        // nothing.
        if (currentSize < medicalListAll.size()) {
            Toast.makeText(getApplicationContext(), "Loading...", Toast.LENGTH_SHORT).show();
            // Created on the UI thread, so the runnable also runs there, where the adapter's list
            // may be changed.
            Handler handler = new Handler();
            final Runnable r = new Runnable() {
                int upperLimit = 0;
                int scale = 20;

                public void run() {
                    // The start is read again when the runnable runs, because medicalList may have
                    // changed during the 3 second delay.
                    int start = medicalList.size();
                    currentSize = start;
                    upperLimit = currentSize + scale;
                    int added = 0;
                    while (currentSize < upperLimit && currentSize < medicalListAll.size()) {
                        medicalList.add(medicalListAll.get(currentSize));
                        currentSize++;
                        added++;
                    }
                    // After a sort the old positions are meaningless, so a full refresh replaces
                    // the range insert once and the flag is cleared.
                    if (isFiltering) {
                        mAdapter.notifyDataSetChanged();
                        isFiltering = false;
                    } else mAdapter.notifyItemRangeInserted(start, added);
                    isLoading = false;
                }
            };
            handler.postDelayed(r, 3000);
            // Set only when the runnable that clears it is posted.
            isLoading = true;
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_medical_filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.action_filter:
                final Dialog filterDialog = new Dialog(this);
                filterDialog.setContentView(R.layout.dialog_filter);
                final Spinner type1Spinner = (Spinner) filterDialog.findViewById(R.id.spinnerFilterType1);
                final Spinner type2Spinner = (Spinner) filterDialog.findViewById(R.id.spinnerFilterType2);
                Button filterButton = (Button) filterDialog.findViewById(R.id.filter_btn);
                filterDialog.show();

                filterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Set before matching, so it stays true even when no branch below matches.
                        isFiltering = true;
                        // Each branch accepts either of two label pairs for the same sort: the
                        // English and the Arabic entries of the shared dialog_filter spinners.
                        // Only the loaded page is sorted, and medicalListAll keeps
                        // server order, so pages appended later are not in sorted order.
                        if ((type1Spinner.getSelectedItem().equals("Filter By Name") && type2Spinner.getSelectedItem().equals("Ascending")) || (type1Spinner.getSelectedItem().equals("\u062a\u0635\u0646\u064a\u0641 \u062d\u0633\u0628 \u0627\u0644\u0627\u0633\u0645") && type2Spinner.getSelectedItem().equals("\u062a\u0635\u0627\u0639\u062f\u064a"))) {
                            Collections.sort(medicalList, new Comparator<Medical>() {
                                public int compare(Medical o1, Medical o2) {
                                    return o1.getMedicalTitle().compareToIgnoreCase(o2.getMedicalTitle());
                                }
                            });
                        } else if ((type1Spinner.getSelectedItem().equals("Filter By Name") && type2Spinner.getSelectedItem().equals("Descending")) || (type1Spinner.getSelectedItem().equals("\u062a\u0635\u0646\u064a\u0641 \u062d\u0633\u0628 \u0627\u0644\u0627\u0633\u0645") && type2Spinner.getSelectedItem().equals("\u062a\u0646\u0627\u0632\u0644\u064a"))) {
                            Collections.sort(medicalList, new Comparator<Medical>() {
                                public int compare(Medical o1, Medical o2) {
                                    return o2.getMedicalTitle().compareToIgnoreCase(o1.getMedicalTitle());
                                }
                            });
                        } else if ((type1Spinner.getSelectedItem().equals("Filter By Price") && type2Spinner.getSelectedItem().equals("Ascending")) || (type1Spinner.getSelectedItem().equals("\u062a\u0635\u0646\u064a\u0641 \u062d\u0633\u0628 \u0627\u0644\u0633\u0639\u0631") && type2Spinner.getSelectedItem().equals("\u062a\u0635\u0627\u0639\u062f\u064a"))) {
                            // Prices compare as integers; equal prices keep their current relative
                            // order because Collections.sort is stable.
                            Collections.sort(medicalList, new Comparator<Medical>() {
                                public int compare(Medical o1, Medical o2) {
                                    return Integer.valueOf(o1.getMedicalPrice()).compareTo(o2.getMedicalPrice());
                                }
                            });
                        } else if ((type1Spinner.getSelectedItem().equals("Filter By Price") && type2Spinner.getSelectedItem().equals("Descending")) || (type1Spinner.getSelectedItem().equals("\u062a\u0635\u0646\u064a\u0641 \u062d\u0633\u0628 \u0627\u0644\u0633\u0639\u0631") && type2Spinner.getSelectedItem().equals("\u062a\u0646\u0627\u0632\u0644\u064a"))) {
                            Collections.sort(medicalList, new Comparator<Medical>() {
                                public int compare(Medical o1, Medical o2) {
                                    return Integer.valueOf(o2.getMedicalPrice()).compareTo(o1.getMedicalPrice());
                                }
                            });
                        } else if ((type1Spinner.getSelectedItem().equals("Filter By Rating") && type2Spinner.getSelectedItem().equals("Ascending")) || (type1Spinner.getSelectedItem().equals("\u062a\u0635\u0646\u064a\u0641 \u062d\u0633\u0628 \u0627\u0644\u062a\u0642\u064a\u064a\u0645") && type2Spinner.getSelectedItem().equals("\u062a\u0635\u0627\u0639\u062f\u064a"))) {
                            // Same as the price sorts but on the star rating.
                            Collections.sort(medicalList, new Comparator<Medical>() {
                                public int compare(Medical o1, Medical o2) {
                                    return Integer.valueOf(o1.getMedicalStars()).compareTo(o2.getMedicalStars());
                                }
                            });
                        } else if ((type1Spinner.getSelectedItem().equals("Filter By Rating") && type2Spinner.getSelectedItem().equals("Descending")) || (type1Spinner.getSelectedItem().equals("\u062a\u0635\u0646\u064a\u0641 \u062d\u0633\u0628 \u0627\u0644\u062a\u0642\u064a\u064a\u0645") && type2Spinner.getSelectedItem().equals("\u062a\u0646\u0627\u0632\u0644\u064a"))) {
                            Collections.sort(medicalList, new Comparator<Medical>() {
                                public int compare(Medical o1, Medical o2) {
                                    return Integer.valueOf(o2.getMedicalStars()).compareTo(o1.getMedicalStars());
                                }
                            });
                        }
                        filterDialog.dismiss();
                        // Redraws all rows because the sort moved items without reporting
                        // positions.
                        mAdapter.notifyDataSetChanged();
                    }
                });
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the list from the cached arrays, stopping after the last row or at the first row
     * whose id is 0. Images are read from storage by "Image" plus the title, and the last
     * argument is 0 here, against 1 for fetched items.
     */
    void UpdateMedicalsCategoryOffline() {
        try {
            int num_medicals = 0;
            // Stops at the array's end, so an array with no zero-id row is read fully.
            while (num_medicals < j_medical_int.length && j_medical_int[num_medicals][0] !=0) {
                // Column order here must match the order doInBackground stores them and the
                // Medical constructor's parameters.
                Medical m = new Medical(j_medical_int[num_medicals][0], j_medical_int[num_medicals][1], j_medical_string[num_medicals][0], j_medical_string[num_medicals][1], j_medical_string[num_medicals][2], j_medical_int[num_medicals][2], j_medical_string[num_medicals][3], j_medical_string[num_medicals][4], j_medical_string[num_medicals][5], j_medical_string[num_medicals][6], utility.loadBitmap(getApplicationContext(), "Image" + j_medical_string[num_medicals][1]), j_medical_string[num_medicals][7], j_medical_int[num_medicals][3], j_medical_int[num_medicals][4], j_medical_int[num_medicals][5], j_medical_string[num_medicals][8], j_medical_int[num_medicals][6], j_medical_string[num_medicals][9],0);
                // Appends to whatever medicalList already holds; it is not cleared first.
                medicalList.add(m);
                // Notifies after each row, redrawing the whole grid once per item.
                mAdapter.notifyDataSetChanged();
                num_medicals++;
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs the category request off the UI thread; medicals holds the items this task will show
     * first.
     */
    private class GetMedicalTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog mProgressDialog = new ProgressDialog(MedicalsActivity.this);
        private String error;
        private int Type;
        private ArrayList<Medical> medicals = new ArrayList<>();

        GetMedicalTask(int i) {
            Type = i;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Canceling the dialog finishes the whole activity rather than just hiding the dialog.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage(getResources().getString(R.string.toast_fetch_category_books));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    Toast.makeText(getApplicationContext().getApplicationContext(), "Canceled", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
            // Every task created in this class passes 0, so the dialog is shown on the first
            // attempt and on each retry.
            if (Type == 0) {
                mProgressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The category is the only request parameter.
            params.add(new BasicNameValuePair("MedicalCategory", Category));

            jsonObjectResult = jsonParser.makeHttpRequest(READMedical_URL, params);

            if (jsonObjectResult == null) {
                error = "No Internet Connection";
                return false;
            } else {
                try {
                    // Any success value other than 1 returns the server's message as the error.
                    if (jsonObjectResult.getInt("success") == 1) {
                        JSONArray MedicalsArray = jsonObjectResult.getJSONArray("MedicalsInfo");
                        // Arrays hold at least 100 rows: 30 entries give 100 rows with rows 30 to
                        // 99 left at id 0, while 150 entries give 150 rows.
                        j_medical_int = new int[Math.max(100, MedicalsArray.length())][7];
                        j_medical_string = new String[Math.max(100, MedicalsArray.length())][10];
                        counter = 0;
                        // Every fetched item gets this bundled logo as its bitmap.
                        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.paper_town_logo_150);
                        // The task's own list is filled here; onPostExecute puts it in medicalList.
                        // The full list starts empty, also after a failed earlier attempt.
                        medicalListAll.clear();
                        // Walks the response from last to first; rows are stored at index i and
                        // keep response order, but both lists receive entries in reverse. For
                        // entries A, B, C the lists get C, B, A.
                        for (int i = MedicalsArray.length() - 1; i >= 0; i--) {
                            JSONObject medicalObj = MedicalsArray.getJSONObject(i);
                            j_medical_int[i][0] = medicalObj.getInt("MedicalID");
                            j_medical_int[i][1] = medicalObj.getInt("VendorID");
                            j_medical_int[i][2] = medicalObj.getInt("MedicalVolume");
                            j_medical_int[i][3] = medicalObj.getInt("MedicalPrice");
                            j_medical_int[i][4] = medicalObj.getInt("MedicalStars");
                            j_medical_int[i][5] = medicalObj.getInt("Approved");
                            j_medical_int[i][6] = 0;
                            j_medical_string[i][0] = medicalObj.getString("VendorName");
                            j_medical_string[i][1] = medicalObj.getString("MedicalTitle");
                            j_medical_string[i][2] = medicalObj.getString("MedicalAuthor");
                            j_medical_string[i][3] = medicalObj.getString("MedicalEdition");
                            j_medical_string[i][4] = medicalObj.getString("MedicalCategory");
                            j_medical_string[i][5] = medicalObj.getString("MedicalTag");
                            j_medical_string[i][6] = medicalObj.getString("MedicalDescription");
                            j_medical_string[i][7] = medicalObj.getString("MedicalImage");
                            j_medical_string[i][8] = medicalObj.getString("MedicalType");
                            j_medical_string[i][9] = medicalObj.getString("MedicalStatus");
                            Medical m = new Medical(j_medical_int[i][0], j_medical_int[i][1], j_medical_string[i][0], j_medical_string[i][1], j_medical_string[i][2], j_medical_int[i][2], j_medical_string[i][3], j_medical_string[i][4], j_medical_string[i][5], j_medical_string[i][6], image, j_medical_string[i][7], j_medical_int[i][3], j_medical_int[i][4], j_medical_int[i][5], j_medical_string[i][8], j_medical_int[i][6], j_medical_string[i][9],1);
                            // The first 25 in loop order, meaning the last 25 entries of the
                            // response, become the first visible page.
                            if (counter < 25) medicals.add(m);
                            medicalListAll.add(m);
                            counter++;
                        }
                        // Lets loadMore continue after the first page: with 60 entries currentSize
                        // is 25 and pages of 20 follow from index 25.
                        currentSize = medicals.size();
                        // Saved only after the whole array parsed, under keys that include the
                        // category.
                        utility.writeArray2Int(getApplicationContext(), j_medical_int, "MedicalInt" + Category);
                        utility.writeArray2String(getApplicationContext(), j_medical_string, "MedicalString" + Category);
                        utility.writeNumber(getApplicationContext(), 1, "Medical " + Category);
                        return true;
                    } else {
                        error = jsonObjectResult.getString("message");
                        return false;
                    }
                } catch (Exception e) {
                    // counter is the number of entries parsed before the failure, since it is
                    // incremented only after an entry finishes.
                    error = "error in object" + counter;
                    return false;
                }
            }
        }


        @Override
        protected void onPostExecute(Boolean bo) {
            super.onPostExecute(bo);
            try {
                // Dismissed before the outcome is handled, so a retry shows a fresh dialog of its
                // own.
                if (Type == 0) {
                    mProgressDialog.dismiss();
                }

                if (bo) {
                    // The task's page replaces the list instead of adding to it.
                    medicalList.clear();
                    medicalList.addAll(medicals);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Starts a fresh task, because an AsyncTask runs only once; the first attempt
                    // plus 7 retries make 8 attempts before the error is shown and the activity
                    // closes.
                    if (tryCount < 7) {
                        new GetMedicalTask(0).execute();
                        tryCount++;

                    }else{
                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                        finish();
                    }

                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Converts density-independent pixels using the display density and rounds; at density 2.0, 8
     * dp gives 16 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Gives each grid cell left and right offsets so that the gaps between neighbouring columns
     * all equal spacing.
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
            // Positions fill rows left to right, so position 4 in 3 columns is column 1.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With 3 columns and spacing 30: column 0 gets left 30 and right 10, column 1 gets
                // 20 and 20, column 2 gets 10 and 30, so both outer edges and each inner gap
                // (10+20) are 30.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top offset; every row gets a bottom one, so rows are
                // also spaced by spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, 3 columns and spacing 30 give left and right offsets of 0 and 20,
                // 10 and 10, then 20 and 0, so the outer edges are 0 and each inner gap is still
                // 30.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                // Rows after the first get a top offset, separating rows with no space above the
                // first row.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
