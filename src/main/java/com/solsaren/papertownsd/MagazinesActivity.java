/*
 * Shows the magazines of one category in a three-column grid and lets the user re-sort them by
 * name, price or star rating. onCreate reads the server base URL and login status through Utility,
 * builds the request URL, sets up the grid and starts GetMagazineTask. That task posts the
 * category in the background, copies each reply row into two shared 2-D arrays that Utility saves
 * under category-based keys, and builds Magazine objects that onPostExecute puts into magazineList
 * before notifying the adapter. Failed fetches are retried up to seven times.
 * UpdateMagazinesCategoryOffline rebuilds magazineList from the same arrays, so it needs them to
 * be filled first.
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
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

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MagazinesActivity extends AppCompatActivity {
    private String READMagazine_URL, Server_URL,WishlistRemove_URL,Wishlist_URL,Review_URL;
    /**
     * One row per magazine: columns 0 to 8 hold ID, vendor ID, edition number, the prices for 1,
     * 2, 3, 6 and 12 issues, and stars. Column 9 is always set to 0. A row whose ID is 0 counts as
     * empty.
     */
    private int j_magazine_int[][] = new int[100][10];
    /**
     * Parallel to j_magazine_int by row: vendor name, name, publisher, edition name, edition
     * description, category, description, type, status and image string, in that column order.
     */
    private String j_magazine_string[][] = new String[100][10];
    private int LoginStatus;
    private int counter;
    private Bitmap image;
    private String Category;
    private RecyclerView recyclerView;
    /**
     * The same instance is handed to the adapter in onCreate, so it is cleared, refilled and
     * sorted in place and never reassigned.
     */
    private List<Magazine> magazineList;
    private MagazinesAdapter mAdapter;
    /**
     * Counts retries after failed fetches and is shared by every GetMagazineTask, since each retry
     * is a new task object.
     */
    private int tryCount;
    private Utility utility =new Utility();
    private JSONParser jsonParser = new JSONParser();
    private JSONObject jsonObjectResult = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        LoginStatus=0;
        counter=0;
        Category = "null";
        // Category is sent as the request value, used to filter reply rows, and appended to every
        // storage key, so each category is cached separately.
        Category = getIntent().getStringExtra("Category");
        magazineList = new ArrayList<>();
        tryCount=0;
        // The path is appended directly, so the stored base URL must end with a slash for the
        // request URL to be valid.
        Server_URL = utility.readString(getApplicationContext(), "Server_URL");
        READMagazine_URL = Server_URL + "SudaBookie/readMagazinesCategoryInfo.php";
        LoginStatus = utility.readNumber(getApplicationContext(), "LoginStatus");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mAdapter = new MagazinesAdapter(MagazinesActivity.this,magazineList);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        // The span count here must match the grid's 3 columns, or the decoration computes the
        // wrong column for each item.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, dpToPx(10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new MyDividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL, 30));
        recyclerView.setAdapter(mAdapter);
        utility.readNumber(getApplicationContext(), "Magazine " + Category);
        try {
            // Type 0 makes the task show its progress dialog during this first fetch.
            GetMagazineTask MagazineTask= new GetMagazineTask(0);
            MagazineTask.execute();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_magazine_filter, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;

            // Sorting happens only when the dialog's button is pressed. Picking spinner values
            // alone changes nothing.
            case R.id.action_filter:
                final Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.dialog_filter);
                final Spinner type1 = (Spinner) dialog.findViewById(R.id.spinnerFilterType1);
                final Spinner type2 = (Spinner) dialog.findViewById(R.id.spinnerFilterType2);
                final Button btn_filter = (Button) dialog.findViewById(R.id.filter_btn);
                dialog.show();
                btn_filter.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Choose Sort Mode
                        if (type1.getSelectedItem().equals("Filter By Name") && type2.getSelectedItem().equals("Ascending") ||
                                type1.getSelectedItem().equals("تصنيف حسب الاسم") && type2.getSelectedItem().equals("تصاعدي"))
                        {

                            // Collections.sort is stable, so magazines with equal names keep their
                            // current relative order. The comparison ignores case, so "abc" and
                            // "ABC" tie.
                            Collections.sort(magazineList, new Comparator<Magazine>() {
                                @Override
                                public int compare(Magazine o1, Magazine o2) {
                                    return o1.getMagazineName().compareToIgnoreCase(o2.getMagazineName());
                                }
                            });
                        }
                        else if (type1.getSelectedItem().equals("Filter By Name") && type2.getSelectedItem().equals("Descending") ||
                                type1.getSelectedItem().equals("تصنيف حسب الاسم") && type2.getSelectedItem().equals("تنازلي"))
                        {
                            Collections.sort(magazineList, new Comparator<Magazine>() {
                                @Override
                                public int compare(Magazine o1, Magazine o2) {
                                    return o2.getMagazineName().compareToIgnoreCase(o1.getMagazineName());
                                }
                            });
                        }
                        else if (type1.getSelectedItem().equals("Filter By Price") && type2.getSelectedItem().equals("Ascending") ||
                                type1.getSelectedItem().equals("تصنيف حسب السعر") && type2.getSelectedItem().equals("تصاعدي"))
                        {

                            Collections.sort(magazineList, new Comparator<Magazine>() {
                                @Override
                                public int compare(Magazine o1, Magazine o2) {
                                    // Boxing to Integer allows compareTo. For example, prices 15,
                                    // 5 and 10 sort to 5, 10 and 15.
                                    Integer MagazinePriceO1 =o1.getMagazinePrice1Issue();
                                    Integer MagazinePriceO2 =o2.getMagazinePrice1Issue();
                                    return MagazinePriceO1.compareTo(MagazinePriceO2);
                                }
                            });
                        }
                        else if (type1.getSelectedItem().equals("Filter By Price") && type2.getSelectedItem().equals("Descending") ||
                                type1.getSelectedItem().equals("تصنيف حسب السعر") && type2.getSelectedItem().equals("تنازلي"))
                        {
                            // The arguments are swapped relative to the ascending comparator,
                            // which reverses the order. For example, 15, 5 and 10 become 15, 10
                            // and 5.
                            Collections.sort(magazineList, new Comparator<Magazine>() {
                                @Override
                                public int compare(Magazine o1, Magazine o2) {
                                    Integer MagazinePriceO1 =o1.getMagazinePrice1Issue();
                                    Integer MagazinePriceO2 =o2.getMagazinePrice1Issue();
                                    return MagazinePriceO2.compareTo(MagazinePriceO1);                                }
                            });
                        }
                        else if (type1.getSelectedItem().equals("Filter By Rating") && type2.getSelectedItem().equals("Ascending") ||
                                type1.getSelectedItem().equals("تصنيف حسب التقييم") && type2.getSelectedItem().equals("تصاعدي"))
                        {

                            // Ranks by the stars value stored in column 8 of each row. Magazines
                            // with equal stars keep their current order.
                            Collections.sort(magazineList, new Comparator<Magazine>() {
                                @Override
                                public int compare(Magazine o1, Magazine o2) {
                                    Integer MagazineRatingO1 =o1.getMagazineStars();
                                    Integer MagazineRatingO2 =o2.getMagazineStars();
                                    return MagazineRatingO1.compareTo(MagazineRatingO2);                                }
                            });
                        }
                        else if (type1.getSelectedItem().equals("Filter By Rating") && type2.getSelectedItem().equals("Descending") ||
                                type1.getSelectedItem().equals("تصنيف حسب التقييم") && type2.getSelectedItem().equals("تنازلي"))
                        {
                            Collections.sort(magazineList, new Comparator<Magazine>() {
                                @Override
                                public int compare(Magazine o1, Magazine o2) {
                                    Integer MagazineRatingO1 =o1.getMagazineStars();
                                    Integer MagazineRatingO2 =o2.getMagazineStars();
                                    return MagazineRatingO2.compareTo(MagazineRatingO1);
                                }
                            });
                        }
                        // Reached even when no branch matched, in which case the list is unchanged
                        // and the rebind is harmless. Sorting reorders only magazineList, so the
                        // saved arrays keep server order.
                        dialog.dismiss();
                        mAdapter.notifyDataSetChanged();
                    }
                });
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Computes per-item padding so that every column ends up with the same width and the gaps
     * between columns are equal.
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
            // The column is the position modulo the span count. For example, position 4 in a
            // 3-column grid is column 1.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // For example, with spacing 30 and 3 columns, the left/right offsets are 30/10,
                // 20/20 and 10/30. Adjacent items then sum to 30, matching the outer edges.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top margin. Every other row is spaced by the bottom
                // margin of the row above it.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges and with spacing 30, the left/right offsets are 0/20, 10/10 and
                // 20/0. The inner gaps are still 30, and the outer sides get nothing.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
    // Converting dp to pixel
    private int dpToPx(int dp) {
        Resources r = getResources();
        // applyDimension multiplies by the screen density, and the result is rounded to the
        // nearest pixel. For example, 10dp at density 2.0 gives 20px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
    /**
     * Fetches the category's magazines off the main thread into a list of its own, which replaces
     * magazineList on the main thread, and saves the raw rows for offline use.
     */
    private class GetMagazineTask extends AsyncTask<Void, Void, Boolean> {
        private String error;
        private ArrayList<Magazine> magazines = new ArrayList<>();
        /**
         * Created together with the task, which happens in onCreate and onPostExecute, so the
         * dialog is always built on the main thread.
         */
        private ProgressDialog mProgressDialog = new ProgressDialog(MagazinesActivity.this);
        private int Type;
        GetMagazineTask(int type)
        {
            // Type 0 shows a progress dialog while fetching
            Type=type;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage(getResources().getString(R.string.toast_fetch_category_magazines));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The listener is set before the dialog can be shown, so cancelling during a fetch
            // closes this screen instead of leaving an empty grid.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    Toast.makeText(getApplicationContext().getApplicationContext(), "Canceled", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
            if (Type==0)
            {
                mProgressDialog.show();
            }
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            // The only posted parameter is the category. The parser's null result is treated as no
            // connection.
            List nameValuePairs = new ArrayList();
            nameValuePairs.add(new BasicNameValuePair("MagazineCategory", Category));
            jsonObjectResult = jsonParser.makeHttpRequest(READMagazine_URL, nameValuePairs);
            if (jsonObjectResult == null) {
                error = "No Internet Connection";
                return false;
            } else {
                try {
                    // Any value other than 1 takes the server's "message" text as the error. A
                    // missing key throws and lands in the catch below.
                    int success = jsonObjectResult.getInt("success");
                    if (success == 1) {
                        JSONArray MagazinesArray = jsonObjectResult.getJSONArray("MagazinesInfo");
                        // Fresh arrays on every fetch keep rows from an earlier reply from
                        // surviving. The offline rebuild stops at the first row whose ID is 0, so
                        // leftover rows would be shown again. They have at least 100 rows, and one
                        // per entry when the reply has more.
                        j_magazine_int = new int[Math.max(100, MagazinesArray.length())][10];
                        j_magazine_string = new String[Math.max(100, MagazinesArray.length())][10];
                        counter=0;
                        // Decoded once per fetch and shared by every Magazine built in the loop,
                        // rather than decoded for each row.
                        Bitmap star_filled = BitmapFactory.decodeResource(getResources(), R.drawable.star_filled);
                        BitmapFactory.decodeResource(getResources(), R.drawable.heart_filled);
                        Bitmap paper_town = BitmapFactory.decodeResource(getResources(), R.drawable.paper_town_logo_150);
                        // The task's own list is filled here; onPostExecute puts it in
                        // magazineList and tells the adapter.
                        // Rows are read from last to first, so the shown list ends up in reverse
                        // server order. Each row is stored at its own JSON index, so the arrays
                        // keep server order.
                        for (int i = MagazinesArray.length() - 1; i >= 0; i--) {
                            JSONObject magazineObj = MagazinesArray.getJSONObject(i);
                            j_magazine_int[i][0] = magazineObj.getInt("MagazineID");
                            j_magazine_int[i][1] = magazineObj.getInt("VendorID");
                            j_magazine_int[i][2] = magazineObj.getInt("MagazineEditionNumber");
                            j_magazine_int[i][3] = magazineObj.getInt("MagazinePrice1Issue");
                            j_magazine_int[i][4] = magazineObj.getInt("MagazinePrice2Issue");
                            j_magazine_int[i][5] = magazineObj.getInt("MagazinePrice3Issue");
                            j_magazine_int[i][6] = magazineObj.getInt("MagazinePrice6Issue");
                            j_magazine_int[i][7] = magazineObj.getInt("MagazinePrice12Issue");
                            j_magazine_int[i][8] = magazineObj.getInt("MagazineStars");
                            j_magazine_int[i][9] = 0;
                            j_magazine_string[i][0] = magazineObj.getString("VendorName");
                            j_magazine_string[i][1] = magazineObj.getString("MagazineName");
                            j_magazine_string[i][2] = magazineObj.getString("MagazinePublisher");
                            j_magazine_string[i][3] = magazineObj.getString("MagazineEditionName");
                            j_magazine_string[i][4] = magazineObj.getString("MagazineEditionDescription");
                            j_magazine_string[i][5] = magazineObj.getString("MagazineCategory");
                            j_magazine_string[i][6] = magazineObj.getString("MagazineDescription");
                            j_magazine_string[i][7] = magazineObj.getString("MagazineType");
                            j_magazine_string[i][8] = magazineObj.getString("MagazineStatus");
                            j_magazine_string[i][9] = magazineObj.getString("MagazineImage");
                            Magazine magazine=new Magazine(j_magazine_int[i][0], j_magazine_int[i][1], j_magazine_string[i][0], j_magazine_string[i][1],
                                    j_magazine_string[i][2], j_magazine_int[i][2], j_magazine_string[i][3],
                                    j_magazine_string[i][4], j_magazine_string[i][5], j_magazine_string[i][6], paper_town,
                                    j_magazine_string[i][7],  j_magazine_int[i][3], j_magazine_int[i][4],
                                    j_magazine_int[i][5],  j_magazine_int[i][6],
                                    j_magazine_int[i][7], j_magazine_string[i][8], j_magazine_int[i][8],
                                    j_magazine_int[i][9], star_filled, j_magazine_string[i][9], 1);
                            // Rows of any category are still stored in the arrays and saved. Only
                            // matching rows are shown. For example, a 3-row reply with one row
                            // from another category shows 2 magazines but saves 3 rows.
                            if (magazineObj.getString("MagazineCategory").equals(Category))
                                magazines.add(magazine);
                            }
                        // All rows are saved, including the trailing empty ones, so at least 100
                        // rows are stored. The number 1 under "Magazine " plus the category marks
                        // this category as saved. These writes run on the background thread before
                        // true is returned.
                        utility.writeArray2Int(getApplicationContext(), j_magazine_int, "MagazineInt" + Category);
                        utility.writeArray2String(getApplicationContext(), j_magazine_string, "MagazineString" + Category);
                        utility.writeNumber(getApplicationContext(), 1, "Magazine " + Category);
                        return true;
                    } else {
                        // server reported a failure
                        error =jsonObjectResult.getString("message");
                    }
                } catch (Exception e) {
                    // Any parse error leaves the arrays freshly reallocated and only partly
                    // filled, with nothing saved. Returning false keeps onPostExecute from showing
                    // any partial list.
                    error ="error in object" + counter;
                }
            }
            return false;    }
        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            try {
                if (Type==0)
                {
                    mProgressDialog.dismiss();
                }
                // On success the list is replaced as a whole. On failure magazineList is left
                // untouched.
                if (success) {
                    magazineList.clear();
                    magazineList.addAll(magazines);
                    mAdapter.notifyDataSetChanged();
                }
                else {
                    // tryCount moves from 0 to 7, so there are seven retries and eight requests in
                    // total. Each retry shows its own progress dialog. After the eighth failure,
                    // that task's error is shown and the screen closes.
                    if (tryCount<7)
                    {
                        new GetMagazineTask(0).execute();
                        tryCount++;
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            } catch (Exception e) {
                // Catches anything thrown while dismissing the dialog, updating the list or
                // starting a retry, and reports it as a toast instead of crashing.
                Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Appends to magazineList without clearing it first. This method reads only the in-memory
     * arrays, not the copies saved through Utility. The final Magazine argument is 0, where the
     * online path passes 1.
     */
    void UpdateMagazinesCategoryOffline()
    {
        try {
            Bitmap star_filled = BitmapFactory.decodeResource(getResources(), R.drawable.star_filled);
            BitmapFactory.decodeResource(getResources(), R.drawable.heart_filled);
            int i = 0;
            // Stops at the first empty row (ID 0) or after the last row. Rows are added in index
            // order, with no category check, unlike the online path.
            while(i < j_magazine_int.length && j_magazine_int[i][0] != 0) {
                Magazine magazine = new Magazine(j_magazine_int[i][0], j_magazine_int[i][1], j_magazine_string[i][0], j_magazine_string[i][1],
                        j_magazine_string[i][2], j_magazine_int[i][2], j_magazine_string[i][3],
                        j_magazine_string[i][4], j_magazine_string[i][5], j_magazine_string[i][6], image,
                        j_magazine_string[i][7],  j_magazine_int[i][3], j_magazine_int[i][4],
                        j_magazine_int[i][5],  j_magazine_int[i][6],
                        j_magazine_int[i][7], j_magazine_string[i][8], j_magazine_int[i][8],
                        j_magazine_int[i][9], star_filled, j_magazine_string[i][9], 0);
                magazineList.add(magazine);
                // The adapter is notified after every row, so the grid refreshes once per magazine
                // added.
                mAdapter.notifyDataSetChanged();
                i++;
            }
        }catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
