/*
 * Shows the signed-in user's requested books in a list fetched from the server. onCreateView reads
 * the user id and server address through Utility, wires the RecyclerView to an adapter over
 * requestedBooksList, and starts GetRequestedBooksTask. The task shows a spinner, posts the
 * requester id off the main thread and builds its own rows list. Only in onPostExecute does it
 * swap those rows into the shared list and notify the adapter. On failure the info text tells a
 * connection problem (statues 0) apart from a server answer without a list (statues 1).
 */
package com.solsaren.papertownsd;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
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
 * The books the user asked the shop to find, with their status.
 */
public class FragmentRequestedBooks extends Fragment {
	private String Server_URL, READRequestedBooks_URL, UserID;
	private JSONParser jsonParser = new JSONParser();
	/**
	 * The adapter's backing list is changed only on the main thread, followed by
	 * notifyDataSetChanged, so the adapter never sees a half-filled list.
	 */
	private List<RequestedBooksObject> requestedBooksList = new ArrayList<>();
	private Utility utility = new Utility();
	private TextView info;
	private RequestedBooksObjectAdapter mAdapter;
	private RecyclerView recyclerView;

	public FragmentRequestedBooks() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.content_wishlist_order_requestedbooks, container, false);
		UserID = utility.readString(getActivity(), "UserID");
		info = (TextView) view.findViewById(R.id.info);
		Server_URL = utility.readString(getActivity(), "Server_URL");
		// Plain concatenation, so the stored Server_URL must end with a slash.
		READRequestedBooks_URL = Server_URL + "SudaBookie/readRequestedBooks.php";
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		mAdapter = new RequestedBooksObjectAdapter(getActivity(), requestedBooksList);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
		recyclerView.setAdapter(mAdapter);
		try {
			new GetRequestedBooksTask(UserID).execute();
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return view;
	}

	// called on a new instance by RequestedBooksObjectAdapter: everything goes through the context, the main screen
	protected void updateRequestedBooksPage(int count, Context context) {
		try {
			TextView info = (TextView) ((Main2Activity) context).findViewById(R.id.info);
			if (count == 0) {
				info.setVisibility(View.VISIBLE);
				info.setText(context.getResources().getString(R.string.page_requested_books_info));
			}
		} catch (Exception e) {
			Toast.makeText(context, "Exception: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	class GetRequestedBooksTask extends AsyncTask<Void, Void, Boolean> {
		private String error, requesterID;
		private ProgressDialog mProgressDialog;
		// 1 when the server answered without a list
		private int statues = 0;
		private List<RequestedBooksObject> rows = new ArrayList<>();

		private GetRequestedBooksTask(String requesterID) {
			this.requesterID = requesterID;
			// The dialog is built from getActivity(), so the task must be created while the
			// fragment is attached.
			mProgressDialog = new ProgressDialog(getActivity());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling hides the dialog and sets the error text, but the request itself is not
			// cancelled: onPostExecute still runs and may fill the list after all.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage(getResources().getString(R.string.requested_books_fetch));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					info.setVisibility(View.VISIBLE);
					info.setText(getResources().getString(R.string.page_error_connection));
				}
			});
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("requestedBookRequesterID", requesterID));
			// Null covers both no answer and an unparsable one, since JSONParser returns null on
			// any failure.
			JSONObject jsonObjectResult = jsonParser.makeHttpRequest(READRequestedBooks_URL, params);
			if (jsonObjectResult == null) {
				error = "No Internet Connection";
				return false;
			}
			try {
				if (jsonObjectResult.getInt("success") == 1) {
					JSONArray RequestedBooksInfo = jsonObjectResult.getJSONArray("RequestedBooksInfo");
					// the newest request first
					for (int x = RequestedBooksInfo.length() - 1; x >= 0; x--) {
						JSONObject book = RequestedBooksInfo.getJSONObject(x);
						// A missing key or wrong type throws, and the partly filled rows are then
						// dropped because the task returns false. An empty array still returns
						// true, so no info text is set.
						rows.add(new RequestedBooksObject(book.getInt("requestedBookID"), book.getInt("requestedBookRequesterID"),
								book.getString("requestedBookTitle"), book.getString("requestedBookAuthor"),
								book.getString("requestedBookDescription"), book.getString("requestedDate"),
								book.getString("requestedBookStatues"), book.getInt("requestedBookPrice")));
					}
					return true;
				}
				error = jsonObjectResult.getString("message");
			} catch (Exception e) {
				error = "error in object";
			}
			// Reached when success is not 1 or the answer could not be read, including when the
			// message itself is missing.
			statues = 1;
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				mProgressDialog.dismiss();
				if (result) {
					// Clearing first replaces rather than appends, so a second fetch does not
					// duplicate entries.
					requestedBooksList.clear();
					requestedBooksList.addAll(rows);
					mAdapter.notifyDataSetChanged();
				} else if (statues == 0) {
					info.setVisibility(View.VISIBLE);
					info.setText(getResources().getString(R.string.page_error_connection));
					Toast.makeText(getActivity().getApplicationContext(), error, Toast.LENGTH_SHORT).show();
				} else {
					info.setVisibility(View.VISIBLE);
					info.setText(getResources().getString(R.string.page_requested_books_info));
				}
			} catch (Exception e) {
				Toast.makeText(getActivity(), "Exception: " + e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
