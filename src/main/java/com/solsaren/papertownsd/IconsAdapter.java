/*
 * Shows each Icons entry as its drawable and paints the background of the tapped row. A tap
 * records the position in selected, saves position + 1 under iconSelected, rebinds every row and
 * then calls the listener if one is set. selected starts at -1 and is not read from storage, so no
 * row is highlighted until the first tap.
 */
package com.solsaren.papertownsd;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * The profile icons in a row. A tap stores the chosen icon as "iconSelected" (position + 1) and tells the listener.
 */
public class IconsAdapter extends RecyclerView.Adapter<IconsAdapter.MyViewHolder> {

    private static final int[] ICONS = {R.drawable.icon1, R.drawable.icon2, R.drawable.icon3, R.drawable.icon4,
            R.drawable.icon5, R.drawable.icon6, R.drawable.icon7, R.drawable.icon8};

    private Context mContext;
    private List<Icons> iconsList;
    private ItemClickListener mClickListener;
    private int selected = -1;
    private Utility utility = new Utility();

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView icon;

        public MyViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.icon);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // A tap during a layout change can have no position, and it is ignored.
            if (position == RecyclerView.NO_POSITION) return;
            selected = position;
            // The third row stores 3, which equals the icon number only when the list holds icons
            // 1..n in order.
            utility.writeNumber(mContext, position + 1, "iconSelected");
            // Rebinding every row clears the old highlight as well as drawing the new one.
            notifyDataSetChanged();
            if (mClickListener != null) mClickListener.onItemClick(view, position);
        }
    }

    public IconsAdapter(Context mContext, List<Icons> iconsList) {
        this.mContext = mContext;
        this.iconsList = iconsList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shape_icon, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Numbers must be 1 or more: 1 maps to icon1, and 9 wraps back to icon1 through the
        // modulo.
        holder.icon.setImageResource(ICONS[(iconsList.get(position).getNumber() - 1) % ICONS.length]);
        holder.itemView.setBackgroundColor(position == selected ? Color.parseColor("#FF8C00") : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return iconsList.size();
    }

    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
}
