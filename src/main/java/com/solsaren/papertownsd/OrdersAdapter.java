/*
 * Shows a list of Order objects in a RecyclerView and opens a detail screen for the one tapped.
 * onCreateViewHolder inflates shape_orders and MyViewHolder looks up the row's views once.
 * onBindViewHolder then fills the text fields for the order at a position and marks one of four
 * status labels with a highlight colour. The adapter and every click handler share the context and
 * the list given to the constructor. The list is read at bind time and again at tap time, where
 * each handler copies the order's fields into Intent extras for OrderActivity.
 */
package com.solsaren.papertownsd;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Binds each Order in orderList to one shape_orders row. Tapping the image, type, item count, date
 * or price of a row opens OrderActivity for that order.
 */
public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.MyViewHolder> implements View.OnClickListener {

    /**
     * The constructor stores the caller's list reference, so later changes to it show up in
     * getItemCount and in taps, though RecyclerView only redraws rows after it is notified.
     */
    private List<Order> orderList;
    /**
     * Used both to build each Intent and to call startActivity, so it must stay valid for as long
     * as the list is on screen.
     */
    private Context context;

    /**
     * Caches the row's view lookups so binding does not search the view tree each time; being an
     * inner class, each holder also keeps a reference to its adapter.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView request_price,request_type,request_date,request_items_number,statues1,statues2,statues3,statues4;
        public ImageView image;
        // the status labels' colour from the layout
        public ColorStateList statuesColor;

        public MyViewHolder(View view) {
            super(view);
            request_price = (TextView) view.findViewById(R.id.request_price);

            request_date = (TextView) view.findViewById(R.id.request_date);

            statues1 = (TextView) view.findViewById(R.id.statues1);
            statues2 = (TextView) view.findViewById(R.id.statues2);
            statues3 = (TextView) view.findViewById(R.id.statues3);
            statues4 = (TextView) view.findViewById(R.id.statues4);
            // Read right after lookup and before any bind changes a colour, so it holds the
            // inflated colour; statues1's colour is reused for all four labels.
            statuesColor = statues1.getTextColors();

            request_items_number = (TextView) view.findViewById(R.id.request_items_number);
            request_type = (TextView) view.findViewById(R.id.request_type);
            image=(ImageView)view.findViewById(R.id.image);
        }
    }


    public OrdersAdapter(Context context, List<Order> orderList) {
        this.context = context;
        this.orderList = orderList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shape_orders, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Used only for display; the tap handlers below look the order up in orderList again.
        final Order request = orderList.get(position);

        // String concatenation turns the value into text, so a total of 1500 shows as "1500 SDG".
        holder.request_price.setText(request.getOrderTotalPrice() + " SDG");
        holder.request_date.setText(request.getOrderDate());
        holder.request_items_number.setText( request.getOrderItemsCounter() + " Items");
        // A payment X and a collection Y show as "X / Y".
        holder.request_type.setText( request.getOrderPayment()+" / "+request.getOrderCollection());

        // Only the label that matches the status gets this color. All four first get back the
        // color set in the layout, so a recycled row does not keep another order's status.
        int color=Color.parseColor("#2135b3");
        holder.statues1.setTextColor(holder.statuesColor);
        holder.statues2.setTextColor(holder.statuesColor);
        holder.statues3.setTextColor(holder.statuesColor);
        holder.statues4.setTextColor(holder.statuesColor);


        // The status must not be null, since a switch on a null String throws
        // NullPointerException; a status other than the four below matches no case and leaves
        // every label in the layout colour.
        String state=request.getOrderStatues();
        switch (state) {
            // Matching is exact and case-sensitive: Pending lights statues1, Processing statues2,
            // On Delivery statues3 and Completed statues4.
            case "Pending":
                holder.statues1.setTextColor(color);
                break;
            case "Processing":
                holder.statues2.setTextColor(color);
                break;
            case "On Delivery":
                holder.statues3.setTextColor(color);
                break;
            case "Completed":
                holder.statues4.setTextColor(color);
                break;

        }

        // Each bind replaces this view's listener, so a recycled row drops the previous order's
        // handler; position is the value captured at this bind.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                // No FLAG_ACTIVITY_NEW_TASK is added, so context is expected to be an Activity
                // rather than an application context.
                Intent intent= new Intent(context, OrderActivity.class);

                // The concatenation makes OrderID a String extra whatever getOrderID returns, so
                // OrderActivity must read it back as a String.
                intent.putExtra("OrderID",""+orderList.get(position).getOrderID());
                // Each putExtra overload is chosen by the getter's static type, so the receiving
                // side must use the matching get…Extra call with these exact keys.
                intent.putExtra("OrderRequesterID",orderList.get(position).getOrderRequesterID());
                intent.putExtra("OrderRequesterName",orderList.get(position).getOrderRequesterName());
                intent.putExtra("OrderItems",orderList.get(position).getOrderItems());
                intent.putExtra("OrderStatues",orderList.get(position).getOrderStatues());
                intent.putExtra("OrderNote",orderList.get(position).getOrderNote());
                intent.putExtra("OrderTotalPrice",orderList.get(position).getOrderTotalPrice());
                intent.putExtra("OrderDate",orderList.get(position).getOrderDate());
                intent.putExtra("OrderPayment",orderList.get(position).getOrderPayment());
                intent.putExtra("OrderCollection",orderList.get(position).getOrderCollection());
                intent.putExtra("OrderPrice",orderList.get(position).getOrderPrice());
                intent.putExtra("OrderDeliveryPrice",orderList.get(position).getOrderDeliveryPrice());

                // Only the extras travel to OrderActivity, not the Order object, so edits made
                // there do not reach this list.
                context.startActivity(intent);
            }
        });

        // Builds the same Intent as the image handler; a key added or renamed must be changed in
        // all five copies.
        holder.request_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                Intent intent= new Intent(context, OrderActivity.class);

                intent.putExtra("OrderID",""+orderList.get(position).getOrderID());
                intent.putExtra("OrderRequesterID",orderList.get(position).getOrderRequesterID());
                intent.putExtra("OrderRequesterName",orderList.get(position).getOrderRequesterName());
                intent.putExtra("OrderItems",orderList.get(position).getOrderItems());
                intent.putExtra("OrderStatues",orderList.get(position).getOrderStatues());
                intent.putExtra("OrderNote",orderList.get(position).getOrderNote());
                intent.putExtra("OrderTotalPrice",orderList.get(position).getOrderTotalPrice());
                intent.putExtra("OrderDate",orderList.get(position).getOrderDate());
                intent.putExtra("OrderPayment",orderList.get(position).getOrderPayment());
                intent.putExtra("OrderCollection",orderList.get(position).getOrderCollection());
                intent.putExtra("OrderPrice",orderList.get(position).getOrderPrice());
                intent.putExtra("OrderDeliveryPrice",orderList.get(position).getOrderDeliveryPrice());

                context.startActivity(intent);
            }
        });

        // Identical extras again, so OrderActivity cannot tell which part of the row was tapped.
        holder.request_items_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                Intent intent= new Intent(context, OrderActivity.class);

                intent.putExtra("OrderID",""+orderList.get(position).getOrderID());
                intent.putExtra("OrderRequesterID",orderList.get(position).getOrderRequesterID());
                intent.putExtra("OrderRequesterName",orderList.get(position).getOrderRequesterName());
                intent.putExtra("OrderItems",orderList.get(position).getOrderItems());
                intent.putExtra("OrderStatues",orderList.get(position).getOrderStatues());
                intent.putExtra("OrderNote",orderList.get(position).getOrderNote());
                intent.putExtra("OrderTotalPrice",orderList.get(position).getOrderTotalPrice());
                intent.putExtra("OrderDate",orderList.get(position).getOrderDate());
                intent.putExtra("OrderPayment",orderList.get(position).getOrderPayment());
                intent.putExtra("OrderCollection",orderList.get(position).getOrderCollection());
                intent.putExtra("OrderPrice",orderList.get(position).getOrderPrice());
                intent.putExtra("OrderDeliveryPrice",orderList.get(position).getOrderDeliveryPrice());

                context.startActivity(intent);
            }
        });

        // Reads orderList at the bound position when tapped, like the other handlers.
        holder.request_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                Intent intent= new Intent(context, OrderActivity.class);

                intent.putExtra("OrderID",""+orderList.get(position).getOrderID());
                intent.putExtra("OrderRequesterID",orderList.get(position).getOrderRequesterID());
                intent.putExtra("OrderRequesterName",orderList.get(position).getOrderRequesterName());
                intent.putExtra("OrderItems",orderList.get(position).getOrderItems());
                intent.putExtra("OrderStatues",orderList.get(position).getOrderStatues());
                intent.putExtra("OrderNote",orderList.get(position).getOrderNote());
                intent.putExtra("OrderTotalPrice",orderList.get(position).getOrderTotalPrice());
                intent.putExtra("OrderDate",orderList.get(position).getOrderDate());
                intent.putExtra("OrderPayment",orderList.get(position).getOrderPayment());
                intent.putExtra("OrderCollection",orderList.get(position).getOrderCollection());
                intent.putExtra("OrderPrice",orderList.get(position).getOrderPrice());
                intent.putExtra("OrderDeliveryPrice",orderList.get(position).getOrderDeliveryPrice());

                context.startActivity(intent);
            }
        });

        // Last of the five identical handlers; keep its keys in step with the others.
        holder.request_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                Intent intent= new Intent(context, OrderActivity.class);

                intent.putExtra("OrderID",""+orderList.get(position).getOrderID());
                intent.putExtra("OrderRequesterID",orderList.get(position).getOrderRequesterID());
                intent.putExtra("OrderRequesterName",orderList.get(position).getOrderRequesterName());
                intent.putExtra("OrderItems",orderList.get(position).getOrderItems());
                intent.putExtra("OrderStatues",orderList.get(position).getOrderStatues());
                intent.putExtra("OrderNote",orderList.get(position).getOrderNote());
                intent.putExtra("OrderTotalPrice",orderList.get(position).getOrderTotalPrice());
                intent.putExtra("OrderDate",orderList.get(position).getOrderDate());
                intent.putExtra("OrderPayment",orderList.get(position).getOrderPayment());
                intent.putExtra("OrderCollection",orderList.get(position).getOrderCollection());
                intent.putExtra("OrderPrice",orderList.get(position).getOrderPrice());
                intent.putExtra("OrderDeliveryPrice",orderList.get(position).getOrderDeliveryPrice());

                context.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        // An empty list gives no rows, and no bind or tap handler then runs.
        return orderList.size();
    }

    @Override
    public void onClick( View view) {

    }


}
