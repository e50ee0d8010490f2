/*
 * Displays price requests in a RecyclerView and lets the user add a priced request to a cart kept
 * in storage. Each bound row shows its title, author and date, plus either a waiting message or
 * the price in SDG with an add-to-cart button. Tapping the title, author, date or thumbnail opens
 * a detail page chosen by the request's type. The add-to-cart dialog reloads six parallel cart
 * lists through Utility, merges the chosen amount into them and writes all six back. Thumbnails
 * load through Picasso from the server address read at construction; further helpers can download
 * a bitmap in the background and save or load JPEG copies in a private "Images" directory.
 */
package com.solsaren.papertownsd;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RequestPriceAdapter extends RecyclerView.Adapter<RequestPriceAdapter.MyViewHolder> implements View.OnClickListener{

    private Context context;
    private List<RequestPrice> requestPriceList;
    private JSONParser jsonParser = new JSONParser();
    private JSONObject jsonObjectResult = null;
    /**
     * Read once in the constructor; every thumbnail URL built in onBindViewHolder starts with this
     * value.
     */
    private String Server_URL;
    private Utility utility = new Utility();

    /**
     * Parallel cart lists: index k in all six lists describes one cart entry, so every add or set
     * must touch all six at the same index. They are reloaded from storage on each add-to-cart tap
     * and saved back whole, so the values here are only a working copy.
     */
    ArrayList<String>
            CartTitle = new ArrayList<>(),
            CartAuthor = new ArrayList<>(),
            CartSubscription = new ArrayList<>();

    ArrayList<Integer>
            CartAmount = new ArrayList<>(),
            CartVendor = new ArrayList<>(),
            CartPrice = new ArrayList<>();

    /**
     * Holds one row's views; the listeners set in onBindViewHolder capture the holder and look up
     * the item through currentPosition when clicked.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, author, date, value;
        public ImageView thumbnail;
        public ImageView delete;
        public Button addCart;
        /**
         * Overwritten on every bind, so a recycled holder's listeners act on the row it currently
         * shows.
         */
        public int currentPosition = 0;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            author = (TextView) view.findViewById(R.id.author);
            date = (TextView) view.findViewById(R.id.date);
            value = (TextView) view.findViewById(R.id.value);
            addCart = (Button) view.findViewById(R.id.add_to_cart);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        }
    }


    /**
     * The list is kept by reference, so getItemCount follows its current size.
     */
    public RequestPriceAdapter(Context context, List<RequestPrice> requestPriceList) {
        this.context = context;
        this.requestPriceList = requestPriceList;
        Server_URL = utility.readString(context, "Server_URL");
    }

    @Override
    public RequestPriceAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.shape_ask_price, viewGroup, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RequestPriceAdapter.MyViewHolder holder, final int i) {
        final RequestPrice item = requestPriceList.get(i);

        // The click listeners read this position when clicked, not the i passed here.
        holder.currentPosition = i;

        holder.name.setText(item.getPriceRequestTitle());
        holder.author.setText(item.getPriceRequestAuthor());
        holder.date.setText(item.getPriceRequestDate());

        // A value of 0 means no price has been set yet, so the row shows a waiting text and no
        // cart button; a value of 1500 shows "1500 SDG" with the button visible.
        if (item.getPriceRequestValue() == 0) {
            holder.value.setText(context.getResources().getString(R.string.wait_price));
            // a recycled row may come from a priced request
            holder.addCart.setVisibility(View.GONE);
        } else {
            holder.value.setText(item.getPriceRequestValue() + " SDG");
            holder.addCart.setVisibility(View.VISIBLE);
        }

        // Routing by type: "Book" opens PageBook with extra BookID, "Magazine" opens PageMagazine
        // with MagazineID, and any other string opens PageMedical with MedicalID. The same routing
        // is repeated on author, date and thumbnail, so a change must be made in all four
        // listeners.
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (requestPriceList.get(holder.currentPosition).getPriceRequestType().equals("Book")) {
                    Intent i = new Intent(context, PageBook.class);
                    i.putExtra("BookID", requestPriceList.get(holder.currentPosition).getPriceRequestTypeID());
                    context.startActivity(i);
                }else if (requestPriceList.get(holder.currentPosition).getPriceRequestType().equals("Magazine")){
                    Intent i = new Intent(context, PageMagazine.class);
                    i.putExtra("MagazineID", requestPriceList.get(holder.currentPosition).getPriceRequestTypeID());
                    context.startActivity(i);
                }else {
                    Intent i = new Intent(context, PageMedical.class);
                    i.putExtra("MedicalID", requestPriceList.get(holder.currentPosition).getPriceRequestTypeID());
                    context.startActivity(i);
                }
            }
        });

        // Same routing as the title listener above.
        holder.author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (requestPriceList.get(holder.currentPosition).getPriceRequestType().equals("Book")) {
                    Intent i = new Intent(context, PageBook.class);
                    i.putExtra("BookID", requestPriceList.get(holder.currentPosition).getPriceRequestTypeID());
                    context.startActivity(i);
                }else if (requestPriceList.get(holder.currentPosition).getPriceRequestType().equals("Magazine")){
                    Intent i = new Intent(context, PageMagazine.class);
                    i.putExtra("MagazineID", requestPriceList.get(holder.currentPosition).getPriceRequestTypeID());
                    context.startActivity(i);
                }else {
                    Intent i = new Intent(context, PageMedical.class);
                    i.putExtra("MedicalID", requestPriceList.get(holder.currentPosition).getPriceRequestTypeID());
                    context.startActivity(i);
                }
            }
        });

        // Same routing as the title listener above.
        holder.date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (requestPriceList.get(holder.currentPosition).getPriceRequestType().equals("Book")) {
                    Intent i = new Intent(context, PageBook.class);
                    i.putExtra("BookID", requestPriceList.get(holder.currentPosition).getPriceRequestTypeID());
                    context.startActivity(i);
                }else if (requestPriceList.get(holder.currentPosition).getPriceRequestType().equals("Magazine")){
                    Intent i = new Intent(context, PageMagazine.class);
                    i.putExtra("MagazineID", requestPriceList.get(holder.currentPosition).getPriceRequestTypeID());
                    context.startActivity(i);
                }else {
                    Intent i = new Intent(context, PageMedical.class);
                    i.putExtra("MedicalID", requestPriceList.get(holder.currentPosition).getPriceRequestTypeID());
                    context.startActivity(i);
                }
            }
        });

        // Same routing as the title listener above.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (requestPriceList.get(holder.currentPosition).getPriceRequestType().equals("Book")) {
                    Intent i = new Intent(context, PageBook.class);
                    i.putExtra("BookID", requestPriceList.get(holder.currentPosition).getPriceRequestTypeID());
                    context.startActivity(i);
                }else if (requestPriceList.get(holder.currentPosition).getPriceRequestType().equals("Magazine")){
                    Intent i = new Intent(context, PageMagazine.class);
                    i.putExtra("MagazineID", requestPriceList.get(holder.currentPosition).getPriceRequestTypeID());
                    context.startActivity(i);
                }else {
                    Intent i = new Intent(context, PageMedical.class);
                    i.putExtra("MedicalID", requestPriceList.get(holder.currentPosition).getPriceRequestTypeID());
                    context.startActivity(i);
                }
            }
        });

        holder.addCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload all six lists first so that entries saved elsewhere since the last tap
                // are kept when the lists are written back.
                CartTitle = utility.readList(context, "CartTitle");
                CartAuthor = utility.readList(context, "CartAuthor");
                CartAmount = utility.readListInt(context, "CartAmount");
                CartVendor = utility.readListInt(context, "CartVendor");
                CartSubscription = utility.readList(context, "CartSubscription");
                CartPrice = utility.readListInt(context, "CartPrice");

                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialog_medical_amount);

                final Spinner amountSpinner = (Spinner) dialog.findViewById(R.id.spinnerAmountMedical);
                Button addToCart = (Button) dialog.findViewById(R.id.add_to_cart);

                dialog.show();

                addToCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean BookExist = false;
                        // The spinner's selected text must be an integer string, otherwise
                        // parseInt throws.
                        int Amount = Integer.parseInt(amountSpinner.getSelectedItem().toString());

                        // Entries are matched by title only. On a match the amount is added and
                        // vendor, author and price are replaced: a cart entry with amount 2 and a
                        // choice of 3 becomes 5. The loop does not stop at the first match, so
                        // every entry with that title is updated.
                        for (int k = 0; k < CartTitle.size(); k++) {
                            if (CartTitle.get(k).equals(item.getPriceRequestTitle())) {
                                CartVendor.set(k, item.getPriceRequestTypeVendorID());
                                CartTitle.set(k, item.getPriceRequestTitle());
                                CartAuthor.set(k, item.getPriceRequestAuthor());
                                // The subscription tag written here is "Medical" whatever the
                                // request's type is.
                                CartSubscription.set(k, "Medical");
                                CartAmount.set(k, CartAmount.get(k) + Amount);
                                CartPrice.set(k, item.getPriceRequestValue());
                                Toast.makeText(context, context.getResources().getString(R.string.toast_book_update), Toast.LENGTH_SHORT).show();
                                BookExist = true;
                            }
                        }

                        // A new entry is appended to all six lists together so that their indices
                        // stay aligned.
                        if (!BookExist) {
                            CartVendor.add(item.getPriceRequestTypeVendorID());
                            CartTitle.add(item.getPriceRequestTitle());
                            CartAuthor.add(item.getPriceRequestAuthor());
                            CartAmount.add(Amount);
                            CartSubscription.add("Medical");
                            CartPrice.add(item.getPriceRequestValue());
                            Toast.makeText(context, context.getResources().getString(R.string.toast_book_add), Toast.LENGTH_SHORT).show();
                        }

                        // Every list is written back under the same key it was read from, keeping
                        // the lists in step in storage.
                        utility.writeList(context, CartTitle, "CartTitle");
                        utility.writeList(context, CartAuthor, "CartAuthor");
                        utility.writeListInt(context, CartAmount, "CartAmount");
                        utility.writeListInt(context, CartVendor, "CartVendor");
                        utility.writeList(context, CartSubscription, "CartSubscription");
                        utility.writeListInt(context, CartPrice, "CartPrice");

                        dialog.dismiss();
                    }
                });
            }
        });

        try {
            // Example URL: with type "Book" and image name "a.jpg" the load path is Server_URL +
            // "SudaBookie/Images/Book/a.jpg". The placeholder logo shows until the load finishes.
            Picasso.with(context)
                    .load(Server_URL + "SudaBookie/Images/" + item.getPriceRequestType() + "/" + item.getPriceRequestImageName())
                    .placeholder(R.drawable.paper_town_logo_150)
                    .into(holder.thumbnail);
        } catch (Exception e) {
            // Only exceptions thrown while setting up the Picasso request reach this toast.
            Toast.makeText(this.context.getApplicationContext(), item.getPriceRequestType() + "  Message: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        return requestPriceList.size();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Returns null for a malformed path, so callers must check before opening a connection.
     */
    protected URL stringToURL(String path) {
        try {
            return new URL(path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 95 to file "Image" + name in the app-private "Images"
     * directory. The returned Uri is built from the file path whether or not the write succeeded,
     * because IOExceptions are only printed.
     */
    protected Uri saveImageToInternalStorage(Bitmap bitmap, String name) {
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        File directory = cw.getDir("Images", Context.MODE_PRIVATE);
        File mypath=new File(directory,"Image" + name);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // loadImageFromStorage reads this same "Image" + name path, so both methods must keep the
        // same naming.
        return Uri.parse(mypath.getAbsolutePath());
    }

    /**
     * Returns null when no file exists for the name; BitmapFactory.decodeStream also returns null
     * if the file cannot be decoded.
     */
    private Bitmap loadImageFromStorage(String name) {

        try {
            ContextWrapper cw = new ContextWrapper(context.getApplicationContext());

            File dirImages = cw.getDir("Images", Context.MODE_PRIVATE);
            File myPath = new File(dirImages, "Image" + name);

            return BitmapFactory.decodeStream(new FileInputStream(myPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Downloads one bitmap off the UI thread, then on the UI thread shows it in the holder's
     * thumbnail and saves it under Name. On failure it shows the stored error text instead.
     */
    private class DownloadTask extends AsyncTask<URL, Void, Bitmap> {

        MyViewHolder holder;
        int position;
        String Name, error;

        DownloadTask(MyViewHolder holder, int position, String Name) {
            this.holder = holder;
            this.position = position;
            this.Name = Name;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bitmap doInBackground(URL... urls) {
            // Only the first URL passed to execute is fetched.
            URL url = urls[0];
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                Bitmap bitmap = BitmapFactory.decodeStream(bufferedInputStream);

                return bitmap;
            } catch (IOException e) {
                // Saved so that onPostExecute, which runs on the UI thread, can report it.
                error = e.getMessage();
                return null;
            } finally {
                urlConnection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // A null bitmap means either an IOException or a stream BitmapFactory could not
            // decode; in the second case error stays null.
            if (bitmap != null) {
                try {
                    holder.thumbnail.setImageBitmap(bitmap);
                    saveImageToInternalStorage(bitmap, Name);
                } catch (Exception e) {
                    Toast.makeText(context.getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "Exception: " + error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
