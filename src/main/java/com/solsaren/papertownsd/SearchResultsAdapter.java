/*
 * Binds search results from the "Books", "Magazines" and "Medical" libraries into RecyclerView
 * tiles, where a null list entry stands for a loading row. Each tile shows a title, price, star
 * rating and a cover that is downloaded once, saved to app-private storage and marked with a
 * per-name "Downloaded" flag through Utility. A tile's overflow menu passes a snapshot of its
 * result to a per-library click listener. That listener either edits the cart kept on the phone or
 * starts an AsyncTask that sends wishlist, review, price-request or subscription-check data to
 * endpoints built from the stored server base URL. Results come back as toasts, or as the
 * subscription screen.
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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * getItemViewType decides the row kind from the list entry itself: a null entry gets the loading
 * layout, and any other entry gets a result tile. The same list object passed in is read, and
 * written back by DownloadTask.
 */
public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   private Context mContext;
   /**
    * This is the caller's list, not a copy. DownloadTask replaces entries in it by position, so
    * the positions of existing results must stay stable while downloads are running.
    */
   private List<SearchResult> SearchResultsList;
   /**
    * These are the two values getItemViewType returns and onCreateViewHolder switches on; any
    * other value also falls to the loading layout there.
    */
   private final int VIEW_TYPE_ITEM = 0;
   private final int VIEW_TYPE_LOADING = 1;
   private Utility utility = new Utility();
   /**
    * Set once in the constructor from the stored base URL; the network tasks read these but never
    * change them.
    */
   private String Wishlist_URL, Review_URL, ASKPRICE_URL, Server_URL, CHECKSUBSCRIPE_URL;
   private JSONParser jsonParser = new JSONParser();
   /**
    * The wishlist, review and price-request tasks all store their parsed server reply in this one
    * adapter field between doInBackground and the success check. CheckSubscribeTask has its own
    * field of the same name.
    */
   private JSONObject jsonObjectResult = null;
   /**
    * The cover click listener opens a detail page only while show is 0.
    */
   int LoginStatus = 0, show = 0;
   /**
    * These are parallel lists: the entry at index i in each list describes the same cart line
    * (title, author, kind, amount, vendor, unit price). They are reloaded from storage each time
    * add-to-cart is chosen and are all written back together.
    */
   ArrayList<String> CartTitle = new ArrayList<>(),
           CartAuthor = new ArrayList<>(),
           CartSubscription = new ArrayList<>();
   ArrayList<Integer> CartAmount = new ArrayList<>(),
           CartVendor = new ArrayList<>(),
           CartPrice = new ArrayList<>();
   /**
    * Caches the tile's views once per inflated layout, so binding does not look them up again. The
    * five star views are filled in order from star1.
    */
   public class MyViewHolder extends RecyclerView.ViewHolder {
      public ImageView cover, star1, star2, star3, star4, star5, overflow;
      public TextView title, priceTV, priceTVUpdated;
      public MyViewHolder(View view) {
         super(view);
         cover = view.findViewById(R.id.cover);
         title = view.findViewById(R.id.title);
         priceTV = view.findViewById(R.id.price);
         priceTVUpdated = view.findViewById(R.id.price_updated);
         star1 = view.findViewById(R.id.star1);
         star2 = view.findViewById(R.id.star2);
         star3 = view.findViewById(R.id.star3);
         star4 = view.findViewById(R.id.star4);
         star5 = view.findViewById(R.id.star5);
         overflow = view.findViewById(R.id.overflow);
      }
   } public class LoadingViewHolder extends RecyclerView.ViewHolder {
      /**
       * Holds the progress bar of the loading row; showLoadingView does nothing with it, so the
       * row only shows the layout's own spinner.
       */
      ProgressBar progressBar;
      public LoadingViewHolder(View view) {
         super(view);
         progressBar = view.findViewById(R.id.progressBar);
      }
   } public SearchResultsAdapter(Context mContext, List<SearchResult> SearchResultsList) {
      // The base URL is read once here. A server change therefore takes effect only for adapters
      // built afterwards.
      this.mContext = mContext;
      this.SearchResultsList = SearchResultsList;
      Server_URL = utility.readString(mContext, "Server_URL");
      // Each fixed path is appended to the base with no separator added, so the stored base must
      // already end with one.
      Wishlist_URL = Server_URL + "SudaBookie/uploadWishlist.php";
      Review_URL = Server_URL + "SudaBookie/uploadReview.php";
      ASKPRICE_URL =  Server_URL + "SudaBookie/uploadPriceRequest.php";
      CHECKSUBSCRIPE_URL = Server_URL + "SudaBookie/checkSubscription.php";
   } @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // The layout is chosen only by the type from getItemViewType: a non-null entry gives the
      // result tile, and any other type gives the loading row.
      if (viewType == VIEW_TYPE_ITEM) {
         View itemView = LayoutInflater.from(parent.getContext())
                 .inflate(R.layout.shape_book_magazine_medical, parent, false);
         return new MyViewHolder(itemView);
      } else {
         View itemView = LayoutInflater.from(parent.getContext())
                 .inflate(R.layout.item_loading, parent, false);
         return new LoadingViewHolder(itemView);
      }
   } @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // The holder's class decides the binding, so a loading holder never reaches populateItemRows
      // and never reads a null result.
      if (holder instanceof MyViewHolder)
         populateItemRows((MyViewHolder) holder, position);
      else if (holder instanceof LoadingViewHolder)
         showLoadingView((LoadingViewHolder) holder, position);
   } @Override public int getItemViewType(int position) {
      // A null entry marks the loading row; for example, a list of ten results followed by null
      // shows ten tiles and one spinner.
      return (SearchResultsList.get(position) == null) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
   } @Override public int getItemCount() {
      // The count includes the null loading entries, so it is not the number of real results.
      return SearchResultsList.size();
   } private class SetWishlistTask extends AsyncTask<Void, Void, Boolean> {
      /**
       * Posts one wishlist entry to Wishlist_URL and reports the outcome with a toast. The item
       * type string ("Books", "Magazines" or "Medical") tells the server which library the ID
       * belongs to.
       */
      private String error, wishlistRequesterID, wishlistRequesterName,
              wishlistType, wishlistTitle, wishlistAuthor, ImageName;
      private int wishlistTypeID, wishlistStars;
      /**
       * Created together with the task, using the adapter's context, so each task instance owns
       * one dialog. It is shown in onPreExecute and dismissed in onPostExecute.
       */
      private ProgressDialog mProgressDialog = new ProgressDialog(mContext);
      private SetWishlistTask(String wishlistRequesterID, String wishlistRequesterName,
                              String wishlistType, int wishlistTypeID, String wishlistTitle,
                              String wishlistAuthor, int wishlistStars, String ImageName) {
         this.wishlistRequesterID = wishlistRequesterID;
         this.wishlistRequesterName = wishlistRequesterName;
         this.wishlistType = wishlistType;
         this.wishlistTypeID = wishlistTypeID;
         this.wishlistTitle = wishlistTitle;
         this.wishlistAuthor = wishlistAuthor;
         this.wishlistStars = wishlistStars;
         this.ImageName = ImageName;
      } @Override protected void onPreExecute() {
         super.onPreExecute();
         mProgressDialog.setCancelable(true);
         mProgressDialog.setMessage("Adding Book to Wish List...");
         mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
         // Cancelling only closes the dialog. The request keeps running, and its result toast
         // still appears in onPostExecute.
         mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
         });
         mProgressDialog.show();
      } @Override protected Boolean doInBackground(Void... voids) {
         // The two integers are turned into text by string concatenation, so the server receives,
         // for example, "12" for ID 12 and "4" for four stars.
         List<NameValuePair> parameterList = new ArrayList<>();
         parameterList.add(new BasicNameValuePair("wishlistRequesterID", wishlistRequesterID));
         parameterList.add(new BasicNameValuePair("wishlistRequesterName", wishlistRequesterName));
         parameterList.add(new BasicNameValuePair("wishlistType", wishlistType));
         parameterList.add(new BasicNameValuePair("wishlistTypeID", "" + wishlistTypeID));
         parameterList.add(new BasicNameValuePair("wishlistTitle", wishlistTitle));
         parameterList.add(new BasicNameValuePair("wishlistAuthor", wishlistAuthor));
         parameterList.add(new BasicNameValuePair("wishlistStars", "" + wishlistStars));
         parameterList.add(new BasicNameValuePair("wishlistImageName", ImageName));
         // This blocks on the background thread. The result goes into the shared adapter field
         // that the review and price tasks also write.
         jsonObjectResult = jsonParser.makeHttpRequest(Wishlist_URL, parameterList);
         // A null reply is shown to the user as a connection problem; no other reason is given.
         if (jsonObjectResult == null) {
            error = "No Internet Connection";
            return false;
         } try {
            // Only a "success" value of exactly 1 counts as done; any other number surfaces the
            // server's "message". A missing key or a non-numeric value throws and is reported as
            // "error in object".
            if (jsonObjectResult.getInt("success") == 1) return true;
            else {
               error = jsonObjectResult.getString("message");
               return false;
            }
         } catch (Exception e) {error = "error in object";}
         return false;
      } @Override protected void onPostExecute(final Boolean success) {
         // This runs on the UI thread. The dialog is dismissed first, so it closes on both the
         // success and the failure branch.
         super.onPostExecute(success);
         try {
            mProgressDialog.dismiss();
            if (success) {
               Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_succ_added),
                       Toast.LENGTH_SHORT).show();
            }  else Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
         }  catch (Exception e) {
            // Any exception while dismissing or toasting is turned into a toast instead of
            // reaching the caller.
            Toast.makeText(mContext, "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
         }
      }
   } private class SetReviewTask extends AsyncTask<Void, Void, Boolean> {
      /**
       * Posts a review (type, item ID, writer, stars, text) to Review_URL, following the same
       * request and reply rules as the wishlist task.
       */
      private String error, reviewType, reviewWriterID, reviewWriterName, reviewText;
      private int reviewTypeID, reviewStars;
      private ProgressDialog mProgressDialog = new ProgressDialog(mContext);
      private SetReviewTask(String reviewType, int reviewTypeID, String reviewWriterID,
                            String reviewWriterName, int reviewStars, String reviewText) {
         this.reviewType = reviewType;
         this.reviewTypeID = reviewTypeID;
         this.reviewWriterID = reviewWriterID;
         this.reviewWriterName = reviewWriterName;
         this.reviewStars = reviewStars;
         this.reviewText = reviewText;
      } @Override protected void onPreExecute() {
         super.onPreExecute();
         mProgressDialog.setCancelable(true);
         mProgressDialog.setMessage("Setting Review...");
         mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
         mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
         });
         mProgressDialog.show();
      } @Override protected Boolean doInBackground(Void... voids) {
         List<NameValuePair> parameterList = new ArrayList<>();
         parameterList.add(new BasicNameValuePair("reviewType", reviewType));
         parameterList.add(new BasicNameValuePair("reviewTypeID", reviewTypeID + ""));
         parameterList.add(new BasicNameValuePair("reviewWriterID", reviewWriterID + ""));
         parameterList.add(new BasicNameValuePair("reviewWriterName", reviewWriterName));
         parameterList.add(new BasicNameValuePair("reviewStars", reviewStars + ""));
         parameterList.add(new BasicNameValuePair("reviewText", reviewText));
         // The writer's icon is not passed in. It is read from local storage at send time under
         // "iconSelected" and sent as its number in text.
         parameterList.add(new BasicNameValuePair("reviewWriterIcon", utility.readNumber
                 (mContext, "iconSelected") + ""));
         jsonObjectResult = jsonParser.makeHttpRequest(Review_URL, parameterList);
         if (jsonObjectResult == null) {
            error = "No Internet Connection";
            return false;
         } try {
            if (jsonObjectResult.getInt("success") == 1) return true;
            else {
               error = jsonObjectResult.getString("message");
               return false;
            }
         } catch (Exception e) {error = "error in object";}
         return false;
      } @Override protected void onPostExecute(final Boolean success) {
         super.onPostExecute(success);
         try {
            mProgressDialog.dismiss();
            if (success) {
               Toast.makeText(mContext,
                       mContext.getResources().getString(R.string.toast_succ_added),
                       Toast.LENGTH_SHORT).show();
            }  else Toast.makeText(mContext.getApplicationContext(), error, Toast.LENGTH_LONG)
                    .show();
         }  catch (Exception e) {
            Toast.makeText(mContext, "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
         }
      }
   } private class SetAskPriceTask extends AsyncTask<Void, Void, Boolean> {
      /**
       * Sends a price request for an item to ASKPRICE_URL. It uses the same reply handling as the
       * wishlist task; only the keys and the dialog text differ.
       */
      private String error, PriceRequestRequesterID, PriceRequestRequesterName,
              PriceRequestType, PriceRequestTitle, PriceRequestAuthor, PriceRequestImageName;
      private int PriceRequestTypeID;
      private ProgressDialog mProgressDialog = new ProgressDialog(mContext);
      private SetAskPriceTask(String PriceRequestRequesterID, String PriceRequestRequesterName,
                              String PriceRequestType, int PriceRequestTypeID,
                              String PriceRequestTitle, String PriceRequestAuthor,
                              String PriceRequestImageName) {
         this.PriceRequestRequesterID = PriceRequestRequesterID;
         this.PriceRequestRequesterName = PriceRequestRequesterName;
         this.PriceRequestType = PriceRequestType;
         this.PriceRequestTypeID = PriceRequestTypeID;
         this.PriceRequestTitle = PriceRequestTitle;
         this.PriceRequestAuthor = PriceRequestAuthor;
         this.PriceRequestImageName = PriceRequestImageName;
      } @Override protected void onPreExecute() {
         super.onPreExecute();
         mProgressDialog.setCancelable(true);
         // The dialog text comes from a string resource, so it follows the app's locale, unlike
         // the fixed English texts of the wishlist and review tasks.
         mProgressDialog.setMessage(mContext.getResources().getString(R.string.toast_request_price));
         mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
         mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
         });
         mProgressDialog.show();
      } @Override protected Boolean doInBackground(Void... voids) {
         List<NameValuePair> parameterList = new ArrayList<>();
         parameterList.add(new BasicNameValuePair("PriceRequestRequesterID", PriceRequestRequesterID));
         parameterList.add(new BasicNameValuePair("PriceRequestRequesterName", PriceRequestRequesterName));
         parameterList.add(new BasicNameValuePair("PriceRequestType", PriceRequestType));
         parameterList.add(new BasicNameValuePair("PriceRequestTypeID", PriceRequestTypeID + ""));
         parameterList.add(new BasicNameValuePair("PriceRequestTitle", PriceRequestTitle));
         parameterList.add(new BasicNameValuePair("PriceRequestAuthor", PriceRequestAuthor));
         parameterList.add(new BasicNameValuePair("PriceRequestImageName", PriceRequestImageName));
         jsonObjectResult = jsonParser.makeHttpRequest(ASKPRICE_URL, parameterList);
         if (jsonObjectResult == null) {
            error = "No Internet Connection";
            return false;
         } try {
            if (jsonObjectResult.getInt("success") == 1) return true;
            else {
               error = jsonObjectResult.getString("message");
               return false;
            }
         } catch (Exception e) {error = "error in object";}
         return false;
      } @Override protected void onPostExecute(final Boolean success) {
         super.onPostExecute(success);
         try {
            mProgressDialog.dismiss();
            if (success) {
               Toast.makeText(mContext,
                       mContext.getResources().getString(R.string.toast_succ_added),
                       Toast.LENGTH_SHORT).show();
            }  else Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
         }  catch (Exception e) {
            Toast.makeText(mContext, "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
         }
      }
   } private class CheckSubscribeTask extends AsyncTask<Void, Void, Boolean> {
      /**
       * Asks CHECKSUBSCRIPE_URL whether the user may subscribe to a magazine. On success it opens
       * MagazineSubscriptionActivity with that magazine's issue prices; otherwise it shows the
       * error.
       */
      private String error, subscriptionRequesterID, subscriptionMagazineID, Title, ImageName;
      private int Price1Issue, Price2Issue, Price3Issue, Price6Issue, magazineID;
      /**
       * This field shadows the adapter's jsonObjectResult, so this task never overwrites the reply
       * the other tasks are reading.
       */
      private JSONObject jsonObjectResult = null;
      private ProgressDialog mProgressDialog;
      private CheckSubscribeTask(String subscriptionRequesterID, String subscriptionMagazineID,
                           String Title, String ImageName, int Price1Issue, int Price2Issue,
                           int Price3Issue, int Price6Issue, int magazineID) {
         this.subscriptionRequesterID = subscriptionRequesterID;
         this.subscriptionMagazineID = subscriptionMagazineID;
         this.Title = Title;
         this.ImageName = ImageName;
         this.Price1Issue = Price1Issue;
         this.Price2Issue = Price2Issue;
         this.Price3Issue = Price3Issue;
         this.Price6Issue = Price6Issue;
         this.magazineID = magazineID;
      } @Override protected void onPreExecute() {
         super.onPreExecute();
         // Unlike the other tasks, the dialog is created here, and with cancelable false it blocks
         // the screen until onPostExecute dismisses it.
         mProgressDialog = ProgressDialog.show(mContext, "Processing...", "Checking Subscription",
                 false, false);
      } @Override protected Boolean doInBackground(Void... voids) {
         List<NameValuePair> parameterList = new ArrayList<>();
         parameterList.add(new BasicNameValuePair("subscriptionRequesterID",
                 subscriptionRequesterID));
         parameterList.add(new BasicNameValuePair("subscriptionMagazineID",
                 subscriptionMagazineID));
         // Only the requester and magazine IDs are sent. The prices, title and image are held back
         // for the screen opened on success.
         jsonObjectResult = jsonParser.makeHttpRequest(CHECKSUBSCRIPE_URL, parameterList);
         if (jsonObjectResult == null) {
            error = "No Internet Connection";
            return false;
         } try {
            // A "success" of 1 allows the subscription screen. Any other value uses the server's
            // message as the toast text.
            if (jsonObjectResult.getInt("success") == 1) return true;
            else {
               error = jsonObjectResult.getString("message");
               return false;
            }
         } catch (Exception ignored) {}
         // This is reached only when reading the reply threw, and error keeps whatever value it
         // had.
         return false;
      } @Override protected void onPostExecute(final Boolean success) {
         super.onPostExecute(success);
         mProgressDialog.dismiss();
         // The extra keys below are what the receiving screen reads. Renaming one here means
         // changing it there too.
         if (success) {
            Intent intent = new Intent(mContext, MagazineSubscriptionActivity.class);
            intent.putExtra("price1Issues", Price1Issue);
            intent.putExtra("price2Issues", Price2Issue);
            intent.putExtra("price3Issues", Price3Issue);
            intent.putExtra("price6Issues", Price6Issue);
            intent.putExtra("magazineID", magazineID);
            intent.putExtra("magazineName", Title);
            intent.putExtra("magazineImage", ImageName);
            mContext.startActivity(intent);
         }  else Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
      }
   } private void populateItemRows(MyViewHolder holder, int listPosition) {
      // Called only for non-null entries. It fills text, prices, stars and cover, and attaches the
      // overflow and cover click handlers. Both decoded bitmaps are decoded again on every bind.
      Bitmap defaultCover = BitmapFactory.decodeResource(mContext.getResources(),
              R.drawable.paper_town_logo_150);
      Bitmap star_filled = BitmapFactory.decodeResource(mContext.getResources(),
              R.drawable.star_filled);
      // Declared final so the click listeners below can capture this exact result object.
      final SearchResult searchResult = SearchResultsList.get(listPosition);
      holder.title.setText(searchResult.getName());
      // The price text is set before the zero check further down, so a price1 of 0 ends up showing
      // the ask-price string. With price1 0 and updated 300, "300 SDG" is visible and the
      // ask-price text is struck through.
      holder.priceTV.setText(searchResult.getPrice1() + " SDG");
      // A nonzero updated price is shown beside the original, which gets a strike-through; a zero
      // one is hidden and the original is not struck.
      // Example: price1 500 and updated 400 show "500 SDG" struck through and "400 SDG".
      if (searchResult.getPrice1Updated() != 0) {
         holder.priceTVUpdated.setText(searchResult.getPrice1Updated() + " SDG");
         holder.priceTVUpdated.setVisibility(View.VISIBLE);
         holder.priceTV.setPaintFlags(holder.priceTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
      } else {
         holder.priceTVUpdated.setVisibility(View.GONE);
         holder.priceTV.setPaintFlags(holder.priceTV.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
      } if (searchResult.getPrice1() == 0)
         holder.priceTV.setText(mContext.getResources().getString(R.string.page_medical_ask_price2));
      // ImageNew 0 means a stored cover may exist. The stored file is shown first; if none is
      // found, the cover is cleared by the null bitmap. Only when the per-name flag is still 0 is
      // the default logo shown and a download started.
      if (searchResult.getImageNew()==0) {
         Bitmap image = loadImageFromStorage(searchResult.getName());
         holder.cover.setImageBitmap(image);
         if (utility.readNumber(mContext, searchResult.getName() + "Downloaded") == 0) {
            try {
               holder.cover.setImageBitmap(defaultCover);
               // The download is keyed by the result's name. The file name and the "Downloaded"
               // flag both come from it, so two results with the same name share one cover.
               DownloadTask downloadTask = new DownloadTask(holder, listPosition,
                       searchResult.getName(), searchResult, searchResult.getImageNew());
               downloadTask.execute(
                       stringToURL(Server_URL + "SudaBookie/Images/" + searchResult.getLibrary()
                               + "/" + searchResult.getImageName()));
               notifyItemChanged(listPosition);
            } catch (Exception ignored) {
            }
         }

      }
      // All five stars are emptied first, so a recycled tile does not keep another result's stars.
      Bitmap star_empty = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.star_empty);
      holder.star1.setImageBitmap(star_empty);
      holder.star2.setImageBitmap(star_empty);
      holder.star3.setImageBitmap(star_empty);
      holder.star4.setImageBitmap(star_empty);
      holder.star5.setImageBitmap(star_empty);
      // Stars are filled from the left up to the rating; for example, 3 fills star1 to star3. Any
      // value other than 1 to 5, such as 0, leaves all five empty.
      if (searchResult.getStars() == 1) holder.star1.setImageBitmap(star_filled);
      else if (searchResult.getStars() == 2) {
         holder.star1.setImageBitmap(star_filled);
         holder.star2.setImageBitmap(star_filled);
      }  else if (searchResult.getStars() == 3) {
         holder.star1.setImageBitmap(star_filled);
         holder.star2.setImageBitmap(star_filled);
         holder.star3.setImageBitmap(star_filled);
      }  else if (searchResult.getStars() == 4) {
         holder.star1.setImageBitmap(star_filled);
         holder.star2.setImageBitmap(star_filled);
         holder.star3.setImageBitmap(star_filled);
         holder.star4.setImageBitmap(star_filled);
      }  else if (searchResult.getStars() == 5) {
         holder.star1.setImageBitmap(star_filled);
         holder.star2.setImageBitmap(star_filled);
         holder.star3.setImageBitmap(star_filled);
         holder.star4.setImageBitmap(star_filled);
         holder.star5.setImageBitmap(star_filled);
      }
      // The menu is picked from the library string, compared case-sensitively; a library other
      // than the three shown opens no menu. The position is read when the click happens, not from
      // the listPosition of the bind.
      holder.overflow.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if (searchResult.getLibrary().equals("Books"))
               showPopupMenu(holder.overflow, holder.getAdapterPosition());
            else if (searchResult.getLibrary().equals("Magazines"))
               showPopupMenuMagazine(holder.overflow, holder.getAdapterPosition());
            else if (searchResult.getLibrary().equals("Medical"))
               showPopupMenuMedical(holder.overflow, holder.getAdapterPosition());
         }
      }); holder.cover.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // This starts as the book page, so a library other than the three below opens PageBook
            // with no ID extra. The page opens only while show is 0.
            Intent intent = new Intent(mContext, PageBook.class);
            if (show == 0) {
               if (searchResult.getLibrary().equals("Books")) {
                  intent = new Intent(mContext, PageBook.class);
                  intent.putExtra("BookID", searchResult.getID());
               }  else if (searchResult.getLibrary().equals("Magazines")) {
                  intent = new Intent(mContext, PageMagazine.class);
                  intent.putExtra("MagazineID", searchResult.getID());
               }  else if (searchResult.getLibrary().equals("Medical")) {
                  intent = new Intent(mContext, PageMedical.class);
                  intent.putExtra("MedicalID", searchResult.getID());
               }
               mContext.startActivity(intent);
            }
         }
      }); if (searchResult.getImageNew()==1) {
         // ImageNew 1 means the stored cover is out of date, so it is downloaded again whatever
         // the "Downloaded" flag says. DownloadTask resets ImageNew to 0 once the new image is
         // saved.
         try {
            holder.cover.setImageBitmap(defaultCover);
            DownloadTask downloadTask = new DownloadTask(holder, listPosition, searchResult.getName(),
                    searchResult, searchResult.getImageNew());
            downloadTask.execute(stringToURL(Server_URL + "SudaBookie/Images/" +
                    searchResult.getLibrary() + "/" + searchResult.getImageName()));
            notifyItemChanged(listPosition);
         } catch (Exception ignored){}
      }
   } private void showLoadingView(LoadingViewHolder viewHolder, int position) {
      //ProgressBar would be displayed
   } private void showPopupMenu(View view, int listPosition) {
      // The result is fetched by the adapter position passed from the click. Its current values
      // are copied into the listener, so later changes to the list do not reach an open menu.
      final SearchResult searchResult = SearchResultsList.get(listPosition);
      try {// inflate menu
         PopupMenu popup = new PopupMenu(mContext, view);
         MenuInflater inflater = popup.getMenuInflater();
         inflater.inflate(R.menu.menu_book, popup.getMenu());
         // Price2 and Price3 are passed along with the updated price; the cart uses the updated
         // price when it is nonzero.
         popup.setOnMenuItemClickListener(new MyMenuItemClickListener
                 (searchResult.getID(), searchResult.getVendorID(), searchResult.getName(),
                         searchResult.getAuthor(), searchResult.getStars(), searchResult.getPrice1(),
                         searchResult.getPrice1Updated(), searchResult.getPrice2(),
                         searchResult.getPrice3(), searchResult.getImageName()));
         popup.show();
      } catch (Exception e) {
         Toast.makeText(mContext, "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
      }
   } private void showPopupMenuMagazine(View view, int listPosition) {
      // For magazines the author field is handed over as the publisher, together with the 1, 2, 3
      // and 6 issue prices used by the subscription check.
      final SearchResult searchResult = SearchResultsList.get(listPosition);
      PopupMenu popup = new PopupMenu(mContext, view); // inflate menu
      MenuInflater inflater = popup.getMenuInflater();
      inflater.inflate(R.menu.menu_magazine, popup.getMenu());
      popup.setOnMenuItemClickListener(new MyMenuItemClickListenerMagazine(searchResult.getID(),
              searchResult.getName(), searchResult.getAuthor(), searchResult.getStars(),
              searchResult.getPrice1(), searchResult.getPrice2(), searchResult.getPrice3(),
              searchResult.getPrice6(), searchResult.getImageName()));
      popup.show();
   } private void showPopupMenuMedical(View view, int listPosition) {
      // Medical items pass no price. A price is asked from the server through the request-price
      // action instead.
      final SearchResult searchResult = SearchResultsList.get(listPosition);
      PopupMenu popup = new PopupMenu(mContext, view); // inflate menu
      MenuInflater inflater = popup.getMenuInflater();
      inflater.inflate(R.menu.menu_medical, popup.getMenu());
      popup.setOnMenuItemClickListener(new MyMenuItemClickListenerMedical(searchResult.getID(),
              searchResult.getName(), searchResult.getAuthor(), searchResult.getStars(),
              searchResult.getImageName()));
      popup.show();
   } /**               * Click meaning             * R.id.action_add_cart : Add the chosen amount of this book to the cart stored on the phone            * R.id.action_add_wishlist : Send this user & book data to server and add it to wishlist of this user            * R.id.action_review : Send a review with a star rating for this book to the server            */
   /**
    * Handles the book menu. All values are fixed when the menu opens, and reviewStars starts at 3,
    * so a review submitted without tapping a star is sent with 3 stars.
    */
   class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
      int ID, Vendor, Stars, Price, PriceUpdated, reviewStars = 3;
      String Title, Author, ImageName;
      public MyMenuItemClickListener(int ID, int Vendor, String Title, String Author, int Stars,
                                     int Price, int PriceUpdated, int Price2, int Price3, String ImageName) {
         this.ID = ID;
         this.Vendor = Vendor;
         this.Title = Title;
         this.Author = Author;
         this.Stars = Stars;
         this.Price = Price;
         this.PriceUpdated = PriceUpdated;
         this.ImageName = ImageName;
      } @Override            public boolean onMenuItemClick(MenuItem menuItem) {
         // Login state is read fresh on every click, and only a value of 1 counts as logged in.
         // This local variable, not the adapter field, decides each case.
         int LoginStatus = utility.readNumber(mContext, "LoginStatus");
         // Decoded here for the review dialog's star taps, which switch each star between these
         // two images.
         Bitmap star_filled = BitmapFactory.decodeResource(mContext.getResources(),
                 R.drawable.star_filled);
         Bitmap star_empty = BitmapFactory.decodeResource(mContext.getResources(),
                 R.drawable.star_empty);
         switch (menuItem.getItemId()) {
            case R.id.action_add_cart:
               // The saved cart is reloaded into the adapter's lists before the dialog opens. The
               // merge then works on the latest stored cart, including lines added from other
               // screens.
               CartTitle = utility.readList(mContext, "CartTitle");
               CartAuthor = utility.readList(mContext, "CartAuthor");
               CartAmount = utility.readListInt(mContext, "CartAmount");
               CartVendor = utility.readListInt(mContext, "CartVendor");
               CartSubscription = utility.readList(mContext, "CartSubscription");
               CartPrice = utility.readListInt(mContext, "CartPrice");
               final Dialog dialog = new Dialog(mContext);
               dialog.setContentView(R.layout.dialog_book_amount);
               final Spinner amount = dialog.findViewById(R.id.spinnerAmount);
               Button add_to_cart = dialog.findViewById(R.id.add_to_cart);
               dialog.show();
               add_to_cart.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                     // The amount is read from the spinner's text, so every spinner entry must be
                     // a whole number.
                     int Amount = Integer.parseInt(amount.getSelectedItem().toString()),
                             iteration = 0;
                     boolean found = false;
                     // Every line whose title equals this title is updated; the vendor, author and
                     // price are not compared. If the cart holds this title with amount 2 and the
                     // user picks 3, that line becomes 5, and a toast shows for each match.
                     while (iteration < CartTitle.size()) {
                        if (CartTitle.get(iteration).equals(Title)) {
                           CartVendor.set(iteration, Vendor);
                           CartTitle.set(iteration, Title);
                           CartAuthor.set(iteration, Author);
                           CartSubscription.set(iteration,"Book");
                           CartAmount.set(iteration, CartAmount.get(iteration) + Amount);
                           // The unit price stored is the updated price when it is nonzero,
                           // otherwise the base price; for example, 500 with an update of 400
                           // stores 400. A merge also overwrites the line's old price.
                           if (PriceUpdated == 0) CartPrice.set(iteration, Price);
                           else CartPrice.set(iteration, PriceUpdated);
                           Toast.makeText(mContext,
                                   mContext.getResources().getString(R.string.toast_book_update),
                                   Toast.LENGTH_SHORT).show();
                           found = true;
                        }  iteration++;
                     }  if (!found) {
                        // A new line is appended to all six lists at once, which keeps index i
                        // aligned across them.
                        CartVendor.add(Vendor);
                        CartTitle.add(Title);
                        CartAuthor.add(Author);
                        CartAmount.add(Amount);
                        CartSubscription.add("Book");
                        if (PriceUpdated == 0) CartPrice.add(Price);
                        else CartPrice.add(PriceUpdated);
                        Toast.makeText(mContext,
                                mContext.getResources().getString(R.string.toast_book_add),
                                Toast.LENGTH_SHORT).show();
                        // This counter is raised only when a new line is added, not when an amount
                        // is merged.
                        utility.writeNumber(mContext, utility.
                                readNumber(mContext, "cart_updated") + 1, "cart_updated");
                     }  utility.writeList(mContext, CartTitle, "CartTitle");
                     // Together with CartTitle just above, all six lists are written back on both
                     // the merge path and the add path, so the stored lists stay the same length.
                     utility.writeList(mContext, CartAuthor, "CartAuthor");
                     utility.writeListInt(mContext, CartAmount, "CartAmount");
                     utility.writeListInt(mContext, CartVendor, "CartVendor");
                     utility.writeList(mContext, CartSubscription, "CartSubscription");
                     utility.writeListInt(mContext, CartPrice, "CartPrice");
                     dialog.dismiss();
                  }
               }); return true;
            case R.id.action_add_wishlist:
               // Logged-in users send the wishlist entry under type "Books". Anyone else gets a
               // toast and is sent to the login screen.
               if (LoginStatus == 1) {
                  try {
                     SetWishlistTask setWishlistTask = new SetWishlistTask(utility.readString(mContext,
                             "UserID"), utility.readString(mContext, "UserRealName"), "Books",
                             ID, Title, Author, Stars, ImageName);
                     setWishlistTask.execute();
                  } catch (Exception ignored) {}
               }  else {
                  Toast.makeText(mContext,
                          mContext.getResources().getString(R.string.toast_not_log_in),
                          Toast.LENGTH_SHORT).show();
                  mContext.startActivity(new Intent(mContext, LoginActivity.class));
               }  return true;
            case R.id.action_review:
               if (LoginStatus == 1) {
                  // The review dialog is built anew on each click, so its stars start as the
                  // layout draws them even though reviewStars keeps its last value for this
                  // listener.
                  final Dialog reviewDialog = new Dialog(mContext);
                  reviewDialog.setContentView(R.layout.dialog_review);
                  TextView review_title = reviewDialog.findViewById(R.id.review_title);
                  final EditText review_text = reviewDialog.findViewById(R.id.review_text);
                  final Button reviewSubmit = reviewDialog.findViewById(R.id.review_submit);
                  final ImageView star1 = reviewDialog.findViewById(R.id.star1);
                  final ImageView star2 = reviewDialog.findViewById(R.id.star2);
                  final ImageView star3 = reviewDialog.findViewById(R.id.star3);
                  final ImageView star4 = reviewDialog.findViewById(R.id.star4);
                  final ImageView star5 = reviewDialog.findViewById(R.id.star5);
                  review_title.setText(Title);
                  reviewDialog.show();
                  // Each star tap stores its rating and redraws all five stars. Tapping star 4,
                  // for example, fills 1 to 4 and empties star 5.
                  star1.setOnClickListener(new View.OnClickListener() {                     @Override
                     public void onClick(View view) {
                        reviewStars = 1;
                        star1.setImageBitmap(star_filled);
                        star2.setImageBitmap(star_empty);
                        star3.setImageBitmap(star_empty);
                        star4.setImageBitmap(star_empty);
                        star5.setImageBitmap(star_empty);
                     }  });
                  star2.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                        reviewStars = 2;
                        star1.setImageBitmap(star_filled);
                        star2.setImageBitmap(star_filled);
                        star3.setImageBitmap(star_empty);
                        star4.setImageBitmap(star_empty);
                        star5.setImageBitmap(star_empty);
                     }
                  });                  star3.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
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
                     public void onClick(View view) {
                        reviewStars = 4;
                        star1.setImageBitmap(star_filled);
                        star2.setImageBitmap(star_filled);
                        star3.setImageBitmap(star_filled);
                        star4.setImageBitmap(star_filled);
                        star5.setImageBitmap(star_empty);
                     }
                  });                  star5.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                        reviewStars = 5;
                        star1.setImageBitmap(star_filled);
                        star2.setImageBitmap(star_filled);
                        star3.setImageBitmap(star_filled);
                        star4.setImageBitmap(star_filled);
                        star5.setImageBitmap(star_filled);
                     }
                  });                  reviewSubmit.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                        // The text is sent as typed, including an empty string. The review type
                        // here is "Book", while the wishlist uses "Books".
                        String reviewText = review_text.getText().toString();
                        try {
                           SetReviewTask setReviewTask = new SetReviewTask("Book", ID,
                                   utility.readString(mContext, "UserID"),
                                   utility.readString(mContext, "UserRealName"),
                                   reviewStars, reviewText);
                           setReviewTask.execute();
                        } catch (Exception ignored) {}
                        // The dialog closes right away; success or failure is reported later by
                        // the task's toast.
                        reviewDialog.dismiss();
                     }
                  });
               }  else {
                  Toast.makeText(mContext,
                          mContext.getResources().getString(R.string.toast_not_log_in),
                          Toast.LENGTH_SHORT).show();
                  mContext.startActivity(new Intent(mContext, LoginActivity.class));
               }  return true;
            // Unknown menu IDs fall through to return false, so the click is not consumed.
            default:
         } return false;
      }
   } /**               * Click meaning             * R.id.action_add_cart : Check the user's subscription on the server and open the magazine subscription screen             * R.id.action_add_wishlist : Send this user & magazine data to server and add it to wishlist of this user            * R.id.action_review : Send a review with a star rating for this magazine to the server            */
   /**
    * Handles the magazine menu. Here the add-to-cart item does not touch the local cart; it starts
    * a server subscription check instead.
    */
   class MyMenuItemClickListenerMagazine implements PopupMenu.OnMenuItemClickListener {
      int ID, Stars, Price1Issue, Price2Issue, Price3Issue, Price6Issue, reviewStars = 3;
      String Title, Publisher, ImageName;
      public MyMenuItemClickListenerMagazine(int ID, String Title, String Publisher, int Stars,
                                     int Price1Issue, int Price2Issue, int Price3Issue,
                                             int Price6Issue, String ImageName) {
         this.ID = ID;
         this.Title = Title;
         this.Publisher = Publisher;
         this.Stars = Stars;
         this.Price1Issue = Price1Issue;
         this.Price2Issue = Price2Issue;
         this.Price3Issue = Price3Issue;
         this.Price6Issue = Price6Issue;
         this.ImageName = ImageName;
      } @Override            public boolean onMenuItemClick(MenuItem menuItem) {
         int LoginStatus = utility.readNumber(mContext, "LoginStatus");
         Bitmap star_filled = BitmapFactory.decodeResource(mContext.getResources(),
                 R.drawable.star_filled),
            star_empty = BitmapFactory.decodeResource(mContext.getResources(),
                 R.drawable.star_empty);
         switch (menuItem.getItemId()) {
            case R.id.action_add_cart:
               if (LoginStatus == 1) {
                  // The magazine ID is sent to the server as text and is also passed as an int for
                  // the subscription screen's extras.
                  new CheckSubscribeTask(utility.readString(mContext, "UserID"), "" + ID,
                          Title, ImageName, Price1Issue, Price2Issue, Price3Issue, Price6Issue, ID)
                          .execute();
               }  else {
                  Toast.makeText(mContext,
                          mContext.getResources().getString(R.string.toast_not_log_in),
                          Toast.LENGTH_SHORT).show();
                  mContext.startActivity(new Intent(mContext, LoginActivity.class));
               }  return true;
            case R.id.action_add_wishlist:
               if (LoginStatus == 1) {
                  // Magazine wishlist entries use type "Magazines" and send the publisher in the
                  // author field.
                  SetWishlistTask setWishlistTask = new SetWishlistTask(
                          utility.readString(mContext, "UserID"),
                          utility.readString(mContext, "UserRealName"), "Magazines",
                          ID, Title, Publisher, Stars, ImageName);
                  setWishlistTask.execute();
               }  else {
                  Toast.makeText(mContext,
                          mContext.getResources().getString(R.string.toast_not_log_in),
                          Toast.LENGTH_SHORT).show();
                  mContext.startActivity(new Intent(mContext, LoginActivity.class));
               }  return true;
            case R.id.action_review:
               if (LoginStatus == 1) {
                  // The same review dialog as for books, with its own reviewStars starting at 3
                  // for this listener.
                  final Dialog reviewDialog = new Dialog(mContext);
                  reviewDialog.setContentView(R.layout.dialog_review);
                  TextView review_title = reviewDialog.findViewById(R.id.review_title);
                  final EditText review_text = reviewDialog.findViewById(R.id.review_text);
                  final Button reviewSubmit = reviewDialog.findViewById(R.id.review_submit);
                  final ImageView star1 = reviewDialog.findViewById(R.id.star1);
                  final ImageView star2 = reviewDialog.findViewById(R.id.star2);
                  final ImageView star3 = reviewDialog.findViewById(R.id.star3);
                  final ImageView star4 = reviewDialog.findViewById(R.id.star4);
                  final ImageView star5 = reviewDialog.findViewById(R.id.star5);
                  review_title.setText(Title);
                  reviewDialog.show();
                  star1.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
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
                     public void onClick(View view) {
                        reviewStars = 2;
                        star1.setImageBitmap(star_filled);
                        star2.setImageBitmap(star_filled);
                        star3.setImageBitmap(star_empty);
                        star4.setImageBitmap(star_empty);
                        star5.setImageBitmap(star_empty);
                     }
                  });                  star3.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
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
                     public void onClick(View view) {
                        reviewStars = 4;
                        star1.setImageBitmap(star_filled);
                        star2.setImageBitmap(star_filled);
                        star3.setImageBitmap(star_filled);
                        star4.setImageBitmap(star_filled);
                        star5.setImageBitmap(star_empty);
                     }
                  });                  star5.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                        reviewStars = 5;
                        star1.setImageBitmap(star_filled);
                        star2.setImageBitmap(star_filled);
                        star3.setImageBitmap(star_filled);
                        star4.setImageBitmap(star_filled);
                        star5.setImageBitmap(star_filled);
                     }
                  });                  reviewSubmit.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                        String reviewText = review_text.getText().toString();
                        // The review type is "Magazine", singular, unlike the wishlist type
                        // "Magazines".
                        SetReviewTask setReviewTask = new SetReviewTask("Magazine", ID,
                                utility.readString(mContext, "UserID"),
                                utility.readString(mContext, "UserRealName"),
                                reviewStars, reviewText);
                        setReviewTask.execute();
                        reviewDialog.dismiss();
                     }
                  });
               }  else {
                  Toast.makeText(mContext,
                          mContext.getResources().getString(R.string.toast_not_log_in),
                          Toast.LENGTH_SHORT).show();
                  mContext.startActivity(new Intent(mContext, LoginActivity.class));
               }  return true;
            default:
         } return false;
      }
   } /**               * Click meaning             * R.id.action_request_price : Send a price request for this item to the server             * R.id.action_add_wishlist : Send this user & item data to server and add it to wishlist of this user            * R.id.action_review : Send a review with a star rating for this item to the server            */
   /**
    * Handles the medical menu: request a price, add to wishlist, or review. All three actions
    * require a login value of 1.
    */
   class MyMenuItemClickListenerMedical implements PopupMenu.OnMenuItemClickListener {
      int ID, Stars, Price, reviewStars = 3;
      String Title, Publisher, ImageName;

      public MyMenuItemClickListenerMedical(int ID, String Title, String Publisher, int Stars, String ImageName) {
         this.ID = ID;
         this.Title = Title;
         this.Publisher = Publisher;
         this.Stars = Stars;
         this.ImageName = ImageName;
      } @Override
      public boolean onMenuItemClick(MenuItem menuItem) {
         int LoginStatus = utility.readNumber(mContext, "LoginStatus");
         Bitmap star_filled = BitmapFactory.decodeResource(mContext.getResources(),
                 R.drawable.star_filled);
         Bitmap star_empty = BitmapFactory.decodeResource(mContext.getResources(),
                 R.drawable.star_empty);
         switch (menuItem.getItemId()) {
            case R.id.action_request_price:
               if (LoginStatus == 1) {
                  try {
                     // The price request uses type "Medical" and sends the publisher in the author
                     // field.
                     SetAskPriceTask setAskPriceTask = new SetAskPriceTask(
                             utility.readString(mContext, "UserID"),
                             utility.readString(mContext, "UserRealName"), "Medical", ID, Title,
                             Publisher, ImageName);
                     setAskPriceTask.execute();
                  } catch (Exception ignored) {}
               }  else {
                  Toast.makeText(mContext,
                          mContext.getResources().getString(R.string.toast_not_log_in),
                          Toast.LENGTH_SHORT).show();
                  mContext.startActivity(new Intent(mContext, LoginActivity.class));
               }  return true;
            case R.id.action_add_wishlist:
               if (LoginStatus == 1) {
                  try {
                     // Medical wishlist entries also use type "Medical" and send the stored star
                     // rating.
                     SetWishlistTask setWishlistTask = new SetWishlistTask(
                             utility.readString(mContext, "UserID"),
                             utility.readString(mContext, "UserRealName"), "Medical",
                             ID, Title, Publisher, Stars, ImageName);
                     setWishlistTask.execute();
                  } catch (Exception ignored) { }
               }  else {
                  Toast.makeText(mContext,
                          mContext.getResources().getString(R.string.toast_not_log_in),
                          Toast.LENGTH_SHORT).show();
                  mContext.startActivity(new Intent(mContext, LoginActivity.class));
               }  return true;
            case R.id.action_review:
               if (LoginStatus == 1) {
                  // The same review dialog as the other libraries, with reviewStars starting at 3.
                  final Dialog reviewDialog = new Dialog(mContext);
                  reviewDialog.setContentView(R.layout.dialog_review);
                  TextView review_title = reviewDialog.findViewById(R.id.review_title);
                  final EditText review_text = reviewDialog.findViewById(R.id.review_text);
                  final Button reviewSubmit = reviewDialog.findViewById(R.id.review_submit);
                  final ImageView star1 = reviewDialog.findViewById(R.id.star1);
                  final ImageView star2 = reviewDialog.findViewById(R.id.star2);
                  final ImageView star3 = reviewDialog.findViewById(R.id.star3);
                  final ImageView star4 = reviewDialog.findViewById(R.id.star4);
                  final ImageView star5 = reviewDialog.findViewById(R.id.star5);
                  review_title.setText(Title);
                  reviewDialog.show();
                  star1.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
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
                     public void onClick(View view) {
                        reviewStars = 2;
                        star1.setImageBitmap(star_filled);
                        star2.setImageBitmap(star_filled);
                        star3.setImageBitmap(star_empty);
                        star4.setImageBitmap(star_empty);
                        star5.setImageBitmap(star_empty);
                     }
                  });                  star3.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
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
                     public void onClick(View view) {
                        reviewStars = 4;
                        star1.setImageBitmap(star_filled);
                        star2.setImageBitmap(star_filled);
                        star3.setImageBitmap(star_filled);
                        star4.setImageBitmap(star_filled);
                        star5.setImageBitmap(star_empty);
                     }
                  });                  star5.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                        reviewStars = 5;
                        star1.setImageBitmap(star_filled);
                        star2.setImageBitmap(star_filled);
                        star3.setImageBitmap(star_filled);
                        star4.setImageBitmap(star_filled);
                        star5.setImageBitmap(star_filled);
                     }
                  });                  reviewSubmit.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                        String reviewText = review_text.getText().toString();
                        try {
                           // The type "Medical" is the same string used by the wishlist and
                           // price-request calls.
                           SetReviewTask setReviewTask = new SetReviewTask("Medical", ID,
                                   utility.readString(mContext, "UserID"),
                                   utility.readString(mContext, "UserRealName"),
                                   reviewStars, reviewText);
                           setReviewTask.execute();
                        } catch (Exception ignored) {}
                        reviewDialog.dismiss();
                     }
                  });
               }  else {
                  Toast.makeText(mContext,
                          mContext.getResources().getString(R.string.toast_not_log_in),
                          Toast.LENGTH_SHORT).show();
                  mContext.startActivity(new Intent(mContext, LoginActivity.class));
               }  return true;
            default:
         } return false;
      }
   } /**            * An AsyncTask class to download the cover image, it will also check if the image is already downloaded.            * If downloaded, and the result is not marked ImageNew 1, it will load the image from storage            */
   /**
    * Fetches one cover off the UI thread, paints it into the holder, saves it under the item name
    * and marks the name as downloaded.
    */
   private class DownloadTask extends AsyncTask<URL, Void, Bitmap> {
      MyViewHolder holder;
      /**
       * isDownloaded is filled in onPreExecute and read in doInBackground; ImageNew 1 forces a
       * fetch even when the flag is set.
       */
      int position, ImageNew, isDownloaded;
      String ItemName, error;
      SearchResult searchResult;
      DownloadTask (MyViewHolder holder, int position, String ItemName,
                    SearchResult searchResult, int ImageNew) {
         this.holder = holder;
         this.position = position;
         this.ItemName = ItemName;
         this.searchResult = searchResult;
         this.ImageNew = ImageNew;
      } @Override
      protected void onPreExecute() {
         // Read on the UI thread before the download starts. When the flag is already 1 and the
         // result is not marked ImageNew 1 (a cover to fetch anew), doInBackground returns null
         // without touching the network.
         isDownloaded = utility.readNumber(mContext, ItemName + "Downloaded");
      } @Override
      protected Bitmap doInBackground(URL... params) {
         // A fetch happens when the flag is 0 or a new image is marked. For example, a flag of 1
         // with ImageNew 0 returns null, and the post step then loads the stored file.
         if (isDownloaded==0 || ImageNew==1) {
            URL url = params[0];
            HttpURLConnection connection = null;
            try {
               // An IOException while connecting or reading is kept in error and leads to a null
               // result.
               connection = (HttpURLConnection) url.openConnection();
               connection.connect();
               // decodeStream returns null when the body is not a decodable image, which the post
               // step treats like no download.
               return BitmapFactory.decodeStream(
                       new BufferedInputStream(connection.getInputStream()));
            } catch (IOException e) {
               error = e.getMessage();
            } finally {
               connection.disconnect();
            }
         } return null;
      } @Override
      protected void onPostExecute(Bitmap result) {
         try {
            // A null result comes from a set flag, an IO failure or an undecodable body. It shows
            // whatever is stored under this name, or clears the cover if nothing is stored.
            // The holder is painted only while it still shows this row: it may have been recycled
            // for another result during the download.
            boolean shown = holder.getAdapterPosition() == position;
            if (result == null) {
               if (shown) holder.cover.setImageBitmap(loadImageFromStorage(ItemName));
            } else {
               if (shown) holder.cover.setImageBitmap(result);
               // The bitmap is saved before the flag is written, so the flag is set only after a
               // save attempt.
               saveImageToInternalStorage(result, ItemName);
               searchResult.setImage(result);
               // The result keeps the bitmap and is marked ImageNew 0, so its next bind loads from
               // storage instead of forcing a fetch.
               searchResult.setImageNew(0);
               // The entry at the original position is replaced by the same result object, then
               // that row is rebound.
               SearchResultsList.set(position, searchResult);
               notifyItemChanged(position);
               utility.writeNumber(mContext, 1, ItemName + "Downloaded");
            }
         }  catch (Exception ignored) {}
      }
   } /**            * This method will convert String to URL            * @param urlString Parameter is String object            * @return It will return either URL object or null in case of exception            */
   /**
    * A malformed string is logged and turned into null rather than an exception.
    */
   protected URL stringToURL(String urlString) {
      try {
         URL url = new URL(urlString);
         return url;
      } catch (MalformedURLException e) {
         e.printStackTrace();
      }  return null;
   } /**            * This method will save downloaded image to Android Storage            * @param bitmapImage Parameter is the downloaded image that will be saved as Bitmap object            * @param ItemName Parameter is the filename of the image            * @return It will return uri object of save image path            */
   /**
    * Writes to "Image" followed by the item name in the app-private "Images" directory, replacing
    * any earlier file of that name. JPEG quality 95 is used. The path is returned even when the
    * write failed.
    */
   protected Uri saveImageToInternalStorage(Bitmap bitmapImage, String ItemName) {
      ContextWrapper cw = new ContextWrapper(mContext.getApplicationContext());
      File dir = cw.getDir("Images", Context.MODE_PRIVATE);
      File mypath = new File(dir, "Image" + ItemName);
      OutputStream fos = null;
      try {
         fos = new FileOutputStream(mypath);
         bitmapImage.compress(Bitmap.CompressFormat.JPEG, 95, fos);
         fos.flush();
         fos.close();
      } catch (IOException e) {
         e.printStackTrace();
      } return Uri.parse(mypath.getAbsolutePath());
   } /**            * This method will load image from Android Storage            * @param ItemName Parameter is the filename of the image            * @return It will return image as Bitmap            */
   /**
    * Reads the file saveImageToInternalStorage writes for the same name. A missing file is logged
    * and gives null, and an unreadable file also gives null through decodeStream. Callers pass
    * that null to setImageBitmap, which clears the cover.
    */
   private Bitmap loadImageFromStorage(String ItemName) {
      try {
         ContextWrapper cw = new ContextWrapper(mContext.getApplicationContext());
         File dir = cw.getDir("Images", Context.MODE_PRIVATE);
         File f = new File(dir, "Image" + ItemName);
         return BitmapFactory.decodeStream(new FileInputStream(f));
      } catch (FileNotFoundException e) {e.printStackTrace();}
      return null;
   }
}
