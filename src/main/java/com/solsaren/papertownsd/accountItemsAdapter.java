/*
 * Shows accountItems rows as a title and an icon bitmap, and turns a tap into a call to
 * Main2Activity.updateAccountItem. The items hold only their displayed text, so the click handler
 * recovers the string resource id by comparing the title with each TITLES entry in the current
 * locale, and passes the first match. The context given to the constructor has to be the
 * Main2Activity, because it is cast on click.
 */
package com.solsaren.papertownsd;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * The rows of the account page. A tap opens the item's page through Main2Activity.updateAccountItem,
 * named by the item's title string.
 */
public class accountItemsAdapter extends RecyclerView.Adapter<accountItemsAdapter.MyViewHolder> {

    // the titles FragmentMyAccount gives its items
    private static final int[] TITLES = {R.string.drawer_magazine_sub, R.string.drawer_request_book,
            R.string.drawer_my_wish_list, R.string.drawer_my_request_price, R.string.drawer_my_orders,
            R.string.page_profile_change_password, R.string.drawer_logout, R.string.drawer_setting,
            R.string.drawer_about_us, R.string.drawer_join_us};

    private Context mContext;
    private List<accountItems> accountItemsList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView icon;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            icon = (ImageView) view.findViewById(R.id.icon);
        }
    }

    public accountItemsAdapter(Context mContext, List<accountItems> accountItemsList) {
        this.mContext = mContext;
        this.accountItemsList = accountItemsList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shape_account_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final accountItems item = accountItemsList.get(position);
        holder.title.setText(item.getTitle());
        holder.icon.setImageBitmap(item.getIcon());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A title that matches no entry does nothing. If two resources have the same text
                // in the current language, the one earlier in TITLES wins.
                for (int titleStringId : TITLES) {
                    if (mContext.getResources().getString(titleStringId).equals(item.getTitle())) {
                        ((Main2Activity) mContext).updateAccountItem(titleStringId, mContext);
                        return;
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return accountItemsList.size();
    }
}
