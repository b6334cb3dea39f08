/*
 * Adds a fixed bottom offset, in pixels, under the last item only. For example, with 5 items only
 * position 4 gets the offset, and every other item gets none.
 */
package com.zalvolia.sfelite.adapters;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BottomOffsetDecoration extends RecyclerView.ItemDecoration {

    private int mBottomOffset;

    public BottomOffsetDecoration(int bottomOffset) {
        mBottomOffset = bottomOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int dataSize = state.getItemCount();
        int position = parent.getChildAdapterPosition(view);

        // A view with no adapter position returns -1, which never matches the last index while the
        // count is above 0.
        if (dataSize > 0 && position == dataSize - 1) {
            outRect.set(0, 0, 0, mBottomOffset);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }
}
