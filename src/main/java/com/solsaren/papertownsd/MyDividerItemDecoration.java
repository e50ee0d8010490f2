/*
 * Reads the theme's list divider drawable once. getItemOffsets reserves the divider's intrinsic
 * size after every item, on the right in a horizontal list and below in a vertical one. onDraw
 * paints the divider in that space, under the items. If the theme has no divider, both methods do
 * nothing.
 */
package com.solsaren.papertownsd;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

// a thin divider between the items of a list, inset by a margin in dp
public class MyDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;
    private int mOrientation;
    private int margin;

    public MyDividerItemDecoration(Context context, int orientation, int margin) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
        mOrientation = orientation;
        // Converts dp to pixels and truncates: 16 dp at density 1.5 gives 24 px.
        this.margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, context.getResources().getDisplayMetrics());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.HORIZONTAL) {
                // Placed past the child's own margin, in the space reserved by getItemOffsets.
                int left = child.getRight() + params.rightMargin;
                // The margin insets only the top or left end; the other end reaches the child's
                // edge.
                mDivider.setBounds(left, child.getTop() + margin, left + mDivider.getIntrinsicWidth(), child.getBottom());
            } else {
                int top = child.getBottom() + params.bottomMargin;
                mDivider.setBounds(child.getLeft() + margin, top, child.getRight(), top + mDivider.getIntrinsicHeight());
            }
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) return;
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            // Every item, the last one included, gets this space.
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        } else {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        }
    }
}
