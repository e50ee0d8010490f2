/*
 * Shows a vendor's library as a list of tiles, each bound from one SearchResult with a cover,
 * title, price in SDG and a five-star row. Tapping the cover opens a book, magazine or medical
 * page for the item's ID. On a "Books" tile, the overflow icon opens an edit/remove menu; each
 * choice posts form fields to a server script on a background task and shows the server's message
 * in a toast. Covers flagged as new are fetched on a background task and written to the app's
 * private "Images" directory as "Image" plus the item name. Later binds read them back from there.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/*
 * this is a recycler adapter to display the items of the vendor's library
 */

public class VendorLibraryAdapter extends RecyclerView.Adapter<VendorLibraryAdapter.MyViewHolder> {

    /**
     * Used for resources, toasts, dialogs, starting activities and reaching the private image
     * directory.
     */
    private Context mContext;
    /**
     * Kept by reference, not copied; the positions used by the bind and menu code index straight
     * into it.
     */
    private List<SearchResult> SearchResultsList;

    //server connection attributes
    private JSONParser jsonParser = new JSONParser();
    /**
     * Shared by both server tasks: each one writes its reply here in its background step and reads
     * it right after, so null means its own request gave no JSON object.
     */
    private JSONObject jsonObjectResult = null;
    /**
     * Fixed once in the constructor from the stored server address, so a changed address only
     * affects adapters created afterwards.
     */
    private String UpdateLibrary_URL;
    private String UpdateLibraryRemove_URL;
    private String Server_URL;

    //utility class
    private Utility utility = new Utility();

    /**
     * Only show is read here: cover taps navigate while it is 0, its starting value.
     */
    int LoginStatus = 0, show = 0;

    /**
     * Looks up the tile's child views once per inflated row, so each bind only sets images, text
     * and listeners.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover, star1, star2, star3, star4, star5;
        public TextView title, priceTV;
        public ImageView overflow;

        public MyViewHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.cover);
            title = (TextView) view.findViewById(R.id.title);
            priceTV = (TextView) view.findViewById(R.id.price);
            star1 = (ImageView) view.findViewById(R.id.star1);
            star2 = (ImageView) view.findViewById(R.id.star2);
            star3 = (ImageView) view.findViewById(R.id.star3);
            star4 = (ImageView) view.findViewById(R.id.star4);
            star5 = (ImageView) view.findViewById(R.id.star5);
            overflow = (ImageView) view.findViewById(R.id.overflow);

        }
    }

    /**
     * The server address is read through Utility under the key "Server_URL" when the adapter is
     * made, and both script URLs are built from it here.
     */
    public VendorLibraryAdapter(Context mContext, List<SearchResult> SearchResultsList) {
        this.mContext = mContext;
        this.SearchResultsList = SearchResultsList;
        //get url
        Server_URL = utility.readString(mContext, "Server_URL");
        // The stored address is joined with no separator, so it has to end in a slash for the
        // scripts to sit under it; for a base B ending in "/", the edit script is B followed by
        // SudaBookie/update_library.php.
        UpdateLibrary_URL =  Server_URL + "SudaBookie/update_library.php";
        UpdateLibraryRemove_URL =  Server_URL + "SudaBookie/update_library_remove.php";
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shape_search_results, parent, false);


        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Both bitmaps are decoded from resources on every bind; the placeholder is also the
        // fallback when no saved cover can be read.
        final Bitmap coverPicture = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.paper_town_logo_150);
        final Bitmap star = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.star_filled);

        final SearchResult searchResult = SearchResultsList.get(position);
        holder.title.setText(searchResult.getName());
        // The price is shown as the raw number with a currency suffix, e.g. 250 becomes "250 SDG".
        holder.priceTV.setText(searchResult.getPrice1()+" SDG") ;

        //set cover photo
        try{
            // The placeholder is set while the item still awaits its download. After the flag is
            // cleared, each bind shows the cover saved for the item, or the placeholder until then.
            if (searchResult.getImageNew() == 1){
                holder.cover.setImageBitmap(coverPicture);
            } else {
                // Reads the file named "Image" plus the item name; a missing file gives null, so
                // the placeholder stays until the download has been saved.
                Bitmap savedCover = loadImageFromStorage(searchResult.getName());
                holder.cover.setImageBitmap(savedCover != null ? savedCover : coverPicture);
            }
        }catch (Exception e){
            Toast.makeText(mContext.getApplicationContext(), "Message!: " +
                            e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        //set stars: all five are emptied first, so a recycled tile does not keep another item's stars
        Bitmap starEmpty = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.star_empty);
        holder.star1.setImageBitmap(starEmpty);
        holder.star2.setImageBitmap(starEmpty);
        holder.star3.setImageBitmap(starEmpty);
        holder.star4.setImageBitmap(starEmpty);
        holder.star5.setImageBitmap(starEmpty);
        // Exactly the first N stars are filled for N from 1 to 5, e.g. 3 fills star1 to star3; a
        // rating of 0, below 0 or above 5 leaves all five empty.
        if(searchResult.getStars()==1){
            holder.star1.setImageBitmap(star);
        }else if(searchResult.getStars()==2){
            holder.star1.setImageBitmap(star);
            holder.star2.setImageBitmap(star);
        }else if(searchResult.getStars()==3){
            holder.star1.setImageBitmap(star);
            holder.star2.setImageBitmap(star);
            holder.star3.setImageBitmap(star);
        }else if(searchResult.getStars()==4){
            holder.star1.setImageBitmap(star);
            holder.star2.setImageBitmap(star);
            holder.star3.setImageBitmap(star);
            holder.star4.setImageBitmap(star);
        }else if(searchResult.getStars()==5){
            holder.star1.setImageBitmap(star);
            holder.star2.setImageBitmap(star);
            holder.star3.setImageBitmap(star);
            holder.star4.setImageBitmap(star);
            holder.star5.setImageBitmap(star);
        }

        //overflow is to edit vendor library item information
        holder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The library string is compared exactly, so only a library of exactly "Books"
                // gets a menu.
                if (searchResult.getLibrary().equals("Books")){
                    // The position is looked up at click time instead of using the bound position,
                    // so the menu acts on the item that is in this row now.
                    showPopupMenu(holder.overflow, holder.getAdapterPosition());
                }else if (searchResult.getLibrary().equals("Magazines")){
                    //no menu for magazines
                }

            }
        });

        //go to the book or magazine page
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Any library other than "Books", "Magazines" or "Medical" still opens PageBook, but
                // without an ID extra.
                Intent intent = new Intent(mContext, PageBook.class);
                // The default intent is replaced only for the three known libraries; the matching
                // branch picks the page and the extra key (BookID, MagazineID or MedicalID) that
                // carries the item's ID.
                if (show == 0) {
                    if (searchResult.getLibrary().equals("Books")) {
                        intent = new Intent(mContext, PageBook.class);
                        intent.putExtra("BookID", searchResult.getID());
                    } else if (searchResult.getLibrary().equals("Magazines")) {
                        intent = new Intent(mContext, PageMagazine.class);
                        intent.putExtra("MagazineID", searchResult.getID());
                    } else if (searchResult.getLibrary().equals("Medical")) {
                        intent = new Intent(mContext, PageMedical.class);
                        intent.putExtra("MedicalID", searchResult.getID());
                    }
                    mContext.startActivity(intent);
                }
            }
        });

        //download the cover and save it locally
        if (searchResult.getImageNew() == 1) {
            try {
                // The cover URL is the server address, then "SudaBookie/Images/", the library
                // name, a slash and the stored image name; the bound position and item name go
                // with the task for saving and refreshing.
                new DownloadTask(holder, position, searchResult.getName()).execute(stringToURL(Server_URL +"SudaBookie/Images/" +searchResult.getLibrary()+"/"+ searchResult.getImageName()));
                // The flag is cleared right after the download starts, so a later bind of this
                // item starts no second download even before the file exists.
                searchResult.setImageNew(0);
                // Rebinds this row, which now takes the storage branch and shows the saved cover
                // or the placeholder; any exception in this block is swallowed so binding goes on.
                notifyItemChanged(position);
            }catch (Exception e){

            }
        }
    }

    @Override
    public int getItemCount() {
        // The backing list is counted on each call, so a change to it shows once the adapter is
        // notified.
        return SearchResultsList.size();
    }

    /**
     * Showing popup menu when clicking on overflow
     * */
    private void showPopupMenu(View view, int position) {

        // The item is taken by position when the menu opens; its ID, library, price and status are
        // copied into the listener, so the menu keeps acting on those values if the list changes
        // later.
        final SearchResult searchResult = SearchResultsList.get(position);
        try {
            // inflate menu
            PopupMenu popup = new PopupMenu(mContext, view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_vendor, popup.getMenu());
            popup.setOnMenuItemClickListener(new MyMenuItemClickListener(searchResult.getID(),
                    searchResult.getLibrary(), searchResult.getPrice1(), searchResult.getStatus()));
            popup.show();
        }catch (Exception e){
            Toast.makeText(mContext, "Exception: "+e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        /**
         * Holds the values captured when the popup was built; the edit dialog shows Price and
         * Status, and both server tasks send Library and ID.
         */
        int Stars, reviewStars = 3, ID,  Price;
        String Library, Status;

        public MyMenuItemClickListener(int ID, String Library, int Price, String Status) {
            this.ID = ID;
            this.Library = Library;
            this.Price = Price;
            this.Status = Status;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Returns true for the two handled items so the click counts as consumed; any other
            // item falls through to false.
            switch (menuItem.getItemId()) {

                //edit item
                case R.id.action_edit:
                    // A new dialog is built on each edit click; its views are found only after
                    // setContentView, and it is shown before its texts are filled in.
                    final Dialog dialog = new Dialog(mContext);
                    dialog.setContentView(R.layout.dialog_vendor_item_update);

                    TextView currentPriceView = (TextView) dialog.findViewById(R.id.current_price);
                    TextView currentStatusView = (TextView) dialog.findViewById(R.id.current_status);
                    final EditText n_price = (EditText) dialog.findViewById(R.id.new_price);
                    final Spinner n_status = (Spinner) dialog.findViewById(R.id.new_status);
                    Button button = (Button) dialog.findViewById(R.id.btn_update);
                    dialog.show();

                    //get and show parent item status and price
                    currentPriceView.setText("" + this.Price);

                    // Status is kept as text: a number above 0 shows as available, 0 or less as
                    // not available, and text that is not a number falls back to available; e.g.
                    // "5" shows available and "0" does not.
                    try {
                        //check the status from the parent
                        int status = Integer.parseInt(this.Status);
                        if (status > 0) {
                            //status avail
                            currentStatusView.setText(mContext.getResources().getString(R.string.vendor_update_available));
                        } else {
                            //status not avail
                            currentStatusView.setText(mContext.getResources().getString(R.string.vendor_update_available_not));
                        }
                    }catch(Exception e){
                        currentStatusView.setText(mContext.getResources().getString(R.string.vendor_update_available));
                    }

                    //action if clicked
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            String price = n_price.getText().toString();
                            String status;

                            // The spinner choice is mapped by comparing its text with the
                            // "available" string: a match sends status "5", and any other choice
                            // sends "0".
                            if(n_status.getSelectedItem().toString().equals(
                                    mContext.getResources().getString(R.string.vendor_update_available))){
                                status = "5";
                            }else{
                                status = "0";
                            }

                            // Status is always one of those two values here, so only an empty
                            // price field blocks the update; the price is sent as typed, with no
                            // number check.
                            if (!price.isEmpty() && !status.isEmpty()){
                                try {
                                    dialog.dismiss();
                                    // The dialog closes before the request starts; an AsyncTask
                                    // can run only once, so each click builds a new task, and the
                                    // ID goes as text.
                                    new updateLibraryTask(Library, "" + ID, price, status).execute();
                                } catch (Exception e) {
                                    Toast.makeText(mContext, "Message: " +
                                            e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }else {
                                Toast.makeText(mContext, "Fill all fields before update",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    return true;
                //remove item
                case R.id.action_remove:
                    Toast.makeText(mContext, "Removing Item", Toast.LENGTH_SHORT).show();
                    try {
                        // Removal starts at once with no confirmation, sending only the library
                        // and the ID.
                        new removeLibraryTask(Library, "" + ID).execute();
                    }catch (Exception e){
                        Toast.makeText(mContext, "Message: " + e.getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                    return true;
                default:
            }
            return false;
        }
    }


    //helper function that convert url from string to java url format
    protected URL stringToURL(String urlString){
        // Returns null when the text is not a well-formed URL, after printing the stack trace.
        try{
            URL url = new URL(urlString);
            return url;
        }
        catch(MalformedURLException e){
            e.printStackTrace();
        }
        return null;

    }

    //update or edit vendor book/magazine information
    private class updateLibraryTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Built with the adapter's context when the task object is made; it is shown in
         * onPreExecute and dismissed in onPostExecute, both on the main thread.
         */
        private ProgressDialog mProgressDialog = new ProgressDialog(mContext);
        private String error, message, EditLibrary, EditID, EditPrice, EditStatus;


        private updateLibraryTask(String EditLibrary,String EditID, String EditPrice,
                                  String EditStatus) {

            this.EditLibrary = EditLibrary;
            this.EditID = EditID;
            this.EditPrice = EditPrice;//new one
            this.EditStatus = EditStatus;//new one
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            // Cancelling only closes the spinner: the listener does nothing, so the request keeps
            // running and its toast still appears.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage("Updating Item Data...");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });

            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            List<NameValuePair> params;

            params = new ArrayList<>();
            params.add(new BasicNameValuePair("EditLibrary", EditLibrary));
            params.add(new BasicNameValuePair("EditID", EditID));
            params.add(new BasicNameValuePair("EditPrice", EditPrice));
            params.add(new BasicNameValuePair("EditStatus", EditStatus));

            // Runs off the main thread: the four fields are posted as named form values and
            // JSONParser parses the reply, with null read as no connection.
            jsonObjectResult = jsonParser.makeHttpRequest(UpdateLibrary_URL, params);

            if (jsonObjectResult == null) {
                error = "No Internet Connection";
                return false;
            }

            try {
                // A reply counts as success only when "success" is 1; e.g.
                // {"success":1,"message":"Updated"} gives true with that message. Any other number
                // gives false with the server's message, and a missing key ends in the generic
                // object error.
                int success = jsonObjectResult.getInt("success");
                if (success == 1) {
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
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            try {
                // The spinner is closed before the toast; any exception in this step is turned
                // into a toast.
                mProgressDialog.dismiss();
                if (success==true) {
                    Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext.getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }

            }catch (Exception e){
                Toast.makeText(mContext, "Exception: "+e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    //remove book/magazine from vendors library permanently
    private class removeLibraryTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog mProgressDialog = new ProgressDialog(mContext);
        private String error, message, EditLibrary, EditID;


        private removeLibraryTask(String EditLibrary,String EditID) {

            this.EditLibrary = EditLibrary;
            this.EditID = EditID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage("Remove Item...");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });

            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            List<NameValuePair> params;

            params = new ArrayList<>();
            params.add(new BasicNameValuePair("EditLibrary", EditLibrary));
            params.add(new BasicNameValuePair("EditID", EditID));

            // Same request flow and reply rules as the update task, posting only the library and
            // ID to the remove script; this adapter does not take the item out of its list or
            // notify a change afterwards.
            jsonObjectResult = jsonParser.makeHttpRequest(UpdateLibraryRemove_URL, params);

            if (jsonObjectResult == null) {
                error = "No Internet Connection";
                return false;
            }

            try {
                int success = jsonObjectResult.getInt("success");
                if (success == 1) {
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
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            try {
                mProgressDialog.dismiss();
                if (success.booleanValue()==true) {
                    Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext.getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }

            }catch (Exception e){
                Toast.makeText(mContext, "Exception: "+e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }


    //helper function that save the downloaded images to internal storage
    protected Uri saveImageToInternalStorage(Bitmap bitmapImage, String ItemName){
        // The directory and name match loadImageFromStorage exactly, so a cover saved here is what
        // later binds read; two items with the same name share one file, and the later save
        // replaces it.
        ContextWrapper cw = new ContextWrapper(mContext.getApplicationContext());
        // private app directory "Images"
        File directory = cw.getDir("Images", mContext.MODE_PRIVATE);
        // image file inside that directory
        File myPath = new File(directory, "Image"+ItemName);

        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(myPath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns the file's path as a Uri even when writing failed; DownloadTask does not use the
        // returned value.
        return Uri.parse(myPath.getAbsolutePath());
    }


    //async task for downloading image from url by using asynctask
    private class DownloadTask extends AsyncTask<URL, Void, Bitmap> {

        /**
         * position is the adapter position at bind time, so the refresh after saving targets that
         * index even if the list has shifted since.
         */
        String error,ItemName;
        VendorLibraryAdapter.MyViewHolder holder;
        int position;

        //constructor
        DownloadTask(VendorLibraryAdapter.MyViewHolder holder, int position, String ItemName) {
            this.holder = holder;
            this.position = position;
            this.ItemName = ItemName;
        }

        @Override
        protected void onPreExecute() {

        }

        //download image form the internet
        @Override
        protected Bitmap doInBackground(URL... url) {
            HttpURLConnection urlConnection = null;
            try {

                // An error status makes getInputStream throw an IOException, which is caught and
                // returns null; a body that BitmapFactory cannot decode also gives null.
                urlConnection = (HttpURLConnection) url[0].openConnection();
                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();

                Bitmap mIcon1 = BitmapFactory.decodeStream(new BufferedInputStream(inputStream));

                return mIcon1;
            } catch (IOException e) {
                error = e.getMessage();

                return null;
            } finally {
                urlConnection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            // A null bitmap means the download or the decode failed; nothing is saved and the row
            // keeps the placeholder.
            if (image != null){
                try {
                    // The holder may show another item by now, so the cover is saved and its row
                    // bound again, which shows the saved cover.
                    saveImageToInternalStorage(image, ItemName);
                    notifyItemChanged(position);
                }catch (Exception e){

                }
            }
        }
    }

    //helper function that read the image from the device localstorage
    private Bitmap loadImageFromStorage(String ItemName) {
        try {
            // Uses the same directory and file name as saveImageToInternalStorage; a missing file
            // is caught and gives null, and decodeStream also returns null for a file it cannot
            // decode.
            ContextWrapper cw = new ContextWrapper(mContext.getApplicationContext());
            File directory = cw.getDir("Images", mContext.MODE_PRIVATE);
            File f = new File(directory, "Image"+ItemName);
            Bitmap b = BitmapFactory.decodeStream(new FileInputStream(f));
            return b;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
