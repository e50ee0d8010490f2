/*
 * Shows the detail page for one medical item. GetMedicalTask sends a single request that returns
 * the item, its reviews and the user's wishlist state, writes them into activity fields on a
 * background thread, and fills the views in onPostExecute. It also picks dark or default text by
 * testing the cover's dominant color. The other AsyncTasks, except SendSMS, post form parameters
 * through the shared JSONParser and keep the reply in the shared jsonObjectResult field. Adding or
 * removing a wishlist entry, posting a review and asking for a price need LoginStatus 1; otherwise
 * LoginActivity opens with request code 123, and a RESULT_OK reply reloads the page.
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

/**
 * Implements View.OnClickListener so the activity handles the five review stars, the rate button,
 * the user's own review text and the return arrow in one method. The wishlist heart, the ask-price
 * button and the color button get anonymous listeners in onCreate instead.
 */
public class PageMedical extends AppCompatActivity implements View.OnClickListener {

    ImageView cover, addToWishlist;
    TextView title, type, description, vendor, price, tag, edition, author, header, myReview, rate, synopsisHead;
    Button askForPrice, btnReview, changeColor;
    ImageView Star1, Star2, Star3, Star4, Star5, mStar1, mStar2, mStar3, mStar4, mStar5, returnArrow;
    TextView reviewHead;
    LinearLayout layoutReviewMe;
    /**
     * Item ID read from the intent extra, 0 when the extra is absent. GetMedicalTask overwrites it
     * with the ID the server returns, and later reloads and posts use that value.
     */
    int MedicalID;
    String MedicalTitle, MedicalAuthor, MedicalStatus, MedicalEdition, MedicalTag, MedicalDescription, MedicalType, MedicalImageName;
    /**
     * AppTextColor holds the server's per-item text setting. Value 1 forces dark text in
     * onPostExecute and in review rows. The change-color button sends 2 when it is 1, and 1
     * otherwise.
     */
    int MedicalVolume, MedicalPrice, MedicalStars, VendorID, AppTextColor;
    /**
     * Cover bitmap set in the background by GetMedicalTask, either downloaded or the bundled logo
     * when downloading or saving throws. It is then shown, blurred for the page background and
     * scanned for its dominant color.
     */
    Bitmap image;

    /**
     * Each endpoint is built in onCreate by appending a fixed script path to the stored
     * Server_URL, so all of them are null until onCreate has run.
     */
    private String Server_URL, READMedical_URL, Wishlist_URL, Review_URL, WishlistRemove_URL,ASKPRICE_URL,UpdateLibrary_URL;
    private JSONParser jsonParser = new JSONParser();
    /**
     * Written by every task except SendSMS from its background thread and read right after its own
     * request. It therefore holds the reply of whichever of those tasks wrote last.
     */
    private JSONObject jsonObjectResult = null;
    private Utility utility = new Utility();
    ScrollView scrollView;
    /**
     * 1 when the item is in the user's wishlist, 0 otherwise. The heart tap uses it to choose
     * between adding and removing. A reload can only raise it to 1; RemoveWishlistTask is what
     * sets it back to 0.
     */
    private int inUserWishlist = 0;
    String VendorName;
    ArrayList<String> CartTitle = new ArrayList<>();
    ArrayList<String> CartAuthor = new ArrayList<>();
    ArrayList<Integer> CartAmount = new ArrayList<>();
    ArrayList<String> CartSubscription = new ArrayList<>();
    ArrayList<Integer> CartPrice = new ArrayList<>();

    // load reviews
    private RecyclerView recyclerView;
    private ReviewsAdapter mAdapter;
    /**
     * Backing list handed to ReviewsAdapter in onCreate. GetMedicalTask replaces its contents in
     * place and then calls notifyDataSetChanged, so the adapter keeps seeing the same list object.
     */
    private List<Review> reviewList = new ArrayList<>();
    /**
     * The current user's own review text, found by matching review writer IDs against the stored
     * UserID. While it is empty the own-review block stays hidden and the rate button stays
     * visible. It also prefills the review dialog.
     */
    String reviewTextMe;
    int reviewStarsMe;


    /**
     * Scratch fields reused for every review row while parsing, so after the loop they hold only
     * the last row read.
     */
    int reviewID;
    String reviewType;
    int reviewTypeID;
    int reviewWriterID;
    String reviewWriterName;
    int reviewStars;
    String reviewText;
    Bitmap reviewIcon;
    String reviewDate;

    /**
     * Star and heart images decoded once in onCreate and reused by every rating display, the
     * dialog stars and the wishlist heart.
     */
    Bitmap star_filled, star_empty, heart_filed, heart_empty;
    TabLayout tabs;
    ViewPager viewPager;

    /**
     * Star count chosen in the review dialog. Because it is a field, it starts at 3 and keeps the
     * last star tapped across dialogs. A review submitted without tapping a star sends that
     * carried value.
     */
    int review_stars = 3;
    /**
     * Counts automatic reload retries after failed loads. No code here resets it, so the limit of
     * 7 applies over the activity's whole life, including reloads started after posting a review
     * or changing the color.
     */
    int nOfTries = 0;
    /**
     * Radius passed to BlurImage.fastblur when the cover is turned into the page background.
     */
    int BLUR_RADIUS = 80;

    /**
     * Builds the endpoints, loads the cart lists and images, binds views and listeners, then
     * starts the first load. The scroll view stays invisible until that load succeeds. The
     * own-review views start hidden and the review text starts empty, so onPostExecute can reveal
     * them only when the user's review arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_medical);

        // The base server address comes from stored settings, and every endpoint below is that
        // base plus a fixed path.
        Server_URL = utility.readString(getApplicationContext(), "Server_URL");
        READMedical_URL = Server_URL + "SudaBookie/readMedicalInfo.php";
        Wishlist_URL = Server_URL + "SudaBookie/uploadWishlist.php";
        WishlistRemove_URL = Server_URL + "SudaBookie/removeWishlist.php";
        Review_URL = Server_URL + "SudaBookie/uploadReview.php";
        ASKPRICE_URL = Server_URL + "SudaBookie/uploadPriceRequest.php";
        UpdateLibrary_URL = Server_URL + "SudaBookie/update_library_app_text_color.php";

        CartTitle = utility.readList(getApplicationContext(), "CartTitle");
        CartAuthor = utility.readList(getApplicationContext(), "CartAuthor");
        CartAmount = utility.readListInt(getApplicationContext(), "CartAmount");
        CartSubscription = utility.readList(getApplicationContext(), "CartSubscription");
        CartPrice = utility.readListInt(getApplicationContext(), "CartPrice");

        // Rating and wishlist images are decoded once here, so later star updates only swap
        // bitmaps.
        star_filled = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.star_filled);
        star_empty = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.star_empty);
        heart_filed = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.heart_filled);
        heart_empty = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.heart_empty);

        // With no MedicalID extra, the first request asks for ID 0.
        MedicalID = getIntent().getIntExtra("MedicalID", 0);

        cover = (ImageView) findViewById(R.id.medical_cover);
        addToWishlist = (ImageView) findViewById(R.id.medical_add_to_wish_list);

        title = (TextView) findViewById(R.id.medical_title);
        author = (TextView) findViewById(R.id.medical_author);
        price = (TextView) findViewById(R.id.medical_price);
        tag = (TextView) findViewById(R.id.medical_tag);
        edition = (TextView) findViewById(R.id.medical_edition);
        vendor = (TextView) findViewById(R.id.medical_vendor);
        type = (TextView) findViewById(R.id.medical_type);
        myReview = (TextView) findViewById(R.id.page_medical_my_review);
        myReview.setOnClickListener(this);
        askForPrice = (Button) findViewById(R.id.medical_ask_for_price);
        Star1 = (ImageView) findViewById(R.id.star1);
        Star2 = (ImageView) findViewById(R.id.star2);
        Star3 = (ImageView) findViewById(R.id.star3);
        Star4 = (ImageView) findViewById(R.id.star4);
        Star5 = (ImageView) findViewById(R.id.star5);
        changeColor = (Button) findViewById(R.id.change_color);
        // The color toggle button is made visible only when the stored AccountRank is 1. Otherwise
        // it keeps the visibility set in the layout.
        if(utility.readNumber(getApplicationContext(), "AccountRank")==1){
            changeColor.setVisibility(View.VISIBLE);
        }
        btnReview = (Button) findViewById(R.id.page_medical_rate);
        btnReview.setOnClickListener(this);
        description = (TextView) findViewById(R.id.medical_description);
        returnArrow = (ImageView) findViewById(R.id.return_arrow);
        // language 1 selects the mirrored return arrow. onPostExecute may later replace it with
        // the dark mirrored version.
        if (utility.readNumber(getApplicationContext(), "language") == 1) {
            returnArrow.setImageBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.return_arrow_arabic));
        }
        returnArrow.setOnClickListener(this);




        // Hidden until GetMedicalTask succeeds, so the empty layout is not shown while data loads.
        scrollView = (ScrollView) findViewById(R.id.PageMagazineLayout);
        scrollView.setVisibility(View.INVISIBLE);

        recyclerView = (RecyclerView) findViewById(R.id.medical_reviews);
        mAdapter = new ReviewsAdapter(getApplicationContext(), reviewList);
        // Vertical list with the default item animator and a divider decoration whose last
        // argument is 30.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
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

        // Hidden own-review views and an empty review text are the starting state that
        // onPostExecute checks against.
        reviewTextMe = "";
        myReview.setVisibility(View.GONE);
        layoutReviewMe.setVisibility(View.GONE);


        // Tapping any of the user's own rating stars opens the same review dialog as the rate
        // button.
        mStar1.setOnClickListener(this);
        mStar2.setOnClickListener(this);
        mStar3.setOnClickListener(this);
        mStar4.setOnClickListener(this);
        mStar5.setOnClickListener(this);


        // First load, using the stored UserID as the requester for the wishlist check. If creating
        // or starting the task throws, the activity closes.
        try {
            new GetMedicalTask(MedicalID, utility.readString(getApplicationContext(), "UserID")).execute();
        } catch (Exception e) {
            try {
                finish();
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "Exception: " + ex.getMessage(), Toast.LENGTH_LONG).show();
            }

        }

        // The heart acts as a toggle. With LoginStatus 1 it adds or removes the entry, otherwise
        // it sends the user to log in.
        addToWishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // if logged in
                if (utility.readNumber(getApplicationContext(), "LoginStatus") == 1) {
                    try {
                        // inUserWishlist 0 starts an add that carries the item ID and image name.
                        // Any other value starts a removal, which identifies the entry by
                        // requester, type, title, author and stars but not by item ID.
                        if (inUserWishlist == 0) {
                            new SetWishlistTask(utility.readString(getApplicationContext(), "UserID"), utility.readString(getApplicationContext(), "UserRealName"), "Medical", MedicalID, MedicalTitle, MedicalAuthor, MedicalStars, MedicalImageName).execute();
                        } else {
                            new RemoveWishlistTask(utility.readString(getApplicationContext(), "UserID"), utility.readString(getApplicationContext(), "UserRealName"), "Medical", MedicalTitle, MedicalAuthor, MedicalStars).execute();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_not_log_in), Toast.LENGTH_SHORT).show();
                    // Request code 123 is the value onActivityResult checks before it reloads the
                    // page.
                    startActivityForResult(new Intent(PageMedical.this, LoginActivity.class), 123);
                }
            }
        });

        // Asking for a price needs a logged-in user. The request carries the item ID, title,
        // author and image name under type "Medical".
        askForPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // if logged in
                if (utility.readNumber(getApplicationContext(), "LoginStatus") == 1) {
                    try {
                        new SetAskPriceTask(utility.readString(getApplicationContext(), "UserID"), utility.readString(getApplicationContext(), "UserRealName"), "Medical",MedicalID, MedicalTitle, MedicalAuthor,MedicalImageName).execute();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_not_log_in), Toast.LENGTH_SHORT).show();
                    startActivityForResult(new Intent(PageMedical.this, LoginActivity.class), 123);
                }
            }
        });
        // Toggles the item's stored text color on the server. Unlike the other actions, it does
        // not check LoginStatus.
        changeColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int toggleColorTo = AppTextColor;
                // Trace: AppTextColor 1 gives 2, AppTextColor 2 gives 1 on the next line, and any
                // other value, such as 0, gives 1 from this line, which the next line leaves
                // unchanged.
                toggleColorTo = (AppTextColor == 1) ? 2 : 1;// toggle
                toggleColorTo = (AppTextColor == 2) ? 1 : toggleColorTo;
                // editLibrary, editID, new AppTextColor
                new updateLibraryColorTask("Medical", MedicalID + "", toggleColorTo).execute();
            }
        });



    }



    /**
     * The toolbar home button closes the page the same way the return arrow does.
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
     * The rating stars, the rate button and the own-review text all open the review dialog when
     * LoginStatus is 1. Without a login they toast and start LoginActivity for request 123. The
     * return arrow closes the activity.
     */
    @Override
    public void onClick(View view) {
        // edit review
        if (view == mStar1 || view == mStar2 || view == mStar3 || view == mStar4 || view == mStar5 || view == btnReview || view == myReview) {
            // if logged in
            if (utility.readNumber(getApplicationContext(), "LoginStatus") == 1) {

                // A new dialog is built on every tap. Its text box is prefilled with reviewTextMe,
                // so a user who already reviewed starts from their current text. Its stars keep
                // the layout's images until one is tapped.
                final Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.dialog_review);

                TextView reviewHead = (TextView) dialog.findViewById(R.id.review_title);
                final EditText reviewText = (EditText) dialog.findViewById(R.id.review_text);
                reviewText.setText(reviewTextMe);
                Button submit = (Button) dialog.findViewById(R.id.review_submit);
                final ImageView star1 = (ImageView) dialog.findViewById(R.id.star1);
                final ImageView star2 = (ImageView) dialog.findViewById(R.id.star2);
                final ImageView star3 = (ImageView) dialog.findViewById(R.id.star3);
                final ImageView star4 = (ImageView) dialog.findViewById(R.id.star4);
                final ImageView star5 = (ImageView) dialog.findViewById(R.id.star5);
                reviewHead.setText(MedicalTitle);

                dialog.show();
                // Each dialog star sets review_stars to its own position, fills that many stars
                // and empties the rest. For example, tapping star3 fills stars one to three and
                // empties four and five.
                star1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // set number of stars
                        review_stars = 1;

                        // set star colors
                        star1.setImageBitmap(star_filled);
                        star2.setImageBitmap(star_empty);
                        star3.setImageBitmap(star_empty);
                        star4.setImageBitmap(star_empty);
                        star5.setImageBitmap(star_empty);
                    }
                });
                star2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // set number of stars
                        review_stars = 2;

                        // set star colors
                        star1.setImageBitmap(star_filled);
                        star2.setImageBitmap(star_filled);
                        star3.setImageBitmap(star_empty);
                        star4.setImageBitmap(star_empty);
                        star5.setImageBitmap(star_empty);
                    }
                });
                star3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // set number of stars
                        review_stars = 3;

                        // set star colors
                        star1.setImageBitmap(star_filled);
                        star2.setImageBitmap(star_filled);
                        star3.setImageBitmap(star_filled);
                        star4.setImageBitmap(star_empty);
                        star5.setImageBitmap(star_empty);
                    }
                });
                star4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // set number of stars
                        review_stars = 4;

                        // set star colors
                        star1.setImageBitmap(star_filled);
                        star2.setImageBitmap(star_filled);
                        star3.setImageBitmap(star_filled);
                        star4.setImageBitmap(star_filled);
                        star5.setImageBitmap(star_empty);
                    }
                });
                star5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // set number of stars
                        review_stars = 5;

                        // set star colors
                        star1.setImageBitmap(star_filled);
                        star2.setImageBitmap(star_filled);
                        star3.setImageBitmap(star_filled);
                        star4.setImageBitmap(star_filled);
                        star5.setImageBitmap(star_filled);
                    }
                });
                // Submitting reads the text box at tap time rather than when the dialog opened.
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String text = reviewText.getText().toString();
                        // Empty text shows a toast and leaves the dialog open. Non-empty text
                        // posts the review with the stored UserID, UserRealName, the chosen stars
                        // and the stored iconSelected number. The dialog then closes without
                        // waiting for the server's answer.
                        if (!text.isEmpty()) {
                            try {
                                new SetReviewTask("Medical", MedicalID, utility.readString(getApplicationContext(), "UserID"), utility.readString(getApplicationContext(), "UserRealName"), review_stars, text, utility.readNumber(getApplicationContext(), "iconSelected")).execute();
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            dialog.dismiss();

                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_review_text), Toast.LENGTH_LONG).show();
                        }


                    }
                });
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_not_log_in), Toast.LENGTH_SHORT).show();
                startActivityForResult(new Intent(PageMedical.this, LoginActivity.class), 123);
            }


        } else if (view == returnArrow) {
            finish();
        }

    }

    /**
     * Sets a one-space toolbar title, expands the app bar and registers an offset listener.
     */
    private void initCollapsingToolbar() {
        final CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(" ");


        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // -1 marks the range as not yet read, so the total scroll range is read on the
                // first offset callback and kept afterwards.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // Offsets run from 0 down to minus the scroll range, so, for example, a range of
                // 300 with offset -300 sums to 0, which is the fully collapsed position.
                if (scrollRange + verticalOffset == 0) {
                } else if (isShow) {
                }
            }
        });

    }

    /**
     * Returns the RGB of the palette swatch covering the most pixels. Both callers compare the
     * result with -5000000 to decide on dark text.
     */
    public static int getDominantColor(Bitmap bitmap) {
        Palette palette = Palette.from(bitmap).generate();
        List<Palette.Swatch> swatchesTemp = palette.getSwatches();
        // Sorting a copy leaves the palette's own swatch list in its original order.
        List<Palette.Swatch> swatches = new ArrayList<Palette.Swatch>(swatchesTemp);
        Collections.sort(swatches, new Comparator<Palette.Swatch>() {

            @Override
            public int compare(Palette.Swatch swatchLhs, Palette.Swatch swatchRhs) {
                // Right minus left puts the larger population first, giving descending order.
                return swatchRhs.getPopulation() - swatchLhs.getPopulation();
            }
        });
        if (swatches.size() > 0) {
            final int dominantColor = swatches.get(0).getRgb(); // already desc sorted, so use first
            return dominantColor;
        } else {
            // Returned when the palette finds no swatches. Because 11111 is above -5000000, such a
            // cover takes the dark-text path in both callers.
            return 11111;
        }

    }

    /**
     * Writes the bitmap as a JPEG at quality 95 into the app-private Images directory under
     * "Image" plus the given name, and returns that path as a Uri. GetMedicalTask passes the item
     * title as the name.
     */
    protected Uri saveImageToInternalStorage(Bitmap bitmapImage, String imageName) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("Images", Context.MODE_PRIVATE);
        File mypath = new File(directory, "Image" + imageName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            // An IOException is only printed, so the path is still returned even when the file was
            // not fully written.
            e.printStackTrace();
        }
        // Uri.parse on a bare absolute path gives a Uri without a scheme.
        return Uri.parse(mypath.getAbsolutePath());
    }

    /**
     * Reads the file name that saveImageToInternalStorage writes, so both must receive the same
     * imageName. Returns null when the file does not exist.
     */
    private Bitmap loadImageFromStorage(String imageName) {

        try {
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            File directory = cw.getDir("Images", Context.MODE_PRIVATE);
            File f = new File(directory, "Image" + imageName);
            Bitmap b = BitmapFactory.decodeStream(new FileInputStream(f));
            return b;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;

    }


    /**
     * Pager adapter that keeps fragments and tab titles in two parallel lists. addFragment appends
     * to both, so index i in each list refers to the same page, and the page count follows the
     * fragment list.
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
     * A successful return from the login screen started with request 123 reloads the page. The
     * wishlist heart and the user's own review then reflect the newly stored UserID.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123 && resultCode == RESULT_OK) {
            try {
                new GetMedicalTask(MedicalID, utility.readString(getApplicationContext(), "UserID")).execute();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }


    /**
     * Loads the item, its reviews and the requester's wishlist state, copies them into activity
     * fields in doInBackground, and renders them in onPostExecute. A failed load starts a new
     * instance of this task while nOfTries allows.
     */
    private class GetMedicalTask extends AsyncTask<Void, Void, Boolean> {

        String error;
        /**
         * Each task instance shows its own spinner, created with the activity as its context.
         */
        private ProgressDialog mProgressDialog = new ProgressDialog(PageMedical.this);
        /**
         * count records how far parsing got, so the catch-all message "error in object N" shows
         * the failing step. N is 0 or 1 for the item block, 11 when reviews start, 111 to 117,
         * 1113 or 11113 inside the review loop, and 12 or 13 for the wishlist flag.
         */
        private int ID, count;
        private String RequesterID;
        private ArrayList<Review> reviews = new ArrayList<>();

        private GetMedicalTask(int ID, String RequesterID) {
            this.ID = ID;
            this.RequesterID = RequesterID;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelling the spinner closes the whole activity rather than just stopping the load.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage(getResources().getString(R.string.toast_fetch_book));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Toast.makeText(getApplicationContext().getApplicationContext(), "Canceled", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The requester ID lets the server report, through successWishlistInfo, whether this
            // user has the item wishlisted.
            params.add(new BasicNameValuePair("MedicalID", ID + ""));
            params.add(new BasicNameValuePair("wishlistRequesterID", RequesterID));

            jsonObjectResult = jsonParser.makeHttpRequest(READMedical_URL, params);
            count = 0;

            // A null reply from the parser is treated as a connection problem, and onPostExecute
            // may retry.
            if (jsonObjectResult == null) {
                error = "No Internet Connection Or Busy Downloading other data";
                return false;
            }

            try {
                // Only success 1 counts. Any other value takes the server's message as the error
                // text, and a missing key lands in the catch-all.
                if (jsonObjectResult.getInt("success") == 1) {
                    // json array
                    JSONArray MedicalInfo = jsonObjectResult.getJSONArray("MedicalInfo");

                    count = 1;
                    // Runs from the last row to the first and overwrites the same fields each
                    // time, so if several rows arrive, the values of row 0 are the ones kept.
                    for (int i = MedicalInfo.length() - 1; i >= 0; i--) {

                        JSONObject c = MedicalInfo.getJSONObject(i);
                        MedicalID = c.getInt("MedicalID");
                        VendorID = c.getInt("VendorID");
                        VendorName = c.getString("VendorName");
                        MedicalTitle = c.getString("MedicalTitle");
                        MedicalAuthor = c.getString("MedicalAuthor");
                        MedicalStatus = c.getString("MedicalStatus");
                        MedicalEdition = c.getString("MedicalEdition");
                        MedicalTag = c.getString("MedicalTag");
                        MedicalImageName = c.getString("MedicalImage");
                        // The cover is downloaded and then saved twice, through utility.saveBitmap
                        // and saveImageToInternalStorage, both keyed by the title rather than by
                        // the image file name. Any exception in these three steps falls back to
                        // the bundled logo.
                        try {
                            image = utility.downloadImage(Server_URL + "SudaBookie/Images/Medical/" + c.getString("MedicalImage"));
                            utility.saveBitmap(getApplicationContext(), image, "Image" + c.getString("MedicalTitle"));
                            saveImageToInternalStorage(image, c.getString("MedicalTitle"));
                        } catch (Exception e) {
                            image = BitmapFactory.decodeResource(getResources(), R.drawable.paper_town_logo_150);
                        }
                        MedicalDescription = c.getString("MedicalDescription");
                        MedicalVolume = c.getInt("MedicalVolume");
                        MedicalPrice = c.getInt("MedicalPrice");
                        MedicalType = c.getString("MedicalType");
                        MedicalStars = c.getInt("MedicalStars");
                        AppTextColor = c.getInt("MedicalAppTextColor");
                    }
                    // From here, parsing of the item is complete, and a failure points at reviews
                    // or the wishlist flag.
                    count = 11;


                    // Reviews are read only when successReview is 1. A reply without that key
                    // throws, fails the whole load and reports count 11.
                    if (jsonObjectResult.getInt("successReview") == 1) {
                        JSONArray ReviewsInfo = jsonObjectResult.getJSONArray("ReviewsInfo");
                        count = 111;
                        // Reviews are read from last to first and appended, so the list shows them
                        // in reverse of the server's order.
                        for (int i = ReviewsInfo.length() - 1; i >= 0; i--) {
                            JSONObject c = ReviewsInfo.getJSONObject(i);
                            count = 112;
                            reviewID = c.getInt("reviewID");
                            reviewType = c.getString("reviewType");
                            reviewTypeID = c.getInt("reviewTypeID");
                            reviewWriterID = c.getInt("reviewWriterID");
                            count = 113;
                            reviewWriterName = c.getString("reviewWriterName");
                            reviewStars = c.getInt("reviewStars");
                            reviewText = c.getString("reviewText");
                            reviewDate = c.getString("reviewDate");
                            count = 114;

                            // Each writer's avatar is read from local storage under
                            // "UserIconBitmap" plus the reviewWriterIcon number.
                            reviewIcon = utility.loadBitmap(getApplicationContext(), "UserIconBitmap" + c.getInt("reviewWriterIcon"));

                            // check if my review
                            try{
                            // A stored UserID that does not parse as an int throws here. The
                            // exception is swallowed, so the row is simply not treated as the
                            // user's own.
                            if (reviewWriterID == Integer.parseInt(RequesterID)) {
                                count = 1113;
                                reviewTextMe = reviewText;
                                count = 11113;
                                reviewStarsMe = reviewStars;
                            }}catch (Exception e){

                            }
                            count = 116;
                            // 1 asks the review row for dark text, using the same rule as the page
                            // header: a dominant cover color above -5000000 or AppTextColor 1. The
                            // cover does not change inside the loop, so every row gets the same
                            // value.
                            int textColor = (getDominantColor(image) > -5000000 || AppTextColor == 1) ? 1 : 0;
                            Review newReview = new Review(reviewID, reviewType, reviewTypeID, reviewWriterID, reviewWriterName, reviewStars, reviewText, reviewDate, reviewIcon,textColor);

                            reviews.add(newReview);
                            count = 117;
                        }
                    }
                    count = 12;
                    // Only successWishlistInfo 1 sets the flag. Any other value leaves
                    // inUserWishlist as it was before the load.
                    if (jsonObjectResult.getInt("successWishlistInfo") == 1) {
                        inUserWishlist = 1;
                    }
                    count = 13;
                    return true;

                } else {

                    // The server's message becomes the error text that the final failed retry
                    // shows.
                    error = jsonObjectResult.getString("message");
                    return false;
                }

            } catch (Exception e) {
                // Any JSON exception, such as a missing key or a wrong type, ends here with the
                // progress marker in the message.
                error = "error in object " + count;
                return false;

            }

        }

        /**
         * Runs on the UI thread. On success it reveals and fills the page. On failure, or when
         * filling the views throws, it retries through a fresh task until nOfTries reaches 7, then
         * toasts and closes.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            try {

                if (result) {
                    // The scroll view is revealed and the spinner dismissed before the views are
                    // filled.
                    scrollView.setVisibility(View.VISIBLE);
                    mProgressDialog.dismiss();

                    cover.setImageBitmap(image);
                    // The page background is a blurred copy of the cover, using BLUR_RADIUS.
                    scrollView.setBackground(new BitmapDrawable(getResources(), BlurImage.fastblur(image, 1, BLUR_RADIUS)));

                    title.setText(MedicalTitle);
                    author.setText(MedicalAuthor);

                    type.setText(MedicalType);
                    vendor.setText(VendorName);
                    description.setText(MedicalDescription);
                    edition.setText(MedicalEdition);
                    tag.setText(MedicalTag);

                    // All five stars are cleared first so that a reload with fewer stars does not
                    // keep earlier fills. A MedicalStars value outside 1 to 5 leaves all five
                    // empty.
                    Star1.setImageBitmap(star_empty);
                    Star2.setImageBitmap(star_empty);
                    Star3.setImageBitmap(star_empty);
                    Star4.setImageBitmap(star_empty);
                    Star5.setImageBitmap(star_empty);
                    if (MedicalStars == 1) {
                        // show stars
                        Star1.setImageBitmap(star_filled);
                    } else if (MedicalStars == 2) {
                        Star1.setImageBitmap(star_filled);
                        Star2.setImageBitmap(star_filled);

                    } else if (MedicalStars == 3) {
                        Star1.setImageBitmap(star_filled);
                        Star2.setImageBitmap(star_filled);
                        Star3.setImageBitmap(star_filled);

                    } else if (MedicalStars == 4) {
                        Star1.setImageBitmap(star_filled);
                        Star2.setImageBitmap(star_filled);
                        Star3.setImageBitmap(star_filled);
                        Star4.setImageBitmap(star_filled);

                    } else if (MedicalStars == 5) {
                        Star1.setImageBitmap(star_filled);
                        Star2.setImageBitmap(star_filled);
                        Star3.setImageBitmap(star_filled);
                        Star4.setImageBitmap(star_filled);
                        Star5.setImageBitmap(star_filled);
                    }

                    // Contents are swapped inside the adapter's own list rather than by assigning
                    // a new list, then the adapter is notified.
                    reviewList.clear();
                    reviewList.addAll(reviews);
                    // The review header has one text for no reviews and another when at least one
                    // review exists.
                    if(reviewList.isEmpty()){
                        reviewHead.setText(getResources().getString(R.string.page_magazine_reviews_title_no));
                    }else {
                        reviewHead.setText(getResources().getString(R.string.page_magazine_reviews_title));
                    }
                    mAdapter.notifyDataSetChanged();
                    // A non-empty own review shows the user's text and stars and hides the rate
                    // button. The user can still reopen the dialog by tapping those stars or that
                    // text.
                    if (!reviewTextMe.isEmpty()) {
                        myReview.setVisibility(View.VISIBLE);
                        layoutReviewMe.setVisibility(View.VISIBLE);
                        btnReview.setVisibility(View.GONE);
                        // The rate button is both marked GONE and given a height of 0.
                        btnReview.setHeight(0);
                        myReview.setText(reviewTextMe);
                        mStar1.setImageBitmap(star_empty);
                        mStar2.setImageBitmap(star_empty);
                        mStar3.setImageBitmap(star_empty);
                        mStar4.setImageBitmap(star_empty);
                        mStar5.setImageBitmap(star_empty);

                        // Same fill rule as the item stars: the first reviewStarsMe stars are
                        // filled, and any value outside 1 to 5 leaves them all empty.
                        if (reviewStarsMe == 1) {
                            // show stars
                            mStar1.setImageBitmap(star_filled);
                        } else if (reviewStarsMe == 2) {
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

                    // The heart image follows the flag parsed in doInBackground, or the value left
                    // by an earlier add or remove.
                    if (inUserWishlist == 1) {
                        // item in wishlist
                        addToWishlist.setImageBitmap(heart_filed);
                    } else {
                        // item not in wishlist
                        addToWishlist.setImageBitmap(heart_empty);
                    }

                    // The variable holds the dominant color integer, not a brightness. Values
                    // above -5000000, including the 11111 no-swatch result, switch the listed text
                    // views and the return arrow to the dark color.
                    int luminance = getDominantColor(image);
                    if(luminance>-5000000){
                        //black
                        int luminanceDark = Color.parseColor("#111212");
                        title.setTextColor(luminanceDark);
                        author.setTextColor(luminanceDark);
                        tag.setTextColor(luminanceDark);
                        edition.setTextColor(luminanceDark);
                        vendor.setTextColor(luminanceDark);
                        description.setTextColor(luminanceDark);
                        header.setTextColor(luminanceDark);
                        synopsisHead.setTextColor(luminanceDark);
                        reviewHead.setTextColor(luminanceDark);
                        type.setTextColor(luminanceDark);
                        rate.setTextColor(luminanceDark);
                        myReview.setTextColor(luminanceDark);
                        returnArrow.setImageBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.return_arrow_black));
                        // With language 1, the mirrored dark arrow replaces the one set on the
                        // line above.
                        if (utility.readNumber(getApplicationContext(), "language") == 1) {
                            returnArrow.setImageBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.return_arrow_arabic_black));
                        }
                    }
                    // Repeats the dark styling whenever AppTextColor is 1, whatever the cover, so
                    // dark text results when either check passes. Nothing in this method switches
                    // text back from dark once it has been applied.
                    if (AppTextColor == 1) {
                        // forced dark text
                        int luminanceDark = Color.parseColor("#111212");
                        title.setTextColor(luminanceDark);
                        author.setTextColor(luminanceDark);
                        tag.setTextColor(luminanceDark);
                        edition.setTextColor(luminanceDark);
                        vendor.setTextColor(luminanceDark);
                        description.setTextColor(luminanceDark);
                        header.setTextColor(luminanceDark);
                        synopsisHead.setTextColor(luminanceDark);
                        reviewHead.setTextColor(luminanceDark);
                        type.setTextColor(luminanceDark);
                        rate.setTextColor(luminanceDark);
                        myReview.setTextColor(luminanceDark);
                        returnArrow.setImageBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.return_arrow_black));
                        if (utility.readNumber(getApplicationContext(), "language") == 1) {
                            returnArrow.setImageBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.return_arrow_arabic_black));
                        }
                    }
                } else {
                    mProgressDialog.dismiss();
                    // Trace: the first failure raises nOfTries from 0 to 1 and retries. The
                    // seventh raises it to 7 and retries. The eighth finds it at 7, shows the
                    // error and closes, so eight failed loads in a row end the page.
                    if (nOfTries < 7) {
                        nOfTries++;
                        new GetMedicalTask(MedicalID, utility.readString(getApplicationContext(), "UserID")).execute();
                    } else {
                        Toast.makeText(getApplicationContext().getApplicationContext(), error, Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            } catch (Exception e) {
                // An exception while filling the views also counts against nOfTries. If starting
                // the retry throws, that is ignored.
                if (nOfTries < 7) {
                    nOfTries++;
                    try {
                        new GetMedicalTask(MedicalID, utility.readString(getApplicationContext(), "UserID")).execute();
                    } catch (Exception ex) {

                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }

    /**
     * Posts the user's review for this item. On success it toasts, resets the review header and
     * reloads the page, so the review list and the own-review block come from the server.
     */
    private class SetReviewTask extends AsyncTask<Void, Void, Boolean> {

        String error;
        private ProgressDialog mProgressDialog = new ProgressDialog(PageMedical.this);

        private String reviewType, reviewWriterID, reviewWriterName, reviewText;
        private int reviewStars, reviewWriterIcon, reviewTypeID;

        private SetReviewTask(String reviewType, int reviewTypeID, String reviewWriterID, String reviewWriterName, int reviewStars, String reviewText, int reviewWriterIcon) {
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
            // Not cancelable, so the spinner stays until the server replies.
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
        protected Boolean doInBackground(Void... arg0) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("reviewType", reviewType));
            params.add(new BasicNameValuePair("reviewTypeID", "" + reviewTypeID));
            params.add(new BasicNameValuePair("reviewWriterID", "" + reviewWriterID));
            params.add(new BasicNameValuePair("reviewWriterName", reviewWriterName));
            params.add(new BasicNameValuePair("reviewStars", "" + reviewStars));
            params.add(new BasicNameValuePair("reviewText", reviewText));
            params.add(new BasicNameValuePair("reviewWriterIcon", "" + reviewWriterIcon));

            // Stores the reply in the shared field and reads it immediately, on this same
            // background thread.
            jsonObjectResult = jsonParser.makeHttpRequest(Review_URL, params);
            if (jsonObjectResult == null) {
                error = "No Internet Connection Or Busy Downloading other data";
                return false;
            }

            try {
                // Only success 1 counts; otherwise the server's message is shown as the error.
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
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            try {

                // On success the header text is set before the reload. onPostExecute of that
                // reload then replaces the header again according to whether reviews exist.
                if (result) {
                    // on success update UI
                    mProgressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_succ_added), Toast.LENGTH_LONG).show();
                    // change header reviews
                    reviewHead.setText(getResources().getString(R.string.reviews));
                    new GetMedicalTask(MedicalID, utility.readString(getApplicationContext(), "UserID")).execute();

                } else {
                    // if failed show exception

                    mProgressDialog.dismiss();

                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();

                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Adds this item to the user's wishlist. On success it fills the heart and sets inUserWishlist
     * to 1, so the next tap removes the item.
     */
    private class SetWishlistTask extends AsyncTask<Void, Void, Boolean> {

        String error;
        private ProgressDialog mProgressDialog = new ProgressDialog(PageMedical.this);

        private String wishlistRequesterID, wishlistRequesterName, wishlistType, wishlistTitle, wishlistAuthor, ImageName;

        private int wishlistStars, wishlistTypeID;

        private SetWishlistTask(String wishlistRequesterID, String wishlistRequesterName, String wishlistType, int wishlistTypeID, String wishlistTitle, String wishlistAuthor, int wishlistStars, String ImageName) {
            this.wishlistRequesterID = wishlistRequesterID;
            this.wishlistRequesterName = wishlistRequesterName;
            this.wishlistType = wishlistType;
            this.wishlistTypeID = wishlistTypeID;
            this.wishlistTitle = wishlistTitle;
            this.wishlistAuthor = wishlistAuthor;
            this.wishlistStars = wishlistStars;
            this.ImageName = ImageName;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner can be cancelled, but that only closes it; the request keeps running and
            // onPostExecute still updates the heart.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage(getResources().getString(R.string.toast_set_wish_list));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("wishlistRequesterID", wishlistRequesterID));
            params.add(new BasicNameValuePair("wishlistRequesterName", wishlistRequesterName));
            params.add(new BasicNameValuePair("wishlistType", wishlistType));
            params.add(new BasicNameValuePair("wishlistTypeID", wishlistTypeID + ""));
            params.add(new BasicNameValuePair("wishlistTitle", wishlistTitle));
            params.add(new BasicNameValuePair("wishlistAuthor", wishlistAuthor));
            params.add(new BasicNameValuePair("wishlistStars", wishlistStars + ""));
            params.add(new BasicNameValuePair("wishlistImageName", ImageName));

            // Sends the item ID, title, author, stars and image name along with the requester.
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
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            try {

                if (result) {
                    // on success update UI
                    mProgressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_succ_added), Toast.LENGTH_LONG).show();
                    // The heart and the flag change only after the server confirms, so a failed
                    // add leaves the page as it was.
                    addToWishlist.setImageBitmap(heart_filed);
                    inUserWishlist = 1;

                } else {
                    // if failed show exception

                    mProgressDialog.dismiss();

                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();

                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Removes this item from the user's wishlist. The entry is identified by requester, type,
     * title, author and stars, with no item ID. On success the heart is emptied and inUserWishlist
     * returns to 0.
     */
    private class RemoveWishlistTask extends AsyncTask<Void, Void, Boolean> {

        String error;
        private ProgressDialog mProgressDialog = new ProgressDialog(PageMedical.this);

        private String wishlistRequesterID, wishlistRequesterName, wishlistType, wishlistTitle, wishlistAuthor;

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
            mProgressDialog.setMessage(getResources().getString(R.string.toast_remove_wish_list));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("wishlistRequesterID", wishlistRequesterID));
            params.add(new BasicNameValuePair("wishlistRequesterName", wishlistRequesterName));
            params.add(new BasicNameValuePair("wishlistType", wishlistType));
            params.add(new BasicNameValuePair("wishlistTitle", wishlistTitle));
            params.add(new BasicNameValuePair("wishlistAuthor", wishlistAuthor));
            params.add(new BasicNameValuePair("wishlistStars", wishlistStars + ""));

            // Uses the shared reply field, as the add task does.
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
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            try {

                // The spinner is dismissed before either outcome is handled.
                mProgressDialog.dismiss();

                if (result) {
                    // on success update UI

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_succ_removed), Toast.LENGTH_SHORT).show();
                    addToWishlist.setImageBitmap(heart_empty);
                    inUserWishlist = 0;

                } else {
                    // if failed show exception

                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();

                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Records a price request for this item. Once the server accepts it, the task sends a text
     * message to the stored operation number.
     */
    private class SetAskPriceTask extends AsyncTask<Void, Void, Boolean> {
        String error;
        private ProgressDialog mProgressDialog = new ProgressDialog(PageMedical.this);

        private String PriceRequestRequesterID, PriceRequestRequesterName, PriceRequestType, PriceRequestTitle, PriceRequestAuthor,PriceRequestImageName;
        private int PriceRequestTypeID;

        private SetAskPriceTask(String PriceRequestRequesterID, String PriceRequestRequesterName, String PriceRequestType, int PriceRequestTypeID, String PriceRequestTitle, String PriceRequestAuthor,String PriceRequestImageName) {
            this.PriceRequestRequesterID = PriceRequestRequesterID;
            this.PriceRequestRequesterName = PriceRequestRequesterName;
            this.PriceRequestType = PriceRequestType;
            this.PriceRequestTypeID = PriceRequestTypeID;
            this.PriceRequestTitle = PriceRequestTitle;
            this.PriceRequestAuthor = PriceRequestAuthor;
            this.PriceRequestImageName = PriceRequestImageName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelling hides the spinner only; the request still completes.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage(getResources().getString(R.string.toast_request_price));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("PriceRequestRequesterID", PriceRequestRequesterID));
            params.add(new BasicNameValuePair("PriceRequestRequesterName", PriceRequestRequesterName));
            params.add(new BasicNameValuePair("PriceRequestType", PriceRequestType));
            params.add(new BasicNameValuePair("PriceRequestTypeID", PriceRequestTypeID + ""));
            params.add(new BasicNameValuePair("PriceRequestTitle", PriceRequestTitle));
            params.add(new BasicNameValuePair("PriceRequestAuthor", PriceRequestAuthor));
            params.add(new BasicNameValuePair("PriceRequestImageName", PriceRequestImageName));

            // Any reply other than success 1 shows the server's message.
            jsonObjectResult = jsonParser.makeHttpRequest(ASKPRICE_URL, params);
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
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                mProgressDialog.dismiss();
                if (result) {
                    // The success toast appears first, and then SendSMS starts. A failed message
                    // shows its own toast but leaves the recorded price request in place.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_succ_added), Toast.LENGTH_LONG).show();
                    // notify the operation number by SMS
                    new SendSMS(utility.readString(getApplicationContext(), "operationNumber"),"A User Asked Price for Book: " + PriceRequestTitle+", "+PriceRequestAuthor).execute();

                } else {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends a text message through a gateway whose URL, credentials, sender and send flag are all
     * read from stored settings. It has no spinner and shows a toast only when sending fails.
     */
    private class SendSMS extends AsyncTask<Void, Void, Boolean> {

        /**
         * Its own reply field shadows the activity's shared one, so this task does not overwrite
         * the other tasks' reply.
         */
        private JSONObject jsonObjectResult = null;
        String error;
        private String number, message;


        private SendSMS(String number, String message) {
            this.number = number;
            this.message = message;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... arg0) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The gateway address comes from the stored SMS_URL, not from Server_URL.
            String gateweAddress = utility.readString(getApplicationContext(), "SMS_URL");


            // Every gateway parameter except the recipient numbers and the text is read from
            // stored settings at send time.
            params.add(new BasicNameValuePair("sendmessage", utility.readString(getApplicationContext(), "sendmessage")));
            params.add(new BasicNameValuePair("username", utility.readString(getApplicationContext(), "username")));
            params.add(new BasicNameValuePair("password", utility.readString(getApplicationContext(), "password")));
            params.add(new BasicNameValuePair("sender", utility.readString(getApplicationContext(), "sender")));
            params.add(new BasicNameValuePair("numbers", number));
            params.add(new BasicNameValuePair("text", message));


            // The shared JSONParser is reused for the gateway request.
            jsonObjectResult = jsonParser.makeHttpRequest(gateweAddress, params);
            if (jsonObjectResult == null) {
                error = "Error in the connection, check Internet";
                return false;
            }

            try {
                // This gateway reports success as the string "true", unlike the server endpoints,
                // which return the integer 1.
                if (jsonObjectResult.getString("success").equals("true")) {
                    return true;

                } else {

                    return false;

                }
            } catch (Exception e) {
                // A reply that cannot be read includes the whole reply object in the error text.
                error = "Error in JSON" + jsonObjectResult;
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Only failures are reported to the user; a successful send is silent.
            if (!result) {
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Stores a new text color setting for the item on the server. On success it shows the server's
     * message and reloads, so the page is styled again with the new AppTextColor.
     */
    private class updateLibraryColorTask extends AsyncTask<Void, Void, Boolean> {

        String error;
        private ProgressDialog mProgressDialog = new ProgressDialog(PageMedical.this);
        private String message, EditLibrary, EditID;

        /**
         * The new value to store, computed by the button's toggle. It shadows the activity's
         * AppTextColor, which keeps the old value until the reload.
         */
        private int AppTextColor;

        private updateLibraryColorTask(String editLibrary, String editID, int AppTextColor) {
            this.EditLibrary = editLibrary;
            this.EditID = editID;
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
        protected Boolean doInBackground(Void... arg0) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();
           
            // The server expects the library name under the key EditLibraryColorColor, exactly as
            // written here.
            params.add(new BasicNameValuePair("EditLibraryColorColor", EditLibrary));
            params.add(new BasicNameValuePair("EditID", EditID));
            params.add(new BasicNameValuePair("AppTextColor", AppTextColor + ""));

            // The reply goes into the activity's shared field.
            jsonObjectResult = jsonParser.makeHttpRequest(UpdateLibrary_URL, params);
            if (jsonObjectResult == null) {
                error = "No Internet Connection Or Busy Downloading other data";
                return false;
            }

            try {

                if (jsonObjectResult.getInt("success") == 1) {

                    // On success the server's message is kept so that onPostExecute can show it.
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
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                mProgressDialog.dismiss();
                if (result) {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    // The reload reads the updated AppTextColor from the server, and onPostExecute
                    // applies the dark styling again or leaves the current colors.
                    new GetMedicalTask(MedicalID, utility.readString(getApplicationContext(), "UserID")).execute();

                } else {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
