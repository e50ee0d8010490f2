/*
 * Binds a shared list of Wishlist entries to rows and reacts to taps on them. onBindViewHolder
 * fills the text, five star icons and a Picasso thumbnail, opens PageBook, PageMagazine or
 * PageMedical with the item's type id, and gives the delete icon a new RemoveWishlistTask. The
 * task posts the item's fields to removeWishlist.php off the main thread. On success it removes
 * the item from the same list the adapter shows, notifies the RecyclerView and, once the list is
 * empty, calls FragmentMyWishlist.updateMyWishlistPage with 0. The server addresses are fixed when
 * the adapter is built.
 */
package com.solsaren.papertownsd;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The user's wishlist rows: cover, title, author, date and stars. A tap opens the item's page by its type, and the
 * delete icon removes the item on the server, then from the list.
 */
public class WishlistListAdapter extends RecyclerView.Adapter<WishlistListAdapter.MyViewHolder> {

    /**
     * The caller's list is kept by reference, so removals in onPostExecute also change the list
     * the caller holds.
     */
    private List<Wishlist> wishlistList;
    private Context context;
    /**
     * Read once in the constructor; an adapter built earlier does not see a server address changed
     * later.
     */
    private String Server_URL, RemoveWishlist_URL;
    private JSONParser jsonParser = new JSONParser();
    private Utility utility = new Utility();

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, author, date;
        public ImageView thumbnail, delete;
        /**
         * Indexes 0 to 4 hold star1 to star5, in the order the loop in onBindViewHolder fills
         * them.
         */
        public ImageView[] stars = new ImageView[5];

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            author = (TextView) view.findViewById(R.id.author);
            date = (TextView) view.findViewById(R.id.date);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            delete = (ImageView) view.findViewById(R.id.delete_icon);
            stars[0] = (ImageView) view.findViewById(R.id.star1);
            stars[1] = (ImageView) view.findViewById(R.id.star2);
            stars[2] = (ImageView) view.findViewById(R.id.star3);
            stars[3] = (ImageView) view.findViewById(R.id.star4);
            stars[4] = (ImageView) view.findViewById(R.id.star5);
        }
    }

    public WishlistListAdapter(Context context, List<Wishlist> wishlistList) {
        this.context = context;
        this.wishlistList = wishlistList;
        Server_URL = utility.readString(context, "Server_URL");
        RemoveWishlist_URL = Server_URL + "SudaBookie/removeWishlist.php";
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shape_wishlist, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Wishlist item = wishlistList.get(position);
        holder.name.setText(item.getwishlistTitle());
        holder.author.setText(item.getwishlistAuthor());
        holder.date.setText(item.getwishlistDate());
        // Stars fill up to the item's count: with 4, indexes 0 to 3 are filled and index 4 is
        // empty; 0 leaves all five empty, and 5 or more fills them all.
        for (int i = 0; i < 5; i++) {
            holder.stars[i].setImageResource(i < item.getwishlistStars() ? R.drawable.star_filled : R.drawable.star_empty);
        }
        // the image folders carry the wishlist type's name: Books, Magazines, Medical
        Picasso.with(context)
                .load(Server_URL + "SudaBookie/Images/" + item.getwishlistType() + "/" + item.getImageName())
                .placeholder(R.drawable.paper_town_logo_150)
                .into(holder.thumbnail);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Any type other than "Books" or "Magazines" opens PageMedical with a MedicalID
                // extra.
                if (item.getwishlistType().equals("Books")) {
                    intent = new Intent(context, PageBook.class);
                    intent.putExtra("BookID", item.getwishlistTypeID());
                } else if (item.getwishlistType().equals("Magazines")) {
                    intent = new Intent(context, PageMagazine.class);
                    intent.putExtra("MagazineID", item.getwishlistTypeID());
                } else {
                    intent = new Intent(context, PageMedical.class);
                    intent.putExtra("MedicalID", item.getwishlistTypeID());
                }
                context.startActivity(intent);
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item captured at bind time, not its position, identifies what to remove,
                // because positions shift after earlier removals.
                new RemoveWishlistTask(item).execute();
            }
        });
    }

    @Override
    public int getItemCount() {
        return wishlistList.size();
    }

    private class RemoveWishlistTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Built with the adapter's context when the task is created, so that context has to be
         * able to show a dialog.
         */
        private ProgressDialog mProgressDialog = new ProgressDialog(context);
        private Wishlist item;
        private String error;

        private RemoveWishlistTask(Wishlist item) {
            this.item = item;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled and stays until onPostExecute dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(context.getResources().getString(R.string.wish_list_removing));
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            // The entry is identified by requester, type, title, author and stars; the type id and
            // image name are not sent.
            pairs.add(new BasicNameValuePair("wishlistRequesterID", utility.readString(context, "UserID")));
            pairs.add(new BasicNameValuePair("wishlistRequesterName", utility.readString(context, "UserRealName")));
            pairs.add(new BasicNameValuePair("wishlistType", item.getwishlistType()));
            pairs.add(new BasicNameValuePair("wishlistTitle", item.getwishlistTitle()));
            pairs.add(new BasicNameValuePair("wishlistAuthor", item.getwishlistAuthor()));
            pairs.add(new BasicNameValuePair("wishlistStars", item.getwishlistStars() + ""));
            JSONObject jsonObjectResult = jsonParser.makeHttpRequest(RemoveWishlist_URL, pairs);
            // A null answer from JSONParser is reported as a missing connection.
            if (jsonObjectResult == null) {
                error = "No Internet Connection";
                return false;
            }
            try {
                // Only success == 1 counts. Any other value uses the server's "message" as the
                // error, and a missing key or wrong type ends in "error in object".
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
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            if (result) {
                // The position is looked up again here because the list may have changed while the
                // request ran; if the item is already gone (index -1), nothing is removed, but the
                // success toast still shows.
                int position = wishlistList.indexOf(item);
                if (position >= 0) {
                    wishlistList.remove(position);
                    notifyItemRemoved(position);
                }
                Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.toast_succ_removed), Toast.LENGTH_LONG).show();
                if (wishlistList.isEmpty()) {
                    // Runs only after the last row goes, passing 0 so the wishlist page can switch
                    // to its empty state.
                    new FragmentMyWishlist().updateMyWishlistPage(0, context);
                }
            } else {
                Toast.makeText(context.getApplicationContext(), error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
