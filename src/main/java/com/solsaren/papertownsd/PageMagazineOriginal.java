/*
 * Shows one magazine's detail page. It reads the magazine ID from the launching intent, fetches
 * the magazine's info, reviews and wishlist status from the server in a background task, and fills
 * the header views and the two pager fragments once that task finishes. The server base address,
 * user ID and login state come from values stored through Utility, and every endpoint URL is built
 * from that base. Cart entries live in five parallel lists stored under separate keys and kept
 * aligned by index. Wishlist and review actions each post a form in their own AsyncTask, then
 * update the shared inUserWishlist flag or show a toast from onPostExecute on the UI thread.
 */
package com.solsaren.papertownsd;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that is also a View.OnClickListener; its onClick reacts only to the five header star
 * views and ignores any other view.
 */
public class PageMagazineOriginal extends AppCompatActivity implements View.OnClickListener {

    ViewPager viewPager;
    TabLayout tabs;
    Button addToCart;
    /**
     * Endpoint addresses, assigned in onCreate from the stored server base and null until then;
     * the background tasks read them off the UI thread.
     */
    private String READMagazine_URL, Wishlist_URL, WishlistRemove_URL, Review_URL, Server_URL;
    /**
     * Shared by every task below: each doInBackground assigns this field and then reads it back,
     * so the field holds whichever response arrived last.
     */
    private JSONParser jsonParser = new JSONParser();
    private JSONObject jsonObjectResult = null;
    private Utility utility = new Utility();
    /**
     * LoginStatus 1 means logged in and gates both the wishlist toggle and the review dialog.
     * inUserWishlist is 0 or 1 and picks add or remove on the heart tap; GetMagazineTask sets it
     * to 1, and the two wishlist tasks flip it on success.
     */
    private int LoginStatus = 0, inUserWishlist = 0;
    ImageView addToWishlist;
    /**
     * Heart bitmaps are decoded once in onCreate and swapped onto addToWishlist to show the
     * current wishlist state.
     */
    Bitmap heart_empty, heart_filed;

    /**
     * Starts as the intent extra (0 when absent) and is overwritten by the MagazineID the server
     * returns.
     */
    int MagazineID;
    TextView title, publisher, description, price, price1, price2, price3, statues;

    /**
     * Parallel cart lists: index i in all five describes one cart entry (title, publisher, amount,
     * subscription label, price). They are replaced by the stored copies on every add-to-cart tap.
     */
    ArrayList<String> CartTitle = new ArrayList<>();
    ArrayList<String> CartAuthor = new ArrayList<>();
    ArrayList<Integer> CartAmount = new ArrayList<>();
    ArrayList<String> CartSubscription = new ArrayList<>();
    ArrayList<Integer> CartPrice = new ArrayList<>();

    /**
     * Cleared and refilled by GetMagazineTask, then handed to the review fragment in
     * onPostExecute.
     */
    private List<Review> reviewList = new ArrayList<>();

    Bitmap star_filled, star_empty;
    ImageView mStar1, mStar5, mStar4, mStar3, mStar2;

    Bitmap reviewIcon;
    /**
     * Scratch fields overwritten for each review row while parsing; only the Review objects built
     * from them are kept.
     */
    int reviewID, reviewTypeID, reviewWriterID, reviewStars;
    String MagazineName, MagazinePublisher, MagazineCategory, reviewType, reviewWriterName, reviewText, reviewDate, MagazineDescription;
    String MagazineStatues;
    Bitmap image;
    ImageView cover;
    /**
     * Per-period prices as whole numbers. A price of 0 leaves that period's line at its layout
     * visibility, and the cart stores whichever of the three matches the chosen label.
     */
    int MagazinePrice3Months, MagazinePrice6Months, MagazinePrice1Year, MagazineStars;


    /**
     * Star count sent with a review. It lives on the activity, so a new dialog starts from the
     * last value chosen, or 3 if no star was ever tapped.
     */
    int review_stars = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every ID looked up below, or the casts and calls on the results
        // fail with a NullPointerException.
        setContentView(R.layout.page_magazine);


        // Initializing Toolbar and setting it as the actionbar
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("Paper Town");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.viewpagerPageMagazine);
        // The adapter is set before setupWithViewPager so the tabs can take their titles from
        // getPageTitle.
        setupViewPager(viewPager);
        tabs = (TabLayout) findViewById(R.id.tabs_layout);
        tabs.setupWithViewPager(viewPager);

        // The endpoint paths are appended to this base with no separator, so the stored base must
        // already end with one.
        Server_URL = utility.readString(getApplicationContext(), "Server_URL");
        READMagazine_URL = Server_URL + "SudaBookie/readMagazineInfo.php";
        Wishlist_URL = Server_URL + "SudaBookie/uploadWishlist.php";
        WishlistRemove_URL = Server_URL + "SudaBookie/removeWishlist.php";
        Review_URL = Server_URL + "SudaBookie/uploadReview.php";

        // Read once here, so a login or logout elsewhere is not seen by this screen until it is
        // created again.
        LoginStatus = utility.readNumber(getApplicationContext(), "LoginStatus");
        star_filled = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.star_filled);
        star_empty = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.star_empty);
        heart_filed = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.heart_filled);
        heart_empty = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.heart_empty);

        // With no extra the ID is 0, and that 0 is what the request sends.
        MagazineID = getIntent().getIntExtra("MagazineID", 0);
        cover = (ImageView) findViewById(R.id.magazine_cover);
        addToWishlist = (ImageView) findViewById(R.id.magazine_add_to_wish_list);
        title = (TextView) findViewById(R.id.magazine_title);
        publisher = (TextView) findViewById(R.id.magazine_publisher);
        price = (TextView) findViewById(R.id.magazine_price);
        price1 = (TextView) findViewById(R.id.magazine_price1);
        price2 = (TextView) findViewById(R.id.magazine_price2);
        price3 = (TextView) findViewById(R.id.magazine_price3);
        statues = (TextView) findViewById(R.id.magazine_stock);
        addToCart = (Button) findViewById(R.id.magazine_add_to_cart);

        mStar1 = (ImageView) findViewById(R.id.star1);
        mStar2 = (ImageView) findViewById(R.id.star2);
        mStar3 = (ImageView) findViewById(R.id.star3);
        mStar4 = (ImageView) findViewById(R.id.star4);
        mStar5 = (ImageView) findViewById(R.id.star5);

        // Started only after every view field is assigned, because onPostExecute writes into those
        // views.
        new GetMagazineTask(MagazineID, utility.readString(getApplicationContext(), "UserID")).execute();


        addToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the stored cart on each tap so entries added from other screens are kept
                // when this dialog writes the lists back.
                CartTitle = utility.readList(getApplicationContext(), "CartTitle");
                CartAuthor = utility.readList(getApplicationContext(), "CartAuthor");
                CartAmount = utility.readListInt(getApplicationContext(), "CartAmount");
                CartSubscription = utility.readList(getApplicationContext(), "CartSubscription");
                CartPrice = utility.readListInt(getApplicationContext(), "CartPrice");

                final Dialog dialog = new Dialog(PageMagazineOriginal.this);
                dialog.setContentView(R.layout.magazine_subscribe);
                final Spinner amount = (Spinner) dialog.findViewById(R.id.spinnerAmount);
                final Spinner subscribe = (Spinner) dialog.findViewById(R.id.spinnerSubscribe);
                Button add = (Button) dialog.findViewById(R.id.add_to_cart);
                dialog.show();

                add.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // The amount spinner's entries must be integer text, or parseInt throws
                        // NumberFormatException.
                        int newAmount = Integer.parseInt(amount.getSelectedItem().toString());
                        boolean matched = false;
                        // Matches cart entries by title. A match adds the chosen amount and
                        // replaces the subscription and price; for example, 2 already in the cart
                        // plus 3 with "6 Months" gives amount 5 at MagazinePrice6Months. The loop
                        // does not stop at the first match, so every entry with the same title is
                        // updated.
                        for (int i = 0; i < CartTitle.size(); i++) {
                            if (CartTitle.get(i).equals(MagazineName)) {
                                CartTitle.set(i, MagazineName);
                                CartAuthor.set(i, MagazinePublisher);
                                CartAmount.set(i, CartAmount.get(i) + newAmount);
                                CartSubscription.set(i, subscribe.getSelectedItem().toString());
                                // The spinner label must equal one of the three strings exactly;
                                // each one selects the matching per-period price.
                                if (subscribe.getSelectedItem().toString().equals("3 Months")) {
                                    CartPrice.set(i, MagazinePrice3Months);
                                }
                                if (subscribe.getSelectedItem().toString().equals("6 Months")) {
                                    CartPrice.set(i, MagazinePrice6Months);
                                }
                                if (subscribe.getSelectedItem().toString().equals("1 Year")) {
                                    CartPrice.set(i, MagazinePrice1Year);
                                }
                                Toast.makeText(getApplicationContext(), "Magazine Updated in Cart!!", Toast.LENGTH_SHORT).show();
                                matched = true;
                            }
                        }
                        // No title matched, so a new entry is appended to all five lists, keeping
                        // them the same length.
                        if (!matched) {
                            CartTitle.add(MagazineName);
                            CartAuthor.add(MagazinePublisher);
                            CartAmount.add(newAmount);
                            CartSubscription.add(subscribe.getSelectedItem().toString());
                            if (subscribe.getSelectedItem().toString().equals("3 Months")) {
                                CartPrice.add(MagazinePrice3Months);
                            }
                            if (subscribe.getSelectedItem().toString().equals("6 Months")) {
                                CartPrice.add(MagazinePrice6Months);
                            }
                            if (subscribe.getSelectedItem().toString().equals("1 Year")) {
                                CartPrice.add(MagazinePrice1Year);
                            }
                            Toast.makeText(getApplicationContext(), "Magazine Added to Cart!!", Toast.LENGTH_SHORT).show();
                        }
                        // All five lists are written back under their own keys after every change
                        // so the stored copies stay aligned by index.
                        utility.writeList(getApplicationContext(), CartTitle, "CartTitle");
                        utility.writeList(getApplicationContext(), CartAuthor, "CartAuthor");
                        utility.writeListInt(getApplicationContext(), CartAmount, "CartAmount");
                        utility.writeList(getApplicationContext(), CartSubscription, "CartSubscription");
                        utility.writeListInt(getApplicationContext(), CartPrice, "CartPrice");
                        // The dialog closes whether the entry was added or updated.
                        dialog.dismiss();

                    }
                });

            }

        });

        addToWishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The heart acts as a toggle: inUserWishlist 0 sends an add request and 1 sends a
                // remove request, and the flag only changes when the task succeeds.
                if (LoginStatus == 1) {
                    if (inUserWishlist == 0) {
                        new SetWishlistTask(utility.readString(getApplicationContext(), "UserID"), utility.readString(getApplicationContext(), "UserRealName"), "Magazine", MagazineID, MagazineName, MagazinePublisher, MagazineStars).execute();
                    } else {
                        // The remove request carries requester, type, title, publisher and stars,
                        // but no magazine ID.
                        new RemoveWishlistTask(utility.readString(getApplicationContext(), "UserID"), utility.readString(getApplicationContext(), "UserRealName"), "Magazine", MagazineName, MagazinePublisher, MagazineStars).execute();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "You Are Not Logged in!!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar's up arrow closes this activity, returning to whatever screen started
            // it.
            case android.R.id.home:
                this.finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The order of addFragment calls sets the pager positions: the about page is 0 and reviews is
     * 1. sendDescription and sendReviews look the fragments up by those positions.
     */
    private void setupViewPager(ViewPager viewPager) {
        Adapter adapter = new Adapter(getSupportFragmentManager());
        adapter.addFragment(new FragmentPageMagazineAboutMagazine(), getResources().getString(R.string.about_magazine));
        adapter.addFragment(new FragmentPageMagazineReview(), getResources().getString(R.string.reviews));
        viewPager.setAdapter(adapter);
    }

    /**
     * Pager adapter backed by two lists indexed by position, one for the fragments and one for
     * their tab titles.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public Adapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Appends to both lists together, so a fragment and its title always share the same
         * position.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void onClick(View view) {
        // Compares view identity against the header stars; clicks from any other view do nothing.
        if (view == mStar1 || view == mStar2 || view == mStar3 || view == mStar4 || view == mStar5) {
            if (LoginStatus == 1) {
                // The dialog layout has its own star IDs, and dialog.findViewById searches only
                // the dialog, so these are separate from the header stars.
                final Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.dialog_review);
                TextView title = (TextView) dialog.findViewById(R.id.review_title);
                final EditText text = (EditText) dialog.findViewById(R.id.review_text);
                Button submit = (Button) dialog.findViewById(R.id.review_submit);
                final ImageView star1 = (ImageView) dialog.findViewById(R.id.star1);
                final ImageView star2 = (ImageView) dialog.findViewById(R.id.star2);
                final ImageView star3 = (ImageView) dialog.findViewById(R.id.star3);
                final ImageView star4 = (ImageView) dialog.findViewById(R.id.star4);
                final ImageView star5 = (ImageView) dialog.findViewById(R.id.star5);
                title.setText(MagazineName);
                dialog.show();

                // Each dialog star sets review_stars to its own rank and fills the stars up to
                // that rank; for example, tapping star 3 fills stars 1 to 3 and empties 4 and 5.
                star1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        review_stars = 1;
                        star1.setImageBitmap(star_filled);
                        star2.setImageBitmap(star_empty);
                        star3.setImageBitmap(star_empty);
                        star4.setImageBitmap(star_empty);
                        star5.setImageBitmap(star_empty);
                    }
                });
                star2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        review_stars = 2;
                        star1.setImageBitmap(star_filled);
                        star2.setImageBitmap(star_filled);
                        star3.setImageBitmap(star_empty);
                        star4.setImageBitmap(star_empty);
                        star5.setImageBitmap(star_empty);
                    }
                });
                star3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        review_stars = 3;
                        star1.setImageBitmap(star_filled);
                        star2.setImageBitmap(star_filled);
                        star3.setImageBitmap(star_filled);
                        star4.setImageBitmap(star_empty);
                        star5.setImageBitmap(star_empty);
                    }
                });
                star4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        review_stars = 4;
                        star1.setImageBitmap(star_filled);
                        star2.setImageBitmap(star_filled);
                        star3.setImageBitmap(star_filled);
                        star4.setImageBitmap(star_filled);
                        star5.setImageBitmap(star_empty);
                    }
                });
                star5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        review_stars = 5;
                        star1.setImageBitmap(star_filled);
                        star2.setImageBitmap(star_filled);
                        star3.setImageBitmap(star_filled);
                        star4.setImageBitmap(star_filled);
                        star5.setImageBitmap(star_filled);
                    }
                });
                // Submit sends whatever review_stars holds at that moment, along with the text as
                // typed, which may be empty, and then closes the dialog without waiting for the
                // result.
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String textReview = text.getText().toString();
                        new SetReviewTask("Magazine", MagazineID, utility.readString(getApplicationContext(), "UserID"), utility.readString(getApplicationContext(), "UserRealName"), review_stars, textReview).execute();
                        dialog.dismiss();
                    }
                });


            } else {
                Toast.makeText(getApplicationContext(), "Your are Not Logged in!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets up the collapsing toolbar with a blank title and expands the app bar.
     */
    private void initCollapsingToolbar() {
        final CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(" ");
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            // -1 marks the scroll range as not yet measured; the first offset callback caches
            // getTotalScrollRange and later callbacks keep that value.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
            }
        });
    }

    // FragmentPagerAdapter tags its fragments as "android:switcher:<pager id>:<position>"
    public void sendDescription(String description) {
        // The fragment must already be attached under this tag; otherwise findFragmentByTag
        // returns null and the next line throws a NullPointerException.
        FragmentPageMagazineAboutMagazine nextFrag = (FragmentPageMagazineAboutMagazine) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpagerPageMagazine + ":" + 0);
        nextFrag.displayDescription(description);
    }

    public void sendReviews(List<Review> reviewList, int magazine_id, String magazine_name) {
        // Same tag lookup as sendDescription at position 1, so the review fragment must already
        // exist when this is called.
        FragmentPageMagazineReview nextFrag = (FragmentPageMagazineReview) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpagerPageMagazine + ":" + 1);
        nextFrag.displayReviews(reviewList, magazine_id, magazine_name);
    }


    /**
     * Loads the magazine's info, reviews and wishlist status in one request. It fills the
     * activity's fields in doInBackground and pushes them to the views and fragments in
     * onPostExecute.
     */
    private class GetMagazineTask extends AsyncTask<Void, Void, Boolean> {
        private String error;
        /**
         * Built with the activity as context when the task is constructed, so the activity must
         * still be showing when onPreExecute calls show.
         */
        private ProgressDialog mProgressDialog = new ProgressDialog(PageMagazineOriginal.this);
        private int ID;
        private String RequesterID;

        private GetMagazineTask(int ID, String RequesterID) {
            this.ID = ID;
            this.RequesterID = RequesterID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the spinner blocks the screen until onPostExecute dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Fetching Magazine Info........");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                }
            });
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... ign) {
            List<NameValuePair> pairs = new ArrayList<>();
            // The ID goes as decimal text. The requester ID is sent as well, and the response's
            // successWishlistInfo flag is read from the same reply.
            pairs.add(new BasicNameValuePair("MagazineID", ID + ""));
            pairs.add(new BasicNameValuePair("wishlistRequesterID", RequesterID));
            // A null response is reported as "No Internet Connection"; every other failure goes
            // through the success flag or the catch.
            jsonObjectResult = jsonParser.makeHttpRequest(READMagazine_URL, pairs);

            if (jsonObjectResult == null) {
                error = "No Internet Connection";
                return false;
            } else {
                // count and loop only feed the catch message. count becomes 20 just before
                // returning true and loop is set to 0 in the catch, so that message always reads
                // "error in object 0 Loop 0".
                int count = 0;
                int loop = 1;
                try {
                    // Any success value other than 1 shows the server's own message field as the
                    // error.
                    if (jsonObjectResult.getInt("success") == 1) {
                        JSONArray MagazinesInfoArray = jsonObjectResult.getJSONArray("MagazineInfo");
                        // Cleared before refilling so a second load does not duplicate reviews.
                        reviewList.clear();
                        // Walks the array from last to first, so with several entries the fields
                        // end up holding element 0; for length 2, i runs 1 then 0 and index 0
                        // wins.
                        for (int i = MagazinesInfoArray.length() - 1; i >= 0; i--) {
                            JSONObject data = MagazinesInfoArray.getJSONObject(i);
                            MagazineID = data.getInt("MagazineID");
                            MagazineName = data.getString("MagazineName");
                            MagazinePublisher = data.getString("MagazinePublisher");
                            MagazineCategory = data.getString("MagazineCategory");
                            MagazineDescription = data.getString("MagazineDescription");

                            //MagazineImage
                            image = utility.downloadImage(Server_URL+"SudaBookie/Images/" + data.getString("MagazineImage"));
                            // Each image is downloaded on this background thread and also stored
                            // locally under "Image" followed by the magazine name.
                            utility.saveBitmap(getApplicationContext(), image, "Image" + data.getString("MagazineName"));
                            MagazinePrice3Months = data.getInt("MagazinePrice3Months");
                            MagazinePrice6Months = data.getInt("MagazinePrice6Months");
                            MagazinePrice1Year = data.getInt("MagazinePrice1Year");

                            MagazineStars = data.getInt("MagazineStars");

                        }

                            // getInt throws if this key is missing, which sends control to the
                            // catch and fails the whole load, even though the magazine fields are
                            // already filled.
                            if (jsonObjectResult.getInt("successReview") == 1) {
                                JSONArray ReviewsInfoArray = jsonObjectResult.getJSONArray("ReviewsInfo");
                                // Reviews are appended in reverse array order; for three entries
                                // the list holds elements 2, 1, 0.
                                for (int i = ReviewsInfoArray.length() - 1; i >= 0; i--) {
                                    JSONObject data = ReviewsInfoArray.getJSONObject(i);
                                    reviewID = data.getInt("reviewID");
                                    reviewType = data.getString("reviewType");
                                    reviewTypeID = data.getInt("reviewTypeID");
                                    reviewWriterID = data.getInt("reviewWriterID");
                                    reviewWriterName = data.getString("reviewWriterName");
                                    reviewStars = data.getInt("reviewStars");
                                    reviewText = data.getString("reviewText");
                                    reviewDate = data.getString("reviewDate");
                                    // The writer's icon is read from local storage by icon number,
                                    // not downloaded.
                                    reviewIcon = utility.loadBitmap(getApplicationContext(), "UserIconBitmap" + data.getInt("reviewWriterIcon"));
                                    Review review = new Review(reviewID, reviewType, reviewTypeID, reviewWriterID, reviewWriterName, reviewStars, reviewText, reviewDate, reviewIcon, 1);
                                    reviewList.add(review);
                                }
                            }
                            // This only ever sets the flag to 1; if the response says the magazine
                            // is not in the wishlist, the flag keeps its previous value.
                            if (jsonObjectResult.getInt("successWishlistInfo") == 1) {
                                inUserWishlist=1;
                            }

                        count=20;
                        return true;
                    } else {
                        error = jsonObjectResult.getString("message");
                    }
                } catch (Exception e) {
                    loop = 0;
                    error = "error in object "+count+" Loop "+loop;
                }
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // The spinner is dismissed before any view updates, on both success and failure.
            mProgressDialog.dismiss();
            if (success) {
                cover.setImageBitmap(image);
                title.setText(MagazineName);
                publisher.setText(MagazinePublisher);
                // The headline price always shows the 3-month price, even when it is 0.
                price.setText(MagazinePrice3Months + " SDG");
                if (MagazinePrice3Months != 0) {
                    price1.setText("3 Months at Price: " + MagazinePrice3Months + " SDG");
                    price1.setVisibility(View.VISIBLE);
                }
                if (MagazinePrice6Months != 0) {
                    price2.setText("6 Months at Price: " + MagazinePrice6Months + " SDG");
                    price2.setVisibility(View.VISIBLE);
                }
                if (MagazinePrice1Year != 0) {
                    price3.setText("1 Year at Price: " + MagazinePrice1Year + " SDG");
                    price3.setVisibility(View.VISIBLE);
                }
                statues.setText(MagazineStatues);
                sendDescription(MagazineDescription);

                // Values outside 1 to 5 change no header star. Stars are only filled here, never
                // reset to empty.
                if (MagazineStars == 1) {
                    mStar1.setImageBitmap(star_filled);
                } else if (MagazineStars == 2) {
                    mStar1.setImageBitmap(star_filled);
                    mStar2.setImageBitmap(star_filled);
                } else if (MagazineStars == 3) {
                    mStar1.setImageBitmap(star_filled);
                    mStar2.setImageBitmap(star_filled);
                    mStar3.setImageBitmap(star_filled);
                } else if (MagazineStars == 4) {
                    mStar1.setImageBitmap(star_filled);
                    mStar2.setImageBitmap(star_filled);
                    mStar3.setImageBitmap(star_filled);
                    mStar4.setImageBitmap(star_filled);
                } else if (MagazineStars == 5) {
                    mStar1.setImageBitmap(star_filled);
                    mStar2.setImageBitmap(star_filled);
                    mStar3.setImageBitmap(star_filled);
                    mStar4.setImageBitmap(star_filled);
                    mStar5.setImageBitmap(star_filled);
                }

                // Passes the ID and name from the response so the review fragment can use them.
                sendReviews(reviewList,MagazineID,MagazineName);

                // The heart is set from the flag in both branches, so it reflects the value after
                // this load.
                if(inUserWishlist==1){
                    addToWishlist.setImageBitmap(heart_filed);
                }else{
                    addToWishlist.setImageBitmap(heart_empty);
                }
            } else {
                try {
                    // Any exception thrown while showing the toast is swallowed, so a failed load
                    // only shows a message.
                    Toast.makeText(getApplicationContext().getApplicationContext(), error, Toast.LENGTH_LONG).show();
                } catch (Exception ig) {
                }
            }
        }
    }

    /**
     * Adds this magazine to the user's wishlist by posting seven form fields, then fills the heart
     * and sets inUserWishlist to 1 on success.
     */
    private class SetWishlistTask extends AsyncTask<Void, Void, Boolean> {
        private String error;
        private ProgressDialog mProgressDialog = new ProgressDialog(PageMagazineOriginal.this);
        private String wishlistRequesterID, wishlistRequesterName, wishlistTitle, wishlistAuthor, wishlistType;
        private int wishlistTypeID, wishlistStars;

        private SetWishlistTask(String wishlistRequesterID, String wishlistRequesterName, String wishlistType, int wishlistTypeID, String wishlistTitle, String wishlistAuthor, int wishlistStars) {
            this.wishlistRequesterID = wishlistRequesterID;
            this.wishlistRequesterName = wishlistRequesterName;
            this.wishlistType = wishlistType;
            this.wishlistTypeID = wishlistTypeID;
            this.wishlistTitle = wishlistTitle;
            this.wishlistAuthor = wishlistAuthor;
            this.wishlistStars = wishlistStars;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelable: backing out hides the spinner, but the request keeps running and
            // onPostExecute still updates the heart and flag.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage("Adding Magazine to Wish List");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {

                }
            });
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... empty) {
            List<NameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("wishlistRequesterID", wishlistRequesterID));
            pairs.add(new BasicNameValuePair("wishlistRequesterName", wishlistRequesterName));
            pairs.add(new BasicNameValuePair("wishlistType", wishlistType));
            // Integer fields are sent as decimal text, since form pairs carry only strings.
            pairs.add(new BasicNameValuePair("wishlistTypeID", wishlistTypeID + ""));
            pairs.add(new BasicNameValuePair("wishlistTitle", wishlistTitle));
            pairs.add(new BasicNameValuePair("wishlistAuthor", wishlistAuthor));
            pairs.add(new BasicNameValuePair("wishlistStars", wishlistStars + ""));

            jsonObjectResult = jsonParser.makeHttpRequest(Wishlist_URL, pairs);

            if (jsonObjectResult == null) {
                error = "No Internet Connection";
                return false;
            } else {
                try {
                    if (jsonObjectResult.getInt("success") == 1) {

                        return true;
                    } else {
                        error = jsonObjectResult.getString("message");
                    }
                } catch (Exception e) {
                    error = "error in object";
                }
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            mProgressDialog.dismiss();
            // Filling the heart and setting the flag to 1 means the next heart tap takes the
            // remove path.
            if (success) {
                Toast.makeText(getApplicationContext(), "Successfully Added", Toast.LENGTH_LONG).show();
                addToWishlist.setImageBitmap(heart_filed);
                inUserWishlist=1;

            } else {
                try {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                } catch (Exception ig) {
                }
            }
        }
    }

    /**
     * Removes this magazine from the user's wishlist using the same form fields as the add
     * request, minus the type ID. On success it empties the heart and sets inUserWishlist to 0.
     */
    private class RemoveWishlistTask extends AsyncTask<Void, Void, Boolean> {
        private String error;
        private ProgressDialog mProgressDialog = new ProgressDialog(PageMagazineOriginal.this);
        private String wishlistRequesterID, wishlistRequesterName, wishlistTitle, wishlistAuthor, wishlistType;
        private int wishlistStars;

        private RemoveWishlistTask(String wishlistRequesterID, String wishlistRequesterName, String wishlistType, String wishlistTitle, String wishlistAuthor, int wishlistStars) {
            this.wishlistRequesterID = wishlistRequesterID;
            this.wishlistRequesterName = wishlistRequesterName;
            this.wishlistType = wishlistType;
            this.wishlistTitle = wishlistTitle;
            this.wishlistAuthor = wishlistAuthor;
            this.wishlistStars = wishlistStars;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage("Processing                              getting last Magazine........ ");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {

                }
            });
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... empty) {
            List<NameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("wishlistRequesterID", wishlistRequesterID));
            pairs.add(new BasicNameValuePair("wishlistRequesterName", wishlistRequesterName));
            pairs.add(new BasicNameValuePair("wishlistType", wishlistType));
            pairs.add(new BasicNameValuePair("wishlistTitle", wishlistTitle));
            pairs.add(new BasicNameValuePair("wishlistAuthor", wishlistAuthor));
            // Stars are sent as decimal text, taken from the value passed in at construction.
            pairs.add(new BasicNameValuePair("wishlistStars", wishlistStars + ""));

            jsonObjectResult = jsonParser.makeHttpRequest(WishlistRemove_URL, pairs);

            if (jsonObjectResult == null) {
                error = "No Internet Connection";
                return false;
            } else {
                try {
                    if (jsonObjectResult.getInt("success") == 1) {

                        return true;
                    } else {
                        error = jsonObjectResult.getString("message");
                    }
                } catch (Exception e) {
                    error = "error in object";
                }
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            mProgressDialog.dismiss();
            if (success) {
                Toast.makeText(getApplicationContext(), "Successfully Removed", Toast.LENGTH_LONG).show();
                addToWishlist.setImageBitmap(heart_empty);
                // Reset to 0 so the next heart tap takes the add path again.
                inUserWishlist=0;
            } else {
                try {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                } catch (Exception ig) {
                }
            }
        }
    }


    /**
     * Posts one review for this magazine with the writer's stored ID and name, the chosen star
     * count and the text.
     */
    private class SetReviewTask extends AsyncTask<Void, Void, Boolean> {
        private String error;
        private ProgressDialog mProgressDialog = new ProgressDialog(PageMagazineOriginal.this);
        private String reviewType, reviewWriterID, reviewWriterName, reviewText;
        private int reviewTypeID, reviewStars;

        private SetReviewTask(String reviewType, int reviewTypeID, String reviewWriterID, String reviewWriterName, int reviewStars, String reviewText) {
            this.reviewType = reviewType;
            this.reviewTypeID = reviewTypeID;
            this.reviewWriterID = reviewWriterID;
            this.reviewWriterName = reviewWriterName;
            this.reviewStars = reviewStars;
            this.reviewText = reviewText;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the dialog stays until onPostExecute dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Setting Review...... ");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {

                }
            });
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... empty) {
            List<NameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("reviewType", reviewType));
            pairs.add(new BasicNameValuePair("reviewTypeID", reviewTypeID + ""));
            // reviewWriterID is already a String, so adding "" leaves the text unchanged.
            pairs.add(new BasicNameValuePair("reviewWriterID", reviewWriterID + ""));
            pairs.add(new BasicNameValuePair("reviewWriterName", reviewWriterName));
            pairs.add(new BasicNameValuePair("reviewStars", reviewStars + ""));
            pairs.add(new BasicNameValuePair("reviewText", reviewText));

            jsonObjectResult = jsonParser.makeHttpRequest(Review_URL, pairs);

            if (jsonObjectResult == null) {
                error = "No Internet Connection";
                return false;
            } else {
                try {
                    // Only success equal to 1 counts as saved; any other value shows the server's
                    // message field as the error.
                    if (jsonObjectResult.getInt("success") == 1) {

                        return true;
                    } else {
                        error = jsonObjectResult.getString("message");
                    }
                } catch (Exception e) {
                    error = "error in object";
                }
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            mProgressDialog.dismiss();
            // Success only shows a toast; reviewList, the header stars and the review fragment are
            // left as they were.
            if (success) {
                Toast.makeText(getApplicationContext(), "Successfully Added", Toast.LENGTH_LONG).show();
            } else {
                try {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                } catch (Exception ig) {
                }
            }
        }
    }
}
