/*
 * Gives an ItemTouchHelper a red strip under a swiped row. onMove refuses every drag. onChildDraw
 * paints the area the row uncovers and then lets the base class move the row by dX. Subclasses
 * supply getMovementFlags and onSwiped.
 */
package com.zalvolia.sfelite.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolia.sfelite.R;

/**
 * Swipe-only touch callback that paints a red background behind a row swiped toward START.
 * Subclasses give the movement flags and handle the swipe; rows are never moved.
 */
public abstract class SwipeToDeleteCallback extends ItemTouchHelper.Callback {

    /**
     * One drawable serves every frame; only its bounds change.
     */
    private ColorDrawable mBackground;

    public SwipeToDeleteCallback(Context context) {
        mBackground = new ColorDrawable(context.getColor(R.color.md_red_400));
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Returning false means no drag ever reorders rows.
        return false;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View itemView = viewHolder.itemView;
        // The background fills the strip the row has uncovered (right side in LTR, left in RTL).
        if (dX < 0) {
            // Example: a row whose right edge is at 1080, swiped by dX -200, gets a strip from 880
            // to 1080.
            mBackground.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
            mBackground.draw(c);
        } else if (dX > 0) {
            // A rightward swipe fills from the row's left edge to left + dX; dX of 0 draws
            // nothing.
            mBackground.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + (int) dX, itemView.getBottom());
            mBackground.draw(c);
        }
        // The base call moves the row by dX, and the background painted above lies beneath the
        // row.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
