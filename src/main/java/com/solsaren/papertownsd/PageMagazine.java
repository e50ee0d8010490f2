/*
 * Shows one magazine's details, prices, star rating, reviews and wishlist state, all fetched from
 * a server by id, and lets a logged-in user review it, toggle the wishlist, check a subscription
 * before opening the subscription screen, and flip a server-side text color setting. onCreate
 * binds the views and starts GetMagazineTask. Each AsyncTask posts form parameters through
 * jsonParser to an endpoint built from the stored server prefix. Review and color updates end by
 * starting GetMagazineTask again so the page redraws from fresh data, while the wishlist tasks
 * only update the heart in place. GetMagazineTask writes the magazine fields on its background
 * thread and reads them back in onPostExecute on the UI thread, so those fields, jsonObjectResult,
 * inUserWishlist, reviewTextMe and nOfTries are state shared between tasks and click handlers.
 * Actions that need a login open LoginActivity under request code 123, and a RESULT_OK return
 * reloads the page.
 */
package com.solsaren.papertownsd;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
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
import android.support.v7.graphics.Palette;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PageMagazine extends AppCompatActivity implements View.OnClickListener {

    /**
     * One parser instance is shared by every task below, including CheckSubscribeTask, so requests
     * from tasks running at the same time go through the same object.
     */
    private JSONParser jsonParser = new JSONParser();

    /**
     * Holds the last response of whichever outer task most recently finished its request.
     * GetMagazineTask, SetReviewTask, SetWishlistTask, RemoveWishlistTask and
     * updateLibraryColorTask all overwrite it from background threads. CheckSubscribeTask declares
     * its own field with the same name and leaves this one alone.
     */
    private JSONObject jsonObjectResult = null;

    private Utility utility = new Utility();

    TabLayout tabs;
    /**
     * Cover bitmap set by GetMagazineTask. It holds the downloaded cover, or the bundled logo if
     * downloading or saving throws. It feeds the cover view, the blurred page background and every
     * dominant-color check.
     */
    Bitmap image;
    /**
     * The star and heart bitmaps are decoded once in onCreate and reused by the rating row, the
     * user's own review row, the review dialog and the wishlist icon.
     */
    Bitmap star_filled;
    Bitmap star_empty;
    Bitmap heart_filed;
    Bitmap heart_empty;
    ImageView cover;
    ImageView addToWishlist;
    ImageView returnArrow;
    ImageView Star1;
    ImageView Star2;
    ImageView Star3;
    ImageView Star4;
    ImageView Star5;
    Button addToCart;
    Button changeColor;
    Button btnReview;
    TextView header;
    TextView title;
    TextView price;
    TextView publisher;
    TextView synopsisHead;
    TextView description;
    TextView reviewHead;
    TextView myReview;
    TextView type;
    TextView rate;
    TextView vendor;
    TextView price0;
    TextView price1;
    TextView price2;
    TextView price3;
    ViewPager viewPager;
    ScrollView scrollView;
    ImageView mStar1;
    ImageView mStar2;
    ImageView mStar3;
    ImageView mStar4;
    ImageView mStar5;
    LinearLayout layoutReviewMe;


    /**
     * 1 when the server reported this magazine in the user's wishlist, or after a successful add;
     * 0 at start and after a successful remove. The heart's click handler reads it to choose
     * between adding and removing.
     */
    private int inUserWishlist = 0;

    /**
     * Prices per number of issues, parsed from the server. A value of 0 keeps the matching price
     * view from being shown in GetMagazineTask.onPostExecute.
     */
    int MagazinePrice1Issue;
    int MagazinePrice2Issue;
    int MagazinePrice3Issue;
    int MagazinePrice6Issue;
    int MagazinePrice12Issue;

    /**
     * These lists are replaced in onCreate by lists read through utility under the same key names
     * as the fields.
     */
    ArrayList<String> CartTitle = new ArrayList<String>();
    ArrayList<String> CartAuthor = new ArrayList<String>();
    ArrayList<Integer> CartAmount = new ArrayList<Integer>();
    ArrayList<String> CartSubscription = new ArrayList<String>();
    ArrayList<Integer> CartPrice = new ArrayList<Integer>();

    /**
     * Text color flag from the server's MagazineAppTextColor. A value of 1 forces the #111212 text
     * color and the black return arrows after a load. The changeColor button sends the other value
     * of the pair 1 and 2.
     */
    int AppTextColor;

    /**
     * MagazineID starts from the launching intent and is then overwritten by the id in the server
     * response on each successful load.
     */
    int MagazineID;
    int VendorID;
    String VendorName;
    String MagazineName, MagazinePublisher, MagazineCategory, MagazineStatus, MagazineDescription, MagazineImage;
    int MagazineEditionNumber, MagazineStars;
    String MagazineEditionName;
    String MagazineEditionDescription;
    String MagazineType;

    private List<Review> reviewList = new ArrayList<>();
    private ReviewsAdapter mAdapter;
    private RecyclerView recyclerView;

    /**
     * Scratch fields that GetMagazineTask overwrites for every review in its loop. Only the Review
     * objects built from them keep per-review values.
     */
    int reviewID;
    String reviewType, reviewWriterName, reviewText, reviewDate;
    /**
     * reviewStarsMe and reviewTextMe hold the current user's own review, taken from the review
     * whose writer id equals the requester id.
     */
    int reviewTypeID, reviewWriterID, reviewStars,reviewStarsMe;

    /**
     * Number of automatic reload retries GetMagazineTask has used. It is only ever incremented and
     * never reset, so the limit of 7 retries covers the whole life of this activity, not a single
     * load.
     */
    int nOfTries = 0;
    Bitmap reviewIcon;

    /**
     * Every endpoint is Server_URL plus a fixed path, assembled in onCreate. These fields are null
     * until onCreate runs.
     */
    private String READMagazine_URL;
    private String Wishlist_URL;
    private String WishlistRemove_URL;
    private String Review_URL;
    private String Server_URL;
    private String UpdateLibrary_URL, CHECKSUBSCRIPE_URL;

    /**
     * Star count the submit button sends. It is a field, not a per-dialog value, so it starts at 3
     * and keeps whatever was last tapped in any earlier dialog. Submitting without tapping a star
     * sends that carried-over value.
     */
    int review_stars = 3;

    /**
     * Current user's own review text. It stays "" until a load finds a review by this user. Once
     * it is non-empty the page shows it in place of btnReview, and the dialog opens prefilled with
     * it.
     */
    String reviewTextMe;

    /**
     * Radius argument handed to BlurImage.fastblur when the cover is turned into the page
     * background.
     */
    int BLUR_RADIUS = 80;

    /**
     * Builds the endpoint URLs, binds the views and hides the content until the first load
     * succeeds. It then starts GetMagazineTask and wires the cart, wishlist and color buttons. The
     * star, rate, my-review and return-arrow views route to onClick(View).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_magazine);

        // The paths are appended directly to the stored prefix, so that prefix must already end
        // with the separator the server paths need.
        Server_URL  = utility.readString(getApplicationContext(), "Server_URL");
        READMagazine_URL = Server_URL + "SudaBookie/readMagazineInfo.php";
        Wishlist_URL = Server_URL + "SudaBookie/uploadWishlist.php";
        WishlistRemove_URL = Server_URL + "SudaBookie/removeWishlist.php";
        Review_URL = Server_URL + "SudaBookie/uploadReview.php";
        UpdateLibrary_URL = Server_URL + "SudaBookie/update_library_app_text_color.php";
        CHECKSUBSCRIPE_URL = Server_URL + "SudaBookie/checkSubscription.php";

        CartTitle = utility.readList(getApplicationContext(), "CartTitle");
        CartAuthor = utility.readList(getApplicationContext(), "CartAuthor");
        CartAmount = utility.readListInt(getApplicationContext(), "CartAmount");
        CartSubscription = utility.readList(getApplicationContext(), "CartSubscription");
        CartPrice = utility.readListInt(getApplicationContext(), "CartPrice");

        // The star and heart bitmaps are decoded once here so that onPostExecute and the dialog
        // handlers can set them repeatedly without decoding resources again.
        star_filled = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                R.drawable.star_filled);
        star_empty = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                R.drawable.star_empty);
        heart_filed = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                R.drawable.heart_filled);
        heart_empty = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                R.drawable.heart_empty);

        // If the intent carries no "MagazineID" extra, 0 is requested from the server.
        MagazineID = getIntent().getIntExtra("MagazineID", 0);

        cover = (ImageView) findViewById(R.id.magazine_cover);
        addToWishlist = (ImageView) findViewById(R.id.magazine_add_to_wish_list);

        title = (TextView) findViewById(R.id.magazine_title);
        publisher = (TextView) findViewById(R.id.magazine_publisher);
        price0 = (TextView) findViewById(R.id.magazine_price0);
        price1 = (TextView) findViewById(R.id.magazine_price1);
        price2 = (TextView) findViewById(R.id.magazine_price2);
        price3 = (TextView) findViewById(R.id.magazine_price3);
        vendor = (TextView) findViewById(R.id.magazine_vendor);
        type = (TextView) findViewById(R.id.magazine_type);
        myReview = (TextView) findViewById(R.id.page_magazine_my_review);
        myReview.setOnClickListener(this);
        addToCart = (Button) findViewById(R.id.magazine_add_to_cart);
        Star1 = (ImageView) findViewById(R.id.star1);
        Star2 = (ImageView) findViewById(R.id.star2);
        Star3 = (ImageView) findViewById(R.id.star3);
        Star4 = (ImageView) findViewById(R.id.star4);
        Star5 = (ImageView) findViewById(R.id.star5);
        changeColor = (Button) findViewById(R.id.change_color);

        // The color toggle button is shown only when AccountRank reads as 1; otherwise it keeps
        // the visibility the layout gives it.
        if(utility.readNumber(getApplicationContext(),"AccountRank") == 1)
            changeColor.setVisibility(View.VISIBLE);

        btnReview = (Button) findViewById(R.id.page_magazine_rate);
        btnReview.setOnClickListener(this);

        description = (TextView) findViewById(R.id.magazine_description);
        returnArrow = (ImageView) findViewById(R.id.return_arrow);

        // When the stored language number is 1, the mirrored arrow is used. onPostExecute may
        // later swap it for the black variant.
        if (utility.readNumber(getApplicationContext(), "language") == 1)
            returnArrow.setImageBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                    R.drawable.return_arrow_arabic));

        returnArrow.setOnClickListener(this);

        scrollView = (ScrollView) findViewById(R.id.PageMagazineLayout);

        // The content stays invisible until GetMagazineTask succeeds, so the layout's placeholder
        // values are never shown.
        scrollView.setVisibility(View.INVISIBLE);

        recyclerView = (RecyclerView) findViewById(R.id.magazine_reviews);

        // The adapter is built around reviewList itself. GetMagazineTask clears and refills that
        // same list and then notifies the adapter, so the field must not be reassigned to a new
        // list.
        mAdapter = new ReviewsAdapter(getApplicationContext(), reviewList);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The 30 passed here is a constructor argument of MyDividerItemDecoration.
        recyclerView.addItemDecoration(new MyDividerItemDecoration(getApplicationContext(), LinearLayoutManager.VERTICAL, 30));
        recyclerView.setAdapter(mAdapter);


        mStar1 = (ImageView) findViewById(R.id.star1Review);
        mStar2 = (ImageView) findViewById(R.id.star2Review);
        mStar3 = (ImageView) findViewById(R.id.star3Review);
        mStar4 = (ImageView) findViewById(R.id.star4Review);
        mStar5 = (ImageView) findViewById(R.id.star5Review);

        reviewHead = (TextView) findViewById(R.id.review_title);
        header = (TextView) findViewById(R.id.header);

        synopsisHead = (TextView) findViewById(R.id.synopsis_head);

        rate = (TextView) findViewById(R.id.rating_title);

        layoutReviewMe = (LinearLayout) findViewById(R.id.layoutRating);

        reviewTextMe = "";

        // The user's own review row stays hidden until a load finds a review written by this user;
        // onPostExecute then makes it visible.
        myReview.setVisibility(View.GONE);
        layoutReviewMe.setVisibility(View.GONE);

        // Tapping any star in the user's own review row opens the same edit dialog as btnReview,
        // through onClick(View).
        mStar1.setOnClickListener(this);
        mStar2.setOnClickListener(this);
        mStar3.setOnClickListener(this);
        mStar4.setOnClickListener(this);
        mStar5.setOnClickListener(this);


        // If starting the first load throws, the activity closes. The toast appears only if finish
        // itself throws.
        try {

            new GetMagazineTask(MagazineID, utility.readString(getApplicationContext(), "UserID")).execute();

        } catch (Exception e) {

            try {

                finish();

            } catch (Exception er) {
                Toast.makeText(getApplicationContext(), "Exception: " + er.getMessage(), Toast.LENGTH_LONG).show();
            }
        }


        // Adding to the cart first asks the server to check the subscription. CheckSubscribeTask
        // opens the subscription screen only if that check succeeds.
        addToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A stored LoginStatus of 1 is treated as logged in. Any other value sends the
                // user to LoginActivity, and a RESULT_OK return under request 123 reloads the
                // page.
                if (utility.readNumber(getApplicationContext(), "LoginStatus") == 1) {

                    try {

                        new CheckSubscribeTask(utility.readString(getApplicationContext(), "UserID"),
                                MagazineID + "").execute();

                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }


                } else {

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_not_log_in), Toast.LENGTH_SHORT).show();

                    Intent i = new Intent(PageMagazine.this, LoginActivity.class);
                    startActivityForResult(i, 123);
                }

            }
        });


        addToWishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (utility.readNumber(getApplicationContext(), "LoginStatus") == 1) {

                    try {

                        // The current wishlist flag decides the request. With 0 the item is added,
                        // with the magazine id; with any other value it is removed.
                        if (inUserWishlist == 0) {

                            new SetWishlistTask(utility.readString(getApplicationContext(), "UserID"),
                                    utility.readString(getApplicationContext(), "UserRealName"),
                                    "Magazines", MagazineID, MagazineName, MagazinePublisher, MagazineStars, MagazineImage).execute();
                        }
                        else
                        {
                            // The remove request carries no magazine id. The entry is described by
                            // the user, type, title, publisher, stars and image name.
                            new RemoveWishlistTask(utility.readString(getApplicationContext(), "UserID"),
                                    utility.readString(getApplicationContext(), "UserRealName"),
                                    "Magazines", MagazineName, MagazinePublisher, MagazineStars, MagazineImage).execute();
                        }

                    }catch (Exception e) {

                        Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                } else {

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_not_log_in), Toast.LENGTH_SHORT).show();

                    Intent i = new Intent(PageMagazine.this, LoginActivity.class);
                    startActivityForResult(i, 123);
                }
            }
        });

        changeColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The new flag is the other value of the pair: AppTextColor 1 sends 2, 2 sends 1,
                // and any other value falls through with x still 1, so 1 is sent.
                int x = 1;

                switch (AppTextColor)
                {
                    case 1:
                        x = 2;
                        break;
                    case 2:
                        x = 1;
                        break;
                }

                // The library label "Magazine" and the id as a string identify the record. On
                // success the task reloads the page so the new flag is read back from the server.
                new updateLibraryColorTask("Magazine",  MagazineID + "", x).execute();
            }
        });
    }


    /**
     * The toolbar home item closes the page; other items go to the default handling.
     */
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
     * The order of addFragment calls fixes the pager positions: the about fragment at 0 and
     * reviews at 1. sendDescription and sendReviews look the fragments up by exactly these
     * positions.
     */
    private void setupViewPager(ViewPager viewPager) {
        Adapter adapter = new Adapter(getSupportFragmentManager());
        adapter.addFragment(new FragmentPageMagazineAboutMagazine(), getResources().getString(R.string.about_magazine));
        adapter.addFragment(new FragmentPageMagazineReview(), getResources().getString(R.string.reviews));
        viewPager.setAdapter(adapter);
    }

    /**
     * Handles the seven review-related views and the return arrow. Any review view opens a fresh
     * review dialog for a logged-in user, or the login screen otherwise.
     */
    @Override
    public void onClick(View v) {

        if (v == mStar1 || v == mStar2 || v == mStar3 || v == mStar4 || v == mStar5
                || v == btnReview || v == myReview) {

            if (utility.readNumber(getApplicationContext(), "LoginStatus") == 1) {

                // A new Dialog is built on every click, so its star listeners are new each time.
                // They all write the shared review_stars field.
                final Dialog dialog = new Dialog(PageMagazine.this);
                dialog.setContentView(R.layout.dialog_review);
                TextView title = (TextView) dialog.findViewById(R.id.review_title);
                final EditText text = (EditText) dialog.findViewById(R.id.review_text);
                // The text box is prefilled with the user's existing review, or "" if none was
                // found, so editing starts from the stored text.
                text.setText(reviewTextMe);
                Button submit = (Button) dialog.findViewById(R.id.review_submit);
                final ImageView star1 = (ImageView) dialog.findViewById(R.id.star1);
                final ImageView star2 = (ImageView) dialog.findViewById(R.id.star2);
                final ImageView star3 = (ImageView) dialog.findViewById(R.id.star3);
                final ImageView star4 = (ImageView) dialog.findViewById(R.id.star4);
                final ImageView star5 = (ImageView) dialog.findViewById(R.id.star5);

                title.setText(MagazineName);

                dialog.show();

                // Tapping star N sets review_stars to N, fills the first N images and empties the
                // rest. For example, star3 gives review_stars 3 with stars 1 to 3 filled and stars
                // 4 and 5 empty.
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

                // Submit sends the current text with review_stars, the stored user id and name,
                // and the number stored under "iconSelected".
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String mText = text.getText().toString();

                        // Blank text only shows a toast and leaves the dialog open. The text is
                        // not trimmed, so text made only of spaces passes this check.
                        if (!mText.isEmpty()) {

                            try {

                                new SetReviewTask("Magazine", MagazineID,
                                        utility.readString(getApplicationContext(), "UserID"),
                                        utility.readString(getApplicationContext(), "UserRealName"),
                                        review_stars, mText, utility.readNumber(getApplicationContext(), "iconSelected")).execute();

                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }

                            // The dialog closes once the upload has been started, or after the
                            // toast if starting it threw. The task's own progress dialog covers
                            // the upload.
                            dialog.dismiss();

                        } else
                            Toast.makeText(getApplicationContext(), getResources().
                                    getString(R.string.toast_review_text), Toast.LENGTH_LONG).show();
                    }
                });
            } else {

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_not_log_in), Toast.LENGTH_SHORT).show();

                Intent i = new Intent(PageMagazine.this, LoginActivity.class);
                startActivityForResult(i, 123);
            }
        } else if (v == returnArrow) {

            // The return arrow simply closes the page; no result is set for the caller.
            finish();
        }
    }

    /**
     * Sets up the collapsing toolbar with a single-space title and keeps the app bar expanded.
     */
    private void initCollapsingToolbar() {
        final CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // A single space is set rather than an empty title.
        collapsingToolbar.setTitle(" ");
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // -1 marks the scroll range as not yet measured, so the range is read from the app
                // bar only on the first offset callback and then cached.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
            }
        });
    }

    /**
     * Finds the about fragment by the tag FragmentPagerAdapter gives its pages,
     * "android:switcher:" + pager view id + ":" + position, at position 0. The cast and the call
     * assume that fragment has already been attached under that tag.
     */
    public void sendDescription(String description) {
        FragmentPageMagazineAboutMagazine fragment = (FragmentPageMagazineAboutMagazine) getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + 0);
        fragment.displayDescription(description);
    }

    /**
     * Same tag lookup as sendDescription, but at position 1, where setupViewPager places the
     * reviews fragment.
     */
    public void sendReviews(List<Review> reviewList, int magazine_id, String magazine_name) {
        FragmentPageMagazineReview fragment = (FragmentPageMagazineReview) getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + 1);
        fragment.displayReviews(reviewList, magazine_id, magazine_name);
    }

    /**
     * Returns the RGB of the palette swatch with the largest pixel population. For example,
     * swatches with populations 120 and 300 sort as 300 then 120, and the 300 swatch's color is
     * returned. If Palette finds no swatches, the fixed value 11111 is returned.
     */
    public static int getDominantColor(Bitmap bitmap) {
        List<Palette.Swatch> swatchesTemp = Palette.from(bitmap).generate().getSwatches();
        // The swatch list is copied into a new ArrayList before sorting, so the list Palette
        // returned is left in its order.
        List<Palette.Swatch> swatches = new ArrayList<Palette.Swatch>(swatchesTemp);
        // most populated swatch first
        Collections.sort(swatches, new Comparator<Palette.Swatch>() {
            @Override
            public int compare(Palette.Swatch swatch1, Palette.Swatch swatch2) {
                // Subtracting the first population from the second gives a descending order: a
                // positive result puts swatch1 after swatch2.
                return swatch2.getPopulation() - swatch1.getPopulation();
            }
        });
        return swatches.size() > 0 ? swatches.get(0).getRgb() : 11111;
    }

    /**
     * Writes the bitmap as JPEG into the app-private "Images" directory under "Image" + filename,
     * replacing any file of that name. Returns a Uri parsed from the file's absolute path, which
     * has no scheme.
     */
    protected Uri saveImageToInternalStorage(Bitmap bitmap, String filename) {

        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("Images", Context.MODE_PRIVATE);
        File mypath = new File(directory, "Image" + filename);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Quality 95 on a 0 to 100 scale. The JPEG format drops any alpha channel.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return Uri.parse(mypath.getAbsolutePath());
    }

    /**
     * Reads back a bitmap written by saveImageToInternalStorage. It uses the same directory and
     * "Image" prefix, so the filename must match the one used when saving. A missing file gives
     * null, and BitmapFactory also returns null for data it cannot decode.
     */
    private Bitmap loadImageFromStorage(String filename) {

        try {
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            File directory = cw.getDir("Images", Context.MODE_PRIVATE);
            File f = new File(directory, "Image" + filename);
            Bitmap mBitmap = BitmapFactory.decodeStream(new FileInputStream(f));

            return mBitmap;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Pager adapter that keeps fragments and their tab titles in two parallel lists indexed by
     * pager position.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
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
         * Both lists are appended together, so index i of one always matches index i of the other;
         * getItem and getPageTitle rely on that.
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

    /**
     * Reloads the magazine after the login screen returns RESULT_OK, so the wishlist state and the
     * user's own review reflect the newly logged-in user.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 123, the login screen, is handled. The subscription screen started with
        // request 100 returns here with no effect.
        if (requestCode == 123) {
            if (resultCode == RESULT_OK) {
                try {

                    new GetMagazineTask(MagazineID,
                            utility.readString(getApplicationContext(), "UserID")).execute();

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /*
    * Loads the magazine info, its reviews and wishlist state from the server.
    * */
    private class GetMagazineTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * ID and RequesterID are the magazine id and user id posted to the server. RequesterID is
         * also compared with each review's writer id to find the user's own review.
         */
        private int ID;
        private String RequesterID;
        private String error;//Error messages
        /**
         * Stage marker for the error text. It holds 0 before parsing, 1 in the info loop, 11 after
         * it, 111 to 117 inside the review loop, 12 and 13 at the end. For example, a review
         * missing "reviewStars" throws at stage 113, giving "error in object 113".
         */
        private int count;
        private ArrayList<Review> reviews = new ArrayList<>();

        /**
         * The spinner is created with the activity as its context when the task object is
         * constructed.
         */
        private ProgressDialog mProgressDialog = new ProgressDialog(PageMagazine.this);

        private GetMagazineTask(int ID, String RequesterID) {
            this.ID = ID;
            this.RequesterID = RequesterID;
        }

        /**
         * Shows a cancelable spinner. Cancelling it shows a toast and closes the whole page.
         */
        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage(getResources().getString(R.string.toast_fetch_magazine));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Toast.makeText(getApplicationContext()
                            .getApplicationContext(), "Canceled", Toast.LENGTH_SHORT).show();

                    finish();
                }
            });

            mProgressDialog.show();
        }

        /**
         * Posts the magazine id and requester id, then fills the activity's magazine fields and
         * this task's review list from the response. It returns false with error set when the
         * response is missing, reports failure, or cannot be parsed; onPostExecute turns false
         * into a retry.
         */
        @Override
        protected Boolean doInBackground(Void... mVoid) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("MagazineID", ID + ""));
            params.add(new BasicNameValuePair("wishlistRequesterID", RequesterID));

            jsonObjectResult = jsonParser.makeHttpRequest(READMagazine_URL, params);

            count = 0;

            // A null response means the request produced no JSON, so no parsing is attempted.
            if (jsonObjectResult == null) {
                error = "No Internet Connection Or Busy Downloading other data";
                return false;
            }

            try {
                if (jsonObjectResult.getInt("success") == 1) {

                    JSONArray MagazineInfo = jsonObjectResult.getJSONArray("MagazineInfo");

                    // The reviews are read into this task's own list. onPostExecute puts them in
                    // the shown list only after a successful load, so a failure keeps the old rows.

                    count = 1;

                    // The loop runs from the last entry down to index 0 and overwrites the same
                    // fields each time. With two entries A and B, B is read first and then A, so
                    // A's values are the ones kept.
                    for (int i = (MagazineInfo.length() - 1); i >= 0; i--) {

                        JSONObject jObject = MagazineInfo.getJSONObject(i);

                        MagazineID = jObject.getInt("MagazineID");
                        VendorID = jObject.getInt("VendorID");
                        VendorName = jObject.getString("VendorName");
                        MagazineName = jObject.getString("MagazineName");
                        MagazinePublisher = jObject.getString("MagazinePublisher");
                        MagazineEditionNumber = jObject.getInt("MagazineEditionNumber");
                        MagazineEditionName = jObject.getString("MagazineEditionName");
                        MagazineEditionDescription = jObject.getString("MagazineEditionDescription");
                        MagazineCategory = jObject.getString("MagazineCategory");
                        MagazineDescription = jObject.getString("MagazineDescription");
                        MagazineImage = jObject.getString("MagazineImage");

                        // A failed download or save of the cover falls back to the bundled logo.
                        // The cover is saved twice: through utility.saveBitmap under "Image" +
                        // name, and as a file through saveImageToInternalStorage.
                        try {

                            // The cover path is the server prefix plus the image folder path plus
                            // the image name from the response.
                            image = utility.downloadImage(Server_URL + "SudaBookie/Images/Magazines/" + jObject.getString("MagazineImage"));
                            utility.saveBitmap(getApplicationContext(), image, "Image" + jObject.getString("MagazineName"));
                            saveImageToInternalStorage(image, jObject.getString("MagazineName"));

                        } catch (Exception ex) {

                            image = BitmapFactory.decodeResource(getResources(), R.drawable.paper_town_logo_150);
                        }

                        MagazineType = jObject.getString("MagazineType");


                        MagazinePrice1Issue = jObject.getInt("MagazinePrice1Issue");
                        MagazinePrice2Issue = jObject.getInt("MagazinePrice2Issue");
                        MagazinePrice3Issue = jObject.getInt("MagazinePrice3Issue");
                        MagazinePrice6Issue = jObject.getInt("MagazinePrice6Issue");
                        MagazinePrice12Issue = jObject.getInt("MagazinePrice12Issue");
                        MagazineStatus = jObject.getString("MagazineStatus");
                        MagazineStars = jObject.getInt("MagazineStars");
                        AppTextColor = jObject.getInt("MagazineAppTextColor");

                    }

                    // Reaching stage 11 means the magazine info parsed in full. A later exception
                    // still fails the whole load, even though the fields were already written.
                    count = 11;

                    // Reviews are parsed only when successReview is 1. Otherwise this task's list
                    // stays empty, and onPostExecute shows the no-reviews title.
                    if (jsonObjectResult.getInt("successReview") == 1) {

                        JSONArray reviewsObject = jsonObjectResult.getJSONArray("ReviewsInfo");

                        count = 111;

                        // Walking the array backwards puts the server's last review first in the
                        // list.
                        for (int i = (reviewsObject.length() - 1); i >= 0; i--) {

                            JSONObject jObject = reviewsObject.getJSONObject(i);

                            count = 112;

                            reviewID = jObject.getInt("reviewID");
                            reviewType = jObject.getString("reviewType");
                            reviewTypeID = jObject.getInt("reviewTypeID");
                            reviewWriterID = jObject.getInt("reviewWriterID");

                            count = 113;

                            reviewWriterName = jObject.getString("reviewWriterName");
                            reviewStars = jObject.getInt("reviewStars");
                            reviewText = jObject.getString("reviewText");
                            reviewDate = jObject.getString("reviewDate");

                            count = 114;

                            // The writer's icon bitmap is loaded through utility by the key
                            // "UserIconBitmap" plus the writer's icon number.
                            reviewIcon = utility.loadBitmap(getApplicationContext(), "UserIconBitmap" + jObject.getInt("reviewWriterIcon"));


                            count = 115;
                            try {
                                // Only the review whose writer id equals RequesterID fills the
                                // user's own review. A RequesterID that parseInt cannot read, such
                                // as null or non-numeric text, is ignored silently. Nothing here
                                // clears reviewTextMe, so a value from an earlier load stays when
                                // no match is found.
                                if (reviewWriterID == Integer.parseInt(RequesterID)) {
                                    reviewTextMe = reviewText;
                                    reviewStarsMe = reviewStars;
                                }
                            }catch (Exception ex){

                            }

                            count = 116;

                            // The dominant color comes from the same cover bitmap for every
                            // review, so each review gets the same value.
                            int dominantColor = getDominantColor(image);

                            boolean wColor = true;

                            // The review's color flag is 0 only when the dominant color's signed
                            // int is at most -5000000 and AppTextColor is not 1. For example,
                            // -6000000 with AppTextColor 2 gives 0, and the same color with
                            // AppTextColor 1 gives 1.
                            if(dominantColor <= -5000000 && AppTextColor != 1)
                                wColor = false;

                            Review tempReview = new Review(reviewID, reviewType, reviewTypeID, reviewWriterID,
                                    reviewWriterName, reviewStars, reviewText, reviewDate, reviewIcon, wColor ? 1 : 0);

                            reviews.add(tempReview);

                            count = 117;
                        }

                    }

                    count = 12;

                    // The flag is only ever set to 1 here. A response without the wishlist entry
                    // leaves whatever value the flag already had.
                    if (jsonObjectResult.getInt("successWishlistInfo") == 1) {

                        inUserWishlist = 1;
                    }

                    count = 13;

                    return true;

                } else {

                    // A success value other than 1 reports the server's message and counts as a
                    // failure for the retry logic.
                    error = jsonObjectResult.getString("message");
                    return false;
                }
            } catch (Exception e) {
                // Any parsing exception reports the last stage reached, for example "error in
                // object 12" if "successWishlistInfo" is absent.
                error = "error in object " + count;
                return false;
            }
        }


        /**
         * On success, fills every view from the fields parsed in doInBackground and copies the new
         * reviews into the shown list. On failure, or on any exception while filling the views,
         * starts a new load until nOfTries reaches 7, then shows the error and closes the page.
         */
        @Override
        protected void onPostExecute(final Boolean success) {

            super.onPostExecute(success);

            try {

                if (success) {

                    // The content is revealed only now, after the first successful load.
                    scrollView.setVisibility(View.VISIBLE);

                    mProgressDialog.dismiss();

                    cover.setImageBitmap(image);
                    // The page background becomes a blurred copy of the cover, made with
                    // BLUR_RADIUS and a factor of 1f.
                    scrollView.setBackground(new BitmapDrawable(getResources(), BlurImage.fastblur(image, 1f, BLUR_RADIUS)));

                    title.setText(MagazineName);
                    publisher.setText(MagazinePublisher);

                    type.setText(MagazineType);

                    // Each price view is made visible only for a non-zero price. A zero leaves the
                    // view as it was, so a view shown by an earlier load stays visible.
                    if(MagazinePrice1Issue != 0) {
                        price0.setText(getResources().getString(R.string.page_magazine_issues_1, MagazinePrice1Issue));
                        price0.setVisibility(View.VISIBLE);
                    }
                    if(MagazinePrice2Issue != 0) {
                        price1.setText(getResources().getString(R.string.page_magazine_issues_2, MagazinePrice2Issue));
                        price1.setVisibility(View.VISIBLE);
                    }
                    if(MagazinePrice3Issue != 0) {
                        price2.setText(getResources().getString(R.string.page_magazine_issues_3, MagazinePrice3Issue));
                        price2.setVisibility(View.VISIBLE);
                    }
                    if(MagazinePrice6Issue != 0) {
                        price3.setText(getResources().getString(R.string.page_magazine_issues_6, MagazinePrice6Issue));
                        price3.setVisibility(View.VISIBLE);
                    }

                    vendor.setText(VendorName);
                    description.setText(MagazineDescription);

                    // All five stars are emptied first and then the first N are filled. For
                    // example, MagazineStars 3 fills stars 1 to 3. Values outside 1 to 5 leave all
                    // five empty.
                    Star1.setImageBitmap(star_empty);
                    Star2.setImageBitmap(star_empty);
                    Star3.setImageBitmap(star_empty);
                    Star4.setImageBitmap(star_empty);
                    Star5.setImageBitmap(star_empty);

                    if (MagazineStars == 1)
                        Star1.setImageBitmap(star_filled);
                    else if (MagazineStars == 2) {
                        Star1.setImageBitmap(star_filled);
                        Star2.setImageBitmap(star_filled);
                    } else if (MagazineStars == 3) {
                        Star1.setImageBitmap(star_filled);
                        Star2.setImageBitmap(star_filled);
                        Star3.setImageBitmap(star_filled);
                    } else if (MagazineStars == 4) {
                        Star1.setImageBitmap(star_filled);
                        Star2.setImageBitmap(star_filled);
                        Star3.setImageBitmap(star_filled);
                        Star4.setImageBitmap(star_filled);
                    } else if (MagazineStars == 5) {
                        Star1.setImageBitmap(star_filled);
                        Star2.setImageBitmap(star_filled);
                        Star3.setImageBitmap(star_filled);
                        Star4.setImageBitmap(star_filled);
                        Star5.setImageBitmap(star_filled);
                    }

                    // The adapter's own list is cleared and refilled here, so failed loads never
                    // touch the rows on screen.
                    reviewList.clear();
                    reviewList.addAll(reviews);

                    if(reviewList.isEmpty())
                        reviewHead.setText(getResources().getString(R.string.page_magazine_reviews_title_no));
                    else
                        reviewHead.setText(getResources().getString(R.string.page_magazine_reviews_title));


                    mAdapter.notifyDataSetChanged();

                    // When the user has a review, it is shown with its stars and the rate button
                    // is removed. Both GONE and a zero height are applied to the button.
                    if (!reviewTextMe.isEmpty()) {
                        myReview.setVisibility(View.VISIBLE);
                        layoutReviewMe.setVisibility(View.VISIBLE);
                        btnReview.setVisibility(View.GONE);
                        btnReview.setHeight(0);

                        myReview.setText(reviewTextMe);

                        mStar1.setImageBitmap(star_empty);
                        mStar2.setImageBitmap(star_empty);
                        mStar3.setImageBitmap(star_empty);
                        mStar4.setImageBitmap(star_empty);
                        mStar5.setImageBitmap(star_empty);


                        // Same fill rule as the magazine rating: stars 1 to reviewStarsMe become
                        // filled, and values outside 1 to 5 leave them all empty.
                        if (reviewStarsMe == 1)
                            mStar1.setImageBitmap(star_filled);
                        else if (reviewStarsMe == 2) {
                            mStar1.setImageBitmap(star_filled);
                            mStar2.setImageBitmap(star_filled);
                        } else if (reviewStarsMe == 3) {
                            mStar1.setImageBitmap(star_filled);
                            mStar2.setImageBitmap(star_filled);
                            mStar3.setImageBitmap(star_filled);
                        } else if (reviewStarsMe == 4) {
                            mStar1.setImageBitmap(star_filled);
                            mStar2.setImageBitmap(star_filled);
                            mStar3.setImageBitmap(star_filled);
                            mStar4.setImageBitmap(star_filled);
                        } else if (reviewStarsMe == 5) {
                            mStar1.setImageBitmap(star_filled);
                            mStar2.setImageBitmap(star_filled);
                            mStar3.setImageBitmap(star_filled);
                            mStar4.setImageBitmap(star_filled);
                            mStar5.setImageBitmap(star_filled);
                        }
                    }

                    // The heart reflects inUserWishlist as it stands after this load, including a
                    // value set earlier by the wishlist tasks.
                    if (inUserWishlist == 1) {

                        addToWishlist.setImageBitmap(heart_filed);
                    }
                    else
                    {
                        addToWishlist.setImageBitmap(heart_empty);
                    }


                    // When the cover's dominant color as a signed int is above -5000000, all text
                    // views get #111212 and the black arrow. Otherwise the colors are left as they
                    // are. For example, -4000000 takes this branch and -6000000 does not.
                    int color = getDominantColor(image);

                    if(color > -5000000)
                    {
                        int myColor = Color.parseColor("#111212");

                        title.setTextColor(myColor);
                        publisher.setTextColor(myColor);
                        price0.setTextColor(myColor);
                        price1.setTextColor(myColor);
                        price2.setTextColor(myColor);
                        price3.setTextColor(myColor);
                        vendor.setTextColor(myColor);
                        description.setTextColor(myColor);
                        header.setTextColor(myColor);
                        synopsisHead.setTextColor(myColor);
                        reviewHead.setTextColor(myColor);
                        type.setTextColor(myColor);
                        rate.setTextColor(myColor);
                        myReview.setTextColor(myColor);

                        returnArrow.setImageBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                                R.drawable.return_arrow_black));

                        // Language 1 replaces the black arrow just set with its mirrored black
                        // variant.
                        if (utility.readNumber(getApplicationContext(), "language") == 1)
                            returnArrow.setImageBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                                    R.drawable.return_arrow_arabic_black));


                    }

                    // AppTextColor 1 applies the same styling whatever the cover color is. Neither
                    // branch restores the other colors, so styling applied by an earlier load
                    // stays in place.
                    if(AppTextColor == 1)
                    {
                        int myColor = Color.parseColor("#111212");

                        title.setTextColor(myColor);
                        publisher.setTextColor(myColor);
                        price0.setTextColor(myColor);
                        price1.setTextColor(myColor);
                        price2.setTextColor(myColor);
                        price3.setTextColor(myColor);
                        vendor.setTextColor(myColor);
                        description.setTextColor(myColor);
                        header.setTextColor(myColor);
                        synopsisHead.setTextColor(myColor);
                        reviewHead.setTextColor(myColor);
                        type.setTextColor(myColor);
                        rate.setTextColor(myColor);
                        myReview.setTextColor(myColor);

                        returnArrow.setImageBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                                R.drawable.return_arrow_black));

                        if (utility.readNumber(getApplicationContext(), "language") == 1)
                            returnArrow.setImageBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                                    R.drawable.return_arrow_arabic_black));


                    }

                }
                else {

                    // A failed load closes its spinner and starts another load. Each retry shows
                    // its own spinner.
                    mProgressDialog.dismiss();

                    // Retries start while nOfTries is 0 to 6, so after the first failure up to 7
                    // more loads run. The failure seen once nOfTries is 7 shows the error and
                    // closes the page.
                    if (nOfTries < 7) {
                        nOfTries++;
                        new GetMagazineTask(MagazineID, utility.readString(getApplicationContext(), "UserID")).execute();
                    }
                    else{

                        Toast.makeText(getApplicationContext().getApplicationContext(), error, Toast.LENGTH_LONG).show();
                        finish();
                    }
                }

            } catch (Exception e) {
                // An exception while filling the views uses the same retry budget. An exception
                // thrown while starting the retry is swallowed, which stops retrying without
                // closing the page.
                if (nOfTries < 7) {
                    nOfTries++;
                    try {
                        new GetMagazineTask(MagazineID, utility.readString(getApplicationContext(), "UserID")).execute();

                    } catch (Exception er) {
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }


    }

    /*
    * Uploads the user's review of this magazine.
    * */
    private class SetReviewTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Copies of the review values taken when the task is created, so later taps on the dialog
         * stars do not change what is sent.
         */
        private String reviewType;
        private int reviewTypeID;
        private String reviewWriterID;
        private String reviewWriterName;
        private int reviewStars;
        private String reviewText;
        private int reviewWriterIcon;

        private String error;//Error messages

        private ProgressDialog mProgressDialog = new ProgressDialog(PageMagazine.this);

        private SetReviewTask(String reviewType, int reviewTypeID, String reviewWriterID,
                              String reviewWriterName, int reviewStars, String reviewText, int reviewWriterIcon) {

            this.reviewType = reviewType;
            this.reviewTypeID = reviewTypeID;
            this.reviewWriterID = reviewWriterID;
            this.reviewWriterName = reviewWriterName;
            this.reviewStars = reviewStars;
            this.reviewText = reviewText;
            this.reviewWriterIcon = reviewWriterIcon;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // The spinner cannot be cancelled, so the empty cancel listener never runs and the
            // user waits for the upload.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getResources().getString(R.string.toast_set_review));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... mVoid) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // The review is posted as form fields: type label, magazine id, writer id and name,
            // stars, text and icon number, all as strings.
            params.add(new BasicNameValuePair("reviewType", reviewType));
            params.add(new BasicNameValuePair("reviewTypeID", reviewTypeID + ""));
            params.add(new BasicNameValuePair("reviewWriterID", reviewWriterID + ""));
            params.add(new BasicNameValuePair("reviewWriterName", reviewWriterName));
            params.add(new BasicNameValuePair("reviewStars", reviewStars + ""));
            params.add(new BasicNameValuePair("reviewText", reviewText));
            params.add(new BasicNameValuePair("reviewWriterIcon", reviewWriterIcon + ""));

            jsonObjectResult = jsonParser.makeHttpRequest(Review_URL, params);

            if (jsonObjectResult == null) {
                error = "No Internet Connection Or Busy Downloading other data";
                return false;
            }

            try {
                // Only a success value of 1 counts. Anything else returns the server's message as
                // the error.
                if (jsonObjectResult.getInt("success") == 1) {

                    return true;

                } else {

                    error = jsonObjectResult.getString("message");
                    return false;
                }
            } catch (Exception e) {
                error = "error in object";
                return false;
            }
        }


        @Override
        protected void onPostExecute(final Boolean success) {

            super.onPostExecute(success);

            try {

                mProgressDialog.dismiss();

                if (success) {

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_succ_added), Toast.LENGTH_LONG).show();

                    // On success the reviews title is set to the plain reviews text. A full reload
                    // then refreshes the list, the user's own review and the rating.
                    reviewHead.setText(getResources().getString(R.string.reviews));

                    new GetMagazineTask(MagazineID, utility.readString(getApplicationContext(), "UserID")).execute();

                } else
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();

            } catch (Exception e) {

                Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Adds this magazine to the user's wishlist on the server. On success it fills the heart and
     * sets inUserWishlist to 1 without reloading the page.
     */
    private class SetWishlistTask extends AsyncTask<Void, Void, Boolean> {

        private String wishlistRequesterID;
        private String wishlistRequesterName;
        private String wishlistType;
        private int wishlistTypeID;
        private String wishlistTitle;
        private String wishlistPublisher;
        private int wishlistStars;
        private String ImageName;

        private String error;//Error messages

        private ProgressDialog mProgressDialog = new ProgressDialog(PageMagazine.this);

        private SetWishlistTask(String wishlistRequesterID, String wishlistRequesterName, String wishlistType,
                                int wishlistTypeID, String wishlistTitle,
                                String wishlistPublisher, int wishlistStars, String ImageName) {
            this.wishlistRequesterID = wishlistRequesterID;
            this.wishlistRequesterName = wishlistRequesterName;
            this.wishlistType = wishlistType;
            this.wishlistTypeID = wishlistTypeID;
            this.wishlistTitle = wishlistTitle;
            this.wishlistPublisher = wishlistPublisher;
            this.wishlistStars = wishlistStars;
            this.ImageName = ImageName;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage(getResources().getString(R.string.toast_set_wish_list_magazine));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... mVoid) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("wishlistRequesterID", wishlistRequesterID));
            params.add(new BasicNameValuePair("wishlistRequesterName", wishlistRequesterName));
            params.add(new BasicNameValuePair("wishlistType", wishlistType));
            params.add(new BasicNameValuePair("wishlistTypeID", wishlistTypeID + ""));
            params.add(new BasicNameValuePair("wishlistTitle", wishlistTitle));
            // The publisher is sent under the key "wishlistAuthor".
            params.add(new BasicNameValuePair("wishlistAuthor", wishlistPublisher));
            params.add(new BasicNameValuePair("wishlistStars", wishlistStars + ""));
            params.add(new BasicNameValuePair("wishlistImageName", ImageName));

            jsonObjectResult = jsonParser.makeHttpRequest(Wishlist_URL, params);

            if (jsonObjectResult == null) {
                error = "No Internet Connection Or Busy Downloading other data";
                return false;
            }

            try {
                if (jsonObjectResult.getInt("success") == 1) {

                    return true;

                } else {

                    error = jsonObjectResult.getString("message");
                    return false;
                }
            } catch (Exception e) {
                error = "error in object";
                return false;
            }
        }


        @Override
        protected void onPostExecute(final Boolean success) {

            super.onPostExecute(success);

            try {

                mProgressDialog.dismiss();

                if (success) {

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_succ_added), Toast.LENGTH_LONG).show();

                    // The local state is updated only after the server confirms, so a failed
                    // request leaves the heart and the flag unchanged.
                    addToWishlist.setImageBitmap(heart_filed);
                    inUserWishlist = 1;
                } else
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();

            } catch (Exception e) {

                Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Removes the wishlist entry on the server, matched by the same descriptive fields the add
     * request sends but without the magazine id. On success it empties the heart and sets
     * inUserWishlist to 0.
     */
    private class RemoveWishlistTask extends AsyncTask<Void, Void, Boolean> {

        private String wishlistRequesterID;
        private String wishlistRequesterName;
        private String wishlistType;
        private String wishlistTitle;
        private String wishlistPublisher;
        private int wishlistStars;
        private String ImageName;

        private String error;//Error messages

        private ProgressDialog mProgressDialog = new ProgressDialog(PageMagazine.this);

        private RemoveWishlistTask(String wishlistRequesterID, String wishlistRequesterName, String wishlistType,
                                   String wishlistTitle, String wishlistPublisher, int wishlistStars, String ImageName) {
            this.wishlistRequesterID = wishlistRequesterID;
            this.wishlistRequesterName = wishlistRequesterName;
            this.wishlistType = wishlistType;
            this.wishlistTitle = wishlistTitle;
            this.wishlistPublisher = wishlistPublisher;
            this.wishlistStars = wishlistStars;
            this.ImageName = ImageName;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            mProgressDialog.setCancelable(true);
            // The spinner is cancelable, but its cancel listener is empty, so cancelling only
            // hides the spinner while the request continues.
            mProgressDialog.setMessage(getResources().getString(R.string.toast_remove_wish_list_magazine));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... mVoid) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("wishlistRequesterID", wishlistRequesterID));
            params.add(new BasicNameValuePair("wishlistRequesterName", wishlistRequesterName));
            params.add(new BasicNameValuePair("wishlistType", wishlistType));
            params.add(new BasicNameValuePair("wishlistTitle", wishlistTitle));
            params.add(new BasicNameValuePair("wishlistAuthor", wishlistPublisher));
            params.add(new BasicNameValuePair("wishlistStars", wishlistStars + ""));
            params.add(new BasicNameValuePair("wishlistImageName", ImageName));

            jsonObjectResult = jsonParser.makeHttpRequest(WishlistRemove_URL, params);

            if (jsonObjectResult == null) {
                error = "No Internet Connection Or Busy Downloading other data";
                return false;
            }

            try {
                if (jsonObjectResult.getInt("success") == 1) {

                    return true;

                } else {

                    error = jsonObjectResult.getString("message");
                    return false;
                }
            } catch (Exception e) {
                error = "error in object";
                return false;
            }
        }


        @Override
        protected void onPostExecute(final Boolean success) {

            super.onPostExecute(success);

            try {

                mProgressDialog.dismiss();

                if (success) {

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_succ_removed), Toast.LENGTH_SHORT).show();

                    // As with adding, the heart and the flag change only after a success response.
                    addToWishlist.setImageBitmap(heart_empty);
                    inUserWishlist = 0;

                } else
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();

            } catch (Exception e) {

                Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Sends a new text color flag for one library record. This field shadows the activity's
     * AppTextColor, so the activity's value changes only when the reload that follows a success
     * parses it from the server.
     */
    private class updateLibraryColorTask extends AsyncTask<Void, Void, Boolean> {

        private String EditID;
        private String EditLibrary;
        private int AppTextColor;

        private String error;//Error messages
        private String message;

        private ProgressDialog mProgressDialog = new ProgressDialog(PageMagazine.this);

        private updateLibraryColorTask(String EditLibrary, String EditID, int AppTextColor){
            this.EditLibrary = EditLibrary;
            this.EditID = EditID;
            this.AppTextColor = AppTextColor;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage("Change Color...");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... mVoid) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // The library label, "Magazine" from the button handler, is sent under the key
            // "EditLibraryColorColor".
            params.add(new BasicNameValuePair("EditLibraryColorColor", EditLibrary));
            params.add(new BasicNameValuePair("EditID", EditID));
            params.add(new BasicNameValuePair("AppTextColor", AppTextColor + ""));

            jsonObjectResult = jsonParser.makeHttpRequest(UpdateLibrary_URL, params);

            if (jsonObjectResult == null) {
                error = "No Internet Connection Or Busy Downloading other data";
                return false;
            }

            try {
                if (jsonObjectResult.getInt("success") == 1) {

                    // On success the server's message is kept and shown as the confirmation toast.
                    message = jsonObjectResult.getString("message");
                    return true;

                } else {
                    error = jsonObjectResult.getString("message");
                    return false;
                }
            } catch (Exception e) {
                error = "error in object";
                return false;
            }
        }


        @Override
        protected void onPostExecute(final Boolean success) {

            super.onPostExecute(success);

            try {

                mProgressDialog.dismiss();

                if (success) {

                    // The reload fetches the updated MagazineAppTextColor, and onPostExecute then
                    // restyles the page from it.
                    new GetMagazineTask(MagazineID, utility.readString(getApplicationContext(), "UserID")).execute();

                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                } else
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();

            } catch (Exception e) {

                Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Asks the server whether this user may subscribe to this magazine. Only a success value of 1
     * opens the subscription screen.
     */
    private class CheckSubscribeTask extends AsyncTask<Void, Void, Boolean> {

        private String subscriptionRequesterID;
        private String subscriptionMagazineID;

        private String error;//Error messages

        private ProgressDialog mProgressDialog;

        /**
         * This task's own response field, so the check's result never replaces the activity-level
         * jsonObjectResult.
         */
        private JSONObject jsonObjectResult = null;

        private CheckSubscribeTask(String subscriptionRequesterID, String subscriptionMagazineID) {

            this.subscriptionRequesterID = subscriptionRequesterID;
            this.subscriptionMagazineID = subscriptionMagazineID;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // The spinner is indeterminate and not cancelable, so it stays until onPostExecute
            // dismisses it.
            mProgressDialog = ProgressDialog.show(PageMagazine.this,
                    getResources().getString(R.string.toast_processing),
                    getResources().getString(R.string.check_subs), false, false);
        }

        @Override
        protected Boolean doInBackground(Void... mVoid) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("subscriptionRequesterID", subscriptionRequesterID));
            // Both ids are sent as strings; the magazine id was turned into a string by the cart
            // button's handler.
            params.add(new BasicNameValuePair("subscriptionMagazineID", subscriptionMagazineID));

            jsonObjectResult = jsonParser.makeHttpRequest(CHECKSUBSCRIPE_URL, params);

            if (jsonObjectResult == null) {
                error = "No Internet Connection Or Busy Downloading other data";
                return false;
            }

            try {
                if (jsonObjectResult.getInt("success") == 1) {

                    return true;

                } else {
                    error = jsonObjectResult.getString("message");
                    return false;
                }
            } catch (Exception e) {

                return false;
            }
        }


        @Override
        protected void onPostExecute(final Boolean success) {

            super.onPostExecute(success);

            mProgressDialog.dismiss();

            // The four shown prices, the id, name and image name are passed to the subscription
            // screen under request code 100. The 12-issue price is not among the extras.
            if (success) {

                Intent i = new Intent(PageMagazine.this, MagazineSubscriptionActivity.class);

                i.putExtra("price1Issues", MagazinePrice1Issue);
                i.putExtra("price2Issues", MagazinePrice2Issue);
                i.putExtra("price3Issues", MagazinePrice3Issue);
                i.putExtra("price6Issues", MagazinePrice6Issue);
                i.putExtra("magazineID", MagazineID);
                i.putExtra("magazineName", MagazineName);
                i.putExtra("magazineImage", MagazineImage);

                startActivityForResult(i, 100);
            } else
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
        }
    }


}
