/*
 * Draws a horizontal divider drawable under each child currently laid out in a RecyclerView. The
 * drawable comes either from the theme's list divider attribute or from a given drawable resource
 * id.
 */
package com.zalvolia.sfelite.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    private Drawable divider;

    public DividerItemDecoration(Context context) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        // The TypedArray must be recycled once read; the drawable has already been taken out of
        // it.
        styledAttributes.recycle();
    }

    public DividerItemDecoration(Context context, int prResId) {
        divider = ContextCompat.getDrawable(context, prResId);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // For example, with width 1080 and padding 16 on each side, the divider spans 16 to 1064.
        // A child whose bottom is 200, with bottom margin 8 and a divider of intrinsic height 2,
        // gets a divider from 208 to 210.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
