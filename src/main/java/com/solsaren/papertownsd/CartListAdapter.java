/*
 * Binds a list of Cart entries to rows of the shape_cart layout, and each row can change its
 * entry's quantity or delete the entry. onBindViewHolder copies the entry's name, amount and price
 * into the holder. It then attaches click listeners that update the holder, the Cart and the row
 * text together. After a change, the new amount (or -1 for a delete) is forwarded according to the
 * entry's parentClass value: 0 goes to Main2Activity.refreshCartData, 1 goes to
 * Cart1Activity.refreshCartData with the stored "collectionOption" string, and 2 gets a
 * display-only row with no buttons. The adapter keeps the list reference it was given, so removals
 * and inserts change the caller's list too.
 */
package com.solsaren.papertownsd;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

public class CartListAdapter extends RecyclerView.Adapter<CartListAdapter.MyViewHolder> {

    private List<Cart> cartList;

    private Utility utility = new Utility();

    /**
     * Holds the row views plus working copies of the bound entry's title, amount and price.
     * Holders are recycled, so onBindViewHolder overwrites these copies on every bind before any
     * listener reads them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private String current_title, current_subscribe;
        private int current_amount = 0, current_price = 0, current_total_price = 0;
        public TextView name, author, price, amount, total_price;
        public Button  qty_plus, qty_minus;
        public ImageView thumbnail, delete;
        public LinearLayout LayoutCartDelete;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            author = (TextView) view.findViewById(R.id.author);
            price = (TextView) view.findViewById(R.id.price);
            amount = (TextView) view.findViewById(R.id.amount);
            total_price = (TextView) view.findViewById(R.id.total_price);
            qty_plus = (Button) view.findViewById(R.id.qty_plus);
            qty_minus = (Button) view.findViewById(R.id.qty_minus);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            delete = (ImageView) view.findViewById(R.id.delete_icon);
            LayoutCartDelete = (LinearLayout) view.findViewById(R.id.LayoutCartDelete);
        }
    }


    public CartListAdapter(Context context, List<Cart> cartList) {
        this.context = context;
        this.cartList = cartList;
    }

    @Override
    public CartListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shape_cart, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Cart cart = cartList.get(position);
        holder.current_title = cart.getName();
        holder.current_amount = cart.getAmount();
        holder.current_price = cart.getPrice();
        holder.current_total_price = holder.current_price * holder.current_amount;

        // Storing the subscription amount
        holder.current_subscribe = cart.getAmountSubscription();

        holder.name.setText(cart.getName());
        holder.author.setText(cart.getAuthor());
        holder.amount.setText(holder.current_amount+" Qty");
        // The total is recomputed from price times amount and formatted through the
        // cart_price_total string resource; for example, price 50 and amount 3 give 150.
        holder.total_price.setText(context.getResources().getString(R.string.cart_price_total, holder.current_price * holder.current_amount));

        // Delete removes the entry from the backing list and reports it to the parent screen with
        // an amount of -1.
        holder.delete.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {

                try {
                    // read once: after the removal notice the holder has no position
                    int position = holder.getAdapterPosition();
                    cartList.remove(position);
                    notifyItemRemoved(position);
                    // Rebinds the rows from the removed index onward, which gives their listeners
                    // fresh Cart references for the shifted positions.
                    notifyItemRangeChanged(position, cartList.size());

                    if (cart.getparentClass() == 0) {
                        new Main2Activity().refreshCartData(holder.current_title, -1,context);
                    } else if (cart.getparentClass() == 1) {
                        new Cart1Activity().refreshCartData(holder.current_title, -1,context, utility.readString(context, "collectionOption"));
                    }
                } catch (Exception e) {
                    // If the holder is already detached, getAdapterPosition returns -1 and the
                    // list removal throws; any exception here is shown as a toast and does not
                    // crash the click.
                    Toast.makeText(context, "Exception Here: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.price.setText(holder.current_price + " SDG");
        // There is no upper limit. Each tap adds one, writes the amount back into the Cart so a
        // later rebind or getAmount sees it, refreshes the row text and forwards the new amount.
        holder.qty_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.current_amount++;
                cart.setAmount(holder.current_amount);
                holder.amount.setText(holder.current_amount + " Qty");
                holder.total_price.setText(context.getResources().getString(R.string.cart_price_total,holder.current_price * holder.current_amount));

                if(cart.getparentClass()==0){
                    new Main2Activity().refreshCartData(holder.current_title,holder.current_amount, context);
                }
                else if(cart.getparentClass()==1){
                    new Cart1Activity().refreshCartData(holder.current_title, holder.current_amount, context, utility.readString(context,"collectionOption"));
                }

            }
        });
        holder.qty_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quantity never drops below 1. At 1 a toast explains the minimum, but the
                // unchanged amount is still forwarded below.
                if (holder.current_amount != 1) {
                    holder.current_amount--;
                    cart.setAmount(holder.current_amount);
                    holder.amount.setText(holder.current_amount + " Qty");
                    holder.total_price.setText(context.getResources().getString(R.string.cart_price_total, holder.current_price * holder.current_amount));
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.cart_minimum_amount), Toast.LENGTH_SHORT).show();
                }
                if(cart.getparentClass()==0){
                    new Main2Activity().refreshCartData(holder.current_title, holder.current_amount,context);
                }
                else if(cart.getparentClass()==1){
                    new Cart1Activity().refreshCartData(holder.current_title, holder.current_amount, context, utility.readString(context, "collectionOption"));
                }
            }
        });

        // Rows with parentClass 2 are display-only: INVISIBLE keeps the buttons' space in the
        // layout, while GONE drops the delete area, author and thumbnail entirely.
        if (cart.getparentClass() == 2) {
            holder.qty_plus.setVisibility(View.INVISIBLE);
            holder.qty_minus.setVisibility(View.INVISIBLE);
            holder.LayoutCartDelete.setVisibility(View.GONE);
            holder.author.setVisibility(View.GONE);
            holder.thumbnail.setVisibility(View.GONE);
        } else {
            // The image URL is read from stored strings under "URL" plus the entry name, and the
            // placeholder shows until Picasso finishes loading.
            Picasso.with(context).load(utility.readString(context, "URL" + cart.getName())).placeholder(R.drawable.paper_town_logo_150).into(holder.thumbnail);
        }
    }

    @Override
    public int getItemCount() {
        return cartList.size();
    }

    /**
     * Removes the entry without a range refresh. restoreItem can put the same entry back at the
     * same index, which must lie between 0 and the list size.
     */
    public void removeItem(int position) {
        cartList.remove(position);
        notifyItemRemoved(position);
    }

    public void restoreItem(Cart item, int position) {
        cartList.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Reads the amount from the list model, so it reflects taps already written back with
     * setAmount.
     */
    public int getAmount(int position){
        return cartList.get(position).getAmount();
    }

    private Bitmap loadImageFromStorage(String title)
    {
        Bitmap b = null;
        try {
            ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
            File directory = cw.getDir("Images", Context.MODE_PRIVATE);
            File f=new File(directory, "Image"+ title);
            b = BitmapFactory.decodeStream(new FileInputStream(f));
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Context passed to the constructor; used for resources, toasts, stored-string reads and
     * Picasso.
     */
    private Context context;
}
