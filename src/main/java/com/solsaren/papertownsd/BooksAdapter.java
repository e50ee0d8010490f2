/*
 * Shows a list of books as RecyclerView tiles, with each null list entry drawn as a loading row
 * instead of a book. Each tile shows the title, the price with an optional discount, the cover and
 * the star rating. A tap on the cover opens PageBook. The overflow menu adds the book to a cart
 * kept in local storage through Utility, or sends a wishlist entry or a review to the server. The
 * two upload tasks send form pairs through JSONParser to URLs built once in the constructor from
 * the stored server address, write the reply into the shared jsonObjectResult, and report the
 * outcome with a toast. Covers come from Picasso, from a bitmap held on the Book, or from JPEG
 * files in a private "Images" directory named after each book.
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
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BooksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes. getItemViewType returns them and onCreateViewHolder checks them; a null
     * entry in BooksList gives VIEW_TYPE_LOADING and any other entry gives VIEW_TYPE_ITEM.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * One parser serves both upload tasks, and jsonObjectResult holds whichever reply was received
     * last. Each task reads the field straight after its own request has set it.
     */
    private JSONParser jsonParser = new JSONParser();
    private JSONObject jsonObjectResult = null;
    /**
     * Set in the constructor. Wishlist_URL and Review_URL add fixed script paths directly to
     * Server_URL with no separator, so the stored base address must already end with one.
     */
    private String Server_URL, Wishlist_URL, Review_URL;
    /**
     * A cover tap opens the book page only while show is 0. No code in this class changes it, but
     * it is package-visible.
     */
    int show = 0;
    private Context mContext;
    private List<Book> BooksList;
    /**
     * Six parallel cart lists: index i in every list describes one cart line. They are reloaded
     * from storage each time "add to cart" is chosen and are written back together, so they keep
     * the same length.
     */
    ArrayList<String> CartTitle = new ArrayList<String>(), CartAuthor = new ArrayList<String>();
    ArrayList<Integer> CartVendor = new ArrayList<Integer>(),  CartAmount = new ArrayList<Integer>();
    ArrayList<String> CartSubscription = new ArrayList<String>();
    ArrayList<Integer> CartPrice = new ArrayList<Integer>();
    private Utility utility = new Utility();

    /**
     * Holder for the loading row. showLoadingView leaves it as inflated, so the progress bar keeps
     * its layout state.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }

    /**
     * Looks up every tile view once, so each bind only sets content and listeners.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, price, price_updated;
        public ImageView cover;
        public ImageView star1, star2, star3, star4, star5, overflow;
        public int Position = 0;

        public MyViewHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.cover);
            title  = (TextView) view.findViewById(R.id.title);
            price  = (TextView) view.findViewById(R.id.price);
            price_updated  = (TextView) view.findViewById(R.id.price_updated);
            star1 = (ImageView) view.findViewById(R.id.star1);
            star2 = (ImageView) view.findViewById(R.id.star2);
            star3 = (ImageView) view.findViewById(R.id.star3);
            star4 = (ImageView) view.findViewById(R.id.star4);
            star5 = (ImageView) view.findViewById(R.id.star5);
            overflow = (ImageView) view.findViewById(R.id.overflow);
        }
    }

    /**
     * Keeps a reference to the caller's list, not a copy. Entries the caller adds or replaces,
     * such as a trailing null for the loading row, show up once the adapter is notified. The
     * server address must be stored under "Server_URL" before the adapter is built.
     */
    public BooksAdapter(Context mContext, List<Book> booksList) {
        this.mContext = mContext;
        this.BooksList = booksList;
        Server_URL = utility.readString(mContext, "Server_URL");
        Wishlist_URL = Server_URL + "SudaBookie/uploadWishlist.php";
        Review_URL = Server_URL + "SudaBookie/uploadReview.php";
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.shape_book_magazine_medical, parent, false);
            return new MyViewHolder(itemView);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mHolder, final int position) {
        if (mHolder instanceof MyViewHolder) {
            populateItemRows((MyViewHolder) mHolder, position);
        } else if (mHolder instanceof LoadingViewHolder) {
            showLoadingView((LoadingViewHolder) mHolder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return BooksList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return BooksList.size();
    }

    /**
     * Fills one book tile. It decodes the logo and the empty star from resources on every bind,
     * then sets text, price styling, cover, stars and the two click listeners.
     */
    private void populateItemRows(final MyViewHolder holder, int position) {
        final Bitmap paper_town_logo = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.paper_town_logo_150);
        final Bitmap star_empty = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.star_empty);
        // Captured as final, so the cover listener opens this book even after the list changes.
        // The overflow listener looks its book up again at click time instead.
        final Book book = BooksList.get(position);

        holder.title.setText(book.getBookName());
        holder.price.setText(book.getBookPriceNew() + " SDG");
        // An updated price of 0 means there is no discount: the updated price is hidden and the
        // regular one is not struck. Otherwise the regular price is struck through and the updated
        // one is shown, e.g. 100 and 80 give "100 SDG" struck and "80 SDG" beside it.
        if (book.getBookPriceNewUpdated() != 0) {
            holder.price_updated.setText(book.getBookPriceNewUpdated() + " SDG");
            holder.price_updated.setVisibility(View.VISIBLE);
            holder.price.setPaintFlags(holder.price.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.price_updated.setVisibility(View.GONE);
            holder.price.setPaintFlags(holder.price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // Stores the full cover address under the key "URL" followed by the book name, so it can
        // be looked up by name later.
        utility.writeString(mContext, Server_URL + "SudaBookie/Images/Books/" + book.getBookImageURL(), "URL" + book.getBookName());
        try {
            // getBookImageNew picks the cover source. For 0, the copy saved on disk is shown
            // first. If the "<name>Downloaded" flag is still 0, Picasso then loads the server
            // image over it with the logo as placeholder. For 2, the bitmap already held on the
            // Book is shown. A missing disk file gives a null bitmap, which empties the view.
            if (book.getBookImageNew() == 0){
                Bitmap bitmap = loadImageFromStorage(book.getBookName());
                holder.cover.setImageBitmap(bitmap);
                if (utility.readNumber(mContext, book.getBookName() + "Downloaded") == 0) {
                    Picasso.with(mContext).load(Server_URL + "SudaBookie/Images/Books/" + book.getBookImageURL()).placeholder(R.drawable.paper_town_logo_150).into(holder.cover);
                }
            } else if (book.getBookImageNew() == 2) {
                holder.cover.setImageBitmap(book.getBookImage());
            }
        } catch (Exception e) {
        }

        // All five stars are emptied first, so a recycled tile does not keep another book's stars.
        // Only a star count of 1 to 5 then fills that many leading star views with getStarsImage.
        holder.star1.setImageBitmap(star_empty);
        holder.star2.setImageBitmap(star_empty);
        holder.star3.setImageBitmap(star_empty);
        holder.star4.setImageBitmap(star_empty);
        holder.star5.setImageBitmap(star_empty);
        if(book.getBookStars() == 1){
            holder.star1.setImageBitmap(book.getStarsImage());
        } else if (book.getBookStars() == 2) {
            holder.star1.setImageBitmap(book.getStarsImage());
            holder.star2.setImageBitmap(book.getStarsImage());
        } else if (book.getBookStars() == 3) {
            holder.star1.setImageBitmap(book.getStarsImage());
            holder.star2.setImageBitmap(book.getStarsImage());
            holder.star3.setImageBitmap(book.getStarsImage());
        } else if (book.getBookStars() == 4) {
            holder.star1.setImageBitmap(book.getStarsImage());
            holder.star2.setImageBitmap(book.getStarsImage());
            holder.star3.setImageBitmap(book.getStarsImage());
            holder.star4.setImageBitmap(book.getStarsImage());
        } else if (book.getBookStars() == 5) {
            holder.star1.setImageBitmap(book.getStarsImage());
            holder.star2.setImageBitmap(book.getStarsImage());
            holder.star3.setImageBitmap(book.getStarsImage());
            holder.star4.setImageBitmap(book.getStarsImage());
            holder.star5.setImageBitmap(book.getStarsImage());
        }
        book.getBookWishlist();

        // getAdapterPosition is read at click time rather than the bound position, so the menu
        // acts on whatever book occupies that row when it is tapped.
        holder.overflow.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                showPopupMenu(holder.overflow, holder.getAdapterPosition());
                }
        });

        // Request code 700 lets the host's onActivityResult recognise the return from PageBook. It
        // starts only from Main2Activity or BooksActivity; any other context makes the tap do
        // nothing.
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(show == 0) {
                    Intent intent = new Intent(mContext, PageBook.class);
                    intent.putExtra("BookID", book.getBookID());
                    if (mContext instanceof Main2Activity) {
                        ((Main2Activity) mContext).startActivityForResult(intent, 700);
                    }
                    if (mContext instanceof BooksActivity) {
                        ((BooksActivity) mContext).startActivityForResult(intent, 700);
                    }
                }
            }
        });

        // Cover source 1 always loads from the server through Picasso. The two fallback image
        // names are not fetched and show the bundled logo bitmap instead.
        if(book.getBookImageNew() == 1) {
            try {
                Log.d("BooksAdapter","Made it here 1");
                Log.d("BooksAdapter","Made it here 2");
                if (!book.getBookImageURL().equals("paper_town_logo_150.jpg") && !book.getBookImageURL().equals("no_image.png")){
                    Picasso.with(mContext).load(Server_URL + "SudaBookie/Images/Books/" + book.getBookImageURL()).placeholder(R.drawable.paper_town_logo_150).into(holder.cover);
                } else {
                    holder.cover.setImageBitmap(paper_town_logo);
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Copies the book's fields into the menu listener when the menu opens, so later changes to the
     * list do not change what the chosen action sends or stores.
     */
    private void showPopupMenu(View view, int position) {
        Book book = BooksList.get(position);
        try {
            PopupMenu pm = new PopupMenu(mContext, view);
            MenuInflater inflater = pm.getMenuInflater();
            inflater.inflate(R.menu.menu_book, pm.getMenu());
            pm.setOnMenuItemClickListener(new MyMenuItemClickListener(book.getBookID(), book.getVendorID(), book.getBookName(), book.getBookAuthor(), book.getBookStars(), book.getBookPriceNew(), book.getBookPriceNewUpdated(), book.getBookImageURL()));
            pm.show();
        } catch (Exception e){}
    }

    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        /**
         * reviewStars starts at 3, so a review submitted without tapping any star is sent with 3
         * stars. A new listener is built each time the popup opens, which resets the value.
         */
        int ID, Vendor, Stars, Price, PriceUpdated, reviewStars = 3;
        String Title, Author, ImageName;

        public MyMenuItemClickListener(int ID, int Vendor, String Title, String Author, int Stars, int Price, int PriceUpdated, String ImageName) {
            this.ID = ID;
            this.Vendor = Vendor;
            this.Title = Title;
            this.Author = Author;
            this.Stars = Stars;
            this.Price = Price;
            this.PriceUpdated = PriceUpdated;
            this.ImageName = ImageName;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            final Bitmap star_filled = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.star_filled);
            final Bitmap star_empty = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.star_empty);
            switch (menuItem.getItemId()) {
                case R.id.action_add_cart:
                    //Check if Item is already added before
                    CartTitle = utility.readList(mContext, "CartTitle");
                    CartAuthor = utility.readList(mContext, "CartAuthor");
                    CartVendor = utility.readListInt(mContext, "CartVendor");
                    CartAmount = utility.readListInt(mContext, "CartAmount");
                    CartSubscription = utility.readList(mContext, "CartSubscription");
                    CartPrice = utility.readListInt(mContext, "CartPrice");

                    // The dialog's button handler works on the cart lists just read into the
                    // adapter fields, so the lists it writes back include any lines saved before.
                    final Dialog amount_dialog = new Dialog(mContext);
                    amount_dialog.setContentView(R.layout.dialog_book_amount);
                    final Spinner amount = (Spinner) amount_dialog.findViewById(R.id.spinnerAmount);
                    Button add_to_cart = (Button) amount_dialog.findViewById(R.id.add_to_cart);
                    amount_dialog.show();
                    add_to_cart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The spinner entries must be integer text, because the selected
                            // item's text is parsed directly as the amount to add.
                            int num = Integer.parseInt(amount.getSelectedItem().toString());
                            int update = 0;
                            // Lines match by title alone. A matching line has its vendor, author,
                            // type and price overwritten and the amount added, e.g. 2 in the cart
                            // plus 3 selected gives 5. The loop does not stop at the first match,
                            // so every line with that title is updated.
                            int size = CartTitle.size();
                            for (int i = 0; i < size; i++){
                                if (CartTitle.get(i).equals(Title)) {
                                    CartVendor.set(i, Vendor);
                                    CartTitle.set(i, Title);
                                    CartAuthor.set(i, Author);
                                    CartSubscription.set(i, "Book");
                                    CartAmount.set(i, CartAmount.get(i) + num);
                                    // The price stored is the discounted price unless that is 0,
                                    // matching the tile display, e.g. prices 100 and 80 store 80.
                                    if (PriceUpdated == 0) CartPrice.set(i, Price);
                                    else CartPrice.set(i, PriceUpdated);
                                    Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_book_update), Toast.LENGTH_SHORT).show();
                                    update = 1;
                                }
                            }

                            // Only a new line increments the stored "cart_updated" counter. Adding
                            // more copies to an existing line leaves the counter unchanged.
                            if (update != 1) {
                                CartVendor.add(Vendor);
                                CartTitle.add(Title);
                                CartAuthor.add(Author);
                                CartAmount.add(num);
                                CartSubscription.add("Book");
                                if (PriceUpdated == 0) CartPrice.add(Price);
                                else CartPrice.add(PriceUpdated);
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_book_add), Toast.LENGTH_SHORT).show();
                                int cartUpdated = utility.readNumber(mContext, "cart_updated");
                                utility.writeNumber(mContext, cartUpdated + 1, "cart_updated");
                            }

                            // All six lists are written back on every confirm, even after an
                            // update, so their indexes stay aligned in storage.
                            utility.writeListInt(mContext, CartVendor, "CartVendor");
                            utility.writeList(mContext, CartTitle, "CartTitle");
                            utility.writeList(mContext, CartAuthor, "CartAuthor");
                            utility.writeListInt(mContext, CartAmount, "CartAmount");
                            utility.writeList(mContext, CartSubscription, "CartSubscription");
                            utility.writeListInt(mContext, CartPrice, "CartPrice");

                            if (mContext instanceof Main2Activity) new Main2Activity().refreshCartData(null, -1, mContext);

                            amount_dialog.dismiss();
                        }
                    });
                    return true;
                case R.id.action_add_wishlist:
                    // The wishlist request is sent only when the stored LoginStatus is 1. Any
                    // other value shows a toast and opens LoginActivity instead.
                    if (utility.readNumber(mContext, "LoginStatus") == 1) {
                        try {
                            //uploading to server
                            new SetWishlistTask(
                                    utility.readString(mContext, "UserID"),
                                    utility.readString(mContext, "UserRealName"),
                                    "Books",
                                    ID, Title, Author, Stars, ImageName).execute();
                        } catch (Exception e) {
                        }
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_not_log_in), Toast.LENGTH_SHORT).show();
                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    }
                    return true;
                case R.id.action_review:
                    if (utility.readNumber(mContext, "LoginStatus") == 1) {
                        // Review dialog: the star taps set reviewStars and the submit button reads
                        // it, together with the text, when starting the upload.
                        final Dialog dialog = new Dialog(mContext);
                        dialog.setContentView(R.layout.dialog_review);
                        TextView reviewTitle = (TextView) dialog.findViewById(R.id.review_title);
                        final EditText reviewText = (EditText) dialog.findViewById(R.id.review_text);
                        Button reviewSubmit = (Button) dialog.findViewById(R.id.review_submit);
                        final ImageView star1 = (ImageView) dialog.findViewById(R.id.star1);
                        final ImageView star2 = (ImageView) dialog.findViewById(R.id.star2);
                        final ImageView star3 = (ImageView) dialog.findViewById(R.id.star3);
                        final ImageView star4 = (ImageView) dialog.findViewById(R.id.star4);
                        final ImageView star5 = (ImageView) dialog.findViewById(R.id.star5);
                        reviewTitle.setText(Title);
                        dialog.show();
                        // Each star listener sets reviewStars to its own number and fills that
                        // many stars from the left, emptying the rest; e.g. tapping the fourth
                        // star gives four filled and one empty.
                        star1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                reviewStars = 1;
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
                                reviewStars = 2;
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
                                reviewStars = 3;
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
                                reviewStars = 4;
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
                                reviewStars = 5;
                                star1.setImageBitmap(star_filled);
                                star2.setImageBitmap(star_filled);
                                star3.setImageBitmap(star_filled);
                                star4.setImageBitmap(star_filled);
                                star5.setImageBitmap(star_filled);
                            }
                        });
                        // Empty text is rejected with a toast and the dialog stays open. Otherwise
                        // the task is started and the dialog closes at once, before and whatever
                        // the server replies.
                        reviewSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String text = reviewText.getText().toString();
                                if(!text.isEmpty()) {
                                    try {
                                        //uploading to server
                                        new SetReviewTask("Book", ID,
                                                utility.readString(mContext, "UserID"),
                                                utility.readString(mContext, "UserRealName"),
                                                reviewStars,
                                                text,
                                                utility.readNumber(mContext, "iconSelected")).execute();
                                    } catch (Exception e) {
                                    }
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_review_text), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_not_log_in), Toast.LENGTH_SHORT).show();
                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    }
                    return true;
                default:
            }
            return false;
        }
    }

    /**
     * Sends one wishlist entry. onPreExecute shows a spinner on the UI thread, doInBackground
     * sends eight form pairs to Wishlist_URL, and onPostExecute closes the spinner and toasts the
     * result. The progress dialog is created when the task is constructed, from the adapter's
     * context.
     */
    private class SetWishlistTask extends AsyncTask<Void, Void, Boolean> {
        private String error, wishlistRequesterID, wishlistRequesterName, wishlistType;
        private ProgressDialog mProgressDialog =  new ProgressDialog(mContext);
        private int wishlistTypeID, wishlistStars;
        private String ImageName, wishlistTitle, wishlistAuthor;

        private SetWishlistTask(String wishlistRequesterID, String wishlistRequesterName, String wishlistType, int wishlistTypeID, String wishlistTitle, String wishlistAuthor, int wishlistStars, String ImageName){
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
            // Cancelling only closes the spinner, because the cancel listener does nothing. The
            // request still runs and the result toast still appears.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage(mContext.getResources().getString(R.string.toast_set_wish_list));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... args) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("wishlistRequesterID", wishlistRequesterID));
            params.add(new BasicNameValuePair("wishlistRequesterName", wishlistRequesterName));
            params.add(new BasicNameValuePair("wishlistType", wishlistType));
            // Integer fields are turned into text by string concatenation, since every form pair
            // carries a String value.
            params.add(new BasicNameValuePair("wishlistTypeID", "" + wishlistTypeID));
            params.add(new BasicNameValuePair("wishlistTitle", wishlistTitle));
            params.add(new BasicNameValuePair("wishlistAuthor", wishlistAuthor));
            params.add(new BasicNameValuePair("wishlistStars", "" + wishlistStars));
            params.add(new BasicNameValuePair("wishlistImageName", ImageName));

            jsonObjectResult = jsonParser.makeHttpRequest(Wishlist_URL, params);

            // A null reply from the parser is reported as no connection, without further detail.
            if(jsonObjectResult == null){
                error = "No Internet Connection";
                return false;
            }

            // The reply must carry an int "success". A value of 1 means success; any other value
            // uses the reply's "message" as the error text, and a missing or mistyped key gives
            // "error in object".
            try {
                int success = jsonObjectResult.getInt("success");
                if(success == 1) return true;
                else error = jsonObjectResult.getString("message");
            } catch (Exception e) {
                error = "error in object";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            try {
                mProgressDialog.dismiss();
                if(bool) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_succ_added), Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(mContext, "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends one review with the same flow as SetWishlistTask, but seven form pairs go to
     * Review_URL, including the writer's stored icon number.
     */
    private class SetReviewTask extends AsyncTask<Void, Void, Boolean> {
        private String error;
        private ProgressDialog mProgressDialog =  new ProgressDialog(mContext);
        private int reviewStars, reviewTypeID, reviewWriterIcon;
        private String reviewText, reviewType, reviewWriterID, reviewWriterName;

        private SetReviewTask(String reviewType, int reviewTypeID, String reviewWriterID, String reviewWriterName, int reviewStars, String reviewText, int reviewWriterIcon){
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
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage(mContext.getResources().getString(R.string.toast_set_review));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... args) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("reviewType", reviewType));
            params.add(new BasicNameValuePair("reviewTypeID", "" + reviewTypeID));
            // reviewWriterID is already text. The concatenation only turns a null ID into the text
            // "null".
            params.add(new BasicNameValuePair("reviewWriterID", "" + reviewWriterID));
            params.add(new BasicNameValuePair("reviewWriterName", reviewWriterName));
            params.add(new BasicNameValuePair("reviewStars", "" + reviewStars));
            params.add(new BasicNameValuePair("reviewText", reviewText));
            params.add(new BasicNameValuePair("reviewWriterIcon", "" + reviewWriterIcon));

            jsonObjectResult = jsonParser.makeHttpRequest(Review_URL, params);

            if(jsonObjectResult == null){
                error = "No Internet Connection";
                return false;
            }

            try {
                int success = jsonObjectResult.getInt("success");
                if(success == 1) return true;
                else error = jsonObjectResult.getString("message");
            } catch (Exception e) {
                error = "error in object";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            try {
                mProgressDialog.dismiss();
                if(bool) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_succ_added), Toast.LENGTH_SHORT).show();
                }
                else {
                    // The failure toast uses the application context instead of the adapter's
                    // context.
                    Toast.makeText(mContext.getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(mContext, "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The loading row needs no data, so binding it sets nothing.
     */
    private void showLoadingView(LoadingViewHolder viewHolder, int position) {
    }

    /**
     * Turns text into a URL. It prints the stack trace and returns null when the text is not a
     * valid URL.
     */
    protected URL stringToURL(String urlString) {
        try {
            URL url = new URL(urlString);
            return url;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads one cover in the background for a given holder and list position. onPreExecute reads
     * the "<name>Downloaded" flag on the UI thread; when the flag is non-zero, doInBackground
     * skips the network and returns null. On success the cover is shown, saved to disk, stored on
     * the Book, put back into the list and the flag is set to 1, so later binds stop refetching. A
     * null result falls back to the copy on disk.
     */
    private class DownloadTask extends AsyncTask<URL, Void, Bitmap> {

        MyViewHolder holder;
        int position, ImageNew, isDownloaded;
        String BookName;
        String error;
        Book book;

        DownloadTask (MyViewHolder holder, int position, String BookName, Book book, int ImageNew){
            this.holder = holder;
            this.position = position;
            this.BookName = BookName;
            this.book = book;
            this.ImageNew = ImageNew;
        }

        @Override
        protected void onPreExecute() {
            isDownloaded = utility.readNumber(mContext, BookName + "Downloaded");
        }

        @Override
        protected Bitmap doInBackground(URL... params) {

            if(isDownloaded == 0) {
                URL url = params[0];
                HttpURLConnection urlConnection = null;
                try {
                    // Opens the first URL passed to execute and decodes the response body as a
                    // bitmap. An IOException records its message and gives null, which sends
                    // onPostExecute to the disk fallback.
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.connect();
                    InputStream inputStream = urlConnection.getInputStream();
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                    Bitmap bitmap = BitmapFactory.decodeStream(bufferedInputStream);
                    return bitmap;
                } catch (IOException e) {
                error = e.getMessage();
                } finally {
                    urlConnection.disconnect();
                }
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap BookCoverImage) {
            try {
                if(BookCoverImage != null) {
                    holder.cover.setImageBitmap(BookCoverImage);
                    saveImageToInternalStorage(BookCoverImage, BookName);
                    book.setBookImage(BookCoverImage);
                    BooksList.set(position, book);
                    utility.writeNumber(mContext, 1, BookName + "Downloaded");
                }else{ //download failed, fall back to the copy in internal storage
                    Bitmap bitmap = loadImageFromStorage(BookName);
                    holder.cover.setImageBitmap(bitmap);
                }
            } catch (Exception e){
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 to "Image" plus the book name inside the app's
     * private "Images" directory, which getDir creates if needed. Saving again under the same name
     * replaces the old file. The returned Uri is parsed from the absolute path, has no scheme, and
     * is returned even when the write failed.
     */
    protected Uri saveImageToInternalStorage(Bitmap bitmap, String BookName) {

        // Initialize ContextWrapper
        ContextWrapper wrapper = new ContextWrapper(mContext.getApplicationContext());

        // Initializing a new file
        // The bellow line return a directory in internal storage
        File file = wrapper.getDir("Images", Context.MODE_PRIVATE);

        // Create a file to save the image
        file = new File(file, "Image"+BookName);

        try{
            // Initialize a new OutputStream
            OutputStream stream = new FileOutputStream(file);

            // Compress the bitmap into the stream
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);

            // Flush the stream
            stream.flush();

            // Close stream
            stream.close();

        }catch (IOException e) // Catch the exception
        {
            e.printStackTrace();
        }

        // Parse the saved file path to a Uri
        Uri saveImageURL = Uri.parse(file.getAbsolutePath());
        // Return the saved image Uri
        return saveImageURL;
    }

    /**
     * Reads the file written by saveImageToInternalStorage from the same directory and name. It
     * returns null when no such file exists, and also when decodeStream cannot decode the file.
     */
    private Bitmap loadImageFromStorage(String bookName) {
        Bitmap b = null;

        try {
            ContextWrapper wrapper = new ContextWrapper(mContext.getApplicationContext());
            File file = wrapper.getDir("Images", Context.MODE_PRIVATE);
            file = new File(file, "Image"+bookName);
            b = BitmapFactory.decodeStream(new FileInputStream(file));
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
        return b;
    }
}
