/*
 * Shows the medical library as seven horizontal lists, one per fixed category, and fills them from
 * device storage and from the server. onCreateView binds each RecyclerView's adapter to a list
 * field, then updateMedicalOffline fills those lists from the tables last saved under "MedicalInt"
 * and "MedicalString". A swipe or the refresh menu item runs GetMedicalTask, which downloads the
 * entries, builds its own seven lists in the background, saves the tables, and then replaces the
 * contents of the bound lists on the main thread. These two loaders set the stored number
 * "UpdatedLibraryMedical" to 1 or 2, and that number chooses the flag the next offline load passes
 * on. Category buttons and the filter spinner open MedicalsActivity with a "Category" extra.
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
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener of the seven "more" buttons only; the filter button and the swipe
 * layout get their own anonymous listeners.
 */
public class FragmentFirstPageMedicals extends Fragment implements View.OnClickListener {

    View rootView;

    //get the spinner from the xml.
    Spinner filterType;

    Button btn_filter;

    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Fields with the same number belong to one section: list, RecyclerView, adapter, "more"
     * button and heading. Number 1 is Anatomy, 2 Biochemistry, 3 Statistics & Epidemiology, 4
     * Immunology, 5 Microbiology, 6 Pathology & Pathophysiology and 7 Pharmacology. This numbering
     * is fixed by onClick and the two sorting loops, which must keep the same strings.
     */
    private List<Medical> medicalListCategory1, medicalListCategory2, medicalListCategory3,
            medicalListCategory4, medicalListCategory5, medicalListCategory6,medicalListCategory7;
    private RecyclerView recyclerViewCategory1, recyclerViewCategory2, recyclerViewCategory3,
            recyclerViewCategory4, recyclerViewCategory5, recyclerViewCategory6,recyclerViewCategory7;
    private MedicalsAdapter mAdapterCategory1, mAdapterCategory2,mAdapterCategory3
            ,mAdapterCategory4,mAdapterCategory5,mAdapterCategory6,mAdapterCategory7;
    private Button moreCategory1,moreCategory2,moreCategory3,moreCategory4,moreCategory5,moreCategory6,moreCategory7;

    private TextView medical_category1, medical_category2, medical_category3, medical_category4,
            medical_category5, medical_category6,medical_category7;

    /**
     * Parent of all seven sections. It is hidden in onCreateView and shown only after an offline
     * row is accepted or a download succeeds, so a library with no stored rows shows nothing.
     */
    private LinearLayout LayoutMedicals;

    /**
     * One row per entry. The columns hold MedicalID, VendorID, MedicalVolume, MedicalPrice,
     * MedicalStars, Approved, and a value that downloads always set to 0. A row whose MedicalID is
     * 0 counts as empty.
     */
    private int[][] j_medical_int = new int[100][7];

    /**
     * Rows line up with j_medical_int. The columns hold VendorName, MedicalTitle, MedicalAuthor,
     * MedicalEdition, MedicalCategory, MedicalTag, MedicalDescription, MedicalImage, MedicalType
     * and MedicalStatus. Both tables are replaced on every load.
     */
    private String[][] j_medical_string = new String[100][10];
    private Bitmap image;

    private JSONParser jsonParser = new JSONParser();

    /**
     * Holds the last server reply; GetMedicalTask writes it on its background thread.
     */
    private JSONObject jsonObjectResult = null;

    private String READMedical_URL,Server_URL;

    /**
     * Reads and writes numbers, strings, two-dimensional tables and bitmaps in device storage by
     * string key; every value this class persists goes through it.
     */
    Utility utility = new Utility();

    /**
     * counter marks how far GetMedicalTask got, so a failure message names the last stage reached.
     * Values 1 to 8 are parsing stages and 1000 to 1006 are adapter notifications.
     */
    private int counter = 0, show = 0;

    /**
     * Copy of the stored "UpdatedLibraryMedical" number, taken in onCreateView. The offline load
     * with flag 1 writes 1, and a successful download writes 2.
     */
    int LoadedLibrary = 0;

    public FragmentFirstPageMedicals() {
        // Required empty public constructor
    }

    /**
     * Set to true by setUserVisibleHint when a true hint arrives while isVisible() already holds;
     * nothing in this class resets it.
     */
    private boolean _hasLoadedOnce = false; // your boolean field

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //Inflate the view.
        rootView = inflater.inflate(R.layout.content_first_page_medicals, container, false);

        Server_URL=utility.readString(getActivity(),"Server_URL");
        // The stored base is joined with no separator added, so it has to end where the script
        // path can follow directly.
        READMedical_URL = Server_URL + "SudaBookie/readMedicalsInfo.php";

        LoadedLibrary = utility.readNumber(getActivity(), "UpdatedLibraryMedical");

        // These lists have to exist before setRecyclerViewCategories runs. Each adapter keeps the
        // instance it is given, and later loads only change that instance's contents.
        medicalListCategory1 = new ArrayList<>();
        medicalListCategory2 = new ArrayList<>();
        medicalListCategory3 = new ArrayList<>();
        medicalListCategory4 = new ArrayList<>();
        medicalListCategory5 = new ArrayList<>();
        medicalListCategory6 = new ArrayList<>();
        medicalListCategory7 = new ArrayList<>();

        setRecyclerViewCategories();

        moreCategory1 = (Button) rootView.findViewById(R.id.all_medicals_category1);
        moreCategory1.setOnClickListener(this);

        moreCategory2 = (Button) rootView.findViewById(R.id.all_medicals_category2);
        moreCategory2.setOnClickListener(this);

        moreCategory3 = (Button) rootView.findViewById(R.id.all_medicals_category3);
        moreCategory3.setOnClickListener(this);

        moreCategory4 = (Button) rootView.findViewById(R.id.all_medicals_category4);
        moreCategory4.setOnClickListener(this);

        moreCategory5 = (Button) rootView.findViewById(R.id.all_medicals_category5);
        moreCategory5.setOnClickListener(this);

        moreCategory6 = (Button) rootView.findViewById(R.id.all_medicals_category6);
        moreCategory6.setOnClickListener(this);

        moreCategory7 = (Button) rootView.findViewById(R.id.all_medicals_category7);
        moreCategory7.setOnClickListener(this);

        LayoutMedicals = (LinearLayout) rootView.findViewById(R.id.LayoutMedicals);

        // Stays hidden until updateMedicalOffline accepts a row or GetMedicalTask succeeds.
        LayoutMedicals.setVisibility(View.INVISIBLE);

        // A stored 0 picks the offline load with flag 1, which writes 1 once a row is found. Any
        // other value, such as the 1 or the 2 a download writes, picks flag 0. Neither branch
        // contacts the server; that happens only on a swipe or the menu refresh.
        if (LoadedLibrary == 0) {

            try {
                updateMedicalOffline(1);
            } catch (Exception ex) {

            }
        } else {

            updateMedicalOffline(0);

        }

        //initialize the spinner and the button.
        filterType = (Spinner) rootView.findViewById(R.id.spinnerFilterMedical);
        btn_filter = (Button) rootView.findViewById(R.id.btn_filter);

        //use set on click listener for the button so when its clicked it goes to the activity and shows the items of the category.
        btn_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //get the item that is selected from the spinner (for example books) to get the data according to that value.
                String category = filterType.getSelectedItem().toString();

                //add the activity that processes according to the object selected.
                Intent activity = new Intent(getActivity(), MedicalsActivity.class);
                // The spinner's displayed item text is sent as is, under the same "Category" key
                // the seven category buttons use.
                activity.putExtra("Category", category);
                startActivity(activity);

            }
        });

        // The swipe layout is looked up after the offline load, which never touches it.
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_main_swipe_refresh_layout);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh items
                try {
                    // Argument 1 skips the progress dialog, since the swipe layout shows its own
                    // spinner, which onPostExecute stops.
                    new GetMedicalTask(1).execute();
                } catch (Exception ex) {

                }
            }
        });

        medical_category1 = (TextView) rootView.findViewById(R.id.medical_category1);
        medical_category2 = (TextView) rootView.findViewById(R.id.medical_category2);
        medical_category3 = (TextView) rootView.findViewById(R.id.medical_category3);
        medical_category4 = (TextView) rootView.findViewById(R.id.medical_category4);
        medical_category5 = (TextView) rootView.findViewById(R.id.medical_category5);
        medical_category6 = (TextView) rootView.findViewById(R.id.medical_category6);
        medical_category7= (TextView) rootView.findViewById(R.id.medical_category7);

        // A stored language value of 1 right-aligns the seven headings; other values keep the
        // layout's default gravity.
        if (utility.readNumber(getActivity(), "language") == 1) {
            medical_category1.setGravity(Gravity.RIGHT);
            medical_category2.setGravity(Gravity.RIGHT);
            medical_category3.setGravity(Gravity.RIGHT);
            medical_category4.setGravity(Gravity.RIGHT);
            medical_category5.setGravity(Gravity.RIGHT);
            medical_category6.setGravity(Gravity.RIGHT);
            medical_category7.setGravity(Gravity.RIGHT);
        }

        //show the menu options (refresh)
        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * Notifies all seven adapters, then posts itself to run again in 8000 ms, so a single call
     * starts a repeating refresh. The post comes after the notifications, so an exception from any
     * of them ends the chain.
     */
    void updateImages() {

        try {
            mAdapterCategory1.notifyDataSetChanged();
            mAdapterCategory2.notifyDataSetChanged();
            mAdapterCategory3.notifyDataSetChanged();
            mAdapterCategory4.notifyDataSetChanged();
            mAdapterCategory5.notifyDataSetChanged();
            mAdapterCategory6.notifyDataSetChanged();
            mAdapterCategory7.notifyDataSetChanged();

            // new Handler() binds to the calling thread's Looper. This method therefore has to run
            // on a thread that has one, such as the main thread, where the adapter notifications
            // also belong.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {

                    updateImages();

                }
            }, 8000);

        } catch (Exception ex) {
        }
    }

    //handles the option item selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The refresh menu item runs GetMedicalTask with 0, which shows a non-cancelable progress
        // dialog until the task finishes.
        if (id == R.id.action_refresh) {

            try {

                new GetMedicalTask(0).execute();
            } catch (Exception ex) {

            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {

        // The button's id chooses the category string sent as the "Category" extra. These are the
        // same strings the loaders sort by; for example, the third button sends "Statistics &
        // Epidemiology".
        Intent intent = new Intent(getActivity(), MedicalsActivity.class);
        //check what button is pressed and add the item type choosed in the extra value
        //to get the data of the chosen type from the activity.
        if (view.getId() == R.id.all_medicals_category1) {

            String type="Anatomy";

            intent.putExtra("Category", type);

        }else if(view.getId()==R.id.all_medicals_category2 ){

            String type="Biochemistry";

            intent.putExtra("Category",type);

        }else if(view.getId()==R.id.all_medicals_category3 ){

            String type="Statistics & Epidemiology";

            intent.putExtra("Category",type);

        }else if(view.getId()==R.id.all_medicals_category4 ){

            String type="Immunology";

            intent.putExtra("Category",type);

        }else if(view.getId()==R.id.all_medicals_category5 ){

            String type="Microbiology";

            intent.putExtra("Category",type);

        }else if(view.getId()==R.id.all_medicals_category6 ){

            String type="Pathology & Pathophysiology";

            intent.putExtra("Category",type);

        }else if(view.getId()==R.id.all_medicals_category7 ){

            String type="Pharmacology";

            intent.putExtra("Category",type);

        }else {
            // Any other view id, which the seven registered buttons never produce, still starts
            // the activity, with the category "empty".
            String type="empty";

            intent.putExtra("Category",type);
        }
        startActivity(intent);
    }

    /**
     * Sets the Data lists to the recycler view.
     */
    private void setRecyclerViewCategories() {

        // All seven blocks build the same setup: a MedicalsAdapter over the section's list, a
        // horizontal LinearLayoutManager, the default animator, and a MyDividerItemDecoration with
        // 40 as its last argument.
        recyclerViewCategory1 = (RecyclerView) rootView.findViewById(R.id.recycler_view_medicals_category1);

        mAdapterCategory1 = new MedicalsAdapter(getActivity(), medicalListCategory1);

        LinearLayoutManager mLayoutManagerCategory1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        recyclerViewCategory1.setLayoutManager(mLayoutManagerCategory1);

        recyclerViewCategory1.setItemAnimator(new DefaultItemAnimator());

        recyclerViewCategory1.addItemDecoration(new MyDividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL, 40));

        recyclerViewCategory1.setAdapter(mAdapterCategory1);

        recyclerViewCategory2 = (RecyclerView) rootView.findViewById(R.id.recycler_view_medicals_category2);

        mAdapterCategory2 = new MedicalsAdapter(getActivity(), medicalListCategory2);

        LinearLayoutManager mLayoutManagerCategory2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        recyclerViewCategory2.setLayoutManager(mLayoutManagerCategory2);

        recyclerViewCategory2.setItemAnimator(new DefaultItemAnimator());

        recyclerViewCategory2.addItemDecoration(new MyDividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL, 40));

        recyclerViewCategory2.setAdapter(mAdapterCategory2);

        recyclerViewCategory3 = (RecyclerView) rootView.findViewById(R.id.recycler_view_medicals_category3);

        mAdapterCategory3 = new MedicalsAdapter(getActivity(), medicalListCategory3);

        LinearLayoutManager mLayoutManagerCategory3 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        recyclerViewCategory3.setLayoutManager(mLayoutManagerCategory3);

        recyclerViewCategory3.setItemAnimator(new DefaultItemAnimator());

        recyclerViewCategory3.addItemDecoration(new MyDividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL, 40));

        recyclerViewCategory3.setAdapter(mAdapterCategory3);

        recyclerViewCategory4 = (RecyclerView) rootView.findViewById(R.id.recycler_view_medicals_category4);

        mAdapterCategory4 = new MedicalsAdapter(getActivity(), medicalListCategory4);

        LinearLayoutManager mLayoutManagerCategory4 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        recyclerViewCategory4.setLayoutManager(mLayoutManagerCategory4);

        recyclerViewCategory4.setItemAnimator(new DefaultItemAnimator());

        recyclerViewCategory4.addItemDecoration(new MyDividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL, 40));

        recyclerViewCategory4.setAdapter(mAdapterCategory4);

        recyclerViewCategory5 = (RecyclerView) rootView.findViewById(R.id.recycler_view_medicals_category5);

        mAdapterCategory5 = new MedicalsAdapter(getActivity(), medicalListCategory5);

        LinearLayoutManager mLayoutManagerCategory5 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        recyclerViewCategory5.setLayoutManager(mLayoutManagerCategory5);

        recyclerViewCategory5.setItemAnimator(new DefaultItemAnimator());

        recyclerViewCategory5.addItemDecoration(new MyDividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL, 40));

        recyclerViewCategory5.setAdapter(mAdapterCategory5);

        recyclerViewCategory6 = (RecyclerView) rootView.findViewById(R.id.recycler_view_medicals_category6);

        mAdapterCategory6 = new MedicalsAdapter(getActivity(), medicalListCategory6);

        LinearLayoutManager mLayoutManagerCategory6 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        recyclerViewCategory6.setLayoutManager(mLayoutManagerCategory6);

        recyclerViewCategory6.setItemAnimator(new DefaultItemAnimator());

        recyclerViewCategory6.addItemDecoration(new MyDividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL, 40));

        recyclerViewCategory6.setAdapter(mAdapterCategory6);

        recyclerViewCategory7 = (RecyclerView) rootView.findViewById(R.id.recycler_view_medicals_category7);

        mAdapterCategory7 = new MedicalsAdapter(getActivity(), medicalListCategory7);

        LinearLayoutManager mLayoutManagerCategory7 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        recyclerViewCategory7.setLayoutManager(mLayoutManagerCategory7);

        recyclerViewCategory7.setItemAnimator(new DefaultItemAnimator());

        recyclerViewCategory7.addItemDecoration(new MyDividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL, 40));

        recyclerViewCategory7.setAdapter(mAdapterCategory7);

    }

    /**
     * Dp to px ( for setting up for the devices to work properly with the pixel density).
     *
     * @param dp the dp
     * @return the int
     */
    private int dpToPx(int dp) {

        // Converts using the display density and rounds to the nearest pixel; for 16 dp on a
        // screen of density 2.0 the result is 32.
        Resources r = getResources();

        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(true);
        if (this.isVisible()) {
            // we check that the fragment is becoming visible
            if (isVisibleToUser) {
                _hasLoadedOnce = true;
            }
        }
    }

    /**
     * Rebuilds the seven lists from the tables saved by the last successful download. Rows are
     * read from last to first, which matches the order in which GetMedicalTask adds entries. The
     * internet argument becomes the last Medical constructor argument; when it is 1, the method
     * stores 1 under "UpdatedLibraryMedical" for each accepted row. The lists are appended to, not
     * cleared.
     */
    void updateMedicalOffline(int internet) {


        j_medical_int = new int[100][7];

        j_medical_string = new String[100][10];

        // Both tables come from storage. A string-table row is read only where the matching
        // int-table row has a nonzero MedicalID.
        j_medical_int = utility.readArray2Int(getActivity().getBaseContext(), "MedicalInt");

        j_medical_string = utility.readArray2String(getActivity().getBaseContext(), "MedicalString");

        Bitmap star = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.star_filled);
        Bitmap heart = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.heart_filled);

        try {

            // Walks every row from the end. With 3 saved entries in a 100-row table, rows 99 to 3
            // have MedicalID 0 and are skipped, then rows 2, 1 and 0 are added in that order. Any
            // exception ends the loop quietly, and rows added before it stay in the lists.
            for (int i = (j_medical_int.length - 1); i >= 0; i--) {


                // A nonzero MedicalID marks a filled row. Here the Medical's image is the bitmap
                // stored under "Image" followed by the title, while a download uses the app logo
                // instead.
                if (j_medical_int[i][0] != 0) {

                    //create  a new medical object
                    Medical medical = new Medical(j_medical_int[i][0], j_medical_int[i][1],
                            j_medical_string[i][0], j_medical_string[i][1],
                            j_medical_string[i][2], j_medical_int[i][2],
                            j_medical_string[i][3], j_medical_string[i][4],
                            j_medical_string[i][5], j_medical_string[i][6],
                            utility.loadBitmap(getActivity().getBaseContext(), "Image" + j_medical_string[i][1]),
                            j_medical_string[i][7], j_medical_int[i][3],
                            j_medical_int[i][4], j_medical_int[i][5], j_medical_string[i][8], j_medical_int[i][6],
                            j_medical_string[i][9], internet);

                    //now to separate the medicals into their categories lists
                    if (j_medical_string[i][4].equals("Anatomy")) {
                        medicalListCategory1.add(medical);
                    } else if (j_medical_string[i][4].equals("Biochemistry")) {
                        medicalListCategory2.add(medical);
                    } else if (j_medical_string[i][4].equals("Statistics & Epidemiology")) {
                        medicalListCategory3.add(medical);
                    } else if (j_medical_string[i][4].equals("Immunology")) {
                        medicalListCategory4.add(medical);
                    } else if (j_medical_string[i][4].equals("Microbiology")) {
                        medicalListCategory5.add(medical);
                    } else if (j_medical_string[i][4].equals("Pathology & Pathophysiology")) {
                        medicalListCategory6.add(medical);
                    }else if (j_medical_string[i][4].equals("Pharmacology")) {
                        medicalListCategory7.add(medical);
                    }
                    // A row whose category matches none of the seven strings is built but not
                    // added, yet it still makes the layout visible. The adapters are notified
                    // after each accepted row rather than once at the end.
                    LayoutMedicals.setVisibility(View.VISIBLE);
                    mAdapterCategory1.notifyDataSetChanged();
                    mAdapterCategory2.notifyDataSetChanged();
                    mAdapterCategory3.notifyDataSetChanged();
                    mAdapterCategory4.notifyDataSetChanged();
                    mAdapterCategory5.notifyDataSetChanged();
                    mAdapterCategory6.notifyDataSetChanged();
                    mAdapterCategory7.notifyDataSetChanged();

                    // Only the flag 1 path records 1, so the next onCreateView takes the flag 0
                    // branch. The same value is written again for each accepted row.
                    if (internet == 1) {
                        utility.writeNumber(getActivity(), 1, "UpdatedLibraryMedical");
                    }

                }


            }
        } catch (Exception ex) {

        }

    }

    /**
     * RecyclerView item decoration - give equal margin around grid item
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * spanCount is the number of columns, spacing is the gap in pixels, and includeEdge says
         * whether the outer edges also get a full gap.
         */
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Offsets come from the item's adapter position, so the column is the position modulo
            // spanCount. Integer division rounds each side down.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // For spanCount 3 and spacing 30, the columns get left/right 30/10, 20/20 and
                // 10/30. Every gap between items therefore sums to 30, and both outer edges are
                // 30. Only the first row gets a top gap; every item gets a bottom gap.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // For spanCount 3 and spacing 30, the columns get left/right 0/20, 10/10 and 20/0.
                // Inner gaps still sum to 30 while the outer edges get none, and every row after
                // the first gets the top gap.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Downloads the library from READMedical_URL, rebuilds the seven lists, and saves the two
     * tables for the next offline load. firsttime 0 means a menu refresh with a progress dialog; 1
     * means a swipe refresh without one. The task writes the fragment's tables, reply and counter
     * fields from its background thread.
     */
    private class GetMedicalTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog mProgressDialog;
        private String error;
        private int firsttime;
        // Filled off the main thread, then swapped into the adapters' lists in onPostExecute.
        private ArrayList<Medical> medicals1 = new ArrayList<>(), medicals2 = new ArrayList<>(),
                medicals3 = new ArrayList<>(), medicals4 = new ArrayList<>(), medicals5 = new ArrayList<>(),
                medicals6 = new ArrayList<>(), medicals7 = new ArrayList<>();

        /**
         * Builds the dialog here, with the fragment's activity as its context, before the task
         * starts.
         */
        private GetMedicalTask(int ft) {

            firsttime = ft;

            mProgressDialog = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // The user can't dismiss the dialog with the back key or a touch outside it; only
            // onPostExecute closes it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Updating library...");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                }
            });

            // Shown only for firsttime 0; onPostExecute checks the same value before dismissing
            // it.
            if (firsttime == 0) {
                mProgressDialog.show();
            }

        }

        // counter for the errors to determine where it fails
        @Override
        protected Boolean doInBackground(Void... params) {

            jsonObjectResult = jsonParser.makeHttpRequest(
                    READMedical_URL, null);

            // A null reply from the parser is treated as no connection and ends the task without
            // touching the tables or lists.
            if (jsonObjectResult == null) {

                error = "No Internet Connection";

                return false;
            }

            try {

                // A "success" of 1 means the reply carries the "MedicalsInfo" array; any other
                // value returns false with the reply's "message" text. A missing key throws and
                // lands in the catch before counter is reset.
                int success = jsonObjectResult.getInt("success");

                if (success == 1) {

                    JSONArray j_medical_array = jsonObjectResult.getJSONArray("MedicalsInfo");

                    // Tables get at least 100 rows, plus one per entry beyond that: 3 entries give
                    // 100 rows, and 250 entries give 250. Unused rows keep MedicalID 0 and null
                    // strings, which updateMedicalOffline skips.
                    j_medical_int = new int[Math.max(100, j_medical_array.length())][7];

                    j_medical_string = new String[Math.max(100, j_medical_array.length())][10];

                    counter = 0;

                    Bitmap star = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.star_filled);
                    Bitmap heart = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.heart_filled);
                    // The app logo stands in as every downloaded entry's image; the image name
                    // itself is kept in column 7 of the string table.
                    Bitmap logo_bitmap_paper = BitmapFactory.decodeResource(getActivity().getResources(),
                            R.drawable.paper_town_logo_150);

                    // The task's own lists are filled here. The adapters' lists are replaced in
                    // onPostExecute, on the main thread, and only when every entry parsed.

                    // Row i is taken from JSON index i; the tables have at least 100 rows, and one
                    // per entry when the reply has more.
                    for (int i = (j_medical_array.length() - 1); i >= 0; i--) {

                        JSONObject j_medical_object = j_medical_array.getJSONObject(i);

                        // counter steps through the parsing stages of each entry, so the catch can
                        // name the stage that failed. For instance, a missing "MedicalTag" throws
                        // after counter becomes 4, giving "error in object4".
                        counter = 1;
                        //1-7
                        j_medical_int[i][0] = j_medical_object.getInt(
                                "MedicalID");

                        j_medical_int[i][1] = j_medical_object.getInt(
                                "VendorID");
                        j_medical_int[i][2] = j_medical_object.getInt(
                                "MedicalVolume");

                        j_medical_int[i][3] = j_medical_object.getInt(
                                "MedicalPrice");
                        j_medical_int[i][4] = j_medical_object.getInt(
                                "MedicalStars");

                        counter = 2;

                        j_medical_int[i][5] = j_medical_object.getInt(
                                "Approved");

                        // Downloads always store 0 in column 6, and the offline load passes that
                        // value to Medical in the same position.
                        j_medical_int[i][6] = 0;

                        counter = 3;

                        j_medical_string[i][0] = j_medical_object.getString(
                                "VendorName");
                        j_medical_string[i][1] = j_medical_object.getString(
                                "MedicalTitle");

                        counter = 4;

                        j_medical_string[i][2] = j_medical_object.getString(
                                "MedicalAuthor");
                        j_medical_string[i][3] = j_medical_object.getString(
                                "MedicalEdition");
                        j_medical_string[i][4] = j_medical_object.getString(
                                "MedicalCategory");
                        j_medical_string[i][5] = j_medical_object.getString(
                                "MedicalTag");

                        counter = 5;

                        j_medical_string[i][6] = j_medical_object.getString(
                                "MedicalDescription");
                        j_medical_string[i][7] = j_medical_object.getString(
                                "MedicalImage");
                        j_medical_string[i][8] = j_medical_object.getString(
                                "MedicalType");
                        j_medical_string[i][9] = j_medical_object.getString(
                                "MedicalStatus");

                        counter = 6;

                        counter = 7;

                        // The last argument 1 matches the flag the first offline load passes, and
                        // the same logo bitmap is given to every entry.
                        Medical medical = new Medical(j_medical_int[i][0],
                                j_medical_int[i][1], j_medical_string[i][0],
                                j_medical_string[i][1], j_medical_string[i][2],
                                j_medical_int[i][2], j_medical_string[i][3],
                                j_medical_string[i][4], j_medical_string[i][5],
                                j_medical_string[i][6], logo_bitmap_paper, j_medical_string[i][7],
                                j_medical_int[i][3],
                                j_medical_int[i][4], j_medical_int[i][5],
                                j_medical_string[i][8], j_medical_int[i][6],
                                j_medical_string[i][9], 1);

                        // An entry whose category is none of the seven strings is still parsed and
                        // saved in the tables, but appears in no list.
                        counter = 8;

                        //now to separate the medicals into their categories lists
                        if (j_medical_string[i][4].equals("Anatomy")) {
                            medicals1.add(medical);
                        } else if (j_medical_string[i][4].equals("Biochemistry")) {
                            medicals2.add(medical);
                        } else if (j_medical_string[i][4].equals("Statistics & Epidemiology")) {
                            medicals3.add(medical);
                        } else if (j_medical_string[i][4].equals("Immunology")) {
                            medicals4.add(medical);
                        } else if (j_medical_string[i][4].equals("Microbiology")) {
                            medicals5.add(medical);
                        } else if (j_medical_string[i][4].equals("Pathology & Pathophysiology")) {
                            medicals6.add(medical);
                        }else if (j_medical_string[i][4].equals("Pharmacology")) {
                            medicals7.add(medical);
                        }

                    }

                    // The tables are saved only after every entry has parsed, so a failure midway
                    // leaves the stored library as it was, even though the fragment's table fields
                    // were already replaced.
                    utility.writeArray2Int(getActivity().getBaseContext(),
                            j_medical_int, "MedicalInt");

                    utility.writeArray2String(getActivity().getBaseContext(),
                            j_medical_string, "MedicalString");

                    return true;

                } else {

                    // When success is not 1, the server's own "message" text becomes the error.
                    error = jsonObjectResult.getString("message");
                    return false;
                }

            } catch (Exception ex) {

                // The message gives only the stage, not which entry failed, because counter
                // restarts at 1 for each entry.
                error = "error in object" + counter;
                return false;

            }
        }

        @Override
        protected void onPostExecute(Boolean bModifiedData) {

            super.onPostExecute(bModifiedData);

            try {
                // Closes the dialog only when onPreExecute showed it.
                if (firsttime == 0) {
                    mProgressDialog.dismiss();
                }
                if (bModifiedData) {

                    // Storing 2 makes the next onCreateView take the flag 0 branch of the offline
                    // load.
                    utility.writeNumber(getActivity(), 2, "UpdatedLibraryMedical");

                    try {
                        // The adapters' lists are the instances they were built with, so their
                        // content is replaced, never the lists themselves.
                        medicalListCategory1.clear();
                        medicalListCategory1.addAll(medicals1);
                        medicalListCategory2.clear();
                        medicalListCategory2.addAll(medicals2);
                        medicalListCategory3.clear();
                        medicalListCategory3.addAll(medicals3);
                        medicalListCategory4.clear();
                        medicalListCategory4.addAll(medicals4);
                        medicalListCategory5.clear();
                        medicalListCategory5.addAll(medicals5);
                        medicalListCategory6.clear();
                        medicalListCategory6.addAll(medicals6);
                        medicalListCategory7.clear();
                        medicalListCategory7.addAll(medicals7);
                        // From here, counter marks which adapter notification is running: 1000 for
                        // the first through 1006 for the last.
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
                        mAdapterCategory7.notifyDataSetChanged();

                        // The layout becomes visible here even when every list came back empty.
                        LayoutMedicals.setVisibility(View.VISIBLE);

                        mSwipeRefreshLayout.setRefreshing(false);
                    } catch (Exception ex) {


                    }
                } else {
                    // A failed download leaves the lists and the stored tables unchanged and only
                    // stops the swipe spinner.
                    mSwipeRefreshLayout.setRefreshing(false);
                }

            } catch (Exception ex) {

                mSwipeRefreshLayout.setRefreshing(false);
            }
        }

    }
}
