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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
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

public class BooksActivity extends AppCompatActivity {
    private ArrayList<Integer> j_id = new ArrayList<>();
    private ArrayList<Integer> j_vendorid = new ArrayList<>();
    private ArrayList<String> j_vendorname = new ArrayList<>();
    private ArrayList<String> j_name = new ArrayList<>();
    private ArrayList<String> j_author = new ArrayList<>();
    private ArrayList<String> j_category = new ArrayList<>();
    private ArrayList<String> j_Description = new ArrayList<>();
    private ArrayList<Bitmap> j_cover = new ArrayList<>();
    private ArrayList<String> j_coverURL = new ArrayList<>();
    private ArrayList<Integer> j_price_New = new ArrayList<>();
    private ArrayList<Integer> j_price_New_updated = new ArrayList<>();
    private ArrayList<Integer> j_price_UsedClean = new ArrayList<>();
    private ArrayList<Integer> j_price_UsedAcceptable = new ArrayList<>();
    private ArrayList<String> j_statues = new ArrayList<>();
    private ArrayList<String> j_type = new ArrayList<>();
    private ArrayList<Integer> j_stars = new ArrayList<>();

    private JSONParser jsonParser = new JSONParser();
    private JSONObject jsonObjectResult = null;
    private Utility utility = new Utility();
    private String READBook_URL;
    private String Server_URL;
    private Bitmap image;
    private int counter = 0;
    private String Category = "null";

    // Adapter
    private BooksAdapter mAdapter;
    // list to save books
    private List<Book> bookList = new ArrayList<>();
    private List<Book> bookListAll = new ArrayList<>();
    // recyclerView showing the books
    private RecyclerView recyclerView;
    // track current data size
    private int currentSize = 0;
    // track data loading
    boolean isLoading = false;
    // track if we filter items in the arrayList or not
    boolean isFiltering = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load Content View
        setContentView(R.layout.activity_category);

        // set the ToolBar as the ActionBar
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(getResources().getString(R.string.app_name));
        setSupportActionBar(mToolbar);

        //Enable the home button for the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Collect Data with Intent
        Category = getIntent().getStringExtra("Category");

        Server_URL = utility.readString(getApplicationContext(), "Server_URL");
        // Plain concatenation, so the stored Server_URL must end with a path separator.
        READBook_URL = Server_URL + "SudaBookie/readBooksCategoryInfo.php";

        // ************** Scroll Animation In RV List ************** //
        // Animation Effect Bottom ( Rise Up from Bottom to Top Effect )
        final LayoutAnimationController aniController = AnimationUtils.loadLayoutAnimation(getApplicationContext(), R.anim.grid_layout_animation_from_bottom);
        // ************** Scroll Animation In RV List ************** //

        // refer RV id
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mAdapter = new BooksAdapter(BooksActivity.this, bookList);

        // make new instance of gridLayoutManager
        GridLayoutManager _gLayoutManager = new GridLayoutManager(getApplicationContext(), 3);

        // set layoutManager to RV
        recyclerView.setLayoutManager(_gLayoutManager);

        // spacing between grid items
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, dpToPx(0), true));

        // start animation
        recyclerView.setLayoutAnimation(aniController);
        recyclerView.addItemDecoration(new MyDividerItemDecoration(getApplicationContext(), LinearLayoutManager.VERTICAL, 30));
        recyclerView.setAdapter(mAdapter);

        // read the stored flag for this category's books
        utility.readNumber(getApplicationContext(), "Book " + Category);
        try {
            // Type 0 means a first load that shows the progress dialog.
            new GetBookTask(0).execute();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // Call scroll Listener in RV
        initScrollListener();
    }

    // ************** Download books from server ************** //
    private class GetBookTask extends AsyncTask<Void, Void, Boolean> {
        private String error;
        private int Type;
        // The books this download reads; onPostExecute swaps them into bookList on the UI thread.
        private ArrayList<Book> books = new ArrayList<>();
        /**
         * Built in a field initializer, so each task gets its own dialog, and the task must be
         * constructed on the UI thread with the activity as context.
         */
        private ProgressDialog mProgressDialog = new ProgressDialog(BooksActivity.this);

        GetBookTask(int type) {
            this.Type = type;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set mProgressDialog Before Start Task
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage(getResources().getString(R.string.toast_fetch_category_books));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Cancelling the dialog closes the whole screen instead of only stopping the download.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    Toast.makeText(getApplicationContext().getApplicationContext(), "Canceled", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
            // Only Type 0 shows the dialog, and onPostExecute dismisses it under the same
            // condition.
            if (Type == 0)
                mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // passing parameters to php file
            List param = new ArrayList<>();
            param.add(new BasicNameValuePair("BookCategory", Category));
            // connect to readBooksCategoryInfo php file to get the category's books from Server
            jsonObjectResult = jsonParser.makeHttpRequest(READBook_URL, param);

            if (jsonObjectResult == null) {
                error = "No Internet Connection";
                return false;
            }
            try {
                // store the pickup value provided by the server
                utility.writeNumber(getApplicationContext(), jsonObjectResult.getInt("PickupMARAD"), "PickupMARAD");

                // check success value from json file
                if (jsonObjectResult.getInt("success") == 1) {
                    // Result book Info List data
                    JSONArray arrayBooksInfo = jsonObjectResult.getJSONArray("BooksInfo");
                    // clear all list before filling it
                    j_id.clear();
                    j_vendorid.clear();
                    j_vendorname.clear();
                    j_name.clear();
                    j_author.clear();
                    j_category.clear();
                    j_Description.clear();
                    j_cover.clear();
                    j_coverURL.clear();
                    j_price_New.clear();
                    j_price_New_updated.clear();
                    j_price_UsedClean.clear();
                    j_price_UsedAcceptable.clear();
                    j_statues.clear();
                    j_type.clear();
                    j_stars.clear();
                    counter = 0;
                    // Get bitmaps of the star and heart icons
                    Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.star_filled);
                    Bitmap bitmapLiked = BitmapFactory.decodeResource(getResources(), R.drawable.heart_filled);
                    // clear all books before filling list, also those a failed earlier attempt left
                    bookListAll.clear();
                    // Fill List By Data From Server for each book
                    for (int i = arrayBooksInfo.length() - 1; i >= 0; i--) {
                        JSONObject c = arrayBooksInfo.getJSONObject(i);
                        // Decode JSON to get all book data
                        if (c.getInt("BookPriceNew") != 0) {
                            j_id.add(c.getInt("BookID"));
                            j_vendorid.add(c.getInt("VendorID"));
                            j_vendorname.add(c.getString("VendorName"));
                            j_name.add(c.getString("BookName"));
                            j_author.add(c.getString("BookAuthor"));
                            j_category.add(c.getString("BookCategory"));
                            j_Description.add(c.getString("BookDescription"));
                            j_coverURL.add(c.getString("BookImage"));
                            j_price_New.add(c.getInt("BookPriceNew"));
                            j_price_New_updated.add(c.getInt("BookPriceNewUpdated"));
                            j_statues.add(c.getString("BookStatus"));
                            j_stars.add(c.getInt("BookStars"));

                            Book book = new Book("BookImage", c.getInt("BookID"), c.getInt("VendorID"), c.getString("VendorName"), c.getString("BookName"), c.getString("BookAuthor"), c.getString("BookCategory"), c.getString("BookDescription"), image, c.getInt("BookPriceNew"), c.getInt("BookPriceNewUpdated"), c.getInt("BookPriceUsedClean"), c.getInt("BookPriceUsedAcceptable"), c.getString("BookStatus"), c.getInt("BookStars"), bitmap1, 1, bitmapLiked, c.getString("BookImage"), 1);
                            // show only the first 25 books at first
                            if (counter < 25) {
                                books.add(book);
                            }

                            bookListAll.add(book);
                            counter++;
                        }
                    }

                    // update current size
                    currentSize = books.size();

                    // save Data to offline database
                    utility.writeListInt(getApplicationContext(), j_id, "BookID" + Category);
                    utility.writeListInt(getApplicationContext(), j_vendorid, "VendorID" + Category);
                    utility.writeList(getApplicationContext(), j_vendorname, "VendorName" + Category);
                    utility.writeList(getApplicationContext(), j_name, "BookName" + Category);
                    utility.writeList(getApplicationContext(), j_author, "BookAuthor" + Category);
                    utility.writeList(getApplicationContext(), j_category, "BookCategory" + Category);
                    utility.writeList(getApplicationContext(), j_Description, "BookDescription" + Category);
                    utility.writeList(getApplicationContext(), j_coverURL, "BookImage" + Category);
                    utility.writeListInt(getApplicationContext(), j_price_New, "BookPriceNew" + Category);
                    utility.writeListInt(getApplicationContext(), j_price_New_updated, "BookPriceNewUpdated" + Category);
                    utility.writeList(getApplicationContext(), j_statues, "BookStatus" + Category);
                    utility.writeListInt(getApplicationContext(), j_stars, "BookStars" + Category);
                    // The flag for this category is written last, so it is only stored after every
                    // list above has been saved.
                    utility.writeNumber(getApplicationContext(), 1, "Book " + Category);
                    return true;
                } else {
                    // If there is no data to download ,, stop downloading and retrieve message from the server
                    error = jsonObjectResult.getString("message");
                    return false;
                }
            } catch (Exception ex) {
                // Send an exception message to the interface
                error = "error in object" + counter;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            try {
                if (Type == 0)
                    mProgressDialog.dismiss();
                if (success) {
                    bookList.clear();
                    bookList.addAll(books);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // check number of retries
                    if (tryCount < 7) {
                        // restart task again in case of there is any errors in downloading data from server
                        new GetBookTask(0).execute();
                        tryCount++;
                    } else {
                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    // track number of retries of GetBookTask
    private int tryCount = 0;

    // ************** Check if user reach last position in recycler view ************** //
    private void initScrollListener() {
        // call this function to listen on scroll items inside RV
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // check if we reach the end to determine if we will load other 20 items
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (!isLoading) {
                    // check if we reach the last view in the screen
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == bookList.size() - 1) {
                        //bottom load
                        loadMore();
                    }
                }
            }
        });
    }

    // ************** load additional 20 items to the screen ************** //
    private void loadMore() {
        // check if we reach the end of the list

        if (currentSize < bookListAll.size()) {
            Toast.makeText(getApplicationContext(), "Loading...", Toast.LENGTH_LONG).show();
            // Raised only here, where the delayed runnable that clears it is posted, so further
            // scroll events are ignored until that runnable has run.
            isLoading = true;
            //  Code using handler to make 3 sec delay
            final Handler handler = new Handler();

            // trigger function
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Paging resumes from the visible list's own size rather than the stored
                    // currentSize. Example: with 25 shown out of 60, this adds items 25 to 44 and
                    // leaves currentSize at 45; the next call adds the remaining 15.
                    int startIndex = bookList.size();
                    currentSize = bookList.size();
                    // Each page adds at most 20 items; the loop also stops at the end of
                    // bookListAll.
                    int endIndex = currentSize + 20;
                    int added = 0;

                    // add the next twenty to the list
                    while (currentSize < endIndex && currentSize < bookListAll.size()) {
                        bookList.add(bookListAll.get(currentSize));
                        currentSize++;
                        added++;
                    }

                    // check if we filter the list
                    if (isFiltering) {
                        // update list with new values
                        mAdapter.notifyDataSetChanged();
                        // reset to default value
                        isFiltering = false;
                    } else {
                        // update list with new values
                        mAdapter.notifyItemRangeInserted(startIndex, added);
                    }
                    isLoading = false;
                }
            }, 3000);
        }
    }

    // ************** Filter menu ************** //
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_book_filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // ************** listener for menu item ************** //
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle menu item clicks here.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_filter) {

            final Dialog dialog = new Dialog(BooksActivity.this);
            dialog.setContentView(R.layout.dialog_filter);
            final Spinner type1 = (Spinner) dialog.findViewById(R.id.spinnerFilterType1);
            final Spinner type2 = (Spinner) dialog.findViewById(R.id.spinnerFilterType2);
            Button btnFilterBook = (Button) dialog.findViewById(R.id.filter_btn);
            dialog.show();

            btnFilterBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // we want to filter
                    isFiltering = true;
                    // Each choice is matched against both the English and the Arabic spinner
                    // labels. If no pair matches, bookListAll keeps its order, but the visible
                    // list is still reset below.
                    if ((type1.getSelectedItem().equals("Filter By Name") && type2.getSelectedItem().equals("Ascending")) || (type1.getSelectedItem().equals("تصنيف حسب الاسم") && type2.getSelectedItem().equals("تصاعدي"))) {
                        Collections.sort(bookListAll, new Comparator<Book>() {
                            @Override
                            public int compare(Book o1, Book o2) {
                                return o1.getBookName().compareToIgnoreCase(o2.getBookName());
                            }
                        });
                    } else if ((type1.getSelectedItem().equals("Filter By Name") && type2.getSelectedItem().equals("Descending")) || (type1.getSelectedItem().equals("تصنيف حسب الاسم") && type2.getSelectedItem().equals("تنازلي"))) {
                        Collections.sort(bookListAll, new Comparator<Book>() {
                            @Override
                            public int compare(Book o1, Book o2) {
                                return o2.getBookName().compareToIgnoreCase(o1.getBookName());
                            }
                        });
                    } else if ((type1.getSelectedItem().equals("Filter By Price") && type2.getSelectedItem().equals("Ascending")) || (type1.getSelectedItem().equals("تصنيف حسب السعر") && type2.getSelectedItem().equals("تصاعدي"))) {
                        Collections.sort(bookListAll, new Comparator<Book>() {
                            @Override
                            public int compare(Book o1, Book o2) {
                                // Price ordering uses only BookPriceNew; BookPriceNewUpdated plays
                                // no part.
                                return Integer.valueOf(o1.getBookPriceNew()).compareTo(Integer.valueOf(o2.getBookPriceNew()));
                            }
                        });
                    } else if ((type1.getSelectedItem().equals("Filter By Price") && type2.getSelectedItem().equals("Descending")) || (type1.getSelectedItem().equals("تصنيف حسب السعر") && type2.getSelectedItem().equals("تنازلي"))) {
                        Collections.sort(bookListAll, new Comparator<Book>() {
                            @Override
                            public int compare(Book o1, Book o2) {
                                return Integer.valueOf(o2.getBookPriceNew()).compareTo(Integer.valueOf(o1.getBookPriceNew()));
                            }
                        });
                    } else if ((type1.getSelectedItem().equals("Filter By Rating") && type2.getSelectedItem().equals("Ascending")) || (type1.getSelectedItem().equals("تصنيف حسب التقييم") && type2.getSelectedItem().equals("تصاعدي"))) {
                        Collections.sort(bookListAll, new Comparator<Book>() {
                            @Override
                            public int compare(Book o1, Book o2) {
                                return Integer.valueOf(o1.getBookStars()).compareTo(Integer.valueOf(o2.getBookStars()));
                            }
                        });
                    } else if ((type1.getSelectedItem().equals("Filter By Rating") && type2.getSelectedItem().equals("Descending")) || (type1.getSelectedItem().equals("تصنيف حسب التقييم") && type2.getSelectedItem().equals("تنازلي"))) {
                        Collections.sort(bookListAll, new Comparator<Book>() {
                            @Override
                            public int compare(Book o1, Book o2) {
                                return Integer.valueOf(o2.getBookStars()).compareTo(Integer.valueOf(o1.getBookStars()));
                            }
                        });
                    }
                    // dismiss dialog
                    dialog.dismiss();
                    // clear current list
                    isLoading = true;
                    bookList.clear();
                    // reset current size to 0
                    currentSize = 0;
                    // update current list
                    mAdapter.notifyDataSetChanged();
                    // reset to default value
                    isLoading = false;
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    // ************** Offline version ************** //
    void UpdateBooksCategoryOffline() {
        try {
            Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.star_filled);
            Bitmap bitmapLiked = BitmapFactory.decodeResource(getResources(), R.drawable.heart_filled);

            // Rebuilds books from the parallel lists by index and appends them to bookList without
            // clearing it first. Used-copy prices are always 0 here, and covers are looked up
            // under "Image" followed by the book name.
            for (int i = 0; i < j_id.size(); i++) {
                Book book = new Book("BookImage", j_id.get(i), j_vendorid.get(i), j_vendorname.get(i), j_name.get(i), j_author.get(i), j_category.get(i), j_Description.get(i), utility.loadBitmap(getApplicationContext(), "Image" + j_name.get(i)), j_price_New.get(i), j_price_New_updated.get(i), 0, 0, j_statues.get(i), j_stars.get(i), bitmap1, 1, bitmapLiked, j_coverURL.get(i), 0);
                bookList.add(book);
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Exception: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // ************** GridSpacingItemDecoration Class ************** //
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        /**
         * Constructor Of GridSpacingItemDecoration Class
         */
        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        /**
         * Computes the spacing around each grid item based on its column
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // Worked example with spanCount 3, spacing 30 and includeEdge: columns 0, 1 and 2 get
            // left/right offsets of 30/10, 20/20 and 10/30. Every gap between neighbours therefore
            // totals 30, the same as the outer edges. Integer division truncates when spacing is
            // not a multiple of spanCount.
            int column = position % spanCount; // item column
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
                // Only the first row gets top spacing; every row gets bottom spacing, so the rows
                // are evenly spaced.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without the edge option the same example gives 0/20, 10/10 and 20/0, so the
                // outer edges get nothing and the inner gaps total 30.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        // Rounded to the nearest pixel; for example, 8dp at density 2.0 becomes 16px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    // ************** Press Back Button ************** //
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
