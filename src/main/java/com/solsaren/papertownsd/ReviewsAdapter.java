/*
 * Binds a list of Review objects to rows that show text, writer, date, an icon, a text colour and
 * a star rating. Each bind first restores the row to its layout defaults, then applies the
 * review's colour code and star count. Because of that order, a row reused by RecyclerView never
 * keeps another review's colours or stars.
 */
package com.solsaren.papertownsd;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ReviewsAdapter extends RecyclerView.Adapter<ReviewsAdapter.MyViewHolder> {

    /**
     * Used only to reach resources when decoding the star images.
     */
    private Context mContext;
    /**
     * Read by position on each bind and never changed here, so a caller that changes it must
     * notify the adapter.
     */
    private List<Review> ReviewsList;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView review_text, review_user, review_date;
        public ImageView star1, star2, star3, star4, star5;
        public ImageView icon;
        /**
         * Captured from review_text when the row is created, before any bind changes a colour. It
         * therefore keeps the layout's own colours and is used to reset all three text views.
         */
        public ColorStateList layoutColors;

        public MyViewHolder(View view) {
            super(view);
            review_text = (TextView) view.findViewById(R.id.review_text);
            review_user = (TextView) view.findViewById(R.id.review_user);
            review_date = (TextView) view.findViewById(R.id.review_date);
            star1 = (ImageView) view.findViewById(R.id.star1);
            star2 = (ImageView) view.findViewById(R.id.star2);
            star3 = (ImageView) view.findViewById(R.id.star3);
            star4 = (ImageView) view.findViewById(R.id.star4);
            star5 = (ImageView) view.findViewById(R.id.star5);
            icon = (ImageView) view.findViewById(R.id.review_icon);
            layoutColors = review_text.getTextColors();

        }

    }


    /**
     * The list is kept by reference, not copied.
     */
    public ReviewsAdapter(Context mContext, List<Review> reviewsList) {
        this.mContext = mContext;
        this.ReviewsList = reviewsList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shape_review, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Colour for code 1, parsed again on each bind.
        int dark = Color.parseColor("#111212");

        Review Review = ReviewsList.get(position);
        holder.review_text.setText(Review.getreviewText());
        holder.review_user.setText(Review.getreviewWriterName());
        holder.review_date.setText(Review.getreviewDate());
        holder.icon.setImageBitmap(Review.getreviewIcon());

        // The layout's text colour is set first, so a recycled row does not keep another review's
        // colour. Only colours 1 and 2 then apply dark and light respectively.
        holder.review_user.setTextColor(holder.layoutColors);
        holder.review_text.setTextColor(holder.layoutColors);
        holder.review_date.setTextColor(holder.layoutColors);
        // For example, colour 2 gives the light colour on all three texts, while colour 0 or 3
        // keeps the layout colours set just above.
        if (Review.getcolor() == 1)
        {
              holder.review_user.setTextColor(dark);
              holder.review_text.setTextColor(dark);
              holder.review_date.setTextColor(dark);
        } else
        {
            if (Review.getcolor() == 2) {
                int white = Color.parseColor("#f6f7f7");
                holder.review_user.setTextColor(white);
                holder.review_text.setTextColor(white);
                holder.review_date.setTextColor(white);
            }

        }

        // The filled star is decoded once per bind and shared by every filled star in the row.
        // All five are emptied first, so a recycled row does not keep another review's stars, and
        // a count outside 1–5 fills none.
        Bitmap filled = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.star_filled);
        Bitmap empty = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.star_empty);
        holder.star1.setImageBitmap(empty);
        holder.star2.setImageBitmap(empty);
        holder.star3.setImageBitmap(empty);
        holder.star4.setImageBitmap(empty);
        holder.star5.setImageBitmap(empty);
        // For example, 3 stars fills star1 to star3 and leaves star4 and star5 empty, while a
        // count of 0 or 6 leaves all five empty.
        if (Review.getreviewStars() == 1) {
            holder.star1.setImageBitmap(filled);
        } else if (Review.getreviewStars() == 2) {
            holder.star1.setImageBitmap(filled);
            holder.star2.setImageBitmap(filled);
        } else if (Review.getreviewStars() == 3) {
            holder.star1.setImageBitmap(filled);
            holder.star2.setImageBitmap(filled);
            holder.star3.setImageBitmap(filled);
        } else if (Review.getreviewStars() == 4) {
            holder.star1.setImageBitmap(filled);
            holder.star2.setImageBitmap(filled);
            holder.star3.setImageBitmap(filled);
            holder.star4.setImageBitmap(filled);
        } else if (Review.getreviewStars() == 5) {
            holder.star1.setImageBitmap(filled);
            holder.star2.setImageBitmap(filled);
            holder.star3.setImageBitmap(filled);
            holder.star4.setImageBitmap(filled);
            holder.star5.setImageBitmap(filled);
        }


    }

    @Override
    public int getItemCount() {
        // The row count follows the list size directly, so it changes as soon as the list does.
        return ReviewsList.size();
    }


}
