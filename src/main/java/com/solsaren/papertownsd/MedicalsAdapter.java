/*
 * Binds a list of Medical items into a RecyclerView. A null entry in the list becomes a loading
 * row with a progress bar, and any other entry becomes a card with a title, a cover image, a fixed
 * ask-price label and a five-star rating. The cover comes from a file saved on the device, from a
 * bitmap the item already holds, or from the server through Picasso, depending on the item's image
 * flag. Each card's overflow menu offers wishlist, price-request and review actions. Each action
 * checks a stored login flag, then runs a background task that posts form fields to a server
 * script whose URL is built once in the constructor, and a successful price request goes on to
 * start an SMS task.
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
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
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

/**
 * One adapter serves two view types, and the type of each position depends only on whether its
 * list entry is null, so putting a null into the list shows a loading row at that position.
 */
public class MedicalsAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the values returned by getItemViewType and tested in onCreateViewHolder; any type
     * other than VIEW_TYPE_ITEM falls through to the loading layout.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * The base address is read from stored settings in the constructor. The three script URLs
     * below are this base with a fixed path appended by plain concatenation, so the stored base
     * has to end with a slash for the joined URLs to be well formed.
     */
    private String Server_URL;
    private String Review_URL;
    private String Wishlist_URL;
    private String ASKPRICE_URL;
    private Context mContext;
    /**
     * This is the caller's list, held by reference. A null entry marks a loading row, and
     * DownloadTask writes updated items back into it by position.
     */
    private List<Medical> MedicalsList;
    /**
     * The wishlist, review and price tasks all share this parser. Each of them overwrites
     * jsonObjectResult with its own response in its background step.
     */
    private JSONParser jsonParser = new JSONParser();
    private JSONObject jsonObjectResult = null;
    /**
     * This object handles every stored value the adapter reads or writes: the server base, login
     * status, user id and name, per-title Downloaded flags and cover URLs.
     */
    private Utility utility = new Utility();
    /**
     * This gates the cover click. The detail screen opens only while the value is 0, which is its
     * initial value.
     */
    int show = 0;
    ArrayList<String> CartTitle = new ArrayList<>();
    ArrayList<String> CartAuthor = new ArrayList<>();
    ArrayList<Integer> CartVendor = new ArrayList<>();
    ArrayList<Integer> CartAmount = new ArrayList<>();
    ArrayList<String> CartSubscription = new ArrayList<>();
    ArrayList<Integer> CartPrice = new ArrayList<>();


    /**
     * The script URLs are fixed here, so a later change to the stored server base reaches only
     * adapters created after that change.
     */
    public MedicalsAdapter(Context mContext, List<Medical> medicalsList) {
        this.mContext = mContext;
        this.MedicalsList = medicalsList;
        Server_URL = utility.readString(mContext,"Server_URL");
        Wishlist_URL = Server_URL+"SudaBookie/uploadWishlist.php";
        Review_URL = Server_URL+"SudaBookie/uploadReview.php";
        ASKPRICE_URL = Server_URL+"SudaBookie/uploadPriceRequest.php";
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so a null list entry gets the item_loading layout
        // and any real item gets the card layout.
        if (viewType == VIEW_TYPE_ITEM) {
            // Inflating recycle view item layout
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shape_book_magazine_medical, parent, false);
            return new MyViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);

            return new LoadingViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Binding dispatches on the holder class rather than on the view type. The two always
        // agree because onCreateViewHolder builds exactly one holder class per type.
        if (holder instanceof MyViewHolder) {
            populateItemRows((MyViewHolder) holder, position);
        } else if (holder instanceof LoadingViewHolder) {
            showLoadingView((LoadingViewHolder) holder, position);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Example: for the list [item, item, null], positions 0 and 1 become cards and position 2
        // shows the loading spinner.
        return (MedicalsList.get(position) == null) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // The count includes null loading entries, so a loading row takes up a position just like
        // an item does.
        return MedicalsList.size();
    }

    /**
     * Looks up the card's views once per inflated layout, so rebinding a recycled card never
     * searches the view tree again. The five star views are filled left to right according to the
     * item's rating.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, price;
        public ImageView cover,star1,star2,star3,star4,star5;;
        public ImageView overflow;

        public MyViewHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.cover);
            title = (TextView) view.findViewById(R.id.title);
            price = (TextView) view.findViewById(R.id.price);
            star1 = (ImageView) view.findViewById(R.id.star1);
            star2 = (ImageView) view.findViewById(R.id.star2);
            star3 = (ImageView) view.findViewById(R.id.star3);
            star4 = (ImageView) view.findViewById(R.id.star4);
            star5 = (ImageView) view.findViewById(R.id.star5);
            overflow = (ImageView) view.findViewById(R.id.overflow);
        }
    }

    /**
     * Holds the spinner of the loading row. Binding never changes it, so it appears exactly as the
     * layout defines it.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }

    /**
     * Nothing is set here; everything the loading row shows comes from the item_loading layout.
     */
    private void showLoadingView(LoadingViewHolder viewHolder, int position) {
        //ProgressBar would be displayed

    }

    /**
     * Fills one card: the title, the fixed ask-price text, the cover, the star row and the two
     * click handlers. Three bitmaps are decoded from resources on every bind. The logo among them
     * is used only for flag-1 items whose image name is one of the two placeholder names.
     */
    private void populateItemRows(final MyViewHolder holder, int position) {
        Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.paper_town_logo_150);
        Bitmap star_filled = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.star_filled);
        Bitmap star_empty = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.star_empty);

        final Medical medical = MedicalsList.get(position);
        holder.title.setText(medical.getMedicalTitle());
        holder.price.setText(mContext.getResources().getString(R.string.page_medical_ask_price2));
        // Stores the full server image URL under a key made of "URL" followed by the title; for a
        // title Syrup the key is URLSyrup. The value comes before the key in this call, in the
        // same order writeNumber uses.
        utility.writeString(mContext,Server_URL+"SudaBookie/Images/Medical/"+medical.getMedicalImageURL(),"URL"+medical.getMedicalTitle());

        // Flag 0 shows the copy saved under this title, and Picasso then loads the server image
        // over it while the title's Downloaded number is still 0. Flag 2 shows the bitmap the item
        // carries. Flag 1 is handled at the end of this method. Any exception is swallowed and the
        // cover keeps what it showed before.
        try {
            if(medical.getMedicalImageNew() == 0){
                // This is null when no file exists for the title, and a null bitmap clears the
                // cover until Picasso fills it.
                Bitmap bm = loadImageFromStorage(medical.getMedicalTitle());
                holder.cover.setImageBitmap(bm);
                if(utility.readNumber(mContext,medical.getMedicalTitle()+"Downloaded") == 0) {
                    Picasso.with(mContext)
                            .load(Server_URL + "SudaBookie/Images/Medical/" + medical.getMedicalImageURL())
                            .placeholder(R.drawable.paper_town_logo_150)
                            .into(holder.cover);
                }
            }else if(medical.getMedicalImageNew() == 2){
                holder.cover.setImageBitmap(medical.getMedicalImage());
            }
        } catch (Exception e) {
        }

        // All five stars are reset first because a recycled holder still shows the previous item's
        // stars. A rating outside 1 to 5, such as 0 or 7, leaves all five empty.
        holder.star1.setImageBitmap(star_empty);
        holder.star2.setImageBitmap(star_empty);
        holder.star3.setImageBitmap(star_empty);
        holder.star4.setImageBitmap(star_empty);
        holder.star5.setImageBitmap(star_empty);

        // Example: a rating of 3 fills star1 to star3 and leaves star4 and star5 empty.
        if (medical.getMedicalStars() == 1) {
            holder.star1.setImageBitmap(star_filled);
        } else if (medical.getMedicalStars() == 2) {
            holder.star1.setImageBitmap(star_filled);
            holder.star2.setImageBitmap(star_filled);
        } else if (medical.getMedicalStars() == 3) {
            holder.star1.setImageBitmap(star_filled);
            holder.star2.setImageBitmap(star_filled);
            holder.star3.setImageBitmap(star_filled);
        } else if (medical.getMedicalStars() == 4) {
            holder.star1.setImageBitmap(star_filled);
            holder.star2.setImageBitmap(star_filled);
            holder.star3.setImageBitmap(star_filled);
            holder.star4.setImageBitmap(star_filled);
        } else if (medical.getMedicalStars() == 5) {
            holder.star1.setImageBitmap(star_filled);
            holder.star2.setImageBitmap(star_filled);
            holder.star3.setImageBitmap(star_filled);
            holder.star4.setImageBitmap(star_filled);
            holder.star5.setImageBitmap(star_filled);
        }

        medical.getMedicalWishlist();
        // The position is read from the holder when the click happens rather than captured now, so
        // the menu acts on whatever item holds that spot at click time, even after inserts or
        // removals.
        holder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(holder.overflow,holder.getAdapterPosition());
            }
        });

        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(show == 0) {
                    // The detail screen receives the item's id as the MedicalID extra.
                    Intent myIntent = new Intent(mContext, PageMedical.class);
                    myIntent.putExtra("MedicalID", medical.getMedicalID());
                    mContext.startActivity(myIntent);
                }
            }
        });

        // For flag 1, the two placeholder image names show the bundled logo without any network
        // call. Any other name is fetched by Picasso from the medical images folder on the server,
        // with the logo as a placeholder.
        if(medical.getMedicalImageNew() == 1) {
            try {
                if (medical.getMedicalImageURL().equals("paper_town_logo_150.jpg") || medical.getMedicalImageURL().equals("no_image.png")) {
                    holder.cover.setImageBitmap(icon);
                } else {
                    Picasso.with(mContext)
                            .load(Server_URL + "SudaBookie/Images/Medical/" + medical.getMedicalImageURL())
                            .placeholder(R.drawable.paper_town_logo_150)
                            .into(holder.cover);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Showing popup menu when tapping on 3 dots
     */
    private void showPopupMenu(View view,int position) {
        // position is the adapter position taken when the overflow icon was clicked.
        final Medical medical = MedicalsList.get(position);

        try {
            // inflate menu
            PopupMenu popup = new PopupMenu(mContext, view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_medical, popup.getMenu());
            // The listener receives the item's id, title, author, rating and image name as they
            // are at the moment the menu opens, and those are the values the chosen action sends.
            popup.setOnMenuItemClickListener(new MyMenuItemClickListener(medical.getMedicalID(), medical.getMedicalTitle(), medical.getMedicalAuthor(),medical.getMedicalStars(),medical.getMedicalImageURL()));
            popup.show();
        } catch (Exception e) {
        }
    }

    /**
     * Click listener for popup menu items
     */

    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        /**
         * These are the item's values captured when the menu was opened.
         */
        int ID,Stars,Price;
        /**
         * This is the rating picked in the review dialog, and tapping star n sets it to n.
         * Submitting without tapping any star sends 3.
         */
        int reviewStars = 3;
        String Title,Author,ImageName;

        public MyMenuItemClickListener(int id, String title, String author, int stars, String imageName) {
            ID = id;
            Title = title;
            Author = author;
            Stars = stars;
            ImageName = imageName;

        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // The login flag is read once per click, and only the value 1 counts as signed in. For
            // each of the three actions, any other value shows a toast and opens the login screen.
            final int SignInStatus = utility.readNumber(mContext, "LoginStatus");
            // These are decoded here so the star click handlers in the review dialog can capture
            // them as finals.
            final Bitmap star_filled = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.star_filled);
            final Bitmap star_empty = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.star_empty);
            switch (menuItem.getItemId()) {
                case R.id.action_add_wishlist:
                    if (SignInStatus == 1) {
                        try{
                            // Sends the stored user id and real name, the fixed type Medical and
                            // the captured item values. Any exception while creating or starting
                            // the task is swallowed, so nothing is shown in that case.
                            new SetWishlistTask(utility.readString(mContext,"UserID"),utility.readString(mContext,"UserRealName"),"Medical", ID, Title, Author, Stars, ImageName).execute();
                        }catch (Exception e){
                        }
                    }
                    else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_not_log_in), Toast.LENGTH_SHORT).show();
                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    }
                    // Returning true marks the click as handled, on the signed-in path and the
                    // signed-out path alike.
                    return true;
                case R.id.action_request_price:
                    if (SignInStatus == 1) {
                        try{
                            // Works like the wishlist path but sends no rating. On success,
                            // SetAskPriceTask also starts SendSMS.
                            new SetAskPriceTask(utility.readString(mContext,"UserID"),utility.readString(mContext,"UserRealName"),"Medical", ID, Title, Author, ImageName).execute();
                        }catch (Exception e){
                        }
                    }
                    else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_not_log_in), Toast.LENGTH_SHORT).show();
                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    }
                    return true;
                case R.id.action_review:

                    if (SignInStatus == 1) {
                        // A new review dialog is built on each tap. Its star images act as a
                        // picker that fills every star up to the tapped one and empties the rest.
                        final Dialog dialog = new Dialog(mContext);
                        dialog.setContentView(R.layout.dialog_review);
                        TextView reviewTitle = (TextView) dialog.findViewById(R.id.review_title);
                        final EditText reviewText = (EditText) dialog.findViewById(R.id.review_text);
                        final Button reviewSubmit = (Button) dialog.findViewById(R.id.review_submit);
                        final ImageView star1 = (ImageView)dialog.findViewById(R.id.star1);
                        final ImageView star2 = (ImageView)dialog.findViewById(R.id.star2);
                        final ImageView star3 = (ImageView)dialog.findViewById(R.id.star3);
                        final ImageView star4 = (ImageView)dialog.findViewById(R.id.star4);
                        final ImageView star5 = (ImageView)dialog.findViewById(R.id.star5);

                        reviewTitle.setText(Title);
                        dialog.show();
                        // Example: tapping star2 sets reviewStars to 2, so stars one and two show
                        // filled and three to five show empty.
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
                        });

                        star3.setOnClickListener(new View.OnClickListener() {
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
                        });

                        star5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                reviewStars = 5;
                                star1.setImageBitmap(star_filled);
                                star2.setImageBitmap(star_filled);
                                star3.setImageBitmap(star_filled);
                                star4.setImageBitmap(star_filled);
                                star5.setImageBitmap(star_filled);
                            }
                        });

                        reviewSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The text is read when Submit is pressed, and an empty text is
                                // sent as is.
                                String text = reviewText.getText().toString();
                                try{
                                    // Sends the stored user id and name, the stored iconSelected
                                    // number as the writer icon and the current reviewStars. The
                                    // dialog closes straight away without waiting for the reply,
                                    // while the task shows its own spinner and result toast.
                                    new SetReviewTask("Medical", ID, utility.readString(mContext,"UserID"), utility.readString(mContext,"UserRealName"), reviewStars, text,utility.readNumber(mContext,"iconSelected")).execute();
                                }catch (Exception e){
                                }
                                dialog.dismiss();
                            }
                        });
                    }
                    else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_not_log_in), Toast.LENGTH_SHORT).show();
                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    }
                    return true;
                default:
            }
            // Reached only for menu items that have none of the three ids, which leaves the click
            // to other handlers.
            return false;
        }
    }

    /**
     * Returns null, after printing the stack trace, when the string is not a well-formed URL, so
     * any caller has to check the result for null.
     */
    protected URL stringToURL(String urlString){
        try{
            URL url = new URL(urlString);
            return url;
        }
        catch(MalformedURLException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the bitmap as a JPEG at quality 95 into the app-private Images directory, named
     * "Image" plus the title. loadImageFromStorage reads the same name, so the title Syrup maps to
     * the file ImageSyrup. A write error is only printed, and the returned Uri is built from the
     * path whether or not the write succeeded.
     */
    protected Uri saveImageToInternalStorage(Bitmap bitmapImage,String Title){

        ContextWrapper cw = new ContextWrapper(mContext.getApplicationContext());
        // getDir creates the directory when it does not exist, and MODE_PRIVATE limits access to
        // this app.
        File directory = cw.getDir("Images", Context.MODE_PRIVATE);
        File mypath=new File(directory,"Image"+Title);

        OutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Uri savedImageURI = Uri.parse(mypath.getAbsolutePath());
        return savedImageURI;
    }

    /**
     * Reads the file that saveImageToInternalStorage wrote for the same title. Returns null when
     * the file is missing or unreadable, and also when its bytes do not decode to an image.
     */
    private Bitmap loadImageFromStorage(String Title){
        Bitmap b = null;
        try {
            ContextWrapper cw = new ContextWrapper(mContext.getApplicationContext());
            File directory = cw.getDir("Images", Context.MODE_PRIVATE);
            File mypath = new File(directory, "Image" + Title);
            FileInputStream stream = new FileInputStream(mypath);
            b = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Fetches a cover over HTTP at most once per title. onPreExecute reads the title's Downloaded
     * flag, doInBackground skips the network when that flag is nonzero, and onPostExecute either
     * saves and shows the new bitmap or falls back to the stored file. Start it with the image URL
     * as its only parameter.
     */
    private class DownloadTask extends AsyncTask<URL, Void, Bitmap> {

        String error;
        MyViewHolder holder;
        String MedicalName;
        int position,isDownloaded,ImageNew;
        Medical medical;


        DownloadTask(MyViewHolder holder,int position,String MedicalName,Medical medical,int ImageNew){
            this.holder =  holder;
            this.position = position;
            this.MedicalName = MedicalName;
            this.medical = medical;
            this.ImageNew = ImageNew;
        }

        @Override
        protected void onPreExecute() {
            // AsyncTask runs this before doInBackground, which relies on isDownloaded already
            // being set.
            isDownloaded = utility.readNumber(mContext,MedicalName+"Downloaded");
        }

        @Override
        protected Bitmap doInBackground(URL... params) {
            if(isDownloaded == 0) {
                // Only the first URL is used, and any further parameters are ignored.
                URL url = params[0];
                HttpURLConnection urlConnection = null;
                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.connect();
                    InputStream inputStream = urlConnection.getInputStream();
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(
                            inputStream);
                    // decodeStream returns null when the response is not an image, and
                    // onPostExecute treats that the same way as a skipped download.
                    Bitmap bitmap = BitmapFactory.decodeStream(bufferedInputStream);
                    return bitmap;

                } catch (IOException e) {
                    error = e.getMessage();
                    return null;
                } finally {
                    urlConnection.disconnect();

                }
            }else{
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // With a fresh bitmap, this shows it, saves it under the title, stores it in the item,
            // puts the item back at its position and sets the Downloaded flag to 1 so later runs
            // skip the network. A null result shows whatever was saved earlier. Any exception here
            // is swallowed.
            try {
                if (bitmap != null) {
                    holder.cover.setImageBitmap(bitmap);
                    saveImageToInternalStorage(bitmap,MedicalName);
                    medical.setMedicalImage(bitmap);
                    MedicalsList.set(position,medical);
                    utility.writeNumber(mContext,1,MedicalName+"Downloaded");
                }else{
                    holder.cover.setImageBitmap(loadImageFromStorage(MedicalName));
                }
            }catch (Exception e){
            }
        }
    }

    /**
     * Posts one wishlist entry. It shows a cancelable spinner, sends eight form fields to the
     * wishlist script and reports the outcome in a toast. Cancelling the spinner only closes it,
     * and the request keeps running.
     */
    private class SetWishlistTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * The spinner is created with the adapter's context when the task object is built, before
         * execute is called.
         */
        private ProgressDialog mProgressDialog = new ProgressDialog(mContext);
        private String error;
        private String wishlistRequesterID,wishlistRequesterName,wishlistType,wishlistTitle,wishlistAuthor,ImageName;
        private int wishlistTypeID,wishlistStars;


        private SetWishlistTask(String wishlistRequesterID,String wishlistRequesterName,String wishlistType,int wishlistTypeID,String wishlistTitle,String wishlistAuthor,int wishlistStars,String ImageName){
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
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage(mContext.getResources().getString(R.string.toast_set_wish_list));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                }
            });
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Numbers are sent as text through the empty-string concatenation; for example, id 42
            // becomes "42".
            List<NameValuePair> parameterList = new ArrayList<NameValuePair>();
            parameterList.add(new BasicNameValuePair("wishlistRequesterID",wishlistRequesterID));
            parameterList.add(new BasicNameValuePair("wishlistRequesterName",wishlistRequesterName));
            parameterList.add(new BasicNameValuePair("wishlistType",wishlistType));
            parameterList.add(new BasicNameValuePair("wishlistTypeID",""+wishlistTypeID));
            parameterList.add(new BasicNameValuePair("wishlistTitle",wishlistTitle));
            parameterList.add(new BasicNameValuePair("wishlistAuthor",wishlistAuthor));
            parameterList.add(new BasicNameValuePair("wishlistStars",""+wishlistStars));
            parameterList.add(new BasicNameValuePair("wishlistImageName",ImageName));

            // A null result is reported to the user as no Internet connection.
            jsonObjectResult = jsonParser.makeHttpRequest(Wishlist_URL, parameterList);

            if (jsonObjectResult == null) {
                error = "No Internet Connection";
                return false;
            }

            try {

                // Success means the field success equals 1. Any other number shows the server's
                // message field, and a missing or non-numeric success field leads to the fixed
                // object error instead.
                int res = jsonObjectResult.getInt("success");
                if (res == 1) {
                    return true;
                }else{
                    error = jsonObjectResult.getString("message");
                    return false;
                }
            }catch (Exception e){
                error = "error in object";
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);

            try {
                // The spinner is dismissed first, so it closes whatever the outcome. The toast
                // then shows either the fixed success text or the stored error text.
                mProgressDialog.dismiss();

                if (result) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_succ_added), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
                }
            }catch (Exception e){
                Toast.makeText(mContext, "Exception: "+e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Follows the same request pattern as SetWishlistTask but posts seven review fields to the
     * review script, and its failure toast uses the application context.
     */
    private class SetReviewTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog mProgressDialog = new ProgressDialog(mContext);
        private String error;
        private String reviewType,reviewWriterID,reviewWriterName,reviewText;
        private int reviewTypeID,reviewStars,reviewWriterIcon;


        private SetReviewTask(String reviewType,int reviewTypeID,String reviewWriterID,String reviewWriterName,int reviewStars,String reviewText,int reviewWriterIcon){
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
                public void onCancel(DialogInterface dialogInterface) {
                }
            });
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            List<NameValuePair> parameterList = new ArrayList<NameValuePair>();
            parameterList.add(new BasicNameValuePair("reviewType",reviewType));
            parameterList.add(new BasicNameValuePair("reviewTypeID",""+reviewTypeID));
            // reviewWriterID is already a string, so the concatenation only matters when it is
            // null, in which case the text null is sent.
            parameterList.add(new BasicNameValuePair("reviewWriterID",""+reviewWriterID));
            parameterList.add(new BasicNameValuePair("reviewWriterName",reviewWriterName));
            parameterList.add(new BasicNameValuePair("reviewStars",""+reviewStars));
            parameterList.add(new BasicNameValuePair("reviewText", reviewText));
            parameterList.add(new BasicNameValuePair("reviewWriterIcon",""+reviewWriterIcon));

            jsonObjectResult = jsonParser.makeHttpRequest(Review_URL, parameterList);

            if (jsonObjectResult == null) {
                error = "No Internet Connection";
                return false;
            }

            try {

                int res = jsonObjectResult.getInt("success");
                if (res == 1) {
                    return true;
                }else{
                    error = jsonObjectResult.getString("message");
                    return false;
                }
            }catch (Exception e){
                error = "error in object";
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);

            try {
                mProgressDialog.dismiss();

                if (result) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_succ_added), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext.getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }
            }catch (Exception e){
                Toast.makeText(mContext, "Exception: "+e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Sends a text message through the gateway URL stored as SMS_URL, together with stored
     * sendmessage, username, password and sender values. It shows no spinner and gives a toast
     * only on failure.
     */
    private class SendSMS extends AsyncTask<Void, Void, Boolean> {

        private String error;
        private String number,message;
        /**
         * This field shadows the adapter's field of the same name, so this task's response never
         * replaces the one the other tasks share.
         */
        private JSONObject jsonObjectResult = null;

        private SendSMS(String number,String message){
            this.number = number;
            this.message = message;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            List<NameValuePair> paramsSend = new ArrayList<NameValuePair>();
            paramsSend.add(new BasicNameValuePair("sendmessage",utility.readString(mContext,"sendmessage")));
            paramsSend.add(new BasicNameValuePair("username",utility.readString(mContext,"username")));
            paramsSend.add(new BasicNameValuePair("password",utility.readString(mContext,"password")));
            paramsSend.add(new BasicNameValuePair("sender",utility.readString(mContext,"sender")));
            paramsSend.add(new BasicNameValuePair("numbers",number));
            paramsSend.add(new BasicNameValuePair("text",message));

            jsonObjectResult = jsonParser.makeHttpRequest(utility.readString(mContext,"SMS_URL"), paramsSend);

            if (jsonObjectResult == null){
                error = "Error in the connection, check Internet";
                return false;
            }else {
                try {
                    // Unlike the other tasks, success here is the string true rather than the
                    // number 1. Any other value returns false and leaves error unset.
                    if (jsonObjectResult.getString("success").equals("true")) {
                        return true;
                    }else {
                        return false;
                    }
                } catch (Exception e) {
                    // Appends the whole response object's text to the message.
                    error = "Error in JSON"+jsonObjectResult;
                    return false;
                }
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            if(!success){
                Toast.makeText(mContext,error,Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Posts a price request with seven fields to the price script. On success it starts SendSMS to
     * the stored operationNumber with a message naming the title and author.
     */
    private class SetAskPriceTask extends AsyncTask<Void, Void, Boolean> {

        private String error;
        private ProgressDialog mProgressDialog = new ProgressDialog(mContext);
        private String PriceRequestRequesterID,PriceRequestRequesterName,PriceRequestType,PriceRequestTitle,PriceRequestAuthor,PriceRequestImageName;
        private int PriceRequestTypeID;

        private SetAskPriceTask(String PriceRequestRequesterID,String PriceRequestRequesterName,String PriceRequestType,int PriceRequestTypeID,String PriceRequestTitle,String PriceRequestAuthor,String PriceRequestImageName){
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
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage(mContext.getResources().getString(R.string.toast_request_price));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                }
            });
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            List<NameValuePair> parameterList = new ArrayList<NameValuePair>();
            parameterList.add(new BasicNameValuePair("PriceRequestRequesterID",PriceRequestRequesterID));
            parameterList.add(new BasicNameValuePair("PriceRequestRequesterName",PriceRequestRequesterName));
            parameterList.add(new BasicNameValuePair("PriceRequestType",PriceRequestType));
            parameterList.add(new BasicNameValuePair("PriceRequestTypeID",""+PriceRequestTypeID));
            parameterList.add(new BasicNameValuePair("PriceRequestTitle",PriceRequestTitle));
            parameterList.add(new BasicNameValuePair("PriceRequestAuthor",PriceRequestAuthor));
            parameterList.add(new BasicNameValuePair("PriceRequestImageName",PriceRequestImageName));

            jsonObjectResult = jsonParser.makeHttpRequest(ASKPRICE_URL, parameterList);

            if (jsonObjectResult == null) {
                error = "No Internet Connection";
                return false;
            }

            try {

                int res = jsonObjectResult.getInt("success");
                if (res == 1) {
                    return true;
                }else{
                    error = jsonObjectResult.getString("message");
                    return false;
                }
            }catch (Exception e){
                error = "error in object";
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);

            try {
                mProgressDialog.dismiss();

                if (result) {

                    Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_succ_added), Toast.LENGTH_SHORT).show();
                    // Runs only after the server has accepted the request, and SendSMS reports its
                    // own failures without changing the success toast already shown. Example:
                    // title X and author Y produce the text "A User Asked Price for Book: X, Y".
                    new SendSMS(utility.readString(mContext,"operationNumber"),"A User Asked Price for Book: "+PriceRequestTitle+", "+PriceRequestAuthor).execute();

                } else {
                    Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
                }
            }catch (Exception e){
                Toast.makeText(mContext, "Exception: "+e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
