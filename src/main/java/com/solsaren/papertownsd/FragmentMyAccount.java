/*
 * Shows the user's profile and a list of account actions. onCreateView fills the name, contact and
 * count fields from values Utility keeps under string keys, then builds accountItems entries
 * chosen by whether LoginStatus reads 1, and shows them in a vertical RecyclerView.
 * UserProfileActivitiesTask fetches the book, magazine and order counts from the server in the
 * background and writes them back through Utility under the same keys. On success it refreshes the
 * three count fields from storage; on failure it starts a new task, counted in the fragment's
 * tryCount.
 */
package com.solsaren.papertownsd;

import android.app.ProgressDialog;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FragmentMyAccount extends Fragment {
    private TextView Name, Telephone, Mail, Adress;
    private ImageView Icon;
    private List<accountItems> accountItemsList = new ArrayList<>();
    private RecyclerView recyclerView;
    private accountItemsAdapter mAdapter;
    private JSONParser jsonParser = new JSONParser();
    private JSONObject jsonObjectResult = null;
    private Utility utility = new Utility();
    private TextView booksCount, magazinesCount, ordersCount;
    /**
     * USERDATAURL is built from Server_URL in the same declaration, which works because Server_URL
     * is initialised first.
     */
    private String Server_URL = "https://bookstore.example/",
            USERDATAURL = Server_URL + "app/getProfileActivityInfo.php";

    /**
     * Held by the fragment rather than the task, so it counts failures across a whole chain of
     * retry tasks.
     */
    int tryCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.content_account, container, false);
        Name = rootView.findViewById(R.id.profile_name);
        Telephone = rootView.findViewById(R.id.profile_telephone);
        Mail = rootView.findViewById(R.id.profile_email);
        Adress = rootView.findViewById(R.id.profile_address);

        booksCount = rootView.findViewById(R.id.profile_books);
        magazinesCount = rootView.findViewById(R.id.profile_magazines);
        ordersCount = rootView.findViewById(R.id.profile_orders);

        Icon = rootView.findViewById(R.id.profile_icon);
        // The icon key is the prefix plus the number stored under "iconSelected", so a stored 3
        // loads "UserIconBitmap3".
        Icon.setImageBitmap(utility.loadBitmap(getActivity(),
                "UserIconBitmap" + utility.readNumber(getActivity(), "iconSelected")));

        // Only when LoginStatus reads exactly 1 are the profile fields filled; otherwise they keep
        // what the layout gives them.
        if (utility.readNumber(getActivity(), "LoginStatus") == 1) {
            Name.setText(utility.readString(getActivity(), "UserRealName"));
            Telephone.setText(utility.readString(getActivity(), "UserTelephone"));
            Mail.setText(utility.readString(getActivity(), "UserEmail"));
            Adress.setText(utility.readString(getActivity(), "UserAddress"));

            // The counts shown are the last stored strings; if any read or setText throws, all
            // three fall back to "0".
            try {
                //show to user his current profile state
                booksCount.setText(utility.readString(getActivity(), "UserBooks"));
                magazinesCount.setText(utility.readString(getActivity(), "UserMagazines"));
                ordersCount.setText(utility.readString(getActivity(), "UserOrders"));
            } catch (Exception e) {
                booksCount.setText("0");
                magazinesCount.setText("0");
                ordersCount.setText("0");
            }

            // A null books value resets all three counts to "0", since the task below stores the
            // three values together.
            if (utility.readString(getActivity(), "UserBooks") == null) {
                booksCount.setText("0");
                magazinesCount.setText("0");
                ordersCount.setText("0");
            }

        }

        // One bitmap is decoded and shared by every list entry.
        Bitmap profileActionIcon = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon1);
        // a view made again on the same page lists the items once
        accountItemsList.clear();
        // Signed-in users get nine entries, numbered 3 to 7, 9 and 10, then 1 and 2. Other users
        // get four entries, two of which carry the number 0.
        if (utility.readNumber(getActivity(), "LoginStatus") == 1) {
            accountItemsList.add(new accountItems(3, getActivity().getResources().getString(R.string.drawer_magazine_sub), profileActionIcon));
            accountItemsList.add(new accountItems(4, getActivity().getResources().getString(R.string.drawer_request_book), profileActionIcon));
            accountItemsList.add(new accountItems(5, getActivity().getResources().getString(R.string.drawer_my_wish_list), profileActionIcon));
            accountItemsList.add(new accountItems(6, getActivity().getResources().getString(R.string.drawer_my_request_price), profileActionIcon));
            accountItemsList.add(new accountItems(7, getActivity().getResources().getString(R.string.drawer_my_orders), profileActionIcon));
            accountItemsList.add(new accountItems(9, getActivity().getResources().getString(R.string.page_profile_change_password), profileActionIcon));
            accountItemsList.add(new accountItems(10, getActivity().getResources().getString(R.string.drawer_logout), profileActionIcon));
            accountItemsList.add(new accountItems(1, getActivity().getResources().getString(R.string.drawer_setting), profileActionIcon));
            accountItemsList.add(new accountItems(2, getActivity().getResources().getString(R.string.drawer_about_us), profileActionIcon));
        } else {

            accountItemsList.add(new accountItems(0, getActivity().getResources().getString(R.string.drawer_request_book), profileActionIcon));
            accountItemsList.add(new accountItems(0,getActivity().getResources().getString(R.string.drawer_join_us), profileActionIcon));
            accountItemsList.add(new accountItems(1, getActivity().getResources().getString(R.string.drawer_setting), profileActionIcon));
            accountItemsList.add(new accountItems(2, getActivity().getResources().getString(R.string.drawer_about_us), profileActionIcon));
        }


        recyclerView = rootView.findViewById(R.id.recycler_view);
        mAdapter = new accountItemsAdapter(getActivity(), accountItemsList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new MyDividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, 40));
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        return rootView;
    }

    /**
     * Receives the user id in its constructor. doInBackground posts it as "UserID" and returns
     * true only when the reply has success 1 and all four values are stored; onPostExecute then
     * updates the screen or retries.
     */
    private class UserProfileActivitiesTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * This field belongs to the task and hides the fragment's field of the same name, so
         * replies are kept per task.
         */
        private JSONObject jsonObjectResult = null;
        private String error;
        private ProgressDialog mProgressDialog;
        private String UserID;

        //Constructor
        private UserProfileActivitiesTask(String id) {
            UserID = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            List<NameValuePair> data = new ArrayList<NameValuePair>();
            data.add(new BasicNameValuePair("UserID", UserID));

            // A null reply sets the error text to no connection and returns false, which leads to
            // a retry.
            jsonObjectResult = jsonParser.makeHttpRequest(USERDATAURL, data);

            if (jsonObjectResult == null) {
                error = "No Internet Connection";
                return false;
            }

            try {
                int success = jsonObjectResult.getInt("success");
                if (success == 1) {
                    // In these calls the value comes before the key, the reverse of readString's
                    // argument order. The counts are stored as strings and PickupMARAD as a
                    // number.
                    utility.writeString(getActivity().getBaseContext(), jsonObjectResult.getString("BooksCount"), "UserBooks");
                    utility.writeString(getActivity().getBaseContext(), jsonObjectResult.getString("MagazineCount"), "UserMagazines");
                    utility.writeString(getActivity().getBaseContext(), jsonObjectResult.getString("OrdersCount"), "UserOrders");

                    utility.writeNumber(getActivity().getBaseContext(), jsonObjectResult.getInt("PickupMARAD"), "PickupMARAD");
                    return true;
                } else {
                    // A reply with success other than 1 keeps the server's message in error and
                    // falls through to return false.
                    error = jsonObjectResult.getString("message");
                }
            } catch (Exception ex) {
            }

            // Also reached when getInt or getString throws on a missing or mistyped field; the
            // exception is dropped and the task reports failure.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Runs on the main thread, so the count fields are set here, re-read from storage
            // rather than taken from the reply.
            if (result) {

                try {
                    booksCount.setText(utility.readString(getActivity().getBaseContext(), "UserBooks"));
                    magazinesCount.setText(utility.readString(getActivity().getBaseContext(), "UserMagazines"));
                    ordersCount.setText(utility.readString(getActivity().getBaseContext(), "UserOrders"));

                } catch (Exception ex) {
                    Toast.makeText(getActivity().getBaseContext(), "Exception: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                }

                // After a successful refresh, a long toast shows the stored magazine count.
                Toast.makeText(getActivity().getBaseContext(), "UserMagazines: "
                        + utility.readString(getActivity().getBaseContext(), "UserMagazines"), Toast.LENGTH_LONG).show();

            } else {
                // Consecutive failures raise tryCount from 0 to 7, and each raise starts a new
                // task with the stored "UserID". The eighth failure finds 7, resets the count to 0
                // and stops, so a chain makes at most eight attempts. A success leaves tryCount as
                // it is, and any exception here is shown in a toast.
                try {
                    //Make 7 tries only to recover from profile activity tasks lost.
                    if (tryCount < 7) {
                        tryCount++;
                        new UserProfileActivitiesTask(utility.readString(getActivity().getBaseContext(), "UserID")).execute();
                    } else {
                        tryCount = 0;
                    }
                } catch (Exception ex) {
                    Toast.makeText(getActivity().getBaseContext(), "Exception: " + ex.getMessage(), Toast.LENGTH_LONG).show();

                }
            }
        }
    }


}
