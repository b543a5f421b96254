/*
 * Draws a 1px divider after each visible child of a linear RecyclerView. getItemOffsets reserves
 * the strip below (vertical) or to the right (horizontal) of each item, and onDraw paints a
 * rectangle in that strip. The orientation is fixed at construction and picks the branch in both
 * methods.
 */
package com.fenvimex.microcar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * LinearLayoutManager 列表的分割线: 每个子项下方 (竖向) 或右侧 (横向) 一条 1px 的浅灰线。
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int orientation;
    private final int dividerSize = 1;

    public RecycleViewDivider(Context context, int orientation) {
        // Any other value is rejected here, because both methods treat anything that is not
        // VERTICAL as horizontal.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("orientation must be LinearLayoutManager.VERTICAL or HORIZONTAL");
        }
        this.orientation = orientation;
        paint.setColor(0xFFDDDDDD);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Reserves the divider on every item, the last one included, so the list also ends with one
     * line after its final item.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    /**
     * Paints under the items, once per child attached at the time of drawing, not once per adapter
     * position.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();
                // The margin and the rounded translation place the line right under the child as
                // it is shown, so during an animation the line moves with the child. For example,
                // bottom 200, margin 4 and translationY 2.6 give a line from 207 to 208.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                c.drawRect(left, top, right, top + dividerSize, paint);
            } else {
                int top = parent.getPaddingTop();
                int bottom = parent.getHeight() - parent.getPaddingBottom();
                // Same placement as the vertical case, along x, spanning the parent's height
                // between its top and bottom padding.
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                c.drawRect(left, top, left + dividerSize, bottom, paint);
            }
        }
    }
}
