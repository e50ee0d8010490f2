/*
 * Lists the current user's price requests. The user ID and server address saved through Utility
 * are sent to a server script, and the returned rows are shown in a RecyclerView. Each fetch runs
 * in a GetRequestPriceTask: doInBackground posts the ID and parses the JSON reply into a private
 * list. onPostExecute then runs on the main thread and either copies that list into
 * requestPriceList and refreshes the adapter, or shows a message in the info view. onCreateView
 * starts a fetch with a progress dialog and onResume starts one without, so when the page first
 * appears both run and whichever finishes last decides what is shown.
 */
package com.solsaren.papertownsd;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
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

public class FragmentAskPrice extends Fragment {

    private JSONParser jsonParser = new JSONParser();
    /**
     * Holds the latest server reply; written by doInBackground on the worker thread and read only
     * there.
     */
    private JSONObject jsonObjectResult = null;
    private Utility utility = new Utility();
    private int counter;

    private List<RequestPrice> requestPriceList = new ArrayList<>();

    private TextView title;
    private TextView info;

    private CoordinatorLayout coordinatorLayout;

    private String Server_URL, READASKPRICE_URL;
    private String UserID;

    private RequestPriceAdapter mAdapter;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.content_wishlist_order_requestedbooks, container, false);

        // UserID must be read before either task starts, since both task constructors take it as
        // the requester ID.
        UserID = utility.readString(getActivity(), "UserID");
        title = (TextView) rootView.findViewById(R.id.title);
        info = (TextView) rootView.findViewById(R.id.info);

        Server_URL = utility.readString(getActivity(), "Server_URL");
        // No separator is inserted, so the stored base address must end with "/" for the script
        // path to join correctly.
        READASKPRICE_URL = Server_URL + "SudaBookie/readPriceRequest.php";

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // The adapter holds requestPriceList itself. The task fills a list of its own and, on the
        // main thread, copies it into that same instance before notifying, so the field must never
        // be replaced by a new list.
        mAdapter = new RequestPriceAdapter(getActivity(), requestPriceList);

        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        try {
            // firstTime 1 makes this task show the progress dialog and dismiss it when it
            // finishes; an exception from starting the task becomes a toast instead of failing
            // view creation.
            new GetRequestPriceTask(1, UserID).execute();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        return rootView;
    }

    public void onResume() {
        super.onResume();
        try {
            // Runs with firstTime 0, so it refreshes without a dialog; it also runs right after
            // onCreateView when the page is first shown, so that first showing sends two requests.
            new GetRequestPriceTask(0, UserID).execute();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    class GetRequestPriceTask extends AsyncTask<Void, Void, Boolean> {
        private String PriceRequestRequesterID;
        private String error;
        /**
         * Why a fetch failed: 0 when no reply came back, 1 when a reply came but reported failure
         * or could not be parsed; onPostExecute picks its message from it.
         */
        private int statues = 0;
        private int firstTime;
        /** Filled in the background; copied into requestPriceList only in onPostExecute. */
        private ArrayList<RequestPrice> requestPrices = new ArrayList<>();
        /**
         * Built with the activity when the task is constructed, which happens on the main thread
         * in onCreateView or onResume.
         */
        private ProgressDialog mProgressDialog = new ProgressDialog(getActivity());

        private GetRequestPriceTask(int firstTime, String PriceRequestRequesterID) {
            this.firstTime = firstTime;
            this.PriceRequestRequesterID = PriceRequestRequesterID;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so back and outside taps do not close it; the user waits until
            // onPostExecute dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getResources().getString(R.string.ask_price_fetch));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

            // Only the first-load task shows the dialog, and onPostExecute dismisses it under the
            // same test, so a resume refresh never touches it.
            if (firstTime == 1) {
                mProgressDialog.show();
            }
        }

        protected Boolean doInBackground(Void... args) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("PriceRequestRequesterID", PriceRequestRequesterID));

            jsonObjectResult = jsonParser.makeHttpRequest(READASKPRICE_URL, params);
            // A null reply takes the no-connection path with statues 0.
            if (jsonObjectResult == null) {
                error = "No Internet Connection";
                statues = 0;
                return false;
            }

            try {
                // A reply without an integer "success" throws and lands in the catch, giving
                // statues 1.
                int success = jsonObjectResult.getInt("success");
                if (success == 1) {
                    JSONArray arrayResult = jsonObjectResult.getJSONArray("PriceRequestInfo");
                    RequestPrice requestPrice;
                    counter = 0;

                    // Walks the array from its end, so rows appear in reverse of the server's
                    // order: an array [A, B, C] fills requestPrices as C, B, A.
                    for (int i = arrayResult.length() - 1; i >= 0; i--) {
                        JSONObject objectJSON = arrayResult.getJSONObject(i);
                        // Every key must be present with the right type; one bad row throws,
                        // ending with statues 1, and rows already added are never shown because
                        // false is returned.
                        requestPrice = new RequestPrice(objectJSON.getInt("PriceRequestID"), objectJSON.getInt("PriceRequestRequesterID"),
                                objectJSON.getString("PriceRequestType"), objectJSON.getInt("PriceRequestTypeID"), objectJSON.getInt("PriceRequestTypeVendorID"),
                                objectJSON.getString("PriceRequestTypeVendorName"), objectJSON.getString("PriceRequestTitle"), objectJSON.getString("PriceRequestAuthor"),
                                objectJSON.getInt("PriceRequestValue"), objectJSON.getString("PriceRequestDate"), objectJSON.getString("PriceRequestImageName"));
                        requestPrices.add(requestPrice);
                    }

                    return true;
                } else {
                    error = jsonObjectResult.getString("message");
                    statues = 1;
                }
            } catch (Exception e) {
                error = "error in object";
                statues = 1;
            }

            return false;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Nothing is left to show the result on once the page was left or rebuilt (a rotation)
            // while fetching; a dialog it showed is gone by then.
            if (!isAdded()) {
                return;
            }
            try {
                // The dismiss comes before the result branches, so the dialog closes on success
                // and on both kinds of failure.
                if (firstTime == 1) {
                    mProgressDialog.dismiss();
                }
                if (result) {
                    // Replaces the rows in place (so repeated fetches do not duplicate them) and
                    // hides a message an earlier failed fetch left.
                    requestPriceList.clear();
                    requestPriceList.addAll(requestPrices);
                    info.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                } else if (statues == 0) {
                    info.setVisibility(View.VISIBLE);
                    info.setText(getResources().getString(R.string.page_error_connection));
                    Toast.makeText(getActivity().getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                } else {
                    info.setVisibility(View.VISIBLE);
                    info.setText(getResources().getString(R.string.page_ask_price_info));
                    // Error reply or bad data: the rows are cleared and a fresh adapter is set
                    // over the same requestPriceList, so later fetches that copy into it still
                    // reach the view.
                    requestPriceList.clear();
                    mAdapter = new RequestPriceAdapter(getActivity(), requestPriceList);
                    recyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // An exception while updating the views is reported as a toast instead of
                // crashing.
                Toast.makeText(getActivity(), "Exception: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
