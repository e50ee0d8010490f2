/*
 * Shows a book's reviews in a list and lets a logged-in user post a new one. The host passes the
 * review list, book ID and name through displayReviews after the view is created. Tapping any of
 * the five page stars opens a rating dialog, and its submit button starts SetReviewTask. That task
 * posts the review to the server and, on success, starts GetBookTask, which reloads the book's
 * reviews and refills the list the adapter shows. Both tasks write the shared jsonObjectResult and
 * touch the screen only while the fragment is still added.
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

public class FragmentPageBookReview extends Fragment implements View.OnClickListener {

    /**
     * Scratch fields that GetBookTask overwrites for each review it parses, on its background
     * thread, before building a Review from them.
     */
    Bitmap reviewIcon;
    String reviewText,reviewDate,reviewWriterName,reviewType;
    int reviewID,reviewTypeID,reviewStars,reviewWriterID;
    /**
     * Set only by displayReviews. Before any call they hold 0 and null, and onClick and
     * SetReviewTask always use the last values passed.
     */
    int BookID;
    String BookName;


    /**
     * Base address read from stored settings in onCreateView. The endpoint URLs below are built by
     * appending a script path to it, so they are only valid after the view is created.
     */
    private String Server_URL;
    private String READBook_URL;
    private String Wishlist_URL;
    private String WishlistRemove_URL;
    private String Review_URL;
    private JSONParser jsonParser = new JSONParser();
    /**
     * Holds the last server reply. It is written from the background threads of both tasks and
     * read back by the same task right after its request.
     */
    private JSONObject jsonObjectResult = null;
    private Utility utility = new Utility();
    private List<Review> reviewList = new ArrayList<Review>();

    Bitmap image,star_filled,star_empty,heart_filed,heart_empty;
    ImageView mStar1,mStar2,mStar3,mStar4,mStar5;

    /**
     * Read once in onCreateView. A value of 1 lets the stars open the review dialog, and any other
     * value shows a not-logged-in toast. A login made later is not seen until the view is created
     * again.
     */
    private int LoginStatus = 0;
    View rootView;

    /*Recycler View For Reviews*/
    private RecyclerView recyclerView;
    private ReviewsAdapter mAdapter;
    /**
     * Rating passed into SetReviewTask. It starts at 3, and because it is a field it keeps the
     * last star tapped across dialogs. A dialog submitted without a star tap therefore sends the
     * previous rating.
     */
    int review_stars=3;

    public FragmentPageBookReview() {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The star views and URLs exist only after this runs, so displayReviews and onClick depend
        // on it having been called.
        rootView = inflater.inflate(R.layout.page_book_reviews, container, false);
        Server_URL = utility.readString(getActivity(), "Server_URL");
        READBook_URL = Server_URL + "SudaBookie/readBookInfo.php";
        Wishlist_URL = Server_URL + "SudaBookie/uploadWishlist.php";
        WishlistRemove_URL = Server_URL + "SudaBookie/removeWishlist.php";
        Review_URL = Server_URL + "SudaBookie/uploadReview.php";
        LoginStatus = utility.readNumber(getActivity(), "LoginStatus");
        // Decoded once here and reused by every dialog's star listeners to show the chosen rating.
        star_filled = BitmapFactory.decodeResource(this.getActivity().getResources(), R.drawable.star_filled);
        star_empty = BitmapFactory.decodeResource(this.getActivity().getResources(), R.drawable.star_empty);
        heart_filed = BitmapFactory.decodeResource(this.getActivity().getResources(), R.drawable.heart_filled);
        heart_empty = BitmapFactory.decodeResource(this.getActivity().getResources(), R.drawable.heart_empty);

        mStar1 = (ImageView) rootView.findViewById(R.id.star1Review);
        mStar2 = (ImageView) rootView.findViewById(R.id.star2Review);
        mStar3 = (ImageView) rootView.findViewById(R.id.star3Review);
        mStar4 = (ImageView) rootView.findViewById(R.id.star4Review);
        mStar5 = (ImageView) rootView.findViewById(R.id.star5Review);

        // The fragment handles all five taps itself. onClick treats them alike, so the page star
        // that was tapped does not set the rating.
        mStar1.setOnClickListener(this);
        mStar2.setOnClickListener(this);
        mStar3.setOnClickListener(this);
        mStar4.setOnClickListener(this);
        mStar5.setOnClickListener(this);

        return rootView;

    }

    /**
     * The adapter keeps the list passed in, and it becomes this fragment's reviewList, which
     * GetBookTask refills before notifying this adapter. Each call adds one more divider
     * decoration to the same RecyclerView.
     */
    void displayReviews(List<Review> reviewList, int nBookID,String strBookName)
    {
        this.reviewList = reviewList;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.book_reviews);
        mAdapter = new ReviewsAdapter(getActivity(), reviewList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new MyDividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, 30));
        recyclerView.setAdapter(mAdapter);
        BookID = nBookID;
        BookName = strBookName;
    }

    @Override
    public void onClick(View v) {
        if (v == mStar1 || v == mStar2 || v == mStar3 || v == mStar4 || v == mStar5)
        {
            if(LoginStatus==1) {
                // A new dialog is built on every tap, and its listeners are bound to its own star
                // views and text field.
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.dialog_review);
                final TextView review_title = (TextView) dialog.findViewById(R.id.review_title);
                final EditText review_text = (EditText) dialog.findViewById(R.id.review_text);
                final Button review_submit = (Button) dialog.findViewById(R.id.review_submit);
                final ImageView star1 = (ImageView) dialog.findViewById(R.id.star1);
                final ImageView star2 = (ImageView) dialog.findViewById(R.id.star2);
                final ImageView star3 = (ImageView) dialog.findViewById(R.id.star3);
                final ImageView star4 = (ImageView) dialog.findViewById(R.id.star4);
                final ImageView star5 = (ImageView) dialog.findViewById(R.id.star5);

                review_title.setText(BookName);
                dialog.show();

                star1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each star listener fills its star and the stars before it and empties
                        // the rest. Tapping star 3 gives filled, filled, filled, empty, empty and
                        // sets review_stars to 3.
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

                review_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text is not trimmed, so text made only of spaces counts as written
                        // and is sent. Empty text keeps the dialog open and shows a toast.
                        String reviewtext = review_text.getText().toString();
                        if(!reviewtext.isEmpty()) {
                            // The writer ID, name and icon number are read from stored settings at
                            // submit time. The review is typed "Book" and targets BookID, which
                            // GetBookTask later uses to reload the list.
                            new SetReviewTask("Book",BookID,utility.readString(getActivity(),"UserID"),utility.readString(getActivity(),"UserRealName"),review_stars,reviewtext,utility.readNumber(getActivity(),"iconSelected")).execute();
                            dialog.dismiss();
                        }
                        else
                        {
                            Toast.makeText(getActivity(), "Write your Thoughts First!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            else
            {
                Toast.makeText(getActivity(), "Your are Not Logged in!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class GetBookTask extends AsyncTask<Void, Void, Boolean> {
        private String error;
        private int ID;
        private String RequesterID;
        private ArrayList<Review> reviews = new ArrayList<>();
        /**
         * Created when the task is constructed, so a task must be built while the fragment still
         * has an activity.
         */
        private ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
        private GetBookTask(int bookID,String requesterID) {
            super();
            this.ID = bookID;
            this.RequesterID = requesterID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelling only closes the spinner. The empty listener does not stop the task, and
            // its result still applies to the list.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage("Fetching Book Info...");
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
            List<NameValuePair> data = new ArrayList<NameValuePair>();
            data.add(new BasicNameValuePair("BookID", ID + ""));
            data.add(new BasicNameValuePair("wishlistRequesterID", this.RequesterID));
            // A null reply is reported as no connection. A reply without an integer success field
            // throws and ends in the catch below.
            jsonObjectResult = jsonParser.makeHttpRequest(READBook_URL, data);
            if (jsonObjectResult == null) {
                error = "No Internet Connection";
                return false;
            }
            try {
                if (jsonObjectResult.getInt("success") == 1)
                {
                    // The array is not kept. The call throws only when BookInfo is missing or is
                    // not an array, and that sends the task to the catch as a failure.
                    jsonObjectResult.getJSONArray("BookInfo");
                    // The reviews are read into this task's own list, which onPostExecute puts in
                    // reviewList only on success, so a failed fetch leaves the previous reviews.

                    if(jsonObjectResult.getInt("successReview") == 1)
                    {
                        JSONArray review = jsonObjectResult.getJSONArray("ReviewsInfo");
                        // Walks the array from its end, so the list is reversed: entries 0, 1, 2
                        // come out as 2, 1, 0. If successReview is not 1, the task still returns
                        // true with no reviews, which empties the shown list.
                        for (int i = review.length() - 1; i >= 0; i--)
                        {
                            JSONObject reviewObject = review.getJSONObject(i);
                            reviewID = reviewObject.getInt("reviewID");
                            reviewType = reviewObject.getString("reviewType");
                            reviewTypeID = reviewObject.getInt("reviewTypeID");
                            reviewWriterID = reviewObject.getInt("reviewWriterID");
                            reviewWriterName = reviewObject.getString("reviewWriterName");
                            reviewStars = reviewObject.getInt("reviewStars");
                            reviewText = reviewObject.getString("reviewText");
                            reviewDate = reviewObject.getString("reviewDate");
                            // The writer's icon number picks a stored bitmap key. For example,
                            // icon 4 loads UserIconBitmap4.
                            reviewIcon = utility.loadBitmap(getActivity(),"UserIconBitmap"+reviewObject.getInt("reviewWriterIcon"));
                            Review mReview = new Review(reviewID, reviewType,reviewTypeID,reviewWriterID,reviewWriterName,reviewStars,reviewText,reviewDate,reviewIcon,1);
                            reviews.add(mReview);
                        }
                    }
                    return true;
                }
                // Any success value other than 1 fails the task with the server's own message.
                error = jsonObjectResult.getString("message");
                return false;
            }
            catch (Exception e) {
                error = "error in object";
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            // A tab whose page has gone (rotation, back) has no screen to show the result on.
            if(!isAdded()) {
                return;
            }
            if(result) {
                Toast.makeText(getActivity(), "Review Fetched!!", Toast.LENGTH_LONG).show();
                // Refilled in place so that the adapter, which holds this same list, sees the new
                // rows. mAdapter must already have been set by displayReviews, or this step has no
                // adapter to notify.
                reviewList.clear();
                reviewList.addAll(reviews);
                mAdapter.notifyDataSetChanged();
                if(reviewList.isEmpty()) {
                    Toast.makeText(getActivity(), "reviewList Is empty!!", Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                // Exceptions are swallowed, so an unshowable toast does not crash.
                try {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                }
                catch (Exception e)
                {

                }
            }
        }
    }


    private class SetReviewTask extends AsyncTask<Void, Void, Boolean> {
        private String error;
        private String reviewType;
        private String reviewWriterID;
        private String reviewWriterName;
        private String reviewText;
        private int reviewTypeID;
        private int reviewStars;
        private int reviewWriterIcon;
        /**
         * Not cancelable, unlike the fetch spinner, so the user waits until the post finishes.
         */
        private ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
        private SetReviewTask(String strReviewType,int nReviewTypeID,String strReviewWriterID,String strReviewWriterName,int nReviewStars,String strReviewText,int nReviewWriterIcon) {
            super();
            this.reviewType = strReviewType;
            this.reviewTypeID = nReviewTypeID;
            this.reviewWriterID = strReviewWriterID;
            this.reviewWriterName = strReviewWriterName;
            this.reviewStars = nReviewStars;
            this.reviewText = strReviewText;
            this.reviewWriterIcon = nReviewWriterIcon;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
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
            List<NameValuePair> data = new ArrayList<NameValuePair>();
            // The fields are sent as text pairs. Numbers are turned into strings by appending an
            // empty string, so a rating of 4 is sent as "4".
            data.add(new BasicNameValuePair("reviewType", reviewType));
            data.add(new BasicNameValuePair("reviewTypeID", reviewTypeID + ""));
            data.add(new BasicNameValuePair("reviewWriterID", reviewWriterID + ""));
            data.add(new BasicNameValuePair("reviewWriterName", reviewWriterName));
            data.add(new BasicNameValuePair("reviewStars", reviewStars + ""));
            data.add(new BasicNameValuePair("reviewText", reviewText));
            data.add(new BasicNameValuePair("reviewWriterIcon", reviewWriterIcon + ""));
            // Posts to uploadReview.php. A null reply is reported as no connection.
            jsonObjectResult = jsonParser.makeHttpRequest(Review_URL, data);
            if (jsonObjectResult == null) {
                error = "No Internet Connection";
                return false;
            }
            try {
                // Only a success value of 1 counts. Any other value fails with the server's
                // message, and a missing field ends in the catch.
                if (jsonObjectResult.getInt("success") == 1) {
                    return true;
                }
                error = jsonObjectResult.getString("message");
                return false;
            } catch (Exception e) {
                error = "error in object";
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            // A tab whose page has gone (rotation, back) has no screen to show the result on.
            if(!isAdded()) {
                return;
            }
            if(result) {
                Toast.makeText(getActivity(), "Successfully Added", Toast.LENGTH_LONG).show();
                // After a successful post the reviews are fetched again, which replaces the shown
                // list with the server's current reviews, the new one included.
                new GetBookTask(BookID, utility.readString(getActivity().getApplicationContext(), "UserID")).execute();
            }
            else
            {
                try {
                    // Any exception from the toast is swallowed, as in GetBookTask.
                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                }
                catch (Exception e)
                {

                }
            }

        }
    }
}
