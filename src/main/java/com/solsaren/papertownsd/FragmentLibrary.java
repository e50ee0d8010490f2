/*
 * Builds the main library grid from up to four sections, each shown only when its stored setting,
 * read through Utility, equals 1. onCreateView fills three parallel lists with a name, a localized
 * description and a bitmap per enabled section. It turns them into Library rows and hands those to
 * a LibraryAdapter on a two-column grid. GridSpacingItemDecoration spaces the cells evenly, and
 * dpToPx turns the spacing from density-independent units into pixels.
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

/**
 * A simple {@link Fragment} subclass.
 */
public class FragmentLibrary extends Fragment {

    View rootView;

    private LibraryAdapter mAdapterLibrary;
    private RecyclerView recyclerViewLibrary;

    private ArrayList<String> libraryTitle = new ArrayList<String>();
    private ArrayList<String> libraryTitleDesc = new ArrayList<String>();
    private ArrayList<String> libraryTitleSub = new ArrayList<String>();
    private ArrayList<Bitmap> libraryImage = new ArrayList<Bitmap>();
    /**
     * The list the adapter shows; it is rebuilt from the parallel lists each time the view is
     * created.
     */
    private List<Library> libraryList = new ArrayList<>();

    private Utility utility = new Utility();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.content_library, container, false);

        // All four bitmaps are decoded whether or not their section is enabled; only the enabled
        // ones are added.
        Bitmap bitmapBooks = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.section_books);
        Bitmap bitmapMagazines = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.section_magazines);
        Bitmap bitmapEducation = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.section_education);
        Bitmap bitmapUsedBooks = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.section_usedbooks);

        // libraryTitle, libraryTitleDesc and libraryImage are parallel lists. Each enabled section
        // must add to all three in the same order, or the loop below pairs the wrong entries.
        // They are emptied first, as the view may be created again on this same fragment.
        libraryTitle.clear();
        libraryTitleDesc.clear();
        libraryImage.clear();
        libraryList.clear();
        // Only a stored 1 enables a section; any other number hides it. Sections keep this fixed
        // order, so with showBooks=1, showMagazines=0, showMedical=1 and showUsedBooks=1 the grid
        // holds Books, Education and Used Books at positions 0, 1 and 2.
        if (utility.readNumber(getActivity(), "showBooks") == 1) {
            libraryTitle.add("Books");
            libraryTitleDesc.add(getResources().getString(R.string.Books));
            libraryImage.add(bitmapBooks);
        }
        if (utility.readNumber(getActivity(), "showMagazines") == 1) {
            libraryTitle.add("Magazines");
            libraryTitleDesc.add(getResources().getString(R.string.Magazines));
            libraryImage.add(bitmapMagazines);
        }
        // The showMedical setting controls the Education section.
        if (utility.readNumber(getActivity(), "showMedical") == 1) {
            libraryTitle.add("Education");
            libraryTitleDesc.add(getResources().getString(R.string.Educational_Books));
            libraryImage.add(bitmapEducation);
        }
        if (utility.readNumber(getActivity(), "showUsedBooks") == 1) {
            libraryTitle.add("Used Books");
            libraryTitleDesc.add(getResources().getString(R.string.Used_Book));
            libraryImage.add(bitmapUsedBooks);
        }

        for (int i = 0; i < libraryTitle.size(); i++) {
            // The marker follows the section: Books, Magazines and Education take "Empty" (their
            // category pages), Used Books takes "NoEmpty" (the sell page).
            if (!libraryTitle.get(i).equals("Used Books")) {
                libraryList.add(new Library(libraryTitle.get(i), libraryTitleDesc.get(i), "Empty", "Empty",
                        libraryImage.get(i)));
            } else {
                libraryList.add(new Library(libraryTitle.get(i), libraryTitleDesc.get(i), "NoEmpty",
                        "NoEmpty", libraryImage.get(i)));
            }
        }

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.grid_layout_animation_from_bottom);

        recyclerViewLibrary = (RecyclerView) rootView.findViewById(R.id.library_list);
        mAdapterLibrary = new LibraryAdapter(getActivity(), libraryList);
        // Two columns; the spacing decoration below must get the same span count, or its column
        // math (position % spanCount) would not match the real columns.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2); // 2 = span count
        recyclerViewLibrary.setLayoutManager(mLayoutManager);
        // includeEdge true gives the outer edges the same spacing as the gaps between cells.
        recyclerViewLibrary.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        recyclerViewLibrary.setLayoutAnimation(controller);
        recyclerViewLibrary.addItemDecoration(new MyDividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, 30));
        recyclerViewLibrary.setAdapter(mAdapterLibrary);
        mAdapterLibrary.notifyDataSetChanged();

        // Without this the fragment's options menu callbacks are not called.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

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
     * Sets each cell's offsets so that every cell loses the same total width and columns stay
     * equal; with includeEdge the outer edges and the gaps between cells all equal spacing.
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
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spanCount 2 and spacing 30, column 0 gets left 30 and right 15, and column
                // 1 gets left 15 and right 30, so both cells lose 45 and the middle gap is 30.
                // Integer division keeps the gap exact: with spacing 25, column 0's right is 12
                // and column 1's left is 13.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing while every row gets bottom spacing, so rows
                // are separated by exactly one spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer sides get 0: for spacing 30, column 0 has left 0 and
                // right 15, and column 1 has left 15 and right 0; space sits above every row but
                // the first.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Converts using the display density and rounds: 10 dp is 20 px at density 2.0 and 15 px at
     * 1.5.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
}
