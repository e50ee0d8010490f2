/*
 * Shows a magazine's reader reviews in a vertical list and lets a logged-in user post a new rating
 * and review. The host calls displayReviews first, which binds the list to a ReviewsAdapter and
 * stores the magazine id and name. Tapping any of the five star views then opens a rating dialog,
 * whose submit button starts SetReviewTask. That task posts the review to the upload endpoint and,
 * on success, starts GetMagazineTask. GetMagazineTask fetches the magazine's reviews again and
 * refills the shared reviewList in place before notifying the adapter. Both tasks write the one
 * jsonObjectResult field and build their URLs from the Server_URL read through Utility in
 * onCreateView.
 */
package com.solsaren.papertownsd;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentPageMagazineReview extends Fragment implements View.OnClickListener {
    private JSONParser jsonParser = new JSONParser();
    /**
     * Holds the latest server reply; each task overwrites it from its background thread and then
     * reads it back in the same doInBackground.
     */
    private JSONObject jsonObjectResult = null;
    private Utility utility = new Utility();
    View rootView;
    /**
     * Decoded once in onCreateView; each dialog star listener swaps its five images between this
     * filled and empty pair.
     */
    Bitmap star_filled, star_empty;
    Bitmap heart_filed, heart_empty;
    private String Server_URL, Review_URL;
    private String READMagazine_URL, Wishlist_URL, WishlistRemove_URL;
    ImageView mStar1, mStar2, mStar3, mStar4, mStar5;
    /**
     * Read once in onCreateView, so onClick checks the value from when the view was created; only
     * 1 lets the rating dialog open.
     */
    private int LoginStatus = 0;
    private List<Review> reviewList = new ArrayList<>();
    private RecyclerView recyclerView;
    private ReviewsAdapter mAdapter;
    int MagazineID; String MagazineName;
    /**
     * Scratch fields that GetMagazineTask overwrites for each review item before building its
     * Review, so afterwards they hold only the last item read.
     */
    int reviewID, reviewTypeID, reviewWriterID, reviewStars;
    String reviewType, reviewWriterName, reviewText, reviewDate;
    Bitmap reviewIcon, image;
    /**
     * Rating the submit button sends, kept as a field so the star listeners can set it; it starts
     * at 3, and opening a new dialog does not reset it, so it keeps the last star tapped.
     */
    int review_stars = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.page_magazine_reviews, container, false);

        // Each endpoint is this base plus a fixed path, so the stored base needs its own trailing
        // separator, as in base followed by SudaBookie/uploadReview.php.
        Server_URL = utility.readString(getActivity(), "Server_URL");
        READMagazine_URL = Server_URL + "SudaBookie/readMagazineInfo.php";
        Wishlist_URL = Server_URL + "SudaBookie/uploadWishlist.php";
        WishlistRemove_URL = Server_URL + "SudaMagazineie/removeWishlist.php";
        Review_URL = Server_URL + "SudaBookie/uploadReview.php";

        LoginStatus = utility.readNumber(getActivity(), "LoginStatus");

        star_filled = BitmapFactory.decodeResource(getActivity().getResources(),R.drawable.star_filled);
        star_empty = BitmapFactory.decodeResource(getActivity().getResources(),R.drawable.star_empty);
        heart_filed = BitmapFactory.decodeResource(getActivity().getResources(),R.drawable.heart_filled);
        heart_empty = BitmapFactory.decodeResource(getActivity().getResources(),R.drawable.heart_empty);


        mStar1 = (ImageView) rootView.findViewById(R.id.star1Review);
        mStar2 = (ImageView) rootView.findViewById(R.id.star2Review);
        mStar3 = (ImageView) rootView.findViewById(R.id.star3Review);
        mStar4 = (ImageView) rootView.findViewById(R.id.star4Review);
        mStar5 = (ImageView) rootView.findViewById(R.id.star5Review);

        // All five share this fragment's onClick, which treats them alike, so which star is tapped
        // does not preset the rating in the dialog.
        mStar1.setOnClickListener(this);
        mStar2.setOnClickListener(this);
        mStar3.setOnClickListener(this);
        mStar4.setOnClickListener(this);
        mStar5.setOnClickListener(this);

        return rootView;
    }


    /**
     * Shows the given reviews in the list and remembers the magazine they belong to.
     */
    void displayReviews(List<Review> reviewList, int Magazine_ID, String Magazine_name) {

        // The list given becomes this fragment's reviewList, which GetMagazineTask refills before
        // notifying this adapter.
        this.reviewList = reviewList;
        // Needs onCreateView to have run first, since rootView is only set there.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.magazine_reviews);

        // Replacing reviewList with a new object later would leave this adapter still showing the
        // old one.
        mAdapter = new ReviewsAdapter(getActivity(), reviewList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new MyDividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, 30));
        recyclerView.setAdapter(mAdapter);


        // The id is sent with a new review and used for the re-fetch after upload; the name
        // becomes the dialog title.
        this.MagazineID = Magazine_ID;
        this.MagazineName = Magazine_name;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view fall through with no effect.
        if(v == mStar1 || v == mStar2 || v == mStar3 || v == mStar4 || v == mStar5){
            if (LoginStatus == 1){
                // A fresh dialog is built on each tap, and its star and submit listeners close
                // over these local views.
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.dialog_review);

                final TextView mTitle = (TextView) dialog.findViewById(R.id.review_title);
                final EditText mReviewText = (EditText) dialog.findViewById(R.id.review_text);
                Button mSubmit = (Button) dialog.findViewById(R.id.review_submit);
                final ImageView star1 = (ImageView) dialog.findViewById(R.id.star1);
                final ImageView star2 = (ImageView) dialog.findViewById(R.id.star2);
                final ImageView star3 = (ImageView) dialog.findViewById(R.id.star3);
                final ImageView star4 = (ImageView) dialog.findViewById(R.id.star4);
                final ImageView star5 = (ImageView) dialog.findViewById(R.id.star5);

                mTitle.setText(MagazineName);

                dialog.show();

                // Each star listener sets review_stars to its position and fills that many images
                // from the left; for example, star3 fills star1 to star3 and empties star4 and
                // star5.
                star1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        review_stars = 1;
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
                        review_stars = 2;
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
                        review_stars = 3;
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
                        review_stars = 4;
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
                        review_stars = 5;
                        star1.setImageBitmap(star_filled);
                        star2.setImageBitmap(star_filled);
                        star3.setImageBitmap(star_filled);
                        star4.setImageBitmap(star_filled);
                        star5.setImageBitmap(star_filled);
                    }
                });

                mSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only zero-length text is refused, which keeps the dialog open with a
                        // toast; text made only of spaces passes.
                        String thoughts = mReviewText.getText().toString();
                        if(!thoughts.isEmpty()){

                            // Writer id and name are read as stored strings, and the icon number
                            // is sent so that GetMagazineTask can later load the matching
                            // UserIconBitmap image.
                            String reviewWriterID = utility.readString(getActivity(), "UserID");
                            String reviewWriterName = utility.readString(getActivity(), "UserRealName");
                            int reviewWriterIcon = utility.readNumber(getActivity(), "iconSelected");

                            // The literal Magazine and MagazineID go to the server as reviewType
                            // and reviewTypeID.
                            new SetReviewTask("Magazine" ,MagazineID ,reviewWriterID ,reviewWriterName ,review_stars ,thoughts ,reviewWriterIcon).execute();

                            // Dismissed right after the task starts; the task's own progress
                            // dialog then covers the upload.
                            dialog.dismiss();
                        }
                        else{
                            Toast.makeText(getActivity(), "Write your Thoughts First!!", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

            }
            else{
                Toast.makeText(getActivity(), "Your are Not Logged in!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches one magazine's reviews; it relies on displayReviews having run first, because
     * onPostExecute uses the mAdapter and reviewList set there.
     */
    private class GetMagazineTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Built with getActivity() when the task is constructed, so the task must be created while
         * the fragment is attached.
         */
        private ProgressDialog mProgressDialog = new ProgressDialog(getActivity());

        private int ID;
        private String RequesterID ;
        private String error;
        private ArrayList<Review> reviews = new ArrayList<>();

        private GetMagazineTask(int id,String requester_id) {
            ID = id;
            RequesterID = requester_id;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Cancelling only hides the spinner; the empty listener leaves the fetch running, and
            // onPostExecute still applies its result.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage("Fetching Magazine Info...");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            List<NameValuePair> pairs = new ArrayList<>();
            // The id goes as text, and RequesterID is the caller's stored UserID.
            pairs.add(new BasicNameValuePair("MagazineID", ""+ID));
            pairs.add(new BasicNameValuePair("wishlistRequesterID", RequesterID));

            jsonObjectResult = jsonParser.makeHttpRequest(READMagazine_URL, pairs);

            // A null reply is treated as no connection.
            if (jsonObjectResult == null) {
                error = "No Internet Connection";
                return false;
            } else {

                try {
                    // A missing success or successReview key throws, which lands in the catch
                    // below.
                    Boolean success = jsonObjectResult.getInt("success") == 1;
                    if(success){
                        JSONArray magazineInfo = jsonObjectResult.getJSONArray("MagazineInfo");

                        // The task's own list starts empty, so when successReview is not 1 it stays
                        // empty and the "empty" toast appears. onPostExecute puts it in reviewList.
                        Boolean successReview = jsonObjectResult.getInt("successReview") == 1;
                        if(successReview){
                            JSONArray reviewInfo = jsonObjectResult.getJSONArray("ReviewsInfo");
                            // newest reviews first
                            for (int i= (reviewInfo.length()-1); i >=0  ; i--) {

                                // Reading backward from the last index, for example a length of 3
                                // gives 2, 1, 0, reverses the server's order.
                                JSONObject objItem = reviewInfo.getJSONObject(i);

                                reviewID = objItem.getInt("reviewID");
                                reviewType = objItem.getString("reviewType");
                                reviewTypeID = objItem.getInt("reviewTypeID");
                                reviewWriterID = objItem.getInt("reviewWriterID");
                                reviewWriterName = objItem.getString("reviewWriterName");
                                reviewStars = objItem.getInt("reviewStars");
                                reviewText = objItem.getString("reviewText");
                                reviewDate = objItem.getString("reviewDate");
                                // The icon comes from Utility, not from the server, keyed by the
                                // writer's icon number; for example, 4 gives the key
                                // UserIconBitmap4.
                                reviewIcon = utility.loadBitmap(getActivity(), "UserIconBitmap"+objItem.getInt("reviewWriterIcon"));

                                Review rev = new Review(reviewID, reviewType, reviewTypeID, reviewWriterID, reviewWriterName, reviewStars, reviewText, reviewDate, reviewIcon, 1);
                                reviews.add(rev);

                            }
                        }


                    }else{
                        // A reply whose success is not 1 shows the server's own message.
                        error = jsonObjectResult.getString("message");
                        return false;
                    }

                } catch (Exception e) {
                    // A parse failure partway through leaves reviewList as it was.
                    error = "error in object";
                    return false;
                }

            }
            // Success here also covers a reply with no reviews, which leaves reviews empty.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            // Dismissed before the isAdded check so the spinner never outlives the task.
            mProgressDialog.dismiss();
            // A tab whose page has gone (rotation, back) has no screen to show the result on.
            if (!isAdded()) {
                return;
            }

            if (success) {

                Toast.makeText(getActivity(), "Review Fetched!!", Toast.LENGTH_LONG).show();
                // Cleared and refilled in place rather than reassigned, which keeps the adapter's
                // list reference valid.
                reviewList.clear();
                reviewList.addAll(reviews);
                mAdapter.notifyDataSetChanged();

                if(reviewList.isEmpty()){
                    Toast.makeText(getActivity(), "reviewList Is empty!!", Toast.LENGTH_LONG).show();
                }
            } else {
                // The catch keeps an unshowable toast from crashing.
                try {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                } catch (Exception e) {}
            }

        }
    }

    /**
     * Uploads one review built from the dialog's values, then re-fetches the list on success.
     */
    private class SetReviewTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog mProgressDialog = new ProgressDialog(getActivity());

        private String reviewType;
        private int reviewTypeID;
        private String reviewWriterID ;
        private String reviewWriterName;
        private int reviewStars;
        private String reviewText;
        private int reviewWriterIcon;

        private String error;

        private SetReviewTask(String reviewType, int reviewTypeID, String reviewWriterID, String reviewWriterName, int reviewStars, String reviewText, int reviewWriterIcon ) {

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

            // Not cancelable, so the user waits until the upload returns.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Setting Review...");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            List<NameValuePair> param = new ArrayList<>();
            param.add(new BasicNameValuePair("reviewType", this.reviewType));
            param.add(new BasicNameValuePair("reviewTypeID", ""+this.reviewTypeID));
            // reviewWriterID here is the UserID string read at submit time, so the empty-string
            // prefix leaves it unchanged.
            param.add(new BasicNameValuePair("reviewWriterID", ""+this.reviewWriterID));
            param.add(new BasicNameValuePair("reviewWriterName", this.reviewWriterName));
            param.add(new BasicNameValuePair("reviewStars", ""+this.reviewStars));
            param.add(new BasicNameValuePair("reviewText", this.reviewText));
            param.add(new BasicNameValuePair("reviewWriterIcon", ""+this.reviewWriterIcon));

            // Overwrites the shared jsonObjectResult, the same field GetMagazineTask uses.
            jsonObjectResult = jsonParser.makeHttpRequest(Review_URL, param);

            if (jsonObjectResult == null) {
                error = "No Internet Connection";
                return false;
            } else {


                try {
                    // Only a success value of 1 counts; any other number returns false with the
                    // server's message.
                    Boolean success = jsonObjectResult.getInt("success") == 1;
                    if(success){
                        return true;
                    }else{
                        error = jsonObjectResult.getString("message");
                        return false;
                    }

                } catch (Exception e) {
                    error = "error in object";
                    return false;
                }

            }


        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            mProgressDialog.dismiss();
            // A tab whose page has gone (rotation, back) has no screen to show the result on.
            if (!isAdded()) {
                return;
            }

            if (success) {
                Toast.makeText(getActivity(), "Successfully Added", Toast.LENGTH_LONG).show();
                // Re-fetches with the stored UserID so that the new review appears in the list.
                new GetMagazineTask(MagazineID, utility.readString(getActivity().getApplicationContext(), "UserID")).execute();
            } else {
                try {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                } catch (Exception e) {}
            }
        }
    }

}
