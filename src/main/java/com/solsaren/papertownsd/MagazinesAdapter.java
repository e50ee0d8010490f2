/*
 * Binds a list of Magazine objects to cards in a RecyclerView, showing each one's title, one-issue
 * price in SDG, cover and a five-star rating. The cover's source depends on the magazine's
 * image-new flag: 0 reads a file from app-private storage, 2 uses a bitmap held on the Magazine,
 * and 1 loads from the server with Picasso. Each card's overflow icon opens a popup menu. Its
 * listener keeps copies of that magazine's fields and sends users who are not logged in to
 * LoginActivity; for logged-in users it starts an AsyncTask that posts form fields to one of the
 * endpoints built in the constructor. The wishlist and review tasks share the adapter's parser and
 * result field and report back with toasts. A successful subscription check opens
 * MagazineSubscriptionActivity with the magazine's prices.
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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Only MyViewHolder rows are created here, so every position in MagazinesList becomes one magazine
 * card.
 */
public class MagazinesAdapter extends RecyclerView.Adapter<MagazinesAdapter.MyViewHolder> {

    private Context mContext;
    private List<Magazine> MagazinesList;
    /**
     * Each endpoint is built once in the constructor by appending a fixed path to the stored
     * server base, and each AsyncTask below posts to one of them.
     */
    private String Wishlist_URL,Review_URL,CHECKSUBSCRIPE_URL,Server_URL;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * Both SetWishlistTask and SetReviewTask write their reply into jsonObjectResult from
     * doInBackground, so the value left here comes from whichever of them finished last.
     */
    private JSONParser jsonParser = new JSONParser();
    private JSONObject jsonObjectResult = null;
    private Utility utility = new Utility();
    /**
     * The cover click listener opens the magazine page only while show is 0, and nothing in this
     * class assigns it another value.
     */
    int show=0;
    ArrayList<String> CartTitle = new ArrayList<>(),CartAuthor = new ArrayList<>();
    ArrayList<Integer> CartVendor = new ArrayList<>(),CartAmount = new ArrayList<>();
    ArrayList<String> CartSubscription = new ArrayList<>();
    ArrayList<Integer> CartPrice = new ArrayList<>();




    /**
     * Holds the views of one card so binding does not repeat findViewById; star1 to star5 are the
     * rating icons from left to right.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, price;
        public ImageView cover,overflow,star1,star2,star3,star4,star5;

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
     * The server base is read through Utility under the key "Server_URL" only here, so a later
     * change to that value does not reach an adapter that already exists. For a base B, the
     * wishlist endpoint is B followed by "SudaBookie/uploadWishlist.php".
     */
    public MagazinesAdapter(Context mContext, List<Magazine> MagazinesList) {
        this.mContext = mContext;
        this.MagazinesList = MagazinesList;
        Server_URL = utility.readString(mContext, "Server_URL");
        Wishlist_URL = Server_URL + "SudaBookie/uploadWishlist.php";
        Review_URL= Server_URL + "SudaBookie/uploadReview.php";
        CHECKSUBSCRIPE_URL = Server_URL + "SudaBookie/checkSubscription.php";
    }



    /**
     * viewType is not checked, so every row is inflated from the same card layout.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shape_book_magazine_medical, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder,final int position) {
        // Both bitmaps are decoded from resources on each bind; the filled star serves all five
        // star slots below.
        Bitmap placeholderImage = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.paper_town_logo_150);
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.star_filled);
        final Magazine magazine = MagazinesList.get(position);
        holder.title.setText(magazine.getMagazineName());
        // Concatenating with the empty string turns the int into text, so a price of 50 is shown
        // as "50 SDG".
        holder.price.setText(""+magazine.getMagazinePrice1Issue()+" SDG");

        // Stores the full cover address under a key made of "URL" plus the magazine name, so a
        // magazine named X is written under "URLX".
        utility.writeString(mContext, Server_URL + "SudaBookie/Images/Magazines/" + magazine.getMagazineImageURL(), "URL" + magazine.getMagazineName());

        // Any exception while choosing the cover is swallowed, and the card then keeps whatever
        // image the recycled view last showed.
        try {
            if (magazine.getMagazineImageNew() == 0) {
                // loadImageFromStorage returns null when the file is missing or unreadable, and a
                // null bitmap leaves the cover blank until the check below replaces it.
                Bitmap imageDownloaded = loadImageFromStorage(magazine.getMagazineName());
                holder.cover.setImageBitmap(imageDownloaded);
                //if image deleted
                if(utility.readNumber(mContext,magazine.getMagazineName()+"Downloaded")==0){
                    holder.cover.setImageBitmap(placeholderImage);
                Picasso.with(mContext)
                        .load(Server_URL + "SudaBookie/Images/Magazines/" + magazine.getMagazineImageURL())
                        .placeholder(R.drawable.paper_town_logo_150)
                        .into(holder.cover);
                notifyItemChanged(position);

                }

            } else if (magazine.getMagazineImageNew() == 2) {
                holder.cover.setImageBitmap(magazine.getMagazineImage());
            }
        }
        catch (Exception e){
        }
        // Fills the first N stars for a rating N from 1 to 5, and any other rating fills none.
        // All five are emptied first, so a recycled card does not keep another magazine's stars.
        Bitmap bmpEmpty = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.star_empty);
        holder.star1.setImageBitmap(bmpEmpty);
        holder.star2.setImageBitmap(bmpEmpty);
        holder.star3.setImageBitmap(bmpEmpty);
        holder.star4.setImageBitmap(bmpEmpty);
        holder.star5.setImageBitmap(bmpEmpty);
        if (magazine.getMagazineStars() == 1) {
            holder.star1.setImageBitmap(bmp);
        }
        else if (magazine.getMagazineStars() == 2) {
            holder.star1.setImageBitmap(bmp);
            holder.star2.setImageBitmap(bmp);
            }
        else if (magazine.getMagazineStars() == 3) {
            holder.star1.setImageBitmap(bmp);
            holder.star2.setImageBitmap(bmp);
            holder.star3.setImageBitmap(bmp);
                }
        else if (magazine.getMagazineStars() == 4) {
            holder.star1.setImageBitmap(bmp);
            holder.star2.setImageBitmap(bmp);
            holder.star3.setImageBitmap(bmp);
            holder.star4.setImageBitmap(bmp);
                }
        else if (magazine.getMagazineStars() == 5) {
            holder.star1.setImageBitmap(bmp);
            holder.star2.setImageBitmap(bmp);
            holder.star3.setImageBitmap(bmp);
            holder.star4.setImageBitmap(bmp);
            holder.star5.setImageBitmap(bmp);
                }

        magazine.getMagazineWishlist();
            // getAdapterPosition is read at click time instead of the captured position, so the
            // menu acts on the magazine that currently sits in this row, even after items have
            // moved.
            holder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(holder.overflow,holder.getAdapterPosition());
            }
        });
        // The magazine is captured when the row is bound, and its ID is passed to PageMagazine
        // under the extra "MagazineID".
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(show==0){
                    Intent intent = new Intent(mContext,PageMagazine.class);
                    intent.putExtra("MagazineID",magazine.getMagazineID());
                    mContext.startActivity(intent);
                }
            }
        });

        // Flag 1 means the cover comes from the server. The file name "paper_town_logo_150.jpg"
        // marks a magazine with no cover of its own, so the bundled logo bitmap is used and no
        // request is made.
        if(magazine.getMagazineImageNew() == 1){
            try {
                if(!magazine.getMagazineImageURL().equals("paper_town_logo_150.jpg")){
                Picasso.with(mContext)
                        .load(Server_URL + "SudaBookie/Images/Magazines/" + magazine.getMagazineImageURL())
                        .placeholder(R.drawable.paper_town_logo_150)
                        .into(holder.cover);

            } else {
                    holder.cover.setImageBitmap(placeholderImage);
                }
            }catch (Exception e){
            }
        }

    }

    /**
     * Showing popup menu when tapping on 3 dots
     */
    private void showPopupMenu(View view,int position) {
        // The magazine is looked up by the position passed in from the click listener, and its
        // fields are copied into a new listener, so each popup has its own listener state.
        Magazine magazine = MagazinesList.get(position);

        // inflate menu
        try {
            PopupMenu popup = new PopupMenu(mContext, view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_magazine, popup.getMenu());
            // Argument order must match the listener constructor: ID, name, publisher, stars, then
            // the 1-, 2-, 3- and 6-issue prices, then the image file name.
            popup.setOnMenuItemClickListener(new MyMenuItemClickListener(magazine.getMagazineID() ,magazine.getMagazineName(),magazine.getMagazinePublisher(),magazine.getMagazineStars(),magazine.getMagazinePrice1Issue(),magazine.getMagazinePrice2Issue(),magazine.getMagazinePrice3Issue(),magazine.getMagazinePrice6Issue(),magazine.getMagazineImageURL()));
            popup.show();
        }
        catch (Exception exception){
        }

    }

    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        /**
         * Sent with a review if the user submits without tapping a star. Each popup builds a new
         * listener, so every review dialog opened from it starts at 3.
         */
        int reviewStars = 3;
/**
 * Snapshot of the magazine taken when the menu opened, so menu actions do not read MagazinesList
 * again.
 */
int ID,Stars, Price1Issue,Price2Issue,Price3Issue,Price6Issue;
        String Title,Publisher,ImageName;
        public MyMenuItemClickListener(int ID, String Title, String Publisher, int Stars, int Price1Issue, int Price2Issue, int Price3Issue, int Price6Issue, String ImageName) {
            this.ID =  ID;
            this.Title = Title;
            this.Publisher = Publisher;
            this.Stars = Stars;
            this.Price1Issue = Price1Issue;
            this.Price2Issue = Price2Issue;
            this.Price3Issue = Price3Issue;
            this.Price6Issue = Price6Issue;
            this.ImageName = ImageName;


        }



        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {

            // LoginStatus 1 counts as logged in; any other value makes every action show a toast
            // and open LoginActivity instead. The three handled items return true, and any other
            // item returns false so the click is left for others to handle.
            final int loginStatus = utility.readNumber(mContext,"LoginStatus");
            // Shared by the five star listeners of the review dialog to redraw the stars.
            final Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.star_filled);
            final Bitmap bmpEmpty = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.star_empty);

            switch (menuItem.getItemId()) {
                case R.id.action_add_wishlist:
                    if(loginStatus==1) {
                        try {
                            // The item type is sent as "Magazines" along with the card's star
                            // count, and any exception raised while creating or starting the task
                            // is dropped without notice.
                            new SetWishlistTask(utility.readString(mContext, "UserID"), utility.readString(mContext, "UserRealName"), "Magazines", ID, Title, Publisher, Stars, ImageName).execute();
                        }
                        catch (Exception e){
                        }


                    }else{
                        Toast.makeText(mContext,mContext.getResources().getString(R.string.toast_not_log_in),Toast.LENGTH_SHORT).show();
                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    }
                    return true;
                case R.id.action_review:
                    if(loginStatus==1) {
                        // The dialog's stars start as the layout draws them. Each tap sets
                        // reviewStars and redraws the row with the same pattern as the card, so
                        // tapping the third star fills stars 1 to 3 and empties 4 and 5.
                        final Dialog dialog = new Dialog(mContext);
                        dialog.setContentView(R.layout.dialog_review);
                        final TextView Name=(TextView) dialog.findViewById(R.id.review_title);
                        final EditText ReviewText=(EditText) dialog.findViewById(R.id.review_text);
                        final Button Submit=(Button) dialog.findViewById(R.id.review_submit);
                        final ImageView star1 = (ImageView) dialog.findViewById(R.id.star1);
                        final ImageView star2 = (ImageView) dialog.findViewById(R.id.star2);
                        final ImageView star3 = (ImageView) dialog.findViewById(R.id.star3);
                        final ImageView star4 = (ImageView) dialog.findViewById(R.id.star4);
                        final ImageView star5 = (ImageView) dialog.findViewById(R.id.star5);

                        Name.setText(Title);
                        dialog.show();
                        star1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                reviewStars = 1;
                                star1.setImageBitmap(bmp);
                                star2.setImageBitmap(bmpEmpty);
                                star3.setImageBitmap(bmpEmpty);
                                star4.setImageBitmap(bmpEmpty);
                                star5.setImageBitmap(bmpEmpty);
                            }
                        });
                        star2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                reviewStars = 2;
                                star1.setImageBitmap(bmp);
                                star2.setImageBitmap(bmp);
                                star3.setImageBitmap(bmpEmpty);
                                star4.setImageBitmap(bmpEmpty);
                                star5.setImageBitmap(bmpEmpty);
                            }
                        });
                        star3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                reviewStars = 3;
                                star1.setImageBitmap(bmp);
                                star2.setImageBitmap(bmp);
                                star3.setImageBitmap(bmp);
                                star4.setImageBitmap(bmpEmpty);
                                star5.setImageBitmap(bmpEmpty);
                            }
                        });
                        star4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                reviewStars = 4;
                                star1.setImageBitmap(bmp);
                                star2.setImageBitmap(bmp);
                                star3.setImageBitmap(bmp);
                                star4.setImageBitmap(bmp);
                                star5.setImageBitmap(bmpEmpty);
                            }
                        });
                        star5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                reviewStars = 5;
                                star1.setImageBitmap(bmp);
                                star2.setImageBitmap(bmp);
                                star3.setImageBitmap(bmp);
                                star4.setImageBitmap(bmp);
                                star5.setImageBitmap(bmp);
                            }
                        });
                        Submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The review text is read at submit time, so edits made before
                                // pressing Submit are included; an empty box sends an empty
                                // reviewText.
                                String ReviewTextString = ReviewText.getText().toString();
                                try {
                                    // Here the type is sent as "Magazine", not the "Magazines"
                                    // used for the wishlist, together with the stored icon number
                                    // under "iconSelected".
                                    new SetReviewTask("Magazine", ID, utility.readString(mContext, "UserID"), utility.readString(mContext, "UserRealName"), reviewStars, ReviewTextString, utility.readNumber(mContext, "iconSelected")).execute();
                                }
                                catch (Exception e){
                                }
                                // The dialog closes whether or not the task could be started,
                                // because the dismiss sits outside the try.
                                dialog.dismiss();
                            }
                        });
                    } else {
                        Toast.makeText(mContext,mContext.getResources().getString(R.string.toast_not_log_in),Toast.LENGTH_SHORT).show();
                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    }
                    return true;
                case R.id.action_add_cart:
                    if(loginStatus==1) {
                        try{
                            // The ID goes in twice: as text for the server's
                            // subscriptionMagazineID field and as an int for the intent the task
                            // opens on success.
                            new CheckSubscribeTask(utility.readString(mContext,"UserID"),""+ID,Title,ImageName,Price1Issue,Price2Issue,Price3Issue,Price6Issue,ID).execute();
                        }
                        catch (Exception e){
                        }


                    }else{
                        Toast.makeText(mContext,mContext.getResources().getString(R.string.toast_not_log_in),Toast.LENGTH_SHORT).show();
                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    }
                    return true;
                default:
            }
            return false;
        }
    }


    @Override
    public int getItemCount() {
        // The adapter keeps the caller's list reference, so the count follows that list, and
        // changes made to it need a notify call before the view reflects them.
        return MagazinesList.size();
    }
    /**
     * A malformed string prints its stack trace and returns null instead of throwing, so callers
     * must check for null.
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
     * Writes the bitmap as JPEG at quality 90 into the app-private "Images" directory under
     * "Image" plus the name, the same path loadImageFromStorage reads. An IOException is only
     * printed, and the returned Uri then points at a file that may be missing or partly written.
     */
    protected Uri saveImageToInternalStorage(Bitmap bitmap, String imageName){
        ContextWrapper cw = new ContextWrapper(mContext.getApplicationContext());
        File directory = cw.getDir("Images", Context.MODE_PRIVATE);
        File path = new File(directory,"Image"+imageName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmap.compress(Bitmap.CompressFormat.JPEG,90, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Uri savedImageURI = Uri.parse(path.getAbsolutePath());

        return savedImageURI;
    }
    /**
     * Rebuilds the path used by saveImageToInternalStorage. A missing file raises
     * FileNotFoundException, which is an IOException, so the method returns null. decodeStream
     * also gives null for bytes it cannot decode.
     */
    private Bitmap loadImageFromStorage(String imageName) {
        try {
            ContextWrapper cw = new ContextWrapper(mContext.getApplicationContext());
            File directory = cw.getDir("Images", Context.MODE_PRIVATE);
            File path = new File(directory,"Image"+imageName);
            FileInputStream stream = new FileInputStream(path);
            Bitmap b = BitmapFactory.decodeStream(stream);
            stream.close();
            return b;
        }
        catch (IOException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Async Tasks
     */
    private class DownloadTask extends AsyncTask <URL,Void,Bitmap> {
        MyViewHolder holder;
        int position,ImageNew;
        String MagazineName;
        Magazine magazine;
        String error;
        int isDownloaded;

        DownloadTask(MyViewHolder holder, int position, String MagazineName, Magazine magazine, int ImageNew){
            this.holder = holder;
            this.position = position;
            this.MagazineName = MagazineName;
            this.magazine = magazine;
            this.ImageNew = ImageNew;

        }

        @Override
        protected void onPreExecute(){

            // Read before the background thread starts, so doInBackground decides from the value
            // at launch time.
            isDownloaded = utility.readNumber(mContext,MagazineName+"Downloaded");

        }

        @Override
        protected Bitmap doInBackground(URL...urls){
    // A nonzero counter skips the network and returns null, which onPostExecute takes as a signal
    // to show the stored file.
    if (isDownloaded == 0) {
        URL url = urls[0];
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            InputStream inputStream = connection.getInputStream();

            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

            // decodeStream returns null for a body that is not an image, which leads to the
            // stored-file branch in onPostExecute.
            return BitmapFactory.decodeStream(bufferedInputStream);

        } catch (IOException e) {
            error = e.getMessage();

            return null;
        } finally {
            connection.disconnect();
        }
    } else
        return null;
        }

        @Override
        protected void onPostExecute(Bitmap result){
            try {
                // On success the bitmap is saved through Utility and to internal storage, and also
                // kept on the Magazine. The flag is then set to 0 so the next bind reads the file
                // branch, and the counter is set to 1 so later tasks skip the download.
                if (result != null) {
                    utility.saveBitmap(mContext.getApplicationContext(), result, "Image" + MagazineName);
                    holder.cover.setImageBitmap(result);
                    saveImageToInternalStorage(result, MagazineName);
                    magazine.setMagazineImage(result);

                    magazine.setMagazineImageNew(0);
                    // The updated object is written back at the position captured when the task
                    // was created, and notifyItemChanged then rebinds that row.
                    MagazinesList.set(position, magazine);
                    notifyItemChanged(position);
                    utility.writeNumber(mContext, 1, MagazineName + "Downloaded");
                } else {
                    // A null result shows the stored file instead, which is itself null if no file
                    // was ever saved.
                    holder.cover.setImageBitmap(loadImageFromStorage(MagazineName));
                }
            }
            catch (Exception e){
            }
        }
    }
    /**
     * Shows a spinner, posts eight wishlist fields to Wishlist_URL, and counts the request as a
     * success only when the reply's "success" equals 1.
     */
    private class SetWishlistTask extends AsyncTask<Void, Void, Boolean> {
        private String wishlistRequesterID,wishlistRequesterName,wishlistType,wishlistTitle,wishlistAuthor,error,ImageName;
        private int wishlistTypeID,wishlistStars;
        /**
         * The dialog is created when the task object is built, which happens on the UI thread in
         * onMenuItemClick.
         */
        private ProgressDialog mProgressDialog = new ProgressDialog(mContext);


        private SetWishlistTask(String wishlistRequesterID,String wishlistRequesterName,String wishlistType,int wishlistTypeID,String wishlistTitle,String wishlistAuthor,int wishlistStars, String ImageName) {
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
            // The dialog can be cancelled, but the empty cancel listener only hides the spinner;
            // the request keeps running and its toast still appears.
            mProgressDialog.setCancelable(true);

            mProgressDialog.setMessage(mContext.getResources().getString(R.string.toast_set_wish_list_magazine));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER );
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                }
            });
            mProgressDialog.show();
        }
        @Override
        protected Boolean doInBackground(Void... params) {

            List<BasicNameValuePair> args = new ArrayList<>();
            args.add(new BasicNameValuePair("wishlistRequesterID", wishlistRequesterID));
            args.add(new BasicNameValuePair("wishlistRequesterName", wishlistRequesterName));
            args.add(new BasicNameValuePair("wishlistType", wishlistType));
            args.add(new BasicNameValuePair("wishlistTypeID", ""+wishlistTypeID));
            args.add(new BasicNameValuePair("wishlistTitle", wishlistTitle));
            args.add(new BasicNameValuePair("wishlistAuthor", wishlistAuthor));
            args.add(new BasicNameValuePair("wishlistStars", ""+wishlistStars));
            args.add(new BasicNameValuePair("wishlistImageName", ImageName));


            jsonObjectResult = jsonParser.makeHttpRequest(Wishlist_URL, args);
            // A null reply from makeHttpRequest is reported as no connection, whatever the actual
            // cause was.
            if (jsonObjectResult == null){

                error = "No Internet Connection";

                return false;
            }try {
                // A missing or non-integer "success" key throws and gives "error in object". Any
                // other value falls through and shows the server's "message" text instead.
                if (jsonObjectResult.getInt("success") == 1) {
                    return true;
                }

                error = jsonObjectResult.getString("message");
            } catch(Exception e)
            {

                error = "error in object";

            }
            return false;
        }
        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            try {

            mProgressDialog.dismiss();
            // success is unboxed here; on failure the stored error text is shown as a long toast.
            if (success) {
                Toast.makeText(mContext,mContext.getResources().getString(R.string.toast_succ_added),Toast.LENGTH_SHORT).show();
            } else {

                Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();


            }
            }catch (Exception e){
                // Exceptions while dismissing the dialog or showing the toast are reported in a
                // toast of their own, not thrown.
                Toast.makeText(mContext,"Exception: "+e.getMessage(),Toast.LENGTH_LONG).show();
            }

        }


    }
    /**
     * Same flow as SetWishlistTask, but it posts seven review fields to Review_URL and uses the
     * review spinner message.
     */
    private class SetReviewTask extends AsyncTask<Void, Void, Boolean> {
        private String reviewType,reviewWriterID,reviewWriterName,reviewText,error;
        private int reviewTypeID,reviewStars,reviewWriterIcon;
        private ProgressDialog mProgressDialog = new ProgressDialog(mContext);


        private SetReviewTask(String reviewType,int reviewTypeID,String reviewWriterID,String reviewWriterName,int reviewStars,String reviewText,int reviewWriterIcon) {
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
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER );
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                }
            });
            mProgressDialog.show();
        }
        @Override
        protected Boolean doInBackground(Void... params) {

            List<BasicNameValuePair> args = new ArrayList<>();
            args.add(new BasicNameValuePair("reviewType", reviewType));
            args.add(new BasicNameValuePair("reviewTypeID", ""+reviewTypeID));
            // reviewWriterID is already a String. Concatenating it with the empty string leaves it
            // unchanged, except that null becomes the text "null".
            args.add(new BasicNameValuePair("reviewWriterID", ""+reviewWriterID));
            args.add(new BasicNameValuePair("reviewWriterName", reviewWriterName));
            args.add(new BasicNameValuePair("reviewStars", ""+reviewStars));
            args.add(new BasicNameValuePair("reviewText", reviewText));
            args.add(new BasicNameValuePair("reviewWriterIcon", ""+reviewWriterIcon));


            jsonObjectResult = jsonParser.makeHttpRequest(Review_URL, args);
            if (jsonObjectResult == null){

                error = "No Internet Connection";

                return false;
            }try {
                if (jsonObjectResult.getInt("success") == 1) {
                    return true;
                }

                error = jsonObjectResult.getString("message");

            } catch(Exception e)
            {

                error = "error in object";

            }
            return false;
        }
        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            try {

            mProgressDialog.dismiss();
            if (success) {
                Toast.makeText(mContext,mContext.getResources().getString(R.string.toast_succ_added),Toast.LENGTH_SHORT).show();
            } else {

                // The failure toast uses the application context, while the success toast uses the
                // adapter's context.
                Toast.makeText(mContext.getApplicationContext(), error, Toast.LENGTH_LONG).show();

            }
            } catch (Exception e){
                Toast.makeText(mContext,"Exception: "+e.getMessage(),Toast.LENGTH_LONG).show();
            }

        }


    }
    /**
     * Declares its own jsonObjectResult, which hides the adapter's field, so a subscription check
     * never overwrites the reply shared by the other two tasks.
     */
    private class CheckSubscribeTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog mProgressDialog;
        private String subscriptionRequesterID, subscriptionMagazineID, error, Title, ImageName;
        private int Price1Issue, Price2Issue, Price3Issue, Price6Issue, magazineID;
        private JSONObject jsonObjectResult = null;


        private CheckSubscribeTask(String subscriptionRequesterID, String subscriptionMagazineID, String Title, String ImageName, int Price1Issue, int Price2Issue, int Price3Issue, int Price6Issue, int magazineID) {
            this.subscriptionRequesterID = subscriptionRequesterID;
            this.subscriptionMagazineID = subscriptionMagazineID;
            this.Title = Title;
            this.ImageName = ImageName;
            this.Price1Issue = Price1Issue;
            this.Price2Issue = Price2Issue;
            this.Price3Issue = Price3Issue;
            this.Price6Issue = Price6Issue;
            this.magazineID = magazineID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The last two arguments make the dialog determinate and not cancelable, so it stays
            // on screen until onPostExecute dismisses it.
            mProgressDialog = ProgressDialog.show(mContext, mContext.getResources().getString(R.string.toast_processing), mContext.getResources().getString(R.string.check_subs), false, false);

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            List<BasicNameValuePair> args = new ArrayList<>();
            args.add(new BasicNameValuePair("subscriptionRequesterID", subscriptionRequesterID));
            args.add(new BasicNameValuePair("subscriptionMagazineID", subscriptionMagazineID));


            jsonObjectResult = jsonParser.makeHttpRequest(CHECKSUBSCRIPE_URL, args);
            // As in the other tasks, a null reply is reported as no connection.
            if (jsonObjectResult == null) {
                error = "No Internet Connection";

                return false;
            }
            try {
                if (jsonObjectResult.getInt("success") == 1) {
                    return true;
                }
                // A parsing failure is swallowed, so false is returned without a message being
                // set.
                error = jsonObjectResult.getString("message");
            } catch (Exception e) {
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            mProgressDialog.dismiss();
            // Only a reply with "success" equal to 1 opens the subscription screen, passing the
            // four prices, the ID, the name and the image file under the extra keys below.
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

            } else {
                Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     *Loading View
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }
}
