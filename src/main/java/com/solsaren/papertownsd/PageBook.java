/*
 * Shows one book fetched by its ID and lets the user add it to the local cart or toggle it in
 * their wish list. onCreate reads the BookID extra and the stored user ID and starts GetBookTask.
 * That task posts both to readBookInfo.php and fills the activity's book fields and review list in
 * the background. Its onPostExecute then paints the views and hands the description and reviews to
 * the two tab fragments through sendDescription and sendReviews. The cart dialog and the wishlist
 * tasks read those same fields, so they act on whatever the last successful load set. The cart
 * lives in six parallel lists saved through Utility, and the heart's state is kept in
 * inUserWishlist: the load sets it, and SetWishlistTask and RemoveWishlistTask flip it.
 */
package com.solsaren.papertownsd;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
 * A book's page: cover, title, author, prices and stars, the wish list heart and add to cart, with
 * the About and Reviews tabs (FragmentPageBookAboutBook, FragmentPageBookReview) fed after each load.
 */
public class PageBook extends AppCompatActivity {

    ViewPager viewPager;
    TabLayout tabs;
    ImageView cover, addToWishlist;
    TextView title, author, price, priceUpdated;
    Button addToCart;
    ImageView Star1, Star2, Star3, Star4, Star5;

    /**
     * GetBookTask fills these off the main thread, and onPostExecute, the cart dialog and the
     * wishlist tasks read them afterwards. BookID starts as the intent extra and is then
     * overwritten with the server's value.
     */
    int BookID, VendorID, BookPriceNew, BookPriceNewUpdated, BookStars;
    String BookName, BookAuthor, BookDescription, BookImageName;
    Bitmap image;

    private String Server_URL, READBook_URL, Wishlist_URL, WishlistRemove_URL;
    private JSONParser jsonParser = new JSONParser();
    /**
     * Every task in this activity shares this field, and each request replaces it.
     */
    private JSONObject jsonObjectResult = null;
    private Utility utility = new Utility();
    /**
     * 1 when the load reports this book in the user's wish list, 0 otherwise; it decides whether a
     * heart tap adds or removes.
     */
    private int inUserWishlist = 0;

    /**
     * The six lists are kept parallel: index i in each describes the same cart line, so any insert
     * or change must touch all six in step.
     */
    ArrayList<String> CartTitle = new ArrayList<>();
    ArrayList<String> CartAuthor = new ArrayList<>();
    ArrayList<Integer> CartVendor = new ArrayList<>();
    ArrayList<Integer> CartAmount = new ArrayList<>();
    ArrayList<String> CartSubscription = new ArrayList<>();
    ArrayList<Integer> CartPrice = new ArrayList<>();

    private List<Review> reviewList = new ArrayList<>();

    /**
     * Decoded once in onCreate and reused on every star and heart redraw.
     */
    Bitmap star_filled, star_empty, heart_filed, heart_empty;
    /**
     * Counts reload attempts for the whole activity and is never reset. The first load plus at
     * most seven retries can run, and reloads after login share the same count.
     */
    int nOfTries = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_book);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("Paper Town");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.viewpagerPageBook);
        setupViewPager(viewPager);
        tabs = (TabLayout) findViewById(R.id.tabs_layout);
        tabs.setupWithViewPager(viewPager);

        // All three endpoints are built by appending fixed paths to the stored Server_URL.
        Server_URL = utility.readString(getApplicationContext(), "Server_URL");
        READBook_URL = Server_URL + "SudaBookie/readBookInfo.php";
        Wishlist_URL = Server_URL + "SudaBookie/uploadWishlist.php";
        WishlistRemove_URL = Server_URL + "SudaBookie/removeWishlist.php";

        star_filled = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.star_filled);
        star_empty = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.star_empty);
        heart_filed = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.heart_filled);
        heart_empty = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.heart_empty);

        // Defaults to 0 when the extra is absent and is sent to the server as is.
        BookID = getIntent().getIntExtra("BookID", 0);

        cover = (ImageView) findViewById(R.id.book_cover);
        addToWishlist = (ImageView) findViewById(R.id.book_add_to_wish_list);
        title = (TextView) findViewById(R.id.book_title);
        author = (TextView) findViewById(R.id.book_author);
        price = (TextView) findViewById(R.id.book_price);
        priceUpdated = (TextView) findViewById(R.id.book_price_updated);
        addToCart = (Button) findViewById(R.id.book_add_to_cart);
        Star1 = (ImageView) findViewById(R.id.star1);
        Star2 = (ImageView) findViewById(R.id.star2);
        Star3 = (ImageView) findViewById(R.id.star3);
        Star4 = (ImageView) findViewById(R.id.star4);
        Star5 = (ImageView) findViewById(R.id.star5);

        // The first load starts before the click listeners are attached. Until it succeeds, the
        // book fields hold their defaults (0 and null), and a tap on add to cart or the heart acts
        // on those.
        new GetBookTask(BookID, utility.readString(getApplicationContext(), "UserID")).execute();

        addToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart is reread from storage on each tap, so lines saved elsewhere since this
                // screen opened are kept when the lists are written back.
                CartTitle = utility.readList(getApplicationContext(), "CartTitle");
                CartAuthor = utility.readList(getApplicationContext(), "CartAuthor");
                CartVendor = utility.readListInt(getApplicationContext(), "CartVendor");
                CartAmount = utility.readListInt(getApplicationContext(), "CartAmount");
                CartSubscription = utility.readList(getApplicationContext(), "CartSubscription");
                CartPrice = utility.readListInt(getApplicationContext(), "CartPrice");

                final Dialog dialog = new Dialog(PageBook.this);
                dialog.setContentView(R.layout.dialog_book_amount);
                final Spinner amount = (Spinner) dialog.findViewById(R.id.spinnerAmount);
                Button add = (Button) dialog.findViewById(R.id.add_to_cart);
                dialog.show();

                add.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The spinner's items are parsed as whole numbers, and the chosen count is
                        // added to the cart.
                        int num = Integer.parseInt(amount.getSelectedItem().toString());
                        // A nonzero updated price wins. With BookPriceNew 100 and
                        // BookPriceNewUpdated 80 the line is priced 80; with the updated price at
                        // 0 it is priced 100.
                        int cartPrice = (BookPriceNewUpdated == 0) ? BookPriceNew : BookPriceNewUpdated;
                        boolean matched = false;
                        // Lines match by title alone. A match adds to the line's amount and
                        // replaces its vendor, author, type and price, so a line holding 2 copies
                        // becomes 5 after choosing 3. The loop does not stop at the first match.
                        for (int i = 0; i < CartTitle.size(); i++) {
                            if (CartTitle.get(i).equals(BookName)) {
                                CartVendor.set(i, VendorID);
                                CartAuthor.set(i, BookAuthor);
                                CartSubscription.set(i, "Book");
                                CartAmount.set(i, CartAmount.get(i) + num);
                                CartPrice.set(i, cartPrice);
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_book_update), Toast.LENGTH_SHORT).show();
                                matched = true;
                            }
                        }
                        // Only a brand-new line bumps the cart_updated counter; raising the amount
                        // of an existing line does not.
                        if (!matched) {
                            CartVendor.add(VendorID);
                            CartTitle.add(BookName);
                            CartAuthor.add(BookAuthor);
                            CartAmount.add(num);
                            CartSubscription.add("Book");
                            CartPrice.add(cartPrice);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_book_add), Toast.LENGTH_SHORT).show();
                            utility.writeNumber(getApplicationContext(), utility.readNumber(getApplicationContext(), "cart_updated") + 1, "cart_updated");
                        }
                        // All six lists are written back, whether a line was added or updated.
                        utility.writeListInt(getApplicationContext(), CartVendor, "CartVendor");
                        utility.writeList(getApplicationContext(), CartTitle, "CartTitle");
                        utility.writeList(getApplicationContext(), CartAuthor, "CartAuthor");
                        utility.writeListInt(getApplicationContext(), CartAmount, "CartAmount");
                        utility.writeList(getApplicationContext(), CartSubscription, "CartSubscription");
                        utility.writeListInt(getApplicationContext(), CartPrice, "CartPrice");
                        dialog.dismiss();
                    }
                });
            }
        });

        addToWishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // if logged in
                if (utility.readNumber(getApplicationContext(), "LoginStatus") == 1) {
                    // The stored heart state picks the task: 0 adds the book, and any other value
                    // removes it. The remove request carries no book ID, only the title, author,
                    // stars and image name.
                    if (inUserWishlist == 0) {
                        new SetWishlistTask(utility.readString(getApplicationContext(), "UserID"), utility.readString(getApplicationContext(), "UserRealName"), "Books", BookID, BookName, BookAuthor, BookStars, BookImageName).execute();
                    } else {
                        new RemoveWishlistTask(utility.readString(getApplicationContext(), "UserID"), utility.readString(getApplicationContext(), "UserRealName"), "Books", BookName, BookAuthor, BookStars, BookImageName).execute();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_not_log_in), Toast.LENGTH_SHORT).show();
                    // onActivityResult waits for request code 123 to reload the book, so the heart
                    // then shows the logged-in user's wish list.
                    startActivityForResult(new Intent(PageBook.this, LoginActivity.class), 123);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123 && resultCode == RESULT_OK) {
            // A fresh GetBookTask runs with the UserID now stored; it shares nOfTries with the
            // first load.
            new GetBookTask(BookID, utility.readString(getApplicationContext(), "UserID")).execute();
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // the same pager adapter as the magazine page that holds an About and a Reviews tab
        PageMagazineOriginal.Adapter adapter = new PageMagazineOriginal.Adapter(getSupportFragmentManager());
        adapter.addFragment(new FragmentPageBookAboutBook(), getResources().getString(R.string.page_book_about));
        adapter.addFragment(new FragmentPageBookReview(), getResources().getString(R.string.reviews));
        viewPager.setAdapter(adapter);
    }

    // FragmentPagerAdapter tags its fragments as "android:switcher:<pager id>:<position>"
    public void sendDescription(String description) {
        // Position 0 is the About tab. If that fragment is not attached yet, the lookup gives null
        // and this call throws, which GetBookTask.onPostExecute catches.
        FragmentPageBookAboutBook nextFrag = (FragmentPageBookAboutBook) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpagerPageBook + ":" + 0);
        nextFrag.displayDescription(description);
    }

    public void sendReviews(List<Review> reviewList, int book_id, String book_name) {
        // Position 1 is the Reviews tab, which receives the list together with the book's ID and
        // name.
        FragmentPageBookReview nextFrag = (FragmentPageBookReview) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpagerPageBook + ":" + 1);
        nextFrag.displayReviews(reviewList, book_id, book_name);
    }

    private class GetBookTask extends AsyncTask<Void, Void, Boolean> {
        private String error;
        /**
         * Each run builds its own dialog. Canceling it with Back finishes the whole activity, not
         * just this request.
         */
        private ProgressDialog mProgressDialog = new ProgressDialog(PageBook.this);
        private int ID;
        private String RequesterID;

        private GetBookTask(int ID, String RequesterID) {
            this.ID = ID;
            this.RequesterID = RequesterID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage(getResources().getString(R.string.page_book_fetch));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Toast.makeText(getApplicationContext(), "Canceled", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... ign) {
            List<NameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("BookID", ID + ""));
            // The user ID is sent along, and the reply's successWishlistInfo is read below as this
            // book's wish list state.
            pairs.add(new BasicNameValuePair("wishlistRequesterID", RequesterID));
            jsonObjectResult = jsonParser.makeHttpRequest(READBook_URL, pairs);

            if (jsonObjectResult == null) {
                error = "No Internet Connection";
                return false;
            }
            try {
                if (jsonObjectResult.getInt("success") == 1) {
                    JSONArray BookInfo = jsonObjectResult.getJSONArray("BookInfo");
                    // a new list: the one shown may be laid out meanwhile
                    reviewList = new ArrayList<>();
                    // Walks the entries from last to first, overwriting the book fields each time,
                    // so the values of entry 0 are the ones kept. A cover is downloaded for each
                    // entry, and a failed download falls back to the app logo.
                    for (int i = BookInfo.length() - 1; i >= 0; i--) {
                        JSONObject c = BookInfo.getJSONObject(i);
                        BookID = c.getInt("BookID");
                        VendorID = c.getInt("VendorID");
                        BookName = c.getString("BookName");
                        BookAuthor = c.getString("BookAuthor");
                        BookDescription = c.getString("BookDescription");
                        BookImageName = c.getString("BookImage");
                        BookPriceNew = c.getInt("BookPriceNew");
                        BookPriceNewUpdated = c.getInt("BookPriceNewUpdated");
                        BookStars = c.getInt("BookStars");
                        image = utility.downloadImage(Server_URL + "SudaBookie/Images/Books/" + BookImageName);
                        if (image == null) {
                            image = BitmapFactory.decodeResource(getResources(), R.drawable.paper_town_logo_150);
                        }
                    }
                    if (jsonObjectResult.getInt("successReview") == 1) {
                        JSONArray ReviewsInfo = jsonObjectResult.getJSONArray("ReviewsInfo");
                        // Reviews are also read last to first, so reviewList holds them in reverse
                        // of the server's order. Each writer icon is a bitmap loaded through
                        // Utility under UserIconBitmap plus the icon number.
                        for (int i = ReviewsInfo.length() - 1; i >= 0; i--) {
                            JSONObject c = ReviewsInfo.getJSONObject(i);
                            Bitmap reviewIcon = utility.loadBitmap(getApplicationContext(), "UserIconBitmap" + c.getInt("reviewWriterIcon"));
                            reviewList.add(new Review(c.getInt("reviewID"), c.getString("reviewType"), c.getInt("reviewTypeID"), c.getInt("reviewWriterID"), c.getString("reviewWriterName"), c.getInt("reviewStars"), c.getString("reviewText"), c.getString("reviewDate"), reviewIcon, 1));
                        }
                    }
                    // Any value other than 1 clears the heart state.
                    inUserWishlist = (jsonObjectResult.getInt("successWishlistInfo") == 1) ? 1 : 0;
                    return true;
                }
                // A reply whose success is not 1 supplies its own message. A missing key or a
                // wrong type lands in the catch instead.
                error = jsonObjectResult.getString("message");
            } catch (Exception e) {
                error = "error in object";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            try {
                mProgressDialog.dismiss();
                if (success) {
                    cover.setImageBitmap(image);
                    title.setText(BookName);
                    author.setText(BookAuthor);
                    price.setText(BookPriceNew + " SDG");
                    // A nonzero updated price is shown beside the original, which gets struck
                    // through; with 0, only the original shows.
                    if (BookPriceNewUpdated != 0) {
                        priceUpdated.setText(BookPriceNewUpdated + " SDG");
                        priceUpdated.setVisibility(View.VISIBLE);
                        price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    // Star i is filled when i is below BookStars: 3 fills the first three and
                    // leaves two empty, 0 or less leaves all empty, and 5 or more fills all.
                    ImageView[] stars = {Star1, Star2, Star3, Star4, Star5};
                    for (int i = 0; i < stars.length; i++) {
                        stars[i].setImageBitmap(i < BookStars ? star_filled : star_empty);
                    }
                    addToWishlist.setImageBitmap(inUserWishlist == 1 ? heart_filed : heart_empty);
                    // These hand-offs come last, so a missing fragment throws only after the
                    // header views are already set.
                    sendDescription(BookDescription);
                    sendReviews(reviewList, BookID, BookName);
                } else if (nOfTries < 7) {
                    // A failed load retries with the same ID and requester while nOfTries is below
                    // 7; after that the error is shown and the page closes.
                    nOfTries++;
                    new GetBookTask(BookID, RequesterID).execute();
                } else {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                    finish();
                }
            } catch (Exception e) {
                // the tabs' fragments may not be created yet: load again
                if (nOfTries < 7) {
                    nOfTries++;
                    new GetBookTask(BookID, RequesterID).execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }

    /**
     * Adds this book to the user's wish list on the server, and turns the heart on only after the
     * server confirms.
     */
    private class SetWishlistTask extends AsyncTask<Void, Void, Boolean> {
        private String error;
        private ProgressDialog mProgressDialog = new ProgressDialog(PageBook.this);
        private String wishlistRequesterID, wishlistRequesterName, wishlistType, wishlistTitle, wishlistAuthor, ImageName;
        private int wishlistTypeID, wishlistStars;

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
            // Back can dismiss this dialog, but with no cancel listener the request keeps running
            // and its result still updates the heart.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage(getResources().getString(R.string.toast_set_wish_list));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... empty) {
            List<NameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("wishlistRequesterID", wishlistRequesterID));
            pairs.add(new BasicNameValuePair("wishlistRequesterName", wishlistRequesterName));
            pairs.add(new BasicNameValuePair("wishlistType", wishlistType));
            pairs.add(new BasicNameValuePair("wishlistTypeID", wishlistTypeID + ""));
            pairs.add(new BasicNameValuePair("wishlistTitle", wishlistTitle));
            pairs.add(new BasicNameValuePair("wishlistAuthor", wishlistAuthor));
            pairs.add(new BasicNameValuePair("wishlistStars", wishlistStars + ""));
            pairs.add(new BasicNameValuePair("wishlistImageName", ImageName));
            jsonObjectResult = jsonParser.makeHttpRequest(Wishlist_URL, pairs);

            if (jsonObjectResult == null) {
                error = "No Internet Connection";
                return false;
            }
            try {
                // Success needs the integer 1; a reply without the key falls into the catch.
                if (jsonObjectResult.getInt("success") == 1) {
                    return true;
                }
                error = jsonObjectResult.getString("message");
            } catch (Exception e) {
                error = "error in object";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            mProgressDialog.dismiss();
            // The heart is switched locally rather than by reloading the book.
            if (success) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_succ_added), Toast.LENGTH_LONG).show();
                addToWishlist.setImageBitmap(heart_filed);
                inUserWishlist = 1;
            } else {
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Works like SetWishlistTask but posts to removeWishlist.php and sends no book ID. On success
     * it empties the heart and sets inUserWishlist to 0.
     */
    private class RemoveWishlistTask extends AsyncTask<Void, Void, Boolean> {
        private String error;
        private ProgressDialog mProgressDialog = new ProgressDialog(PageBook.this);
        private String wishlistRequesterID, wishlistRequesterName, wishlistType, wishlistTitle, wishlistAuthor, ImageName;
        private int wishlistStars;

        private RemoveWishlistTask(String wishlistRequesterID, String wishlistRequesterName, String wishlistType, String wishlistTitle, String wishlistAuthor, int wishlistStars, String ImageName) {
            this.wishlistRequesterID = wishlistRequesterID;
            this.wishlistRequesterName = wishlistRequesterName;
            this.wishlistType = wishlistType;
            this.wishlistTitle = wishlistTitle;
            this.wishlistAuthor = wishlistAuthor;
            this.wishlistStars = wishlistStars;
            this.ImageName = ImageName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage(getResources().getString(R.string.page_book_remove_wish_list));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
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
            pairs.add(new BasicNameValuePair("wishlistStars", wishlistStars + ""));
            pairs.add(new BasicNameValuePair("wishlistImageName", ImageName));
            jsonObjectResult = jsonParser.makeHttpRequest(WishlistRemove_URL, pairs);

            if (jsonObjectResult == null) {
                error = "No Internet Connection";
                return false;
            }
            try {
                if (jsonObjectResult.getInt("success") == 1) {
                    return true;
                }
                error = jsonObjectResult.getString("message");
            } catch (Exception e) {
                error = "error in object";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            mProgressDialog.dismiss();
            if (success) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_succ_removed), Toast.LENGTH_SHORT).show();
                addToWishlist.setImageBitmap(heart_empty);
                inUserWishlist = 0;
            } else {
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
