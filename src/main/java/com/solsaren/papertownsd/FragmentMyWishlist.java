package com.solsaren.papertownsd;

import android.app.ProgressDialog;
import android.content.Context;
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

/*
 * A simple {@link Fragment} subclass.
 */
public class FragmentMyWishlist extends Fragment {
	private String Server_URL, READWishlist_URL,UserID;
	// JSON parser class
	private JSONParser jsonParser = new JSONParser();
	private JSONObject jsonObjectResult = null;
	private List<Wishlist> wishlistList = new ArrayList<>();
	private Utility utility = new Utility();
	private int counter;
	private TextView title, info;
	private WishlistListAdapter mAdapter;
	private  RecyclerView recyclerView;
	private CoordinatorLayout coordinatorLayout;


	public FragmentMyWishlist () {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.content_wishlist_order_requestedbooks, container, false);
		// Get user information from the shared preferences
		UserID = utility.readString(getActivity(), "UserID");
		title = (TextView) view.findViewById(R.id.title);
		info = (TextView) view.findViewById(R.id.info);
		Server_URL = utility.readString(getActivity(), "Server_URL");
		READWishlist_URL =  Server_URL + "SudaBookie/readWishlist.php";
		// Get a reference to the RecyclerView
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		// The adapter shares wishlistList. The task refills it in place on the main thread, except
		// when a failure replaces the adapter in onPostExecute.
		mAdapter = new WishlistListAdapter(getActivity(),wishlistList);
		coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
		// create LinearLayoutManager
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// adding inbuilt divider line
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
		recyclerView.setAdapter(mAdapter);
		// The pool keeps up to 30 recycled views for view type 0.
		recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 30);
		mAdapter.notifyDataSetChanged();
		try {
			// firstTime 1 shows the progress dialog. Only this load passes 1.
			new GetWishlistTask(1,UserID).execute();
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		try{
			// The wishlist reloads on every resume without a dialog. Since onResume follows
			// onCreateView, first display starts two requests and only the first shows the dialog.
			new GetWishlistTask(0, UserID).execute();
		}
		catch (Exception e) {

			Toast.makeText(getActivity(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	/** ***************************************************************
	 *To Show the wish list page starts
	/***************************************************************/

	protected void updateMyWishlistPage(int pageInformation,Context context) {
		try{
			// These views are looked up in the given context, not taken from this fragment's
			// fields, so context must be a Main2Activity.
			TextView title = (TextView) ((Main2Activity) context).findViewById(R.id.title);
			TextView info = (TextView) ((Main2Activity) context).findViewById(R.id.info);

			// Only pageInformation 0 changes the page. Any other value does nothing.
			if(pageInformation == 0){
				// show the empty wishlist information
				info.setVisibility(View.VISIBLE);
				info.setText(context.getResources().getString(R.string.page_wishlist_info));
			}
		}catch (Exception e){
			Toast.makeText(context, "Exception: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}

	class GetWishlistTask extends AsyncTask<Void, Void, Boolean> {
		private String error, wishlistRequesterID;
		private ProgressDialog mProgressDialog;
		/**
		 * firstTime is 1 for the dialog-showing load and 0 for silent reloads.
		 */
		private int statues=0,firstTime;
		// Filled in the background; copied into wishlistList only in onPostExecute.
		private ArrayList<Wishlist> wishlists = new ArrayList<>();

		private GetWishlistTask(int firstTime,String wishlistRequesterID) {
			this.firstTime = firstTime;
			this.wishlistRequesterID = wishlistRequesterID;
			mProgressDialog = new ProgressDialog(getActivity());

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set progressbar message
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage(getResources().getString(R.string.wish_list_fetch));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					info.setVisibility(View.VISIBLE);
					info.setText(getResources().getString(R.string.page_error_connection));
				}
			});
			// Show progressbar
			if(firstTime == 1) {
				mProgressDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("wishlistRequesterID", wishlistRequesterID));
			jsonObjectResult = jsonParser.makeHttpRequest(READWishlist_URL, params);
			if (jsonObjectResult == null) {
				error = "No Internet Connection";
				return false;
			} else {
				try {
					int success = jsonObjectResult.getInt("success");
					if (success == 1) {
						JSONArray WishlistInfo = jsonObjectResult.getJSONArray("WishlistInfo");
						counter=0;
						// loop from the last entry to the first
						for ( int x = WishlistInfo.length()-1; x >=0; x--) {
							JSONObject wishlistObject = WishlistInfo.getJSONObject(x);
							int wishlistID = wishlistObject.getInt("wishlistID");
							int wishlistRequesterID = wishlistObject.getInt("wishlistRequesterID");
							String wishlistType = wishlistObject.getString("wishlistType");
							int wishlistTypeID = wishlistObject.getInt("wishlistTypeID");
							String wishlistTitle = wishlistObject.getString("wishlistTitle");
							String wishlistAuthor = wishlistObject.getString("wishlistAuthor");
							int wishlistStars = wishlistObject.getInt("wishlistStars");
							String wishlistDate = wishlistObject.getString("wishlistDate");
							String wishlistImageName = wishlistObject.getString("wishlistImageName");
							Wishlist wishlist = new Wishlist(wishlistID, wishlistRequesterID, wishlistType, wishlistTypeID, wishlistTitle, wishlistAuthor, wishlistStars, wishlistDate, null, wishlistImageName,1);
							wishlists.add(wishlist);
						}
						return true;
					} else{
						error=jsonObjectResult.getString("message");
						statues=1;
						return false;
					}

				} catch (Exception e) {
					// Any read error is treated like an empty wishlist (statues 1), not like a
					// connection failure.
					error="error in object";
					statues=1;
					//any error is just happen when there is not books added in the wishlist
					return false;
				}
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Nothing is left to show the result on once the page was left or rebuilt (a rotation)
			// while loading; a dialog it showed is gone by then.
			if (!isAdded()) {
				return;
			}
			try{
				if(firstTime == 1){
					mProgressDialog.dismiss();
				}
				if (result) {
					wishlistList.clear();
					wishlistList.addAll(wishlists);
					// hides the empty-list or connection message an earlier load left
					info.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
				} else{
					if(statues == 0) {
						info.setVisibility(View.VISIBLE);
						info.setText(getResources().getString(R.string.page_error_connection));
						// error here is "No Internet Connection", the only case where statues
						// stays 0.
						Toast.makeText(getActivity().getApplicationContext(),error,Toast.LENGTH_SHORT).show();
					}
					else{
						info.setVisibility(View.VISIBLE);
						info.setText(getResources().getString(R.string.page_wishlist_info));
						// On a server failure or read error, the list is emptied and a fresh
						// adapter is attached. Rows from an earlier load disappear.
						wishlistList.clear();
						mAdapter = new WishlistListAdapter(getActivity(), wishlistList);
						recyclerView.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
					}
				}

			}catch(Exception e) {
				Toast.makeText(getActivity(), "Exception: " + e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

}
