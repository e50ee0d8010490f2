/*
 * Shows a list of magazine subscriptions as RecyclerView rows: name, issue count, total price,
 * start date, a localised type label, one highlighted status label and a cover image. A cover is
 * taken from the app's private "Images" directory when the entry's new-image flag is 0. When the
 * flag is 1, the row shows a bundled logo while a DownloadTask fetches the cover from Server_URL.
 * On success the task saves the image to that directory, sets the flag to 0, puts the entry back
 * into the shared list and redraws, so later binds read the saved file instead. Tapping the cover
 * or the details button opens another activity with this subscription's data.
 */
package com.solsaren.papertownsd;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import java.util.List;

import org.json.JSONObject;

public class MagazineSubsriptionAdapter extends RecyclerView.Adapter<MagazineSubsriptionAdapter.MyViewHolder>  {



    private Context mContext;
    /**
     * Shared with DownloadTask, which replaces entries by their bound position. getItemCount reads
     * its size.
     */
    private List<MagazineSubscription> MagazineSubscriptionList;
    private JSONParser jsonParser = new JSONParser();
    private JSONObject jsonObjectResult = null;
    private Utility utility = new Utility();
    /**
     * Read once in the constructor. Download URLs are built by plain concatenation with a fixed
     * path and the image name, with no separator added.
     */
    private String Server_URL;
    int show = 0;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView title, type,numberIssue,totalPrice,date ,statues1,statues2,statues3,statues4,statues5;
        private Button allInformation;
        // the status labels' colour from the layout
        private ColorStateList statuesColor;

        public MyViewHolder(View view) {
            super(view);

            cover = (ImageView) view.findViewById(R.id.cover);
            title = (TextView) view.findViewById(R.id.title);
            type = (TextView) view.findViewById(R.id.type);
            numberIssue = (TextView) view.findViewById(R.id.number_issue);
            totalPrice = (TextView) view.findViewById(R.id.total_price);
            date = (TextView) view.findViewById(R.id.date);
            allInformation = (Button) view.findViewById(R.id.details);
            statues1 = (TextView) view.findViewById(R.id.statues1);
            statues2 = (TextView) view.findViewById(R.id.statues2);
            statues3 = (TextView) view.findViewById(R.id.statues3);
            statues4 = (TextView) view.findViewById(R.id.statues4);
            statues5 = (TextView) view.findViewById(R.id.statues5);
            // Captured in the constructor, before any bind has recoloured a label, so this is
            // always the layout's own colour. It is read from statues1 and applied to all five
            // labels.
            statuesColor = statues1.getTextColors();


        }
    }


    public MagazineSubsriptionAdapter(Context mContext, List<MagazineSubscription> magazineSubscriptionList) {
        this.mContext = mContext;
        this.MagazineSubscriptionList = magazineSubscriptionList;
        Server_URL  = utility.readString(mContext, "Server_URL");


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout's params resolve.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shape_subscriped_magazine, parent, false);



        return new MyViewHolder(itemView);



    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The bundled logo is decoded on every bind but only shown when a new cover must be
        // downloaded.
        Bitmap myBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.paper_town_logo_150);

        final MagazineSubscription magazine = MagazineSubscriptionList.get(position);
        holder.title.setText(magazine.getsubscriptionMagazineName());
        holder.numberIssue.setText(mContext.getResources().getString(R.string.magazine_subs_num,magazine.getsubscriptionNumberPerIssue()));
        holder.totalPrice.setText(mContext.getResources().getString(R.string.magazine_subs_price,magazine.getsubscriptionIssueTotalPrice()));
        holder.date.setText(magazine.getsubscriptionStartData());

        // The stored type may be the English or the Arabic label. Both map to the same localised
        // string, e.g. "6 Issues" becomes subs_magazine_issues_6 formatted into
        // magazine_subs_type. If no case matches, the type view keeps whatever text it already
        // had.
        if (magazine.getsubscriptionType().equals("1 Issue") || magazine.getsubscriptionType().equals("عدد واحد")){
            holder.type.setText(mContext.getResources().getString(R.string.magazine_subs_type,mContext.getResources().getString(R.string.subs_magazine_issues_1)));}

        if (magazine.getsubscriptionType().equals("2 Issues") || magazine.getsubscriptionType().equals("عددان")){
            holder.type.setText(mContext.getResources().getString(R.string.magazine_subs_type,mContext.getResources().getString(R.string.subs_magazine_issues_2)));}

        if (magazine.getsubscriptionType().equals("3 Issues") || magazine.getsubscriptionType().equals("ثلاث أعداد")){
            holder.type.setText(mContext.getResources().getString(R.string.magazine_subs_type,mContext.getResources().getString(R.string.subs_magazine_issues_3)));}


        if (magazine.getsubscriptionType().equals("6 Issues") || magazine.getsubscriptionType().equals("ست أعداد")){
            holder.type.setText(mContext.getResources().getString(R.string.magazine_subs_type,mContext.getResources().getString(R.string.subs_magazine_issues_6)));}


            // Flag 0 means the cover was saved earlier. loadImageFromStorage returns null when the
            // file is missing, which clears the image. Any exception here is swallowed, so the row
            // still binds.
            try {
                if (magazine.getNewImage() == 0) {
                    Bitmap myBitmapM = loadImageFromStorage(magazine.getsubscriptionMagazineName());
                    holder.cover.setImageBitmap(myBitmapM);
                }
            }catch(Exception e){}

        // The listener captures this row's final magazine, so a tap opens PageMagazine for the
        // entry bound last, not one from an earlier bind.
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mContext, PageMagazine.class);
                intent.putExtra("MagazineID", magazine.getsubscriptionMagazineID());
                mContext.startActivity(intent);

            }
        });


        // الحالة
        // All five labels first get back their layout colour, so a recycled row does not keep
        // another subscription's status.
        holder.statues1.setTextColor(holder.statuesColor);
        holder.statues2.setTextColor(holder.statuesColor);
        holder.statues3.setTextColor(holder.statuesColor);
        holder.statues4.setTextColor(holder.statuesColor);
        holder.statues5.setTextColor(holder.statuesColor);
        // Each known status highlights exactly one label, e.g. "Completed" recolours statues4 and
        // leaves the other four in the layout colour. An unknown status leaves all five
        // unhighlighted.
        switch (magazine.getsubscriptionStatus()) {

            case "Canceled":
                holder.statues5.setTextColor(android.graphics.Color.parseColor("#2135b3"));
                break;

            case "Completed":
                holder.statues4.setTextColor(android.graphics.Color.parseColor("#2135b3"));
                break;

            case "On Delivery":
                holder.statues3.setTextColor(android.graphics.Color.parseColor("#2135b3"));
                break;

            case "Processing":
                holder.statues2.setTextColor(android.graphics.Color.parseColor("#2135b3"));
                break;
            case "Pending":
                holder.statues1.setTextColor(android.graphics.Color.parseColor("#2135b3"));
                break;



        }

        // The placeholder is set first so the row is never blank while waiting. The task keeps the
        // holder and position so it can update this row and list slot when it finishes.
        if (magazine.getNewImage() == 1) {
            try {

                holder.cover.setImageBitmap(myBitmap);
                //connection to webservice
                new DownloadTask(holder, position, magazine.getsubscriptionMagazineName(), magazine,magazine.getNewImage())
                        .execute(stringToURL(Server_URL + "SudaBookie/Images/Magazines/" + magazine.getMagazineImage())); // نسوي تحميل
                notifyItemChanged(position);
            } catch (Exception e) {
            }
        }

        // Every field of the subscription is passed as an extra, keyed by the field's own name, so
        // SubscriptionDetailsActivity can read them without this list.
        holder.allInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SubscriptionDetailsActivity.class);
                intent.putExtra("subscriptionID",magazine.getsubscriptionID());
                intent.putExtra("subscriptionRequesterID",magazine.getsubscriptionRequesterID());
                intent.putExtra("subscriptionRequesterName",magazine.getsubscriptionRequesterName());
                intent.putExtra("subscriptionMagazineID",magazine.getsubscriptionMagazineID());
                intent.putExtra("subscriptionMagazineName",magazine.getsubscriptionMagazineName());
                intent.putExtra("subscriptionType",magazine.getsubscriptionType());
                intent.putExtra("subscriptionNumberPerIssue",magazine.getsubscriptionNumberPerIssue());
                intent.putExtra("subscriptionIssuePrice",magazine.getsubscriptionIssuePrice());
                intent.putExtra("subscriptionIssueTotalPrice",magazine.getsubscriptionIssueTotalPrice());
                intent.putExtra("subscriptionStartData",magazine.getsubscriptionStartData());
                intent.putExtra("subscriptionStatus",magazine.getsubscriptionStatus());
                intent.putExtra("MagazineImage",magazine.getMagazineImage());
                intent.putExtra("OrderPayment",magazine.getOrderPayment());
                intent.putExtra("OrderCollection",magazine.getOrderCollection());
                intent.putExtra("subscriptionNote",magazine.getsubscriptionNote());
                mContext.startActivity(intent);

            }
        });



    }


    @Override
    public int getItemCount() {
        // The row count comes straight from the shared list, so entries replaced by DownloadTask
        // do not change it.
        return MagazineSubscriptionList.size();
    }


    /**
     * Returns null for a malformed address and prints the stack trace instead of throwing.
     */
    protected URL stringToURL(String s){
        try{
            URL url = new URL(s);
            return url;
        }catch(MalformedURLException e){e.printStackTrace();}
        return null;
    }


    /**
     * Writes the bitmap as a JPEG at quality 95 to the file "Image" + MagazineName in the
     * directory from getDir, which Android names with an "app_" prefix. For a magazine named "Sea"
     * this is app_Images/ImageSea. The returned Uri is built from the path even if writing failed.
     */
    protected Uri saveImageToInternalStorage(Bitmap bitmapImage,String MagazineName){
        // Initialize ContextWrapper
        ContextWrapper cw = new ContextWrapper(mContext.getApplicationContext());
        // Private app directory "app_Images"
        File directory = cw.getDir("Images", Context.MODE_PRIVATE);

        // File for this magazine's image
        File mypath = new File(directory,"Image"+MagazineName);


        FileOutputStream fos = null;
        try{
            // Initialize a new OutputStream
            fos = new FileOutputStream(mypath);
            // Compress into JPEG format at 95% quality
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            // Flush the OutputStream
            fos.flush();

            // Close the OutputStream
            fos.close();
        }catch (IOException e){
            e.printStackTrace();
        }

        // Parse the saved image path to uri
        Uri savedImageURI = Uri.parse(mypath.getAbsolutePath());

        // Return the saved Images URI
        return savedImageURI;
    }

    /**
     * Carries the row's holder, position, name and entry from the moment of binding, so the result
     * is applied to that slot when it arrives.
     */
    private class DownloadTask extends AsyncTask<URL, Void, Bitmap> {

        String error;
        int position;
        String MagazineName;
        MagazineSubscription magazine;
        MyViewHolder holder;
        int ImageNew;

        DownloadTask(MyViewHolder holder, int position, String MagazineName, MagazineSubscription magazine,int ImageNew)
        {
            this.holder = holder;
            this.position = position;
            this.MagazineName = MagazineName;
            this.magazine = magazine;
            this.ImageNew = ImageNew;
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Runs off the UI thread. It returns null on an IOException, keeping its message in error,
         * and also when BitmapFactory cannot decode the stream. The connection is disconnected in
         * finally on both paths.
         */
        @Override
        protected Bitmap doInBackground(URL... params) {

            URL Url = params[0];
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) Url.openConnection();
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

                return BitmapFactory.decodeStream(bufferedInputStream);
            } catch (IOException e) {
                error = e.getMessage();
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Runs on the UI thread. Only a non-null bitmap changes anything: it is shown, saved,
         * stored on the entry with the flag set to 0, written back into the list and followed by a
         * full redraw. On null the placeholder stays. Exceptions are swallowed.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {

            try {
                if (bitmap != null) {

                    holder.cover.setImageBitmap(bitmap);

                    saveImageToInternalStorage(bitmap,MagazineName);

                    magazine.setMagazineImageBitmap(bitmap);
                    magazine.setNewImage(0);

                    MagazineSubscriptionList.set(position,magazine);
                    notifyDataSetChanged();
                }
                }catch (Exception es){}
        }
    }



    /**
     * Uses the same directory and "Image" + MagazineName file name as saveImageToInternalStorage,
     * so a saved cover is found again by magazine name. It returns null and prints the trace when
     * no such file exists.
     */
    private Bitmap loadImageFromStorage(String MagazineName)
    {

        try {
            ContextWrapper cw = new ContextWrapper(mContext.getApplicationContext());
            // Private app directory "app_Images"
            File directory = cw.getDir("Images", Context.MODE_PRIVATE);
            File f=new File(directory, "Image"+MagazineName);
            Bitmap b = BitmapFactory.decodeStream(new FileInputStream(f));
            return b;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Holds only a ProgressBar looked up by id in its view.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        }
    }


}
