/*
 * Shows magazines in six horizontal rows, one per category, and opens a category list when a
 * button or the filter is used. On creation it fills the rows from tables saved earlier; a swipe
 * or the refresh menu item runs GetMagazineTask, which downloads JSON from the server, rebuilds
 * the tables, saves them and then swaps new rows into the lists. Both loaders share the j_magazine
 * tables, the six lists that the adapters hold, and the stored number "UpdatedLibraryMagazine".
 * The views and adapters must exist before any load starts, so onCreateView builds them before it
 * reads the cache.
 */
package com.solsaren.papertownsd;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentFirstPageMagazines extends Fragment implements View.OnClickListener {

	View rootView;
	int show = 0;
	/**
	 * onCreateView reads this copy of the stored number "UpdatedLibraryMagazine" and treats 0 as a
	 * library not yet loaded. The offline load writes 1 and a successful download writes 2.
	 */
	int LoadedLibrary = 0;
	private boolean _hasLoadedOnce = false;

	private String Server_URL;
	private String READMagazine_URL;

	SwipeRefreshLayout mSwipeRefreshLayout;

	private ArrayList<String> j_name = new ArrayList<>();
	/**
	 * Each row holds one magazine, with 10 int and 10 string columns. A row whose int column 0
	 * (MagazineID) is 0 counts as empty. A download makes them anew, one row per magazine and at
	 * least 100.
	 */
	private int[][] j_magazine_int = new int[100][10];
	/**
	 * String columns: 0 VendorName, 1 MagazineName, 2 publisher, 3 edition name, 4 edition
	 * description, 5 category, 6 description, 7 type, 8 status, 9 image. Int columns: 0
	 * MagazineID, 1 VendorID, 2 edition number, 3 to 7 the prices for 1, 2, 3, 6 and 12 issues, 8
	 * stars, 9 user rating.
	 */
	private String[][] j_magazine_string = new String[100][10];

	/**
	 * Stays invisible until a load puts at least one magazine into a list.
	 */
	private LinearLayout LayoutMagazines;
	private Button moreCategory1;
	private Button moreCategory2;
	private Button moreCategory3;
	private Button moreCategory4;
	private Button moreCategory5;
	private Button moreCategory6;
	/**
	 * Each of the six lists is handed to its adapter in setRecyclerViewCategories, so later
	 * updates must change it in place with clear and add, never by reassigning the field, or the
	 * adapter would keep showing the old list.
	 */
	private List<Magazine> magazineListCategory1;
	private MagazinesAdapter mAdapterCategory1;
	private RecyclerView recyclerViewCategory1;
	private List<Magazine> magazineListCategory2;
	private MagazinesAdapter mAdapterCategory2;
	private RecyclerView recyclerViewCategory2;
	private List<Magazine> magazineListCategory3;
	private MagazinesAdapter mAdapterCategory3;
	private RecyclerView recyclerViewCategory3;
	private List<Magazine> magazineListCategory4;
	private MagazinesAdapter mAdapterCategory4;
	private RecyclerView recyclerViewCategory4;
	private List<Magazine> magazineListCategory5;
	private MagazinesAdapter mAdapterCategory5;
	private RecyclerView recyclerViewCategory5;
	private List<Magazine> magazineListCategory6;
	private MagazinesAdapter mAdapterCategory6;
	private RecyclerView recyclerViewCategory6;
	Spinner filterType;
	Button btn_filter;
	private Bitmap image;

	private JSONParser jsonParser = new JSONParser();
	private JSONObject jsonObjectResult = null;
	private Utility utility = new Utility();
	/**
	 * Set to step markers during a download, 1 to 8 while parsing and 1000 to 1006 while
	 * notifying, so that the failure text can name the last step reached.
	 */
	private int counter = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.content_first_page_magazines, container, false);

		// The endpoint path is appended by plain concatenation, so the stored value must already
		// end with a path separator.
		Server_URL = utility.readString(getActivity(), "Server_URL");
		READMagazine_URL = Server_URL + "SudaBookie/readMagazinesInfo.php";

		LoadedLibrary = utility.readNumber(getActivity(), "UpdatedLibraryMagazine");

		//Category lists-------------------------
		magazineListCategory1 = new ArrayList<>();
		magazineListCategory2 = new ArrayList<>();
		magazineListCategory3 = new ArrayList<>();
		magazineListCategory4 = new ArrayList<>();
		magazineListCategory5 = new ArrayList<>();
		magazineListCategory6 = new ArrayList<>();

		// The six lists must be created before this call, because each adapter is built around its
		// list.
		setRecyclerViewCategories();

		//Category buttons----------------------------
		moreCategory1 = (Button) rootView.findViewById(R.id.all_magazines_category1);
		moreCategory1.setOnClickListener(this);
		moreCategory2 = (Button) rootView.findViewById(R.id.all_magazines_category2);
		moreCategory2.setOnClickListener(this);
		moreCategory3 = (Button) rootView.findViewById(R.id.all_magazines_category3);
		moreCategory3.setOnClickListener(this);
		moreCategory4 = (Button) rootView.findViewById(R.id.all_magazines_category4);
		moreCategory4.setOnClickListener(this);
		moreCategory5 = (Button) rootView.findViewById(R.id.all_magazines_category5);
		moreCategory5.setOnClickListener(this);
		moreCategory6 = (Button) rootView.findViewById(R.id.all_magazines_category6);
		moreCategory6.setOnClickListener(this);

		// The "more" buttons start hidden.
		moreCategory1.setVisibility(View.INVISIBLE);
		moreCategory2.setVisibility(View.INVISIBLE);
		moreCategory3.setVisibility(View.INVISIBLE);
		moreCategory4.setVisibility(View.INVISIBLE);
		moreCategory5.setVisibility(View.INVISIBLE);
		moreCategory6.setVisibility(View.INVISIBLE);

		// This view must be found before updateMagazineOffline runs, because that method makes it
		// visible.
		LayoutMagazines = (LinearLayout) rootView.findViewById(R.id.LayoutMagazines);
		LayoutMagazines.setVisibility(View.INVISIBLE);

		// Load the cached library; on the first load also mark it as loaded
		if (LoadedLibrary == 0) {
			try {
				// Passing 1 also hands 1 to each Magazine and stores 1 under
				// "UpdatedLibraryMagazine".
				updateMagazineOffline(1);
			} catch (Exception exception) {

			}
		} else {
			updateMagazineOffline(0);
		}

		//////////////////////////////////////////////////////////MAGAZINE FILTER TYPE
		filterType = (Spinner) rootView.findViewById(R.id.spinnerFilterMagazine);
		btn_filter = (Button) rootView.findViewById(R.id.btn_filter);
		btn_filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner's selected text goes unchanged into the "Category" extra, so its
				// entries must use the same category strings as the data for MagazinesActivity to
				// match them.
				String Category = filterType.getSelectedItem().toString();
				Intent intent = new Intent(getActivity(), MagazinesActivity.class);
				intent.putExtra("Category", Category);
				startActivity(intent);
			}
		});

		//MAKE A SWIPE REFRESH FOR MAGAZINES----------------------------------------------------------------------
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_main_swipe_refresh_layout);
		// A swipe runs the task with 1, which skips the modal dialog, since the layout shows its
		// own spinner; onPostExecute turns that spinner off on every path except a failure inside
		// the list swap.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				try {
					new GetMagazineTask(1).execute();
				} catch (Exception exception) {

				}
			}
		});
		//MAKE A SWIPE REFRESH FOR MAGAZINES----------------------------------------------------------------------

		setHasOptionsMenu(true);
		return rootView;
	}

	/**
	 * Reached because onCreateView calls setHasOptionsMenu(true). The menu refresh passes 0, so
	 * the task shows a modal progress dialog and dismisses it when done.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_refresh) {
			try {
				new GetMagazineTask(0).execute();
			} catch (Exception exception) {

			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public void onClick(View v) {
		String Category;
		Intent intent = new Intent(getActivity(), MagazinesActivity.class);
		// The strings match the column 5 values that route magazines into lists 1 to 6, so button
		// n opens the category shown in row n. Any other view id sends "empty".
		if (v.getId() == R.id.all_magazines_category1) {
			Category = "Children";//"Children"
			intent.putExtra("Category", Category);
		} else if (v.getId() == R.id.all_magazines_category2) {
			Category = "Science and Culture";//"Science and Culture"
			intent.putExtra("Category", Category);
		} else if (v.getId() == R.id.all_magazines_category3) {
			Category = "News & Sports & Health";//"News & Sports & Health"
			intent.putExtra("Category", Category);
		} else if (v.getId() == R.id.all_magazines_category4) {
			Category = "Religion";//"Religion"
			intent.putExtra("Category", Category);
		} else if (v.getId() == R.id.all_magazines_category5) {
			Category = "Literature & Art";//"Literature & Art"
			intent.putExtra("Category", Category);
		} else if (v.getId() == R.id.all_magazines_category6) {
			Category = "Business & Politics";//"Business & Politics"
			intent.putExtra("Category", Category);
		} else {
			Category = "empty";
			intent.putExtra("Category", Category);
		}
		startActivity(intent);
	}

	//SET UP ALL RECYCLERVIEWS----------------------------------------------------------------
	private void setRecyclerViewCategories() {
		//Category 1
		recyclerViewCategory1 = (RecyclerView) rootView.findViewById(R.id.recycler_view_magazines_category1);
		// Each category gets a horizontal, non-reversed list with the default animator and a
		// divider built with 40; the adapter gets the field list itself, so later additions show
		// after a notify.
		mAdapterCategory1 = new MagazinesAdapter(getActivity(), magazineListCategory1);
		LinearLayoutManager mLayoutManagerCategory1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		recyclerViewCategory1.setLayoutManager(mLayoutManagerCategory1);
		recyclerViewCategory1.setItemAnimator(new DefaultItemAnimator());
		recyclerViewCategory1.addItemDecoration(new MyDividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL, 40));
		recyclerViewCategory1.setAdapter(mAdapterCategory1);

		//Category 2
		recyclerViewCategory2 = (RecyclerView) rootView.findViewById(R.id.recycler_view_magazines_category2);
		mAdapterCategory2 = new MagazinesAdapter(getActivity(), magazineListCategory2);
		LinearLayoutManager mLayoutManagerCategory2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		recyclerViewCategory2.setLayoutManager(mLayoutManagerCategory2);
		recyclerViewCategory2.setItemAnimator(new DefaultItemAnimator());
		recyclerViewCategory2.addItemDecoration(new MyDividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL, 40));
		recyclerViewCategory2.setAdapter(mAdapterCategory2);

		//Category 3
		recyclerViewCategory3 = (RecyclerView) rootView.findViewById(R.id.recycler_view_magazines_category3);
		mAdapterCategory3 = new MagazinesAdapter(getActivity(), magazineListCategory3);
		LinearLayoutManager mLayoutManagerCategory3 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		recyclerViewCategory3.setLayoutManager(mLayoutManagerCategory3);
		recyclerViewCategory3.setItemAnimator(new DefaultItemAnimator());
		recyclerViewCategory3.addItemDecoration(new MyDividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL, 40));
		recyclerViewCategory3.setAdapter(mAdapterCategory3);

		//Category 4
		recyclerViewCategory4 = (RecyclerView) rootView.findViewById(R.id.recycler_view_magazines_category4);
		mAdapterCategory4 = new MagazinesAdapter(getActivity(), magazineListCategory4);
		LinearLayoutManager mLayoutManagerCategory4 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		recyclerViewCategory4.setLayoutManager(mLayoutManagerCategory4);
		recyclerViewCategory4.setItemAnimator(new DefaultItemAnimator());
		recyclerViewCategory4.addItemDecoration(new MyDividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL, 40));
		recyclerViewCategory4.setAdapter(mAdapterCategory4);

		//Category 5
		recyclerViewCategory5 = (RecyclerView) rootView.findViewById(R.id.recycler_view_magazines_category5);
		mAdapterCategory5 = new MagazinesAdapter(getActivity(), magazineListCategory5);
		LinearLayoutManager mLayoutManagerCategory5 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		recyclerViewCategory5.setLayoutManager(mLayoutManagerCategory5);
		recyclerViewCategory5.setItemAnimator(new DefaultItemAnimator());
		recyclerViewCategory5.addItemDecoration(new MyDividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL, 40));
		recyclerViewCategory5.setAdapter(mAdapterCategory5);

		//Category 6
		recyclerViewCategory6 = (RecyclerView) rootView.findViewById(R.id.recycler_view_magazines_category6);
		mAdapterCategory6 = new MagazinesAdapter(getActivity(), magazineListCategory6);
		LinearLayoutManager mLayoutManagerCategory6 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		recyclerViewCategory6.setLayoutManager(mLayoutManagerCategory6);
		recyclerViewCategory6.setItemAnimator(new DefaultItemAnimator());
		recyclerViewCategory6.addItemDecoration(new MyDividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL, 40));
		recyclerViewCategory6.setAdapter(mAdapterCategory6);

	}

	/**
	 * Converting dp to pixel
	 */
	private int dpToPx(int dp) {
		Resources r = getResources();
		// COMPLEX_UNIT_DIP multiplies by the display density, then Math.round rounds the result;
		// at density 1.5, 3 dp gives 4.5 and becomes 5 px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
	}
	//SET UP ALL RECYCLERVIEWS----------------------------------------------------------------

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(true);
		// The flag flips only while the fragment is already visible, and only once.
		if (this.isVisible()) {
			if (isVisibleToUser && !_hasLoadedOnce) {
				_hasLoadedOnce = true;
			}
		}
	}//END setUserVisibleHint

	//LOAD SAVED DATA----------------------------------------------------------------------------------------------------------------------------
	void updateMagazineOffline(int firstTime) {
		j_magazine_int = new int[100][10];
		j_magazine_string = new String[100][10];
		// The tables are replaced by whatever utility reads under "MagazineInt" and
		// "MagazineString", the keys the download task writes.
		j_magazine_int = utility.readArray2Int(getActivity().getBaseContext(), "MagazineInt");
		j_magazine_string = utility.readArray2String(getActivity().getBaseContext(), "MagazineString");

		// Decoded once and shared by every Magazine built in the loop.
		Bitmap SavedStar = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.star_filled);
		Bitmap FavoriteHeart = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.heart_filled);
		// An exception from any row ends the loop early; magazines added before it stay in their
		// lists.
		try {
			// Walks from the last row to the first, the same order as the download loop, so the
			// cached order matches the order of a fresh download.
			for (int i = j_magazine_int.length - 1; i >= 0; i--) {
				// Rows with MagazineID 0 are padding, for example rows 30 to 99 when the reply
				// held 30 entries, and are skipped.
				if (j_magazine_int[i][0] != 0) {
					// The image comes from storage under "Image" followed by the magazine name,
					// and firstTime is passed through as the last argument.
					Magazine magazine = new Magazine(j_magazine_int[i][0], j_magazine_int[i][1],
							j_magazine_string[i][0],
							j_magazine_string[i][1],
							j_magazine_string[i][2],
							j_magazine_int[i][2],
							j_magazine_string[i][3],
							j_magazine_string[i][4],
							j_magazine_string[i][5],
							j_magazine_string[i][6],
							utility.loadBitmap(getActivity().getBaseContext(), "Image" + j_magazine_string[i][1]),
							j_magazine_string[i][7],
							j_magazine_int[i][3],
							j_magazine_int[i][4],
							j_magazine_int[i][5],
							j_magazine_int[i][6],
							j_magazine_int[i][7],
							j_magazine_string[i][8],
							j_magazine_int[i][8],
							j_magazine_int[i][9],
							SavedStar,
							j_magazine_string[i][9],
							firstTime);
					// Column 5 picks the list; a category matching none of the six strings leaves
					// the magazine out. No list is cleared first, which relies on onCreateView
					// having just created them empty.
					if (j_magazine_string[i][5].equals("Children")) {
						magazineListCategory1.add(magazine);
					} else if (j_magazine_string[i][5].equals("Science and Culture")) {
						magazineListCategory2.add(magazine);
					} else if (j_magazine_string[i][5].equals("News & Sports & Health")) {
						magazineListCategory3.add(magazine);
					} else if (j_magazine_string[i][5].equals("Religion")) {
						magazineListCategory4.add(magazine);
					} else if (j_magazine_string[i][5].equals("Literature & Art")) {
						magazineListCategory5.add(magazine);
					} else if (j_magazine_string[i][5].equals("Business & Politics")) {
						magazineListCategory6.add(magazine);
					}

					// The layout is shown and all six adapters are notified after each added
					// magazine, not once at the end.
					LayoutMagazines.setVisibility(View.VISIBLE);
					mAdapterCategory1.notifyDataSetChanged();
					mAdapterCategory2.notifyDataSetChanged();
					mAdapterCategory3.notifyDataSetChanged();
					mAdapterCategory4.notifyDataSetChanged();
					mAdapterCategory5.notifyDataSetChanged();
					mAdapterCategory6.notifyDataSetChanged();
					// On a first load the same value 1 is written again for each non-empty row.
					if (firstTime == 1)
						utility.writeNumber(getActivity(), 1, "UpdatedLibraryMagazine");
				}
			}
		} catch (Exception ignored) {
		}
	}
	//LOAD SAVED DATA----------------------------------------------------------------------------------------------------------------------------

	//GRID COLUMNS SPACES-----------------------------------------------------------------------------------------
	/////////////GridSpaces//////////////////////////////////////////////////////////////////////////////////////////
	public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

		private int spanCount;
		private int spacing;
		private boolean includeEdge;

		/**
		 * Item offsets for a grid with spanCount columns and spacing pixels between items,
		 * optionally also along the outer edges.
		 */
		public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
			this.spanCount = spanCount;
			this.spacing = spacing;
			this.includeEdge = includeEdge;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			int position = parent.getChildAdapterPosition(view); // item position
			// Integer math with multiplication before division. With includeEdge, spanCount 3,
			// spacing 30 and position 4: column 1, left 30 - 30/3 = 20, right 60/3 = 20, no top
			// since 4 >= 3, bottom 30.
			int column = position % spanCount; // item column

			if (includeEdge) {
				outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
				outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

				if (position < spanCount) { // top edge
					outRect.top = spacing;
				}
				outRect.bottom = spacing; // item bottom
			} else {
				// Without edges, for the same column 1: left 30/3 = 10, right 30 - 60/3 = 10, and
				// a top of 30 for every row after the first.
				outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
				outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
				if (position >= spanCount) {
					outRect.top = spacing; // item top
				}
			}
		}
	}
	//GRID COLUMNS SPACES-----------------------------------------------------------------------------------------

	//FOR MAGAZINES ONLINE----------------------------------------------------------------------------
	private class GetMagazineTask extends AsyncTask<Void, Void, Boolean> {

		private String error;
		/**
		 * Built with getActivity() when the task object is constructed, so the task must be
		 * created while the fragment is attached.
		 */
		private ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
		/**
		 * 0 shows the modal progress dialog; 1, used by the swipe refresh, skips it.
		 */
		private int firstTime;
		// Filled off the main thread, then swapped into the adapters' lists in onPostExecute.
		private ArrayList<Magazine> magazines1 = new ArrayList<>();
		private ArrayList<Magazine> magazines2 = new ArrayList<>();
		private ArrayList<Magazine> magazines3 = new ArrayList<>();
		private ArrayList<Magazine> magazines4 = new ArrayList<>();
		private ArrayList<Magazine> magazines5 = new ArrayList<>();
		private ArrayList<Magazine> magazines6 = new ArrayList<>();

		private GetMagazineTask(int firstTime) {
			this.firstTime = firstTime;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage("Updating library...");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			// The dialog is shown only for 0, matching the dismiss condition in onPostExecute.
			if (firstTime == 0)
				mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// A null result is treated as no connection; the task then returns false without
			// touching the tables.
			jsonObjectResult = jsonParser.makeHttpRequest(READMagazine_URL, null);
			if(jsonObjectResult==null){
				error = "No Internet Connection";
				return false;
			}
			try {
				// Any "success" other than 1 takes the server's "message" as the error.
				if (jsonObjectResult.getInt("success") == 1)
				{
					JSONArray jsonArrayResult = jsonObjectResult.getJSONArray("MagazinesInfo");
					// Sized to max(100, entries): 120 entries give 120 rows, 30 entries give 100
					// rows whose rows 30 to 99 keep MagazineID 0.
					j_magazine_int = new int[Math.max(100, jsonArrayResult.length())][10];
					j_magazine_string = new String[Math.max(100, jsonArrayResult.length())][10];
					counter = 0;
					Bitmap SavedStar = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.star_filled);
					Bitmap FavoriteHeart = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.heart_filled);
					// This placeholder is the image for every downloaded magazine; stored images
					// are used only by the offline load.
					Bitmap RegularBookImage = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.paper_town_logo_150);

					// The task's own lists are filled here. The adapters' lists are replaced in
					// onPostExecute, on the main thread, and only when every entry parsed.
					// The JSON index doubles as the array row. The tables have at least 100 rows,
					// and one per entry when the reply has more.
					for (int i = jsonArrayResult.length() - 1; i >= 0; i--) {//reading in reverse order
						// Entry i fills row i of both tables, read from last to first so the
						// task's lists start with the reply's final entry.
						JSONObject jsonObjectMagazine = jsonArrayResult.getJSONObject(i);
						counter = 1;

						j_magazine_int[i][0] = jsonObjectMagazine.getInt("MagazineID");
						j_magazine_int[i][1] = jsonObjectMagazine.getInt("VendorID");
						j_magazine_int[i][2] = jsonObjectMagazine.getInt("MagazineEditionNumber");
						j_magazine_int[i][3] = jsonObjectMagazine.getInt("MagazinePrice1Issue");
						j_magazine_int[i][4] = jsonObjectMagazine.getInt("MagazinePrice2Issue");
						counter = 2;
						j_magazine_int[i][5] = jsonObjectMagazine.getInt("MagazinePrice3Issue");
						j_magazine_int[i][6] = jsonObjectMagazine.getInt("MagazinePrice6Issue");
						j_magazine_int[i][7] = jsonObjectMagazine.getInt("MagazinePrice12Issue");
						j_magazine_int[i][8] = jsonObjectMagazine.getInt("MagazineStars");
						counter = 3;
						j_magazine_int[i][9] = 0;//user rating, always 0 here

						j_magazine_string[i][0] = jsonObjectMagazine.getString("VendorName");
						j_magazine_string[i][1] = jsonObjectMagazine.getString("MagazineName");
						counter = 4;
						j_magazine_string[i][2] = jsonObjectMagazine.getString("MagazinePublisher");
						j_magazine_string[i][3] = jsonObjectMagazine.getString("MagazineEditionName");
						j_magazine_string[i][4] = jsonObjectMagazine.getString("MagazineEditionDescription");
						j_magazine_string[i][5] = jsonObjectMagazine.getString("MagazineCategory");
						counter = 5;
						j_magazine_string[i][6] = jsonObjectMagazine.getString("MagazineDescription");
						j_magazine_string[i][7] = jsonObjectMagazine.getString("MagazineType");
						j_magazine_string[i][8] = jsonObjectMagazine.getString("MagazineStatus");
						j_magazine_string[i][9] = jsonObjectMagazine.getString("MagazineImage");
						counter = 6;
						counter = 7;

						// The last argument is 1 for every downloaded magazine.
						Magazine magazine = new Magazine(j_magazine_int[i][0], j_magazine_int[i][1],
								j_magazine_string[i][0],j_magazine_string[i][1],j_magazine_string[i][2],
								j_magazine_int[i][2],j_magazine_string[i][3],j_magazine_string[i][4],
								j_magazine_string[i][5],j_magazine_string[i][6],RegularBookImage,
								j_magazine_string[i][7],j_magazine_int[i][3],j_magazine_int[i][4],
								j_magazine_int[i][5],j_magazine_int[i][6],j_magazine_int[i][7],
								j_magazine_string[i][8],j_magazine_int[i][8],	j_magazine_int[i][9],
								SavedStar,j_magazine_string[i][9], 1);
						counter = 8;
						// Same routing as the offline load; a category matching none of the six
						// strings is left out of the lists but still saved in the tables.
						if (j_magazine_string[i][5].equals("Children")) {
							magazines1.add(magazine);
						} else if (j_magazine_string[i][5].equals("Science and Culture")) {
							magazines2.add(magazine);
						} else if (j_magazine_string[i][5].equals("News & Sports & Health")) {
							magazines3.add(magazine);
						} else if (j_magazine_string[i][5].equals("Religion")) {
							magazines4.add(magazine);
						} else if (j_magazine_string[i][5].equals("Literature & Art")) {
							magazines5.add(magazine);
						} else if (j_magazine_string[i][5].equals("Business & Politics")) {
							magazines6.add(magazine);
						}

					}//////////////////////////////////////////////////////////////////END FOR LOOP/////////

					// Saved only after every entry parsed; the next onCreateView reads these
					// tables back through updateMagazineOffline.
					utility.writeArray2Int(getActivity().getBaseContext(), j_magazine_int, "MagazineInt");
					utility.writeArray2String(getActivity().getBaseContext(), j_magazine_string, "MagazineString");
					return true;
				} else {
					// Failure message supplied by the server's reply.
					error = jsonObjectResult.getString("message");
					return false;
				}
			} catch (Exception e) {
				// A missing or mistyped field lands here with the last marker; for example, a
				// missing "VendorName" leaves counter at 3, giving "error in object3".
				error = "error in object" + counter;
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);
			try {
				// Dismissed only when onPreExecute showed it.
				if (firstTime == 0)
					mProgressDialog.dismiss();
				// On failure the lists keep their old contents and only the refresh spinner is
				// stopped.
				if (!success) {
					mSwipeRefreshLayout.setRefreshing(false);//END REFRESH
					return;
				} else {
					// Marks that a download succeeded, so the next onCreateView loads the cache
					// without the first-time flag.
					utility.writeNumber(getActivity(), 2, "UpdatedLibraryMagazine");
				}
			}catch (Exception E){
				mSwipeRefreshLayout.setRefreshing(false);//END REFRESH
				return;
			}

			// The adapters' lists are replaced here, on the main thread, and the adapters notified.
			try {
				// Clearing and refilling keeps each adapter's own list instance, so the adapters
				// see the new rows after the notify calls below.
				magazineListCategory1.clear();
				magazineListCategory1.addAll(magazines1);
				magazineListCategory2.clear();
				magazineListCategory2.addAll(magazines2);
				magazineListCategory3.clear();
				magazineListCategory3.addAll(magazines3);
				magazineListCategory4.clear();
				magazineListCategory4.addAll(magazines4);
				magazineListCategory5.clear();
				magazineListCategory5.addAll(magazines5);
				magazineListCategory6.clear();
				magazineListCategory6.addAll(magazines6);
				// Each marker is set before the next adapter is notified.
				counter = 1000;
				mAdapterCategory1.notifyDataSetChanged();
				counter = 1001;
				mAdapterCategory2.notifyDataSetChanged();
				counter = 1002;
				mAdapterCategory3.notifyDataSetChanged();
				counter = 1003;
				mAdapterCategory4.notifyDataSetChanged();
				counter = 1004;
				mAdapterCategory5.notifyDataSetChanged();
				counter = 1005;
				mAdapterCategory6.notifyDataSetChanged();
				counter = 1006;
				// The layout is shown even when all six lists came back empty.
				LayoutMagazines.setVisibility(View.VISIBLE);
				mSwipeRefreshLayout.setRefreshing(false);//END REFRESH
			}catch (Exception E){
			}
		}
	}
	//FOR MAGAZINES ONLINE----------------------------------------------------------------------------
}
