/*
 * Loads the signed-in user's magazine subscriptions from the server and shows them in a vertical
 * list. onCreateView reads the server address and user ID from preferences, binds the RecyclerView
 * to the shared list and starts a GetSubscriptionsTask. onResume starts another task only when the
 * stored SubscriptionCancel number is 1, and updateMyMagazineSubscriptionPage starts one on
 * demand. Each task posts the user ID, parses the JSON reply off the main thread into its own
 * list, then on the main thread either swaps those rows in or shows a connection or
 * no-subscriptions message in the info view. Tasks depend on the URL, views and adapter that
 * onCreateView sets, so it must run first.
 */
package com.solsaren.papertownsd;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * A simple {@link Fragment} subclass.
 */
public class FragmentMyMagazinesSubscription extends Fragment {
    /**
     * READSUBSCRIPTIONS_URL is plain concatenation of Server_URL and the script path, with no
     * separator added, so the stored address must already end in one.
     */
    private String Server_URL, READSUBSCRIPTIONS_URL,UserID;
    // JSON parser class
    private JSONParser jsonParser = new JSONParser();
    /**
     * Holds the reply of the latest request; each task overwrites it from its background thread.
     */
    private JSONObject jsonObjectResult = null;
    /**
     * The adapter holds this same list instance. The task refills it in place on the main thread,
     * so notifyDataSetChanged shows the new rows. Assigning a new list here would leave the adapter
     * showing the old one.
     */
    private List<MagazineSubscription> MagazineSubscription = new ArrayList<>();
    private Utility utility = new Utility();
    private TextView title,info;
    /**
     * Progress marker written while parsing entries and appended to the error text when parsing
     * fails.
     */
    private int counter;
    private RecyclerView recyclerView;
    private MagazineSubsriptionAdapter mAdapter;

    public FragmentMyMagazinesSubscription() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The same layout serves the orders and wishlist pages, so it supplies the title, info and
        // recycler_view ids used below.
        View view = inflater.inflate(R.layout.content_wishlist_order_requestedbooks, container, false);
        Server_URL = utility.readString(getActivity(), "Server_URL");
        READSUBSCRIPTIONS_URL = Server_URL + "SudaBookie/readMagazineSubsription.php";
        // Get user information from the shared preferences
        UserID = utility.readString(getActivity(), "UserID");
        title = (TextView) view.findViewById(R.id.title);
        info = (TextView) view.findViewById(R.id.info);
        // Get a reference to the RecyclerView
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // The adapter is handed the field list itself, which is why the task later refills that
        // list instead of replacing it.
        mAdapter = new MagazineSubsriptionAdapter (getActivity(), MagazineSubscription);
        // create LinearLayoutManager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // adding custom divider line with padding 40
        recyclerView.addItemDecoration(new MyDividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, 40));
        recyclerView.setAdapter(mAdapter);
        // A new task object is built for every load because an AsyncTask instance can be executed
        // only once.
        try {
            new GetSubscriptionsTask(UserID).execute();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The flag is not reset here, so every resume reloads while it stays 1. When it is 1
            // on first display, this and onCreateView each start a load.
            int subscriptionCancel =  utility.readNumber(getActivity(),"SubscriptionCancel");
            if(subscriptionCancel == 1){
                new GetSubscriptionsTask(UserID).execute();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Exception: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * *****************************Get the subscriptions from the database**********************************
     */
    class GetSubscriptionsTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * error keeps a text description of the failure, and subscriptionRequesterID is the user
         * ID sent as the request parameter.
         */
        private String error, subscriptionRequesterID;
        private ProgressDialog mProgressDialog;
        /**
         * 0 means no reply came back (connection failure); 1 means the server answered with a
         * failure or the reply could not be read. onPostExecute picks its message from this.
         */
        private int statues=0;
        // Filled in the background; copied into MagazineSubscription only in onPostExecute.
        private ArrayList<MagazineSubscription> subscriptions = new ArrayList<>();

        private GetSubscriptionsTask(String subscriptionRequesterID) {
            this.subscriptionRequesterID = subscriptionRequesterID;
            // The dialog is created with the current activity, so the task must be constructed
            // while the fragment has one.
            mProgressDialog = new ProgressDialog(getActivity());

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set progressbar message
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage(getResources().getString(R.string.order_subs_fetch));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    info.setVisibility(View.VISIBLE);
                    info.setText(getResources().getString(R.string.page_error_connection));
                }
            });
            // Show progressbar
            mProgressDialog.show();

        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("subscriptionRequesterID", subscriptionRequesterID));
            // Blocking network call, allowed here because doInBackground runs off the main thread;
            // a null reply is treated as no connection.
            jsonObjectResult = jsonParser.makeHttpRequest(READSUBSCRIPTIONS_URL, params);
            if (jsonObjectResult == null) {
                error = "No Internet Connection";
                return false;
            } else {
                try {
                    // A missing or non-numeric "success" throws and lands in the catch below,
                    // giving the no-subscriptions message rather than the connection one.
                    int success = jsonObjectResult.getInt("success");
                    if (success == 1) {
                        // getJSONArray throws when the key is absent, which also ends in the catch
                        // below.
                        JSONArray MagazineSubscriptionInfo = jsonObjectResult.getJSONArray("MagazineSubscriptionInfo");
                        // The shown list is replaced only when every entry was read. Any failure
                        // leaves the previous rows.
                        counter=0;
                        // loop from the last entry to the first
                        for (int x = MagazineSubscriptionInfo.length()-1; x >= 0; x--) {
                            // counter marks the step reached for the current entry. For example,
                            // if an entry lacks "MagazineImage", the read throws while counter is
                            // 1 and error becomes "error in object1".
                            counter=1;
                            // Because of the reversed loop, a server array [A, B, C] produces the
                            // list [C, B, A].
                            JSONObject subscriptionObj = MagazineSubscriptionInfo.getJSONObject(x);
                            int subscriptionID = subscriptionObj.getInt("subscriptionID");
                            int subscriptionRequesterID = subscriptionObj.getInt("subscriptionRequesterID");
                            String subscriptionRequesterName = subscriptionObj.getString("subscriptionRequesterName");
                            int subscriptionMagazineID = subscriptionObj.getInt("subscriptionMagazineID");
                            String subscriptionMagazineName = subscriptionObj.getString("subscriptionMagazineName");
                            String subscriptionType = subscriptionObj.getString("subscriptionType");
                            int subscriptionNumberPerIssue = subscriptionObj.getInt("subscriptionNumberPerIssue");
                            // getInt accepts numbers or numeric strings and drops any fraction, so
                            // 12.5 becomes 12; any other value throws and fails the whole load.
                            int subscriptionIssuePrice = subscriptionObj.getInt("subscriptionIssuePrice");
                            int subscriptionIssueTotalPrice = subscriptionObj.getInt("subscriptionIssueTotalPrice");
                            // getString turns non-string values into text but throws on a missing
                            // key.
                            String subscriptionStartData = subscriptionObj.getString("subscriptionStartData");
                            String subscriptionStatus = subscriptionObj.getString("subscriptionStatus");
                            String MagazineImage =subscriptionObj.getString("MagazineImage");
                            String OrderPayment = subscriptionObj.getString("OrderPayment");
                            String OrderCollection = subscriptionObj.getString("OrderCollection");
                            String subscriptionNote = subscriptionObj.getString("subscriptionNote");
                            // Every subscription loaded here is created with newImage set to 1, so the adapter downloads its cover.
                            int newImage = 1;
                            MagazineSubscription o = new MagazineSubscription(subscriptionID, subscriptionRequesterID,subscriptionRequesterName,subscriptionMagazineID, subscriptionMagazineName, subscriptionType, subscriptionNumberPerIssue,
                                    subscriptionIssuePrice, subscriptionIssueTotalPrice, subscriptionStartData, subscriptionStatus, MagazineImage, OrderPayment, OrderCollection,subscriptionNote, newImage);
                            counter=2;
                            subscriptions.add(o);
                            counter=3;
                        }
                        // An empty array still returns true: the shown rows are cleared and the
                        // info view is hidden, so no empty-page message appears.
                        return true;
                    } else{
                        // If "message" is itself missing, this throws and the catch overwrites
                        // error with its own text.
                        error=jsonObjectResult.getString("message");
                        statues=1;
                        return false;
                    }

                } catch (Exception e) {
                    error="error in object"+counter;
                    statues=1;
                    //any error is just happen when there is not magazine subscription
                    return false;
                }
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Nothing is left to show the result on once the page was left or rebuilt (a rotation)
            // while loading; its dialog is gone by then.
            if (!isAdded()) {
                // Returning here also skips dismissing the dialog.
                return;
            }
            try{
                mProgressDialog.dismiss();
                if (result) {
                    // Clearing and refilling happen together on the main thread right before the
                    // notify, so the adapter never binds from a half-filled list.
                    MagazineSubscription.clear();
                    MagazineSubscription.addAll(subscriptions);
                    // hides a message an earlier load or a cancelled dialog left
                    info.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Only a null reply leaves statues at 0, so this branch means the server was
                    // not reached.
                    if(statues == 0) {
                        info.setVisibility(View.VISIBLE);
                        info.setText(getResources().getString(R.string.page_error_connection));
                    }
                    else{
                        info.setVisibility(View.VISIBLE);
                        info.setText(getResources().getString(R.string.page_subs_magazine_info));
                    }
                }

            }catch (Exception e) {
                Toast.makeText(getActivity(), "Exception: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** ***************************************************************
     *To Update the magazine subscriptions
    /***************************************************************/

    protected void updateMyMagazineSubscriptionPage() {
        // Any exception from building or starting the task is discarded without a message, unlike
        // in onCreateView and onResume.
        try {
            new GetSubscriptionsTask(UserID).execute();
        } catch (Exception e) {
        }

    }

}
