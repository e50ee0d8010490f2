/*
 * Fetches the user's orders from the server and lists them, loading once when the view is created.
 * GetOrdersTask posts the user ID, builds Order objects from the JSON reply off the main thread,
 * then on the main thread replaces orderList's contents and notifies the adapter, or shows a
 * connection or no-orders message in the info view. The task depends on the URL, views and adapter
 * that onCreateView sets before starting it.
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
public class FragmentMyOrders extends Fragment {
	/**
	 * READOrders_URL appends the script path to the stored server address with no separator added.
	 */
	private String Server_URL, READOrders_URL,UserID;
	// JSON parser class
	private JSONParser jsonParser = new JSONParser();
	/**
	 * Holds the reply of the latest request; the task overwrites it from its background thread.
	 */
	private JSONObject jsonObjectResult = null;
	/**
	 * The adapter holds this same list instance. GetOrdersTask refills it in place on the main
	 * thread before notifying the adapter.
	 */
	private List<Order> orderList = new ArrayList<>();
	private Utility utility = new Utility();
	private int counter;
	private TextView title, info;
	private RecyclerView recyclerView;
	private OrdersAdapter mAdapter;

	public FragmentMyOrders() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.content_wishlist_order_requestedbooks, container, false);
		Server_URL = utility.readString(getActivity(), "Server_URL");
		READOrders_URL =  Server_URL + "SudaBookie/readOrdersInfo.php";
		// Get user information from the shared preferences
		UserID = utility.readString(getActivity(), "UserID");
		title = (TextView) view.findViewById(R.id.title);
		info = (TextView) view.findViewById(R.id.info);
		// Get a reference to the RecyclerView
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		mAdapter = new OrdersAdapter(getActivity(), orderList);
		// create LinearLayoutManager
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// adding custom divider line with padding 40
		recyclerView.addItemDecoration(new MyDividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, 40));
		recyclerView.setAdapter(mAdapter);
		// A new task object is needed per load because an AsyncTask instance can be executed only
		// once.
		try {
			new GetOrdersTask(UserID).execute();
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return view;
	}

	class GetOrdersTask extends AsyncTask<Void, Void, Boolean> {
		private String error, OrderRequesterID;
		private ProgressDialog mProgressDialog;
		/**
		 * 0 means no reply came back; 1 means the server reported failure or the reply could not
		 * be read.
		 */
		private int statues=0;
		// Filled in the background; copied into orderList only in onPostExecute.
		private ArrayList<Order> orders = new ArrayList<>();

		private GetOrdersTask(String OrderRequesterID) {
			this.OrderRequesterID = OrderRequesterID;
			// The dialog is built with the current activity, so the task must be created while the
			// fragment has one.
			mProgressDialog = new ProgressDialog(getActivity());

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set progressbar message
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage(getResources().getString(R.string.orders_fetch));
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
			params.add(new BasicNameValuePair("OrderRequesterID", OrderRequesterID));
			// Blocking network call on the background thread; a null reply is treated as no
			// connection.
			jsonObjectResult = jsonParser.makeHttpRequest(READOrders_URL, params);
			if (jsonObjectResult == null) {
				error = "No Internet Connection";
				return false;
			} else {
				try {
					int success = jsonObjectResult.getInt("success");
					if (success == 1) {
						// A missing "OrdersInfo" key throws and ends in the catch, giving the
						// no-orders message.
						JSONArray OrdersInfo = jsonObjectResult.getJSONArray("OrdersInfo");
						counter=0;
						// loop from the last entry to the first
						for (int x = OrdersInfo.length()-1; x >=0 ; x--) {
							// Reading from the end means a server array [A, B, C] becomes the list
							// [C, B, A].
							JSONObject orderObj = OrdersInfo.getJSONObject(x);
							int OrderID = orderObj.getInt("OrderID");
							int OrderRequesterID = orderObj.getInt("OrderRequesterID");
							String OrderRequesterName = orderObj.getString("OrderRequesterName");
							String OrderItems = orderObj.getString("OrderItems");
							int OrderItemsCounter = orderObj.getInt("OrderItemsCounter");
							String OrderNote = orderObj.getString("OrderNote");
							String OrderStatus = orderObj.getString("OrderStatus");
							// The total is read as an int and then turned into text, e.g. 250
							// becomes "250"; a fractional 250.5 also becomes "250". The delivery
							// price and price below are taken as text exactly as sent.
							String OrderTotalPrice = ""+ orderObj.getInt("OrderTotalPrice");
							String OrderDate = orderObj.getString("OrderDate");
							String OrderPayment =orderObj.getString("OrderPayment");
							String OrderCollection =orderObj.getString("OrderCollection");
							String OrderDeliveryPrice =orderObj.getString("OrderDeliveryPrice");
							String OrderPrice =orderObj.getString("OrderPrice");
							Order o = new Order(OrderID, OrderRequesterID,OrderRequesterName, OrderItems, OrderItemsCounter, OrderNote, OrderStatus, OrderTotalPrice, OrderDate, OrderPayment, OrderCollection, OrderDeliveryPrice, OrderPrice);
							orders.add(o);
						}
						// An empty array still returns true; the list is emptied and the info view
						// is left as it was.
						return true;
					} else {
						error=jsonObjectResult.getString("message");
						statues=1;
						return false;
					}
				} catch (Exception e) {
					// The exception's own message is not kept, only this fixed text.
					error="error in object";
					statues=1;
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
				// Dismiss the progress dialog
				mProgressDialog.dismiss();
				if (result) {
					orderList.clear();
					orderList.addAll(orders);
					mAdapter.notifyDataSetChanged();
				} else{
					// statues 0 means a null reply, so error holds "No Internet Connection" for
					// the toast.
					if(statues == 0) {
						info.setVisibility(View.VISIBLE);
						info.setText(getResources().getString(R.string.page_error_connection));
						// The application context is used for the toast, so it does not depend on
						// the activity's own context.
						Toast.makeText(getActivity().getApplicationContext(),error,Toast.LENGTH_SHORT).show();
					}
					else{
						info.setVisibility(View.VISIBLE);
						info.setText(getResources().getString(R.string.page_order_info));
					}
				}

			}catch(Exception e) {
				Toast.makeText(getActivity(), "Exception: " + e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

}
