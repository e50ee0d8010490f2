/*
 * Builds a two-column grid of seven education categories, each pairing a fixed English title, a
 * string resource and a decoded drawable. onCreateView fills three parallel lists, joins them by
 * index into Library objects and gives that list to a LibraryAdapter on a RecyclerView with a
 * GridLayoutManager. The inner GridSpacingItemDecoration gives both columns equal gaps. The
 * options handler consumes the refresh action.
 */
package com.solsaren.papertownsd;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import java.util.ArrayList;
import java.util.List;

public class FragmentLibraryEducation extends Fragment {

    View rootView;
    private LibraryAdapter mAdapterLibrary;
    private RecyclerView recyclerViewLibrary;
    /**
     * libraryTitle, libraryTitleDesc and libraryImage are parallel: entry i of each belongs to the
     * same category, so adding or reordering a category means changing all three at the same
     * position.
     */
    private ArrayList<String> libraryTitle = new ArrayList<>();
    private ArrayList<String> libraryTitleDesc = new ArrayList<>();
    private ArrayList<Bitmap> libraryImage = new ArrayList<>();
    private List<Library> libraryList = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.content_library, container, false);

        // The lists are emptied first, as the view may be created again on this same fragment.
        libraryTitle.clear();
        libraryTitleDesc.clear();
        libraryImage.clear();
        libraryList.clear();
        libraryTitle.add("Anatomy");
        libraryTitle.add("Biochemistry");
        libraryTitle.add("Statistics & Epidemiology");
        libraryTitle.add("Immunology");
        libraryTitle.add("Microbiology");
        libraryTitle.add("Pathology & Pathophysiology");
        libraryTitle.add("Pharmacology");

        libraryTitleDesc.add(getResources().getString(R.string.page_medicals_title_anatomy));
        libraryTitleDesc.add(getResources().getString(R.string.page_medicals_title_biochemistry));
        libraryTitleDesc.add(getResources().getString(R.string.page_medicals_title_epidemiology));
        libraryTitleDesc.add(getResources().getString(R.string.page_medicals_title_immunology));
        libraryTitleDesc.add(getResources().getString(R.string.page_medicals_title_microbiology));
        libraryTitleDesc.add(getResources().getString(R.string.page_medicals_title_pathology));
        libraryTitleDesc.add(getResources().getString(R.string.page_medicals_title_pharmacology));

        // The images are decoded in full when the view is created, in the same order as the titles
        // so that index i matches.
        Bitmap categoryImage = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.category_anatomy);
        libraryImage.add(categoryImage);

        categoryImage = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.category_biochemistry);
        libraryImage.add(categoryImage);

        categoryImage = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.category_epidemiology);
        libraryImage.add(categoryImage);

        categoryImage = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.category_immunology);
        libraryImage.add(categoryImage);

        categoryImage = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.category_microbiology);
        libraryImage.add(categoryImage);

        categoryImage = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.category_pathology);
        libraryImage.add(categoryImage);

        categoryImage = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.category_pharmacology);
        libraryImage.add(categoryImage);

        // The loop is bounded by the title count only, so the description and image lists need at
        // least seven entries each or get(i) throws IndexOutOfBoundsException; every entry gets
        // the same first two constructor strings.
        for (int i = 0; i < libraryTitle.size(); i++) {
            Library selectedLibrary = new Library("Education",
                    "الكتب التعليمية", libraryTitle.get(i), libraryTitleDesc.get(i), libraryImage.get(i));
            libraryList.add(selectedLibrary);
        }

        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getActivity(),
                R.anim.grid_layout_animation_from_bottom);

        recyclerViewLibrary = rootView.findViewById(R.id.library_list);
        mAdapterLibrary = new LibraryAdapter(getActivity(), libraryList);
        // This span count of 2 must match the spanCount given to GridSpacingItemDecoration below,
        // which finds an item's column as position modulo its own count.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerViewLibrary.setLayoutManager(mLayoutManager);
        // RecyclerView adds up the offsets from every decoration, so this spacing and the divider
        // decoration below stack on each item.
        recyclerViewLibrary.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        // The layout animation is set before the adapter, so the first layout of the filled grid
        // plays it.
        recyclerViewLibrary.setLayoutAnimation(animation);
        recyclerViewLibrary.addItemDecoration(new MyDividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, 30));
        recyclerViewLibrary.setAdapter(mAdapterLibrary);
        mAdapterLibrary.notifyDataSetChanged();

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returning true for the refresh item marks it handled, and nothing else is done; other ids go
     * to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_refresh) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        // Scales dp by the display density and rounds: 10 dp at density 2.75 gives 27.5, rounded
        // to 28 px.
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }


    /**
     * RecyclerView item decoration - give equal margin around grid item
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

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
            // With spanCount 2 and spacing 10 in edge mode, column 0 gets left 10 and right 5, and
            // column 1 gets left 5 and right 10. The middle gap is therefore 5+5=10, the same as
            // the outer edges, and each item loses 15 px. Only the first row (positions 0 and 1)
            // gets top spacing, because every item's bottom already separates rows.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, column 0 gets left 0 and right 5, and column 1 gets left 5 and
                // right 0, so the 10 px gap appears only between columns. Top spacing starts at
                // the second row. Integer division rounds each share down, so a spacing not
                // divisible by spanCount can leave gaps a pixel apart.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
