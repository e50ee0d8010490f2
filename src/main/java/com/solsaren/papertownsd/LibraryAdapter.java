/*
 * Binds a list of Library tiles to a RecyclerView of images and decides what each tap does. A tile
 * whose sub-title is "Empty" asks the hosting Main2Activity to switch tab. Any other tile opens
 * the screen for its title, passing the sub-title as the "Category" extra, or, for "Used Books",
 * switches the account drawer item. The Context given to the constructor must be a Main2Activity,
 * because the click handler casts it.
 */
package com.solsaren.papertownsd;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class LibraryAdapter extends RecyclerView.Adapter<LibraryAdapter.MyViewHolder>
{
    Utility utility = new Utility();
    private Context mContext;
    private List<Library> LibraryList;

    /**
     * Caches the title and image views from the shape_library_menu layout, so binding does not
     * search the view tree each time.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView libraryTitle;
        public ImageView libraryImage;

        public MyViewHolder(View view) {
            super(view);
            libraryTitle = (TextView) view.findViewById(R.id.title);
            libraryImage = (ImageView) view.findViewById(R.id.image);
        }
    }
    /**
     * The list is kept by reference, so later changes to it appear only after the adapter is
     * notified.
     */
    public LibraryAdapter(Context mContext, List<Library> libraryList) {
        this.mContext = mContext;
        this.LibraryList = libraryList;
    }
    @Override
    public LibraryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shape_library_menu, parent, false);

        return new MyViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(LibraryAdapter.MyViewHolder holder, int position) {
        // The tile is captured as final, so the click listener below reads this position's values
        // as they were at bind time.
        final Library library = LibraryList.get(position);
        holder.libraryImage.setImageBitmap(library.getlibraryImage());
        if (library.getlibraryTitleSub().equals("Empty")) {
            holder.libraryTitle.setVisibility(View.INVISIBLE);
        } else {
            holder.libraryTitle.setVisibility(View.INVISIBLE);
        }
        holder.libraryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (library.getlibraryTitleSub().equals("Empty")) {
                    // Books, Magazines and Education pass 10, 20 and 30 to updateTab. Any other
                    // title with an "Empty" sub-title does nothing on tap.
                    switch (library.getlibraryTitle()) {
                        case "Books":
                            ((Main2Activity) mContext).updateTab(mContext, 10);
                            break;
                        case "Magazines":
                            ((Main2Activity) mContext).updateTab(mContext, 20);
                            break;
                        case "Education":
                            ((Main2Activity) mContext).updateTab(mContext, 30);
                            break;
                    }
                } else {
                    if (library.getlibraryTitle().equals("Books")) {
                        // Each category screen is started for result with request code 700 on the
                        // host activity, so that activity's onActivityResult receives the outcome.
                        Intent intent = new Intent(mContext, BooksActivity.class);
                        intent.putExtra("Category", library.getlibraryTitleSub());
                        ((Main2Activity) mContext).startActivityForResult(intent, 700);
                    } else if (library.getlibraryTitle().equals("Magazines")) {
                        Intent intent = new Intent(mContext, MagazinesActivity.class);
                        intent.putExtra("Category", library.getlibraryTitleSub());
                        ((Main2Activity) mContext).startActivityForResult(intent, 700);
                    } else if (library.getlibraryTitle().equals("Education")) {
                        Intent intent = new Intent(mContext, MedicalsActivity.class);
                        intent.putExtra("Category", library.getlibraryTitleSub());
                        ((Main2Activity) mContext).startActivityForResult(intent, 700);
                    } else if (library.getlibraryTitle().equals("Used Books")) {
                        Main2Activity mainActivity = (Main2Activity) mContext;
                        mainActivity.updateAccountItem(R.string.drawer_used_books, mContext);
                    }
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        return LibraryList.size();
    }
}
