/*
 * Builds the category grid for the Books section: nine fixed categories, each with a name, a
 * localized description and a bitmap, shown as Library tiles in a two-column grid. onCreateView
 * fills three parallel lists by hand, pairs them by index into Library rows and passes those rows
 * to a LibraryAdapter. Every row carries "Books" as its first value, the same title
 * FragmentLibrary gives its Books tile, and the category's own data fills the third to fifth
 * values. Grid spacing, density conversion and the options menu hookup work as they do in
 * FragmentLibrary.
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
public class FragmentLibraryBooks extends Fragment {

    View rootView;

    private LibraryAdapter mAdapterLibrary;
    private RecyclerView recyclerViewLibrary;

    private ArrayList<String> libraryTitle = new ArrayList<String>();
    private ArrayList<String> libraryTitleDesc = new ArrayList<String>();
    private ArrayList<Bitmap> libraryImage = new ArrayList<Bitmap>();
    private List<Library> libraryList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.content_library, container, false);

        // Index i of libraryTitle, libraryTitleDesc and libraryImage must describe the same
        // category. A new category needs an entry in all three lists at the same position; a
        // shorter list makes get(i) throw in the loop below. They are emptied first, as the view
        // may be created again on this same fragment.
        libraryTitle.clear();
        libraryTitleDesc.clear();
        libraryImage.clear();
        libraryList.clear();
        // The order added here is the grid's order, left to right and then down, starting with
        // Novels at position 0.
        libraryTitle.add("Novels");
        libraryTitle.add("Development");
        libraryTitle.add("Business");
        libraryTitle.add("Literature");
        libraryTitle.add("Religion");
        libraryTitle.add("History");
        libraryTitle.add("Poetry");
        libraryTitle.add("Politics");
        libraryTitle.add("Diaries");

        // Each description must line up with the title added at the same index above; it is
        // matched by position, not by name.
        libraryTitleDesc.add(getResources().getString(R.string.page_books_title_novels));
        libraryTitleDesc.add(getResources().getString(R.string.page_books_title_development));
        libraryTitleDesc.add(getResources().getString(R.string.page_books_title_business));
        libraryTitleDesc.add(getResources().getString(R.string.page_books_title_art));
        libraryTitleDesc.add(getResources().getString(R.string.page_books_title_religion));
        libraryTitleDesc.add(getResources().getString(R.string.page_books_title_history));
        libraryTitleDesc.add(getResources().getString(R.string.page_books_title_poetry));
        libraryTitleDesc.add(getResources().getString(R.string.page_books_title_politics));
        libraryTitleDesc.add(getResources().getString(R.string.page_books_title_diaries));

        // Decoded afresh each time the view is built, in the same category order as the titles.
        libraryImage.add(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.category_novels));
        libraryImage.add(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.category_development));
        libraryImage.add(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.category_business));
        libraryImage.add(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.category_literature));
        libraryImage.add(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.category_religion));
        libraryImage.add(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.category_history));
        libraryImage.add(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.category_poetry));
        libraryImage.add(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.category_politics));
        libraryImage.add(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.category_diaries));

        for (int i = 0; i < libraryTitle.size(); i++) {
            // The first two values are the same for every tile; only the category name,
            // description and image change with the index.
            libraryList.add(new Library("Books", "الكتب", libraryTitle.get(i), libraryTitleDesc.get(i), libraryImage.get(i)));
        }

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.grid_layout_animation_from_bottom);

        recyclerViewLibrary = (RecyclerView) rootView.findViewById(R.id.library_list);
        mAdapterLibrary = new LibraryAdapter(getActivity(), libraryList);
        // Nine tiles in two columns make five rows, and the last row holds a single tile.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2); // 2 = span count
        recyclerViewLibrary.setLayoutManager(mLayoutManager);
        // With spacing 30 px, the lone tile at position 8 sits in column 0 and gets left 30 and
        // right 15, like every other left-column tile.
        recyclerViewLibrary.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        recyclerViewLibrary.setLayoutAnimation(controller);
        recyclerViewLibrary.addItemDecoration(new MyDividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, 30));
        recyclerViewLibrary.setAdapter(mAdapterLibrary);
        mAdapterLibrary.notifyDataSetChanged();

        // Needed for the fragment's options menu callbacks to run.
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
     * Same offset rule as the decoration in FragmentLibrary; spanCount must equal the grid's span
     * count so that position % spanCount is the real column.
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
            // The tile's index in libraryList, which decides its column and its row.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // position < spanCount picks out positions 0 and 1 here, Novels and Development,
                // which alone get top spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Edgeless variant: each cell's left and right offsets add up to spacing minus
                // spacing/spanCount, and the outer sides get 0; for spacing 30 and two columns,
                // column 0 gets left 0 and right 15.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Same conversion as FragmentLibrary.dpToPx; 10 dp becomes 30 px on a density-3.0 screen.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
}
